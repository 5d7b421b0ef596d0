/*
 * Fills a grid of NoteFilePojo entries, each with a folder or file icon, a name and an optional
 * check mark. getView reuses a recycled cell and its NoteViewHolder tag when one is given, and
 * otherwise inflates oa_grid_note_row. setCheck switches check mode for the whole grid and
 * redraws.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.NoteFilePojo;
import cn.com.quarelor.oalibrary.widgets.BaseDynamicGridAdapter;

import java.util.List;

public class NoteGridAdapter extends BaseDynamicGridAdapter {

	private class NoteViewHolder {
		private ImageView image;
		private TextView titleText;
		private ImageView checkView;
	}

	private boolean checkFlag;

	public NoteGridAdapter(Context context, List<?> items, int columnCount) {
		super(context, items, columnCount);
	}

	public void setCheck(boolean checkFlag) {
		this.checkFlag = checkFlag;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteViewHolder holder = null;
		// A null convertView means no cell to reuse. A new one is inflated and its holder is
		// stored as the tag that later calls read back.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.oa_grid_note_row, null);
			holder = new NoteViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.name);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.checkView = (ImageView) convertView
					.findViewById(R.id.check_load);
			convertView.setTag(holder);
		} else {
			holder = (NoteViewHolder) convertView.getTag();
		}

		NoteFilePojo notifyItem = (NoteFilePojo) getItem(position);
		// A flag of 0 shows the folder icon. Any other value shows the file icon.
		if (notifyItem.getFlag() == 0) {
			holder.image.setImageResource(R.drawable.oa_note_folder);
		} else {
			holder.image.setImageResource(R.drawable.oa_note_file);
		}
		holder.titleText.setText(notifyItem.getFileNmae());

		// In check mode every cell shows the check view, selected according to the item's own
		// check flag. Outside it the view is removed from layout.
		if (checkFlag) {
			holder.checkView.setVisibility(View.VISIBLE);
			if (notifyItem.isCheckFlag()) {
				holder.checkView.setSelected(true);
			} else {
				holder.checkView.setSelected(false);
			}
		} else {
			holder.checkView.setVisibility(View.GONE);
		}

		return convertView;
	}
}
