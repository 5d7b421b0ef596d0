/*
 * Binds a simple one-line text list over mixed objects. ContactModel rows show their group name,
 * and ContactVersionModel rows show their version number.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ntrsj.R;

import java.util.List;

public class ContactIndexAdapter extends EnhancedAdapter<Object> {

	public ContactIndexAdapter(Context context, List<Object> sourceItems) {
		super(context);

		// Keeps the caller's list object itself, so the caller's later edits appear after a
		// notify.
		dataList = sourceItems;

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.contact_index_item, parent, false);

		ViewHolder holder = new ViewHolder();

		holder.name = (TextView) convertView
				.findViewById(R.id.contact_index_item_text_name);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void bindView(View v, Context context, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (getItem(position) instanceof ContactModel) {
			holder.name.setText(((ContactModel) getItem(position)).getPgroupname());
		} else if (getItem(position) instanceof ContactVersionModel) {
			holder.name.setText(((ContactVersionModel) getItem(position))
					.getVnumber());
		}
	}

	private class ViewHolder {
		TextView name;
	}
}
