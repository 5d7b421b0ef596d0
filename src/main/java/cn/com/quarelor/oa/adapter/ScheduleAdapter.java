/*
 * Shows schedule entries as list rows. newView inflates the row layout and stores a ViewHolder of
 * its four text views in the view's tag. bindView reads that holder back and fills the title,
 * handled state, weekday and formatted time from the ScheduleModel at the given position. The
 * item's level chooses the weekday view's background color.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.Utils;

public class ScheduleAdapter extends EnhancedAdapter<ScheduleModel> {
	/** 各等级对应的颜色 */
	private int[] levelColors = { R.color.oa_schedule_level_1, R.color.oa_schedule_level_2, R.color.oa_schedule_level_3,
			R.color.oa_schedule_level_4 };

	public ScheduleAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		final ScheduleModel item = getItem(position);

		ViewHolder holder = (ViewHolder) view.getTag();
		holder.titleView.setText(item.getTitle());
		// The level picks a color resource from levelColors, and ContextCompat resolves it to a
		// color int.
		holder.weekView.setBackgroundColor(ContextCompat.getColor(context, levelColors[item.getLevel()]));

		// State 1 shows the handled text; every other value, including 0, shows the to-handle
		// text.
		if (item.getState() == 1) {
			holder.stateView.setText(R.string.oa_had_handle);
		} else {
			holder.stateView.setText(R.string.oa_to_handle);
		}
		holder.weekView.setText(Utils.getWeek(item.getTime()));
		holder.timeView.setText(Utils.getFormatDateTime(item.getTime()));
	}

	@Override
	protected View newView(final Context context, final int position, ViewGroup parent) {
		final View view = LayoutInflater.from(context).inflate(R.layout.oa_schedule_item, null);

		ViewHolder holder = new ViewHolder();
		holder.stateView = (TextView) view.findViewById(R.id.state);
		holder.timeView = (TextView) view.findViewById(R.id.time);
		holder.weekView = (TextView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);

		// bindView casts this tag back to ViewHolder, so any view passed to it must come from
		// newView.
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		TextView stateView;
		TextView timeView;
		TextView weekView;
		TextView titleView;
	}

}
