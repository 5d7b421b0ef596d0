/*
 * Shows a grid of tool entries, each drawn with an icon loaded from a URI, a title and an optional
 * "not installed" badge, and lets the drag grid reorder them. The caller's list is the data model:
 * the grid reports each drag through onDataModelMove, and notifyDataSetChanged writes the new
 * order back through DragIconHttpInfo.updateContent. getView binds one row from the entry at that
 * position and uses the device's PackageManager to decide whether the badge is shown.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ntrsj.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gridview.newapplication.DragAdapter;

import java.util.ArrayList;
import java.util.List;

public class ToolNewGridWebAdapter extends DragAdapter {
	/**
	 * Sentinel position, chosen so it can never be a real index; both position fields start at it.
	 */
	private final int INVALID_POSIT = -100;// 定义为一个无效的位置
	private Context context;
	private int mHidePosition = INVALID_POSIT;
	private List<DragIconHttpInfo> list = new ArrayList<DragIconHttpInfo>();

	public ToolNewGridWebAdapter(Context context, List<DragIconHttpInfo> iconList) {
		this.context = context;
		// The caller's list replaces the empty default and is kept by reference, so every drag
		// move reorders the caller's own list too.
		this.list = iconList;
		
	}

	@Override
	public void onDataModelMove(int start, int end) {
		// Removing before inserting shifts the later items down one place, so end is an index in
		// the shortened list. Example: [A,B,C,D] with start 0 and end 2 gives [B,C,A,D]. An index
		// outside the list throws IndexOutOfBoundsException.
		DragIconHttpInfo item = list.remove(start);
		list.add(end, item);
 	}
	@Override
	public View copyView(int position, View convertView, ViewGroup parent) {
		return super.copyView(position, convertView, parent);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// After the views refresh, each entry's pid is stored with its current index, from 0 up,
		// so the saved order matches the list order.
		super.notifyDataSetChanged();
		for (int i = 0; i < list.size(); i++) {
			DragIconHttpInfo.updateContent(i, list.get(i).getPid());
		}
	}
	private int modifyPosition = INVALID_POSIT;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id of 0, so ids cannot tell entries apart.
		return 0;
	}
	
	private boolean hasModifyedOrder=false;
	private Handler mHandler = new Handler();
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A new row inflates the layout once and caches its child views in a tag; a recycled row
		// reuses that cache.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.tool_http_row, null);// 导入布局并赋值给convertview
			viewHolder.imgView = (SimpleDraweeView) convertView.findViewById(R.id.img);
			viewHolder.wazImg = (ImageView) convertView.findViewById(R.id.wazImg);
			viewHolder.all_tool = (RelativeLayout) convertView.findViewById(R.id.all_tool);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			viewHolder.titleView.setText(list.get(position).getName());
			Uri uri = Uri.parse(list.get(position).getResIconId());
			viewHolder.imgView.setImageURI(uri);
			// Only app type "2" gets the install check: the badge appears when the package is
			// missing and is hidden when it is present. Every other type hides the badge, which
			// also clears a badge left on a recycled row.
			if(list.get(position).getAppType().equals("2")){//原生应用
				if(isAppInstalled(list.get(position).getPackageName())){//已安装
					viewHolder.wazImg .setVisibility(View.GONE);
				}else{//未安装
					viewHolder.wazImg .setVisibility(View.VISIBLE);
					viewHolder.wazImg .setImageResource(R.drawable.waz_new);
				}
			}else{//非原生应用
				viewHolder.wazImg .setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Any failure while binding a row, such as a null name, icon or type, leaves the row
			// as bound so far with the badge hidden.
			viewHolder.wazImg .setVisibility(View.GONE);
		}


		// Rows from index 26 onward, the 27th entry and later, hide the icon and title but keep
		// their space. The else branch makes a recycled view visible again. The badge is not
		// affected.
		if(position>25){
			viewHolder.imgView.setVisibility(View.INVISIBLE);
			viewHolder.titleView.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.imgView.setVisibility(View.VISIBLE);
			viewHolder.titleView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	private static class ViewHolder {
		RelativeLayout all_tool;
		SimpleDraweeView imgView;
		ImageView wazImg;
		TextView titleView;
	}
	/**
	 * Returns true when getPackageInfo finds the package and false when it throws
	 * NameNotFoundException.
	 */
	private boolean isAppInstalled(String uri) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
