/*
 * Lists temporary accounts, each a String[] whose element 0 is a contact id, element 1 the account
 * with '#' characters removed for display, and element 2 the row title. Every row has a button
 * whose tag is its item, and this adapter is the click listener for all of them. onClick looks up
 * the local contact through ContactModel and counts which of four phone fields are filled. With
 * none or one, it opens the SMS composer with an account message. With more than one, it opens
 * ContactDetailActivity carrying that same message. The text set through setMsg is put at the
 * start of that message.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.ContactDetailActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ntrsj.R;

import java.util.List;

/**
 * 类描述：临时邮箱账号提醒界面Adapter  点击事件内容
 * 先判断该联系人是否已经添加到本地通讯录
 */

public class TmpUserAdapter extends EnhancedAdapter<String[]> implements View.OnClickListener {

	public TmpUserAdapter(Context context, List<String[]> ids) {
		super(context);
		dataList.addAll(ids);
	}

	private static class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView subView;
		TextView btnView;
	}
	@Override
	protected void bindView(View view, Context context, int position) {
		String[] item = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		// The item is stored on the button so that the single onClick shared by all rows can tell
		// which account was tapped.
		holder.btnView.setTag(item);
		holder.iconView.setImageResource(R.drawable.tmp_user);
		holder.titleView.setText(item[2]);
		// For example, an item[1] of "ab#c" is shown as "abc" on the account line, followed by a
		// fixed password line.
		holder.subView.setText(MyApp.getContext().getResources().getString(R.string.account_m)+"："+item[1].replace("#", "")+"\n"+MyApp.getContext().getResources().getString(R.string.password)+" : 123456");
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
		ViewHolder vHolder = new ViewHolder();
		vHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_status);
		vHolder.titleView = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.name);
		vHolder.subView = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.text);
		vHolder.btnView = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.time);
		// The sub-text holds two lines, so the single-line limit is turned off here.
		vHolder.subView.setSingleLine(false);
		// lp has its rightMargin set after setLayoutParams; the margin still applies because the
		// button holds this same params object.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		vHolder.btnView.setLayoutParams(lp);
		vHolder.btnView.setOnClickListener(this);
		lp.rightMargin = DisplayUtil.dip2px(20);
		vHolder.btnView.setTextColor(Color.WHITE);
		vHolder.btnView.setBackgroundResource(R.drawable.btn_notice);
		convertView.setTag(vHolder);
		return convertView;
	}
	
	@Override
	public void onClick(View view) {
		String[] item = (String[]) view.getTag();
		// item[0] is treated as a contact id and turned into a raw contact id, which
		// getLocalPerson then loads.
		String c_raw_id = ContactModel.lookupRawidByContactid(mContext,String.valueOf(item[0]));
		ContactModel contactModel = ContactModel.getLocalPerson(mContext, c_raw_id);
		// size counts the filled phone fields, and smsNumber ends up as the last filled one in the
		// order checked. For example, if only liantong and pphonenumber_2 are set, size is 2 and
		// smsNumber is pphonenumber_2.
		int size = 0;
		String smsNumber = "";
		if (!TextUtils.isEmpty(contactModel.getPphonenumber_1())) {
			size++;
			smsNumber = contactModel.getPphonenumber_1();
		} 
		if (!TextUtils.isEmpty(contactModel.getLiantong())) {
			size++;
			smsNumber = contactModel.getLiantong();
		} 
		if (!TextUtils.isEmpty(contactModel.getEmployeetelecomphone())) {
			size++;
			smsNumber = contactModel.getEmployeetelecomphone();
		} 
		if (!TextUtils.isEmpty(contactModel.getPphonenumber_2())) {
			size++;
			smsNumber = contactModel.getPphonenumber_2();
		}
		
		// With no number the URI is a bare "smsto:", so the composer opens with no recipient. With
		// exactly one number, that number is filled in.
		if (size == 1 || size == 0) {
			Uri smsToUri = null;
			if (size == 0) {
				smsToUri = Uri.parse("smsto:");
			} else {
				smsToUri = Uri.parse("smsto:" + smsNumber);
			}
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			// The message text goes in the "sms_body" extra: msg, then the account label with
			// item[1] stripped of '#', then the password label.
			intent.putExtra("sms_body", this.msg + "\n" + MyApp.getContext().getResources().getString(R.string.tmp_account)
					+ "【" + item[1].replace("#", "") + " 】" + MyApp.getContext().getResources().getString(R.string.tmp_password)
					+ "【" + "123456" + "】");
			mContext.startActivity(intent);
		} else {
			// With two or more numbers the choice is passed on: the detail screen gets the
			// contact, the flag isPrivateContact, and the same message under "msg".
			Intent intent = new Intent(mContext, ContactDetailActivity.class);
			intent.putExtra("isPrivateContact", true);
			intent.putExtra("msg", this.msg + "\n" + MyApp.getContext().getResources().getString(R.string.tmp_account)
					+ "【" + item[1].replace("#", "") + " 】" + MyApp.getContext().getResources().getString(R.string.tmp_password)
					+ "【" + "123456" + "】");
			intent.putExtra("obj", contactModel);
			mContext.startActivity(intent);
		}
	}
	
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
