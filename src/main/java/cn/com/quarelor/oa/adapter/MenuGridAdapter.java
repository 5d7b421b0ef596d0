/*
 * Fills a grid of MenuItem tiles, each with a title, an icon loaded through Universal Image Loader
 * and an optional count badge. Badge counts live in countIndex, filled from a JSON array keyed by
 * array index or set one at a time. bindView looks them up by item id when the PID_COUNT setting
 * is 1, and by grid position otherwise. newView picks the tile layout from the GRIDTYPE and
 * STYLE_FRAGMENT settings. notifyDataSetChanged sorts dataList by each item's index before
 * refreshing, so positions follow that order. backgroundColor and maxLine are read in newView, so
 * setting them affects only tiles inflated afterwards.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.word.util.DisplayUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MenuGridAdapter extends EnhancedAdapter<MenuItem> {

	/**
	 * Zero means not set. A non-zero value changes the icon logic in bindView and the tile
	 * background in newView.
	 */
	private int backgroundColor;

	private int textColor;

	private View.OnClickListener onClickListener;

	/**
	 * Maps a key to a badge count. The key is an item id when PID_COUNT is 1, otherwise a grid
	 * position. Both initColumnCount overloads write into it.
	 */
	private Map<Integer, Integer> countIndex = new HashMap<Integer, Integer>();
	/**
	 * Filled only in the position-keyed branch of bindView, mapping item id to count for each tile
	 * bound there, including zero or negative counts.
	 */
	private Map<String, Integer> countStrIndex = new HashMap<String, Integer>();

	private boolean spacing;

	private DisplayImageOptions imgOption;

	/**
	 * A value above 1 switches titles to exactly two lines in newView.
	 */
	private int maxLine;

	private static final String packageName = "cn.com.quarelor.oa";
	/**
	 * Zero leaves the inflated background unchanged.
	 */
	private int itemBackgroundColor;

	/**
	 * When false, and backgroundColor is zero, the first tile shows the built-in oa_main_icon_1
	 * instead of its own icon.
	 */
	private boolean isLoadImage;
	/**
	 * Once set, a STYLE_FRAGMENT value of 4 inflates the oa_seg_tab_item_lyg_1 layout variant.
	 */
	private boolean itemFlag;

	public void setItemFlag() {
		this.itemFlag = true;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public MenuGridAdapter(Context context) {
		super(context);
	}

	/**
	 * Stores each element's "num" under its array index and sums only the positive values.
	 * Example: nums 3, -1, 5 give entries 0→3, 1→-1, 2→5 and a return of 8. An empty array leaves
	 * the map unchanged and returns 0. Any exception is swallowed, so a bad element returns the
	 * partial total without notifying.
	 */
	public int initColumnCount(JSONArray array) {
		int total = 0;
		try {
			if (array.length() > 0) {
				countIndex.clear();
				for (int i = 0; i < array.length(); i++) {
					int pid = array.getJSONObject(i).getInt("num");
					countIndex.put(i, pid);
					if (pid > 0)
						total += pid;
				}
				notifyDataSetChanged();
			}
		} catch (Exception e) {
		} catch (Throwable e) {

		}
		return total;
	}

	public Map<Integer, Integer> getCountIndex() {
		return countIndex;
	}

	public Map<String, Integer> getStrCountIndex() {
		return countStrIndex;
	}

	/**
	 * Sets a single badge; what id means depends on the PID_COUNT setting.
	 */
	public void initColumnCount(int id, int count) {
		countIndex.put(id, count);
		notifyDataSetChanged();
	}

	public void setLoadImage(boolean isLoadImage) {
		this.isLoadImage = isLoadImage;
	}

	@Override
	public void addAll(List<MenuItem> list) {
		// Replaces all items. The notify call sorts them.
		dataList.clear();

		dataList.addAll(list);

		notifyDataSetChanged();

	}

	/**
	 * Orders items ascending by getIndex. Collections.sort is stable, so equal indexes keep their
	 * current order.
	 */
	Comparator<MenuItem> menuComparator = new Comparator<MenuItem>() {
		@Override
		public int compare(MenuItem lhs, MenuItem rhs) {
			return lhs.getIndex() - rhs.getIndex();
		}
	};

	/**
	 * Built on first use and cached. A failed load or empty URI shows oa_main_icon_3. Images are
	 * not scaled, and EXIF orientation is applied.
	 */
	private DisplayImageOptions getImageOptions() {
		if (imgOption != null) {
			return imgOption;
		}
		imgOption = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
				.showImageOnFail(R.drawable.oa_main_icon_3).showImageForEmptyUri(R.drawable.oa_main_icon_3)
				.imageScaleType(ImageScaleType.NONE).considerExifParams(true).build();
		return imgOption;
	}

	@Override
	protected void bindView(View itemView, Context context, final int position) {
		if (itemBackgroundColor != 0) {
			itemView.setBackgroundColor(itemBackgroundColor);
		}

		ViewHolder holder = (ViewHolder) itemView.getTag();

		MenuItem item = getItem(position);

		// Turns a literal backslash followed by n in the title into a real line break, so
		// "Daily\nReport" shows on two lines.
		if (item.getTitle().contains("\\n")) {
			holder.titleView.setText(item.getTitle().replace("\\n", "\n"));
		} else {
			holder.titleView.setText(item.getTitle());
		}

		if (backgroundColor != 0) {

			if (item.getDrawable() != 0) {
				ImageLoader.getInstance().displayImage("drawable://" + item.getDrawable(), holder.iconView);
			} else {
				ImageLoader.getInstance().displayImage(item.getIcon(), holder.iconView, getImageOptions(), listener);
			}

		} else if (position == 0 && !isLoadImage) {
			try {

				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.oa_main_icon_1, holder.iconView);
			} catch (Exception e) {

				ImageLoader.getInstance().displayImage(item.getIcon(), holder.iconView, getImageOptions(), listener);
			}
		} else {

			if (item.getDrawable() != 0) {
				ImageLoader.getInstance().displayImage("drawable://" + item.getDrawable(), holder.iconView);
			} else {
				ImageLoader.getInstance().displayImage(item.getIcon(), holder.iconView, getImageOptions(), listener);
			}
		}

		// In id mode the id is parsed as an int. A non-numeric id throws, and the catch hides the
		// badge. Titles containing 一周安排 get a blank 10dp dot. Other titles show the count capped
		// as text: 42 shows "42" and 150 shows "99+". STYLE_FRAGMENT 4 keeps the layout's own
		// badge size.
		if (Constant.getValue("PID_COUNT", 0) == 1) {
			try {
				if (countIndex.containsKey(Integer.parseInt(item.getId()))) {
					int count = countIndex.get(Integer.parseInt(item.getId()));
					if (count > 0) {
						holder.numView.setVisibility(View.VISIBLE);
						if (item.getTitle().contains("一周安排")) {
							holder.numView.setText(" ");
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									DisplayUtil.convertDIP2PX(10), DisplayUtil.convertDIP2PX(10));
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							holder.numView.setLayoutParams(params);
						} else {
							if (count < 100) {
								holder.numView.setText(String.valueOf(count));
							} else {
								holder.numView.setText("99+");
							}
							if (Constant.getValue("STYLE_FRAGMENT", 0) != 4) {
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										DisplayUtil.convertDIP2PX(22), DisplayUtil.convertDIP2PX(22));
								params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								holder.numView.setLayoutParams(params);
							}
						}
					} else {
						holder.numView.setVisibility(View.GONE);
					}
				} else {
					holder.numView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				holder.numView.setVisibility(View.GONE);
			}
		} else {
			// Position mode: the key is the tile's position after sorting, so counts must be given
			// in sorted order.
			if (countIndex.containsKey(position)) {
				int count = countIndex.get(position);
				countStrIndex.put(item.getId(), count);
				if (count > 0) {
					holder.numView.setVisibility(View.VISIBLE);
					if (item.getTitle().contains("一周安排")) {
						holder.numView.setText(" ");
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								DisplayUtil.convertDIP2PX(10), DisplayUtil.convertDIP2PX(10));
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						holder.numView.setLayoutParams(params);
					} else {
						if (count < 100) {
							holder.numView.setText(String.valueOf(count));
						} else {
							holder.numView.setText("99+");
						}
						if (Constant.getValue("STYLE_FRAGMENT", 0) != 4) {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									DisplayUtil.convertDIP2PX(22), DisplayUtil.convertDIP2PX(22));
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							holder.numView.setLayoutParams(params);
						}
					}
				} else {
					holder.numView.setVisibility(View.GONE);
				}
			} else {
				holder.numView.setVisibility(View.GONE);
			}
		}

		// The tile is tagged with its item so one shared listener can tell which menu entry was
		// tapped.
		if (onClickListener != null) {
			holder.layout.setTag(item);
			holder.layout.setOnClickListener(onClickListener);
		}

		if (textColor != 0) {
			holder.titleView.setTextColor(textColor);
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {

		View view;

		// GRIDTYPE 1 takes priority. Otherwise STYLE_FRAGMENT 4 resolves its layout by name at
		// runtime, any other non-zero style uses oa_seg_tab_item, and 0 uses oa_grid_menu_item.
		if (Constant.getValue("GRIDTYPE", 0) == 1) {

			view = LayoutInflater.from(context).inflate(R.layout.oa_seg_tab_item_spacing, null);
		} else if (Constant.getValue("STYLE_FRAGMENT", 0) != 0) {
			if (Constant.getValue("STYLE_FRAGMENT", 0) == 4) {
				int id = context.getResources().getIdentifier("oa_seg_tab_item_lyg",
						"layout", context.getPackageName());
				if (itemFlag) {
					id = context.getResources().getIdentifier("oa_seg_tab_item_lyg_1", "layout",
							context.getPackageName());
				}
				view = LayoutInflater.from(context).inflate(id, null);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.oa_seg_tab_item, null);
			}
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.oa_grid_menu_item, null);
		}

		ViewHolder holder = new ViewHolder();
		holder.layout = view.findViewById(R.id.layout);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		if (maxLine > 1) {
			holder.titleView.setSingleLine(false);
			holder.titleView.setMaxLines(2);
			holder.titleView.setMinLines(2);
		}

		holder.iconView = (ImageView) view.findViewById(R.id.img);

		int padding = Utils.convertDIP2PX(context, 5);

		// Both branches apply the same 5dp vertical title padding. Only the background drawable
		// differs.
		if (backgroundColor != 0) {
			view.setBackgroundResource(R.drawable.oa_grid_item_bg);
			holder.titleView.setPadding(0, padding, 0, padding);

		} else {

			holder.titleView.setPadding(0, padding, 0, padding);

		}
		holder.numView = (TextView) view.findViewById(R.id.num);

		view.setTag(holder);

		return view;
	}

	private static class ViewHolder {

		View layout;

		TextView titleView;

		ImageView iconView;

		TextView numView;
	}

	public void setSpacing(boolean spacing) {
		this.spacing = spacing;
	}

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		notifyDataSetChanged();
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setItemBackgroundColor(int itemBackgroundColor) {
		this.itemBackgroundColor = itemBackgroundColor;
	}

	@Override
	public void notifyDataSetChanged() {
		// The sort runs on every notify, including those from initColumnCount and setTextColor,
		// unless Constant.APP() contains the literal checked here. In that case items stay in
		// insertion order.
		if (!Constant.APP().contains("e路阳光")) {
			Collections.sort(dataList, menuComparator);
		}
		super.notifyDataSetChanged();
	};

	/**
	 * Used only for remote icon loads. Drawable resource loads go without it.
	 */
	private ImageLoadingListener listener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		// A null bitmap gets the same fallback icon as a failed load. Wide or square images are
		// shown unchanged. A 100×160 image becomes its top 100×100.
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// tall images are cropped to a square from the top
			if (loadedImage != null && loadedImage.getHeight() > loadedImage.getWidth()) {
				((ImageView) view).setImageBitmap(Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getWidth()));
			} else if (loadedImage == null) {
				((ImageView) view).setImageResource(R.drawable.oa_main_icon_3);
			} else {
				((ImageView) view).setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
