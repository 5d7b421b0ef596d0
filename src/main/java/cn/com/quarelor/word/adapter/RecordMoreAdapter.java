/*
 * Supplies a fixed three-row menu of play, delete and cancel labels, whose positions 0, 1 and 2
 * follow the order they are added in the constructor. newView inflates the row layout and caches
 * its title view in a holder stored as the view's tag. bindView reads that tag to set the label.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.model.RecordModel;

public class RecordMoreAdapter extends EnhancedAdapter<RecordModel> {

	public RecordMoreAdapter(Context context) {
		super(context);
		RecordModel palyItem = new RecordModel();
		palyItem.setStringId(R.string.word_play);
		RecordModel deletItem = new RecordModel();
		deletItem.setStringId(R.string.word_delete);
		RecordModel cancelItem = new RecordModel();
		cancelItem.setStringId(R.string.word_cancel);
		addItem(palyItem);
		addItem(deletItem);
		addItem(cancelItem);
	}

	@Override
	protected void bindView(View view, Context context,
			int position) {
		// Expects a view built by newView; a view without the holder tag leaves holder null.
		view.setBackgroundResource(R.drawable.word_standalone);
		RecordModel selectItem = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.itemView.setText(selectItem.getStringId());
	}

	@Override
	protected View newView(Context context, int position,
			ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.word_center_item_layout, null);
		ViewHolder holder = new ViewHolder();
		holder.itemView = (TextView) convertView.findViewById(R.id.title);
		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder {
		TextView itemView;
	}
}
