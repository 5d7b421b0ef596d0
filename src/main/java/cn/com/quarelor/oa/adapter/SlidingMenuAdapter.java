/*
 * Builds the side menu list from MenuItem data using three row kinds chosen by position. The first
 * row is a header with an avatar, the last row is a single button, and each row between is an icon
 * entry with optional text. getItemViewType and getViewTypeCount report these kinds, newView
 * builds the matching layout and holder, and bindView fills it. The avatar bitmap is kept in a
 * field after its first load or failure, so later header binds reuse it instead of loading again.
 * newView reads settingFlag, so set it before rows are created.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLEncoder;
import java.util.List;

public class SlidingMenuAdapter extends EnhancedAdapter<MenuItem> {
	/**
	 * Null until the first header load completes or fails; once it is set, bindView shows it
	 * directly and starts no further load.
	 */
	private Bitmap avaterBitmap;
	/**
	 * Built once in the constructor: rounded corners, the default avatar on an empty URI or on
	 * failure, memory and disc caching, RGB_565 bitmaps and stretched scaling.
	 */
	private DisplayImageOptions lightOption;
	private int defaultAvater = R.drawable.oa_icon_user_header;
	private static final int defaultAvaterRadiusPixels = 10;
	/**
	 * True gives dark text and full-width rows; false gives the button and middle rows 60% of the
	 * screen width.
	 */
	private boolean settingFlag;

	public void setSettingFlag(boolean isSetting) {
		settingFlag = isSetting;
	}

	public SlidingMenuAdapter(Context context) {
		super(context);
		lightOption = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultAvater)
				.displayer(new RoundedBitmapDisplayer(defaultAvaterRadiusPixels)).showImageOnFail(defaultAvater)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Position 0 is type 0 (header), the last position is type 2 (button), and the others are type
	 * 1. For example, 5 items give types 0, 1, 1, 1, 2. With a single item, position 0 is also the
	 * last position and takes type 0.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else if (position == getCount() - 1) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three distinct values that getItemViewType returns.
		return 3;
	}

	/**
	 * Replaces rather than appends: existing items are cleared first. This method does not itself
	 * notify the list of the change.
	 */
	@Override
	public void addAll(List<MenuItem> items) {
		dataList.clear();
		dataList.addAll(items);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		MenuItem item = getItem(position);
		if (position == 0) {// 头部
			holder.title.setText(item.getTitle());
			holder.textView.setText(item.getText());

			if (avaterBitmap == null) {
				// The avatar source depends on Constant.APP(). If it contains the fixed string,
				// the item's link URL is used. Otherwise Constant.AVATER_URL() is formatted with
				// the URL-encoded ID of the current user.
				ImageLoader.getInstance().displayImage(
						Constant.APP().contains("\u65e0\u9521\u7edf\u8ba1\u5c40") ? item.getLinkUrl() : String
								.format(Constant.AVATER_URL(),
										URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId())),
						holder.icon, lightOption,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// On failure the default avatar resource is decoded and kept in
								// avaterBitmap, so later header binds show it and do not retry the
								// load.
								avaterBitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultAvater);
								((ImageView) view).setImageBitmap(avaterBitmap);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// Keeping the loaded bitmap here sends later header binds into the
								// else branch below.
								avaterBitmap = loadedImage;
								((ImageView) view).setImageBitmap(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			} else {// 有保存之前的,直接显示
				holder.icon.setImageBitmap(avaterBitmap);
			}

		} else if (position == getCount() - 1) {
			// 尾部按钮
			holder.title.setText(item.getTitle());
		} else {
			holder.title.setText(item.getTitle());
			// Middle rows take a drawable resource id from the item rather than loading an image.
			holder.icon.setImageResource(item.getDrawable());

			// Empty or null text hides the text view completely; otherwise the view is made
			// visible and filled.
			if (TextUtils.isEmpty(item.getText())) {
				holder.textView.setVisibility(View.GONE);
			} else {
				holder.textView.setVisibility(View.VISIBLE);
				holder.textView.setText(item.getText());
			}
		}

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView;

		// These branches follow the same position rules as getItemViewType, so each holder has the
		// fields that bindView reads for that position. The button row sets only title.
		if (position == 0) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_menu_item_header, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.img);
			if (settingFlag) {
				holder.title.setTextColor(ContextCompat.getColor(context, R.color.oa_text_dark));
			}
			convertView.setTag(holder);
		} else if (position == getCount() - 1) {
			// 尾部按钮
			LinearLayout llp = new LinearLayout(context);
			// The button row is built in code as a LinearLayout wrapping a TextView. It is full
			// width on the settings screen; otherwise it is 60% of the screen width by 64dp high.
			// For example, a 1080px wide screen gives 648px.
			if (settingFlag) {
				llp.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				llp.setLayoutParams(new AbsListView.LayoutParams((int) (Utils.getScreenWidth(context) * 0.60),
						Utils.convertDIP2PX(context, 64)));
			}

			TextView button = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// 10dp converted to pixels, used for all four margins of the button.
			final int margin = Utils.convertDIP2PX(context, 10);
			lp.setMargins(margin, margin, margin, margin);
			button.setLayoutParams(lp);
			button.setPadding(Utils.convertDIP2PX(context, 15), 0, Utils.convertDIP2PX(context, 15), 0);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setPadding(margin, margin, margin, margin);
			button.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
			button.setGravity(Gravity.CENTER);
			button.setBackgroundResource(R.drawable.oa_btn_red);
			llp.addView(button);
			convertView = llp;
			// The button TextView is stored as title, so the item title that bindView sets becomes
			// the button label.
			holder.title = button;
			convertView.setTag(holder);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_menu_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.icon = (ImageView) convertView.findViewById(R.id.img);
			holder.textView = (TextView) convertView.findViewById(R.id.text);

			if (settingFlag) {
				holder.title.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_text_dark));
				holder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_text_dark));
				// Setting rows use the full list width; other rows take 60% of the screen width
				// with wrapped height.
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				convertView.setLayoutParams(new AbsListView.LayoutParams((int) (Utils.getScreenWidth(context) * 0.60),
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			convertView.setTag(holder);
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView textView;
	}

}
