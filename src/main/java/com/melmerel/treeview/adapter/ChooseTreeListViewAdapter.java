/*
 * Draws each visible tree node as a row with an expand icon, a name, an optional subtitle, a head
 * image and a check image, and reuses inflated rows through a ViewHolder kept as the row's tag.
 * The TreeListViewAdapter base class supplies mInflater and mContext and asks getConvertView for
 * each row. Type 0 nodes get a head image from the IMCache icon URL, from a text bitmap of the
 * name, or from a fixed res URI, and their check image cannot be clicked. Other nodes show a fixed
 * image and pass check taps to the registered OnTreeChooseClickListener. The check image only
 * reflects node.isCheckd(); nothing here changes that flag.
 */
package com.melmerel.treeview.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmerel.treeview.bean.OrgBean;
import com.melmerel.treeview.utils.Node;
import com.melmerel.treeview.utils.adapter.TreeListViewAdapter;

import java.util.List;
import java.util.Map;

/** @Description: 可多选的”树型列表“元素管理类 */
public class ChooseTreeListViewAdapter<T> extends
		TreeListViewAdapter<T> {

	/**
	 * Receives taps on a row's check image, together with the node and the list position it was
	 * bound with.
	 */
	public interface OnTreeChooseClickListener {
		public void onClick(Node node, int position);
	}

	/**
	 * Stays null until a listener is set; taps are then ignored.
	 */
	protected OnTreeChooseClickListener mListener;

	public void setOnTreeChooseClickLitener(OnTreeChooseClickListener mListener) {
		this.mListener = mListener;
	}

	public ChooseTreeListViewAdapter(Context context, ListView mTree, List<OrgBean> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException {
		super(context, mTree, datas, defaultExpandLevel);
	}

	/**
	 * Read from IMCache once, when the adapter is constructed.
	 */
	private Map<String, String> uNameMap = IMCache.getInstance().getUNameMap();

	@Override
	public View getConvertView(final Node node, final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no row can be recycled, so one is inflated and its child views
		// are looked up once and cached in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_choose_tree, parent, false);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.mText = (TextView) convertView.findViewById(R.id.item_text);
			holder.item_headimg = (SimpleDraweeView) convertView.findViewById(R.id.item_headimg);
			holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
			holder.checkImgView = (ImageView) convertView
					.findViewById(R.id.check_load);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// -1 marks a node without an expand icon; INVISIBLE, unlike GONE, keeps the icon's layout
		// space.
		if (node.getIcon() == -1) {
			holder.mIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.mIcon.setVisibility(View.VISIBLE);
			holder.mIcon.setImageResource(node.getIcon());
		}

		// 选择按钮
		holder.checkImgView.setVisibility(View.VISIBLE);
		// Stores the row position on the check view itself.
		holder.checkImgView.setTag(position);
		// Both branches set the selected state and the image, because a recycled row still shows
		// the previous node's state.
		if (node.isCheckd()) {
			holder.checkImgView.setSelected(true);
			holder.checkImgView.setImageResource(R.drawable.btn_im_checked);
		} else {
			holder.checkImgView.setSelected(false);
			holder.checkImgView.setImageResource(R.drawable.btn_im_uncheck);
		}
		// Type 0 rows cannot be checked from here, and their subtitle is set or cleared so that
		// text from a recycled row does not stay.
		if (node.getType()==0) {
			holder.checkImgView.setClickable(false);
			if (!TextUtils.isEmpty(node.getSubtitle())) {
				holder.item_content.setText(node.getSubtitle());
			} else {
				holder.item_content.setText("");
			}
			String uName = uNameMap.get(node.getUname());
			String iconUrl = IMCache.getInstance().getIcon(node.getId());
			// With an icon URL, Fresco loads it and shows a 500-size text bitmap of the name while
			// loading and on failure. Without one, IMG_WORDS equal to 1 selects a 250-size text
			// bitmap, and any other value selects a fixed res URI.
			if (!TextUtils.isEmpty(iconUrl)) {
				holder.item_headimg.getHierarchy().setFailureImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(
						mContext, R.color.title_bg, node.getName(), 500)));
				holder.item_headimg.getHierarchy().setPlaceholderImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(
						mContext, R.color.title_bg, node.getName(), 500)));
				Uri uri = Uri.parse(iconUrl);
				holder.item_headimg.setImageURI(uri);
			}else if (Constant.getValue("IMG_WORDS", 0) == 1) {
				holder.item_headimg.setImageBitmap(BitmapUtils.textAsBitmap(
						mContext, R.color.title_bg, node.getName(), 250));
			} else {
				Uri uri = Uri.parse("res:///2131166274");
				holder.item_headimg.setImageURI(uri);
			}
		}else{
			holder.item_content.setText("");
			Uri uri = Uri.parse("res:///2131165458");
			holder.item_headimg.setImageURI(uri);
			holder.checkImgView.setClickable(true);
			// A new listener is attached at each bind, so a tap reports the node and position of
			// the latest bind of this row.
			holder.checkImgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onClick(node, position);
				}

			});
		}

		holder.mIcon.setImageResource(node.getIcon());
		holder.mText.setText(node.getName());

		return convertView;
	}

	private class ViewHolder {
		ImageView mIcon;
		ImageView checkImgView;
		TextView mText;
		TextView item_content;
		SimpleDraweeView item_headimg;
	}
}
