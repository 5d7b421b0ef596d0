/*
 * Lists push topics, each with a name and an on/off button whose selected state mirrors the
 * topic's state. Tapping the button flips its look at once and posts a SetPushEvent on the default
 * EventBus, with the row position and the new state (1 on, 0 off). The adapter does not change the
 * PushInfo itself; whoever handles the event does.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.quarelor.ldbook.event.SetPushEvent;
import cn.com.quarelor.ldbook.model.PushInfo;
import cn.com.quarelor.ntrsj.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PushSetAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's list is used directly, so clear and addAll change that same list. Neither
	 * method redraws.
	 */
	private List<PushInfo> models;
	@SuppressWarnings("unused")
	private Context context;

	public PushSetAdapter(Context context, List<PushInfo> models) {
		inflater = LayoutInflater.from(context);
		this.models = models;
		this.context = context;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		models.clear();
	}

	public void addAll(List<PushInfo> models) {
		this.models.clear();
		this.models.addAll(models);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pushset, null);
			
			 holder = new ViewHolder();
			 holder.item_pushset_name = (TextView)convertView.findViewById(R.id.item_pushset_name);
			 holder.pushset_switch = (Button)convertView.findViewById(R.id.pushset_switch);
			 
			 convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		 holder.item_pushset_name.setText(models.get(position).getSzPushProjectName());
		 int state = models.get(position).getSzPushProjectState();
		// State 0 shows the button as off; any other value shows it as on.
		if (state == 0) {
			holder.pushset_switch.setSelected(false);
		}else {
			holder.pushset_switch.setSelected(true);
		}
		 // A new listener is set on every bind, so the captured position matches the row this
		 // recycled view now shows.
		 holder.pushset_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					EventBus.getDefault().post(new SetPushEvent(position,0));
				}
				else{
					v.setSelected(true);
					EventBus.getDefault().post(new SetPushEvent(position,1));
				}
	
			}
		});
		return convertView;
	}
	static class ViewHolder {
		TextView item_pushset_name;
		Button pushset_switch;
	}
}
