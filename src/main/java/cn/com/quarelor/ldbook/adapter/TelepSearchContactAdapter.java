/*
 * Shows the contacts matched by a dial-pad search and colours in red the part of the name and the
 * number that matches the typed string. The typed string is fixed when the adapter is built. For
 * the name, bindView finds it with indexOf in the contact's nspell field and colours that range of
 * nnameString; for the number, it finds it in nnameString's sibling field nnumberString itself.
 * Fields that are empty or hold the literal text "null" are shown blank.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.TelepSearchContact;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ntrsj.R;

import java.util.List;

/**
 * 类描述：键盘搜索联系人显示标记高亮适配器
 */

public class TelepSearchContactAdapter extends EnhancedAdapter<TelepSearchContact> {
	private String strNumber;
	public TelepSearchContactAdapter(Context context,List<TelepSearchContact> list ,String numberString) {
		super(context);
		// The caller's list is stored as is, not copied, so later changes the caller makes to it
		// show up in this adapter.
		this.dataList = list;
		this.strNumber = numberString;
	}
	@Override
	protected void bindView(View view, Context context, int position) {
		// The default people icon is set on every bind, so a recycled row never keeps another
		// contact's image.
		ViewHolder holder = (ViewHolder) view.getTag();
		AvatarUtil.displayLoaclAvatar(R.drawable.people_icon,holder.image);
		TelepSearchContact nps = dataList.get(position);
		//匹配联系人的姓名
		if(TextUtils.isEmpty(nps.nnameString) || nps.nnameString.equals("null")){
			holder.name.setText("");
		}else{
			// The match position comes from nspell, but the span below is laid over the characters
			// of nnameString at that same position.
			int spanNameBegin = nps.nspell.indexOf(strNumber);
			if(spanNameBegin==-1){
				holder.name.setText(nps.nnameString);
			}else{
				// For example, strNumber "23" found at index 1 colours characters 1 and 2, because
				// the span end 1+2=3 is exclusive.
				int search_s_length=strNumber.length(); 
				SpannableString ss = new SpannableString(nps.nnameString);
				//利用ForegroundColorSpan设置异种颜色
				ss.setSpan(new ForegroundColorSpan(0xffff0000), spanNameBegin, spanNameBegin+search_s_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				holder.name.setText(ss);
			}
		}
		//匹配电话号码
		if(TextUtils.isEmpty(nps.nnumberString)|| nps.nnumberString.equals("null")){
			holder.number.setText("");
		}else{
			// When the typed digits do not occur in the number, the else-branch below shows it
			// plain with no span.
			int spanNumberBegin = nps.nnumberString.indexOf(strNumber);
			
			if(spanNumberBegin==-1){
				holder.number.setText(nps.nnumberString);
			}else{
				int search_s_length=strNumber.length(); 
				SpannableString ss = new SpannableString(nps.nnumberString);
				//利用ForegroundColorSpan设置异种颜色
				ss.setSpan(new ForegroundColorSpan(0xffff0000), spanNumberBegin, spanNumberBegin+search_s_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				holder.number.setText(ss);
			}
		}
		// A post such as "Manager" is shown as "(Manager)".
		if(TextUtils.isEmpty(nps.npostString) || nps.npostString.equals("null")){
			holder.post.setText("");
		}else{
			holder.post.setText("("+nps.npostString+")");
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.keyboard_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.keyboard_name);
		holder.number = (TextView) convertView.findViewById(R.id.keyboard_number);
		holder.post = (TextView) convertView.findViewById(R.id.keyboard_post);
		holder.image = (ImageView) convertView.findViewById(cn.com.quarelor.word.R.id.image);
		convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {
		ImageView image  ;
		TextView name;
		TextView number;
		TextView post;
	}
	
}
