/*
 * Binds PedometerComModel rows to pedometer_sortslist_item. Each row shows a rank number, an
 * avatar and name from the local PersonPojo table, a step count and a StepProgressView bar. The
 * tag given by the caller picks the step field: week steps for 1, day steps otherwise. Each bar is
 * set from the row's value together with the first entry's value.
 */
package cn.com.quarelor.ldbook.pedometer.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.pedometer.models.PedometerComModel;
import cn.com.quarelor.ldbook.pedometer.tools.StepProgressView;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * 排名 适配器
 * 
 * 
 */

public class PedometerSortsAdapter extends BaseAdapter {
	/**
	 * PedometerSortsActivity passes its own listCom here and later clears it in place, so this
	 * list can shrink while the adapter is attached.
	 */
	private List<PedometerComModel> listDatas;
	private Context context;
	// 0:日  1:周  2:部门
	private int tag;

	public PedometerSortsAdapter(List<PedometerComModel> listDatas, Context context, int tag) {
		this.listDatas = listDatas;
		this.context = context;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int i) {
		return listDatas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Rows are inflated once and then recycled through the ViewHolder kept in the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.pedometer_sortslist_item, null);
			holder = new ViewHolder();
			holder.progressView = (StepProgressView) convertView.findViewById(R.id.progressView);
			holder.text_numner = (TextView) convertView.findViewById(R.id.text_numner);
			// This id comes from cn.com.quarelor.word.R, unlike the other ids in this row.
			holder.text_name = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.name);
			holder.imgTx = (ImageView) convertView.findViewById(R.id.img_tx);
			holder.text_steps = (TextView) convertView.findViewById(R.id.steps);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			PedometerComModel pm = listDatas.get(position);
			// The person is looked up by pid equal to the ranked user id. With no match, the
			// avatar is cleared and the name shows the tourist label.
			PersonPojo person = new Select().from(PersonPojo.class).where("pid=?", pm.getUserId()).executeSingle();
			if (person != null) {
				AvatarUtil.displayAvatar(person.getIcon(), holder.imgTx);
				if (TextUtils.isEmpty(person.getName())) {
					holder.text_name.setText(R.string.tourist);
				} else {
					holder.text_name.setText(person.getName());
				}
			} else {
				holder.imgTx.setImageDrawable(null);
				holder.text_name.setText(R.string.tourist);
			}
			// Any tag other than 0 or 1 falls through to the day branch, the same as 0.
			if (tag == 0) {
				// Every bar is set against row 0. For example, row 0 with 12000 day steps and this
				// row with 6000 gives setStep(12000, 6000).
				holder.progressView.setStep(listDatas.get(0).getDay_step(), pm.getDay_step());
				holder.text_steps.setText(pm.getDay_step() + "步");
			} else if (tag == 1) {
				holder.progressView.setStep(listDatas.get(0).getWeek_step(), pm.getWeek_step());
				holder.text_steps.setText(pm.getWeek_step() + "步");
			} else {
				holder.progressView.setStep(listDatas.get(0).getDay_step(), pm.getDay_step());
				holder.text_steps.setText(pm.getDay_step() + "步");
			}
			// The rank comes from position plus one, not from a server field.
			holder.text_numner.setText("" + (position + 1));
			// Positions 0 to 2 (ranks 1 to 3) are colored yellow_little. The else branch resets
			// recycled rows to black.
			if (position < 3) {
				holder.text_numner.setTextColor(ContextCompat.getColor(context, R.color.yellow_little));
			} else {
				holder.text_numner.setTextColor(ContextCompat.getColor(context, R.color.black));
			}
		} catch (Exception e) {
			// If binding throws, for example because the list was cleared so get fails, the
			// adapter is notified and the row is returned without its new data.
			notifyDataSetChanged();
		}

		return convertView;
	}

	private class ViewHolder {
		TextView text_steps;
		TextView text_name;
		ImageView imgTx;
		StepProgressView progressView;
		TextView text_numner;
	}
}
