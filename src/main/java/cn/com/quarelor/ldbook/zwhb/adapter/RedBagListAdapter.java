/*
 * Backs a list of red packet records. getView recycles row views through a ViewHolder kept in each
 * row's tag, looks up the sender's PersonPojo by id for the avatar and name, formats the amount
 * and time, and marks a row when isShow is set and its sender id equals userId. The list, isShow
 * and userId are fixed at construction, and the list is held by reference rather than copied.
 */
package cn.com.quarelor.ldbook.zwhb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RedBugInfo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;

import java.text.DecimalFormat;
import java.util.List;

public class RedBagListAdapter extends BaseAdapter{
	
	private List<RedBugInfo> listDatas;
    private Context context;
    private boolean isShow;
    private String userId;
    
    public RedBagListAdapter(List<RedBugInfo> listDatas, Context context, boolean isShow, String userId){
    	this.listDatas = listDatas;
    	this.context = context;
    	this.isShow = isShow;
    	this.userId = userId;
    	
    }
	
	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions and change when the list order
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null){
			// A row is inflated only when no recycled view is offered; its child views are found
			// once and cached in a ViewHolder stored as the tag, so later binds skip findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.redbag_list_row, null);
			holder = new ViewHolder();
			
			holder.txImg = (ImageView) convertView.findViewById(R.id.txImg);
        	holder.text_name = (TextView) convertView.findViewById(R.id.xmText);
        	holder.text_time = (TextView) convertView.findViewById(R.id.timeText);    
            holder.text_money = (TextView) convertView.findViewById(R.id.jeText);
            holder.bestText = (TextView) convertView.findViewById(R.id.sqzjText);
            holder.bestImg = (ImageView) convertView.findViewById(R.id.sqzjImg);
            convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		

		RedBugInfo rbi = listDatas.get(position);         
        
        // Runs a database query on every bind, matching the pid column against the record's
        // szUserID; executeSingle yields null when no person matches.
        PersonPojo person = new Select().from(PersonPojo.class).where("pid=?",rbi.getSzUserID()).executeSingle();
        if(person != null){
        	AvatarUtil.displayAvatar(person.getIcon(),holder.txImg);
        	holder.text_name.setText(person.getName());
        }else{
        	// Avatar and name are cleared explicitly because a recycled row would otherwise still
        	// show the previous record's person.
        	holder.txImg.setImageDrawable(null);
        	holder.text_name.setText("");
        }
        
        
        // The amount is held in hundredths and the rmb string is appended. For example 1234
        // becomes 12.34, 1250 becomes 12.5 and 1200 becomes 12, since the #.## pattern drops
        // trailing zeros. Zero or negative amounts show an empty text.
        if(rbi.getiPacketMoney() > 0){
        	float money = rbi.getiPacketMoney() / (float)100;
        	DecimalFormat df = new DecimalFormat("#.##");
            holder.text_money.setText(df.format(money) + MyApp.getContext().getResources().getString(R.string.rmb));
        }else{
        	holder.text_money.setText("");
        }
        	
        // When getDateMMdd gives the same string for the record's time and for the current time,
        // only the getDateHHmm form is shown; otherwise the longer getDateMMddHHmm form is used.
        if(NameKeyStorage.getDateMMdd(rbi.getSzTime()).equals(NameKeyStorage.getDateMMdd(System.currentTimeMillis()))){
        	holder.text_time.setText(NameKeyStorage.getDateHHmm(rbi.getSzTime()));
        }else{
        	holder.text_time.setText(NameKeyStorage.getDateMMddHHmm(rbi.getSzTime()));
        }
             
        //仅在isShow时标记userId对应的那一行
        if(isShow){
        	// Every branch sets both views' visibility so a recycled row never keeps a mark from
        	// an earlier position; getSzUserID must not return null here because equals is called
        	// on it.
        	if(listDatas.get(position).getSzUserID().equals(userId)){
        		holder.bestImg.setVisibility(View.VISIBLE);
        		holder.bestText.setVisibility(View.VISIBLE);
        	}else{
        		holder.bestImg.setVisibility(View.GONE);
        		holder.bestText.setVisibility(View.GONE);
        	}
        }else{
        	holder.bestImg.setVisibility(View.GONE);
    		holder.bestText.setVisibility(View.GONE);
        }
		
		return convertView;
	}
	
	private class ViewHolder{
		//头像
		private ImageView txImg;
        
        //姓名
        private TextView text_name;
        //时间
        private TextView text_time;
        //红包金额
        private TextView text_money;
        
        private ImageView bestImg;
        
        private TextView bestText;
	}

}
