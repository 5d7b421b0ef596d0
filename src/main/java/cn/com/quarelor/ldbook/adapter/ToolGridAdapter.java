/*
 * Shows tool entries in a grid, each a BarItem whose drawable becomes a button background, with
 * its title beneath. newView inflates tool_row and keeps the button and title in a ViewHolder set
 * as the view's tag. bindView reads that holder and fills it for the item at the given position.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.widget.CustomButton;
import cn.com.quarelor.ntrsj.R;

/**
 * 类描述：工具界面Adapter
 */

public class ToolGridAdapter extends EnhancedAdapter<BarItem> {

	public ToolGridAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		BarItem barItem = getItem(position);
		// The drawable is set as the background, not as the image content, so it is stretched to
		// the button's bounds.
		holder.imgView.setBackgroundResource(barItem.drawable);
		holder.titleView.setText(barItem.title);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.tool_row, null);
		ViewHolder holder = new ViewHolder();
		holder.imgView = (CustomButton) convertView.findViewById(R.id.img);
		// The title id comes from com.facebook.stetho.R, so tool_row must contain a view with that
		// id, or titleView stays null.
		holder.titleView = (TextView) convertView.findViewById(com.facebook.stetho.R.id.title);
		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder {
		CustomButton imgView;
		TextView titleView;
	}
}
