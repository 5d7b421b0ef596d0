/*
 * Draws each visible tree node as a row with an expand icon, a name and a head image, without any
 * check control. Inflated rows are reused through a ViewHolder kept as the tag. Type 0 nodes pick
 * their head image the same way as the multi-select adapter: an IMCache icon URL, a text bitmap,
 * or a fixed res URI. Other nodes show a fixed image and an empty content line.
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

public class SimpleTreeListViewAdapter<T> extends TreeListViewAdapter<T> {
	
	private List<OrgBean> datas;
	
	public SimpleTreeListViewAdapter(Context context, ListView mTree, List<OrgBean> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException {
		super(context, mTree, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(final Node node, final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row only when none can be recycled, and caches the child lookups in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_tree, parent, false);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.mText = (TextView) convertView.findViewById(R.id.item_text);
			holder.item_headimg = (SimpleDraweeView) convertView.findViewById(R.id.item_headimg);
			holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// -1 means the node has no expand icon; INVISIBLE keeps its space in the layout.
		if (node.getIcon() == -1) {
			holder.mIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.mIcon.setVisibility(View.VISIBLE);
			holder.mIcon.setImageResource(node.getIcon());
		}

		if (node.getType()==0) {
			String iconUrl = IMCache.getInstance().getIcon(node.getId());
			
			// Fresco loads the URL, with a 500-size text bitmap of the name shown as placeholder
			// and on failure. The IMG_WORDS config value 1 selects a 250-size text bitmap instead.
			if (!TextUtils.isEmpty(iconUrl)) {
				holder.item_headimg.getHierarchy().setFailureImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(
						mContext, R.color.title_bg, node.getName(), 500)));
				holder.item_headimg.getHierarchy().setPlaceholderImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(
						mContext, R.color.title_bg, node.getName(), 500)));
				Uri uri = Uri.parse(iconUrl);
				holder.item_headimg.setImageURI(uri);
			} else if (Constant.getValue("IMG_WORDS", 0) == 1) {
				holder.item_headimg.setImageBitmap(BitmapUtils.textAsBitmap(
						mContext, R.color.title_bg, node.getName(), 250));
			} else {
				Uri uri = Uri.parse("res:///2131166274");
				holder.item_headimg.setImageURI(uri);
			}
		}else{
			// Clears the content line so recycled text is not shown on rows whose type is not 0.
			holder.item_content.setText("");
			Uri uri = Uri.parse("res:///2131165458");
			holder.item_headimg.setImageURI(uri);
		}

		holder.mIcon.setImageResource(node.getIcon());
		holder.mText.setText(node.getName());

		return convertView;
	}
	
    /**
     * Adds nothing to the base behaviour; it only delegates.
     */
    @Override
  	public void notifyDataSetChanged() {
  		super.notifyDataSetChanged();
  	}

	/**
	 * Holds the child views of one inflated row so that binding skips findViewById.
	 */
	private class ViewHolder {
		ImageView mIcon;
		TextView mText;
		TextView item_content;
		SimpleDraweeView item_headimg;
	}
}
