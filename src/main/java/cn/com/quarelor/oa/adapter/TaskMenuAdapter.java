/*
 * Shows task menu entries as rows with an icon, a title and a count badge, ordered by each item's
 * index. addAll replaces the data without notifying. notifyDataSetChanged sorts the data before
 * calling the base notification, so the order is applied only when a notify happens.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskMenuAdapter extends EnhancedAdapter<MenuItem> {

	/**
	 * Sorts ascending by getIndex(). For example, indices 3 and 1 compare as 3 - 1 = 2, so the
	 * item with index 1 comes first.
	 */
	Comparator<MenuItem> menuComparator = new Comparator<MenuItem>() {
		@Override
		public int compare(MenuItem lhs, MenuItem rhs) {
			return lhs.getIndex() - rhs.getIndex();
		}
	};

	@Override
	public void notifyDataSetChanged() {
		// Sorting here means any change announced through notify appears in index order.
		Collections.sort(dataList, menuComparator);
		super.notifyDataSetChanged();
	}

	public TaskMenuAdapter(Context context) {
		super(context);

	}

	@Override
	public void addAll(List<MenuItem> items) {
		dataList.clear();
		dataList.addAll(items);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		MenuItem item = getItem(position);
		// A count of 0 hides the badge; any other count is shown in the format produced by
		// Utils.convertNum.
		if (item.getNum() == 0) {
			holder.numView.setVisibility(View.GONE);
		} else {
			holder.numView.setVisibility(View.VISIBLE);
			holder.numView.setText(Utils.convertNum(item.getNum()));
		}

		holder.icon.setImageResource(item.getDrawable());
		holder.title.setText(item.getTitle());

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_task_menu_item, null);

		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.icon = (ImageView) convertView.findViewById(R.id.img);
		holder.numView = (TextView) convertView.findViewById(R.id.num);

		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView numView;
	}
}
