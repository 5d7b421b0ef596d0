/*
 * Binds SettingItem rows for settings-style lists through EnhancedAdapter's split: newView
 * inflates item_setting and tags it with a ViewHolder, and bindView fills that holder for the item
 * at the given position. The type field switches between list mode (0) and the other layout, which
 * affects the content colour, arrow visibility and font scaling. Each item decides its own badge,
 * sub-name, icon mode and optional switch button. Background and text colour overrides set through
 * setItemBgColor and setTextColor apply to every row on the next redraw.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ntrsj.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SettingAdapter extends EnhancedAdapter<SettingItem> {
	public Context context;
	/**
	 * Only 0 is tested; any other value takes the non-list branch in bindView.
	 */
	public int type = 0;// 表示列表，1表示，设置里面布局
	/**
	 * bgColor is a resource id and textColor is a colour value. Zero means unset, and bindView
	 * then skips the override.
	 */
	private int bgColor;
	private int textColor;
	/**
	 * The preferences file "sharedziti" is read on every bind for the font scale stored under
	 * "zt".
	 */
	SharedPreferences spCount;

	public SettingAdapter(Context context, int type) {
		super(context);
		this.type = type;
		this.context = context;
		spCount = context.getSharedPreferences("sharedziti",
				Context.MODE_PRIVATE);

	}

	/**
	 * Replaces the rows rather than appending them. A null or empty list leaves the current rows
	 * in place, so this method cannot clear the adapter.
	 */
	public void addItems(List<SettingItem> items) {
		if (items == null || items.isEmpty()) {
			return;
		}
		dataList.clear();
		dataList.addAll(items);
		notifyDataSetChanged();
	}

	// 设置部份文本显示不同的颜色
	private SpannableString getForegroundColorSpan(Context context, String str,
			int start, int end, int color) {
		// start is inclusive and end is exclusive. EXCLUSIVE_EXCLUSIVE keeps text inserted at
		// either edge from taking the colour.
		SpannableString s = new SpannableString(str);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
		s.setSpan(foregroundColorSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	/**
	 * Also used by SettingGridAdapter, which fills only some of these fields.
	 */
	static class ViewHolder {
		TextView name; // 名称
		TextView item_content; // 内容
		TextView content; // 内容
		SimpleDraweeView icon; // 图标
		Button button;
		ImageView arrowView;// 箭头
		LinearLayout rootView;// 主题布局
		LinearLayout nullrootView;// null布局
	}

	@Override
	protected void bindView(View view, Context paramContext, int position) {
		SettingItem item = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
          // Colour and arrow are set on every bind because rows are recycled across items.
          if(type==0){
              holder.content.setTextColor(context.getResources().getColor(R.color.title_bg));
              holder.arrowView.setVisibility(View.VISIBLE);
          }else{
              // In non-list mode, only names containing "设置备注" keep the title colour.
              if(item.getName().contains("设置备注")) {
                  holder.content.setTextColor(context.getResources().getColor(R.color.title_bg));
              }else{
                  holder.content.setTextColor(context.getResources().getColor(R.color.text_black));
              }
              holder.arrowView.setVisibility(View.GONE);
          }
        // The red drawable goes to the right of the name. The else branch clears it so a recycled
        // row does not keep the previous item's badge.
        if(item.isShowRed()){
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.news,0);
        }else{
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
		if (TextUtils.isEmpty(item.getSubName())) {
			holder.name.setText(item.getName());
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.name.setText(item.getName());
			holder.content.setText(item.getSubName());

		}

		// Icon modes: 0 hides the main row and shows the item_line layout instead, -1 shows the
		// row without an icon, and any other value is used as a drawable resource id.
		if (item.getIconDrawable() == 0) {
			holder.rootView.setVisibility(View.GONE);
			holder.nullrootView.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
		} else if (item.getIconDrawable() == -1) {
			holder.icon.setVisibility(View.GONE);
			holder.rootView.setVisibility(View.VISIBLE);
			holder.nullrootView.setVisibility(View.GONE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			// The bitmap is decoded again on every bind.
			Bitmap bitmap = BitmapFactory.decodeResource(getContext()
					.getResources(), item.getIconDrawable());
			holder.icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
			holder.rootView.setVisibility(View.VISIBLE);
			holder.nullrootView.setVisibility(View.GONE);
		}

		// This runs after the type block, so switch items always hide the arrow, even in list
		// mode.
		if (item.getSwtichListener() != null) {
			holder.arrowView.setVisibility(View.GONE);
			holder.button.setVisibility(View.VISIBLE);
			SettingItem items = item;
			// The selected state only mirrors isSwtich. What a tap does is up to the item's own
			// listener.
			if (items.isSwtich()) {
				holder.button.setSelected(true);
			} else {
				holder.button.setSelected(false);
			}

			holder.button.setOnClickListener(item.getSwtichListener());

		} else {
			holder.button.setVisibility(View.GONE);
		}

		// Overrides are applied after the per-item colours, so a non-zero textColor replaces the
		// name colour on every row.
		if (bgColor != 0) {
			holder.rootView.setBackgroundResource(bgColor);
		}
		if (textColor != 0) {
			holder.name.setTextColor(textColor);
		}

		holder.item_content.setText(item.getContent());
        // The scale defaults to 1. In list mode the name size is 16 × zt sp, so zt = 1.25 gives 20
        // sp; other modes keep the layout's size.
        float zt=spCount.getFloat("zt", 1);
        if(type==0) {
            holder.name.setTextSize(16 * zt);
        }
        // Names containing "单位电话" or "手机号码" get blue content; every other row is reset to gray so
        // recycled rows do not stay blue.
        if(item.getName().contains("单位电话")||item.getName().contains("手机号码") ){
            holder.item_content.setTextColor(context.getResources().getColor(R.color.blue_color));
        }else{
            holder.item_content.setTextColor(context.getResources().getColor(R.color.gray_2));
        }
	}

	@Override
	protected View newView(Context context, int position, ViewGroup viewgroup) {
		ViewHolder holder = new ViewHolder();
		View convertView = null;
		try {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_setting, null);
			holder.rootView = (LinearLayout) convertView.findViewById(R.id.root);
			holder.nullrootView = (LinearLayout) convertView
					.findViewById(R.id.item_line);
			holder.name = (TextView) convertView.findViewById(R.id.item_setting_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.item_setting_content);
			holder.icon = (SimpleDraweeView) convertView
					.findViewById(R.id.item_setting_icon);
			holder.button = (Button) convertView
					.findViewById(cn.com.quarelor.oa.R.id.btn_switch);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
			holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
			convertView.setTag(holder);
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * 设置条目背景
	 *
	 * @param resId
	 */
	public void setItemBgColor(int resId) {
		// resId goes to setBackgroundResource, so it must be a resource id, not a colour value.
		bgColor = resId;
		this.notifyDataSetChanged();
	}

	public void setTextColor(int color) {
		// Takes a colour value, passed straight to setTextColor.
		textColor = color;
		this.notifyDataSetChanged();
	}


}
