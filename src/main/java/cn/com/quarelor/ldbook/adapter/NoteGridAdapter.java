/*
 * Fills a dynamic grid with notes. Each cell shows a folder or file icon and the note's name, plus
 * a check box in selection mode. The items and column count go to BaseDynamicGridAdapter, which
 * supplies getItem and getContext. setCheck switches selection mode and redraws every cell.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.NoteFilePojo;
import cn.com.quarelor.ldbook.widget.BaseDynamicGridAdapter;
import cn.com.quarelor.ntrsj.R;

import java.util.List;

/**
 * 笔记adapter
 * 
 */
public class NoteGridAdapter extends BaseDynamicGridAdapter {
	/**
	 * Selection mode, which stays false until setCheck is called.
	 */
	private boolean checkFlag;

	/**
	 * getView reads each item back as a NoteFilePojo, so the list must hold only that type.
	 */
	public NoteGridAdapter(Context context, List<?> items, int columnCount) {
		super(context, items, columnCount);
	}

	/**
	 * 设置是否带选择框样式
	 */
	public void setCheck(boolean checkFlags) {
		this.checkFlag = checkFlags;
		this.notifyDataSetChanged();
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NoteViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.grid_note_row, null);
			holder = new NoteViewHolder();
			holder.titleText = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.name);
			holder.image = (ImageView) convertView.findViewById(cn.com.quarelor.word.R.id.image);
			holder.checkView = (ImageView) convertView.findViewById(R.id.check_load);

			convertView.setTag(holder);
		} else {
			holder = (NoteViewHolder) convertView.getTag();
		}

		NoteFilePojo note = (NoteFilePojo) getItem(position);
		// Flag 0 shows the folder icon; any other value shows the file icon.
		if (note.getFlag() == 0) {
			holder.image.setImageResource(R.drawable.note_folder);
		} else {
			holder.image.setImageResource(R.drawable.note_file);
		}
		holder.titleText.setText(note.getFileNmae());
		// 根据flag显示选择框
		if (checkFlag) {
			holder.checkView.setVisibility(View.VISIBLE);

			// 已选中
			if (note.isCheckFlag()) {
				holder.checkView.setSelected(true);

			}
			// 未选中
			else {
				holder.checkView.setSelected(false);

			}
		}
		// 不带选择框时隐藏
		else {
			holder.checkView.setVisibility(View.GONE);

		}

		return convertView;
	}

	private class NoteViewHolder {
		private TextView titleText;
		private ImageView image;
		private ImageView checkView;

	}

}
