/*
 * Shows announcements with a title, sender, time and an optional first image. The content
 * collapses to a fixed width and expands on tap, and a delete icon appears in delete mode. Delete
 * mode comes from EnhancedAdapter's isChecked. setDelType marks which items may be deleted: every
 * item when the user id is "-1", or only items sent by that user. addAllMsg applies the same rule
 * to new items. The adapter handles taps on the content, the arrow and the image itself, and sends
 * delete taps to delListener.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.ImageViewActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NotifyItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.word.activity.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告adapter
 * 
 * 
 */
public class NotifyAdapter extends EnhancedAdapter<NotifyItem> implements View.OnClickListener {
	ArrayList<String> bigUrl = new ArrayList<String>();
	private LayoutInflater inflater;
	/**
	 * (屏幕宽度-20dp)*2
	 */
	private int textLength;
	/**
	 * User id that decides which items get the delete icon; "-1" means all items.
	 */
	private String currentUserID = "";

	/**
	 * Attached to the delete icon when a row is inflated, so it must be set before rows are
	 * created.
	 */
	private View.OnClickListener delListener;

	public View.OnClickListener getDelListener() {
		return delListener;
	}

	public void setDelListener(View.OnClickListener delListener) {
		this.delListener = delListener;
	}

	public NotifyAdapter(Context context) {
		super(context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		textLength = (MyApplication.getDispalyMetrics().widthPixels - DisplayUtil
				.dip2px(20.0F)) * 2;
	}

	/**
	 * Appends rows without redrawing. When delete mode is on, each new item is marked deletable by
	 * the same rule as setDelType.
	 */
	public void addAllMsg(List<NotifyItem> pojos) {
		if (isChecked()) {
			for (int i = 0; i < pojos.size(); i++) {
				NotifyItem notifyItem = pojos.get(i);
				if ("-1".equals(currentUserID)) {
					notifyItem.setDelChecked(true);
				} else {
					if (currentUserID.equals(notifyItem.getiSrcUserID())) {
						notifyItem.setDelChecked(true);
					} else {
						notifyItem.setDelChecked(false);
					}
				}

			}
		}
		dataList.addAll(pojos);

	}

	/**
	 * With type true, items matching the rule are marked and all others keep their current mark.
	 * With false, every mark is cleared. The id is stored for later addAllMsg calls.
	 */
	public void setDelType(boolean type, String currentUserID) {
		this.currentUserID = currentUserID;
		if (type) {
			int size = dataList.size();
			for (int i = 0; i < size; i++) {
				NotifyItem notifyItem = dataList.get(i);
				if ("-1".equals(currentUserID)) {
					notifyItem.setDelChecked(true);
				} else {
					if (currentUserID.equals(notifyItem.getiSrcUserID())) {
						notifyItem.setDelChecked(true);
					}
				}

			}
		} else {
			int size = dataList.size();
			for (int i = 0; i < size; i++) {
				NotifyItem notifyItem = dataList.get(i);
				notifyItem.setDelChecked(false);

			}
		}

		this.notifyDataSetChanged();

	}

	public void delItem(NotifyItem notifyItem) {
		dataList.remove(notifyItem);
	}

	@Override
	protected void bindView(View view, Context context, int position) {

		ViewTag tag = (ViewTag) view.getTag();
		final NotifyItem notifyItem = getItem(position);
		tag.title.setText(notifyItem.getTitle());
		tag.name.setText(notifyItem.getName());
		tag.time.setText(notifyItem.getSzMsgTime());
		// The row shows only the first "||"-separated part of the image field, appended to the
		// file base URL under postdata/.
		if (TextUtils.isEmpty(notifyItem.getSzImgUrl())) {
			tag.img.setVisibility(View.GONE);
		} else {
			tag.img.setVisibility(View.VISIBLE);
			AvatarUtil.getImageLoader().displayImage(
					String.format(
							MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s",
							notifyItem.getSzImgUrl().split(
									"\\|\\|")[0]), tag.img);
		}

		// The paint must carry the view's text size so the measured width matches the drawn text.
		Paint p = tag.content.getPaint();// 获得画笔
		p.setTextSize(tag.content.getTextSize());// 设置文字大小

		String ellipsis = "...";
		String msg = TextUtils.ellipsize(notifyItem.getContent(),
				(TextPaint) p, textLength, TextUtils.TruncateAt.END).toString();

		if (notifyItem.isShowAllcontent()) {
			tag.content.setText(notifyItem.getContent());
			tag.accord.setImageResource(R.drawable.accord_open);
			tag.accord.setVisibility(View.VISIBLE);
			tag.content.setOnClickListener(this);
		} else {
			tag.content.setText(msg);
			// The arrow and tap-to-expand appear only when ellipsize actually cut the text. This
			// is detected by a trailing ellipsis character or three dots.
			if (msg.endsWith("\u2026") || msg.endsWith(ellipsis)) {
				tag.accord.setImageResource(R.drawable.accord_close);
				tag.accord.setVisibility(View.VISIBLE);
				tag.content.setOnClickListener(this);
			} else {
				tag.accord.setVisibility(View.GONE);
				tag.content.setOnClickListener(null);
			}
		}
		if (!isChecked()) {
			tag.delImg.setVisibility(View.GONE);

		} else {
			// The delete icon's tag holds the item, so delListener can tell which one to delete.
			if (notifyItem.isDelChecked()) {
				tag.delImg.setVisibility(View.VISIBLE);
				tag.delImg.setTag(notifyItem);
			} else {
				tag.delImg.setVisibility(View.GONE);
			}
		}

		// Tags are reset on each bind because views are recycled and onClick reads the item from
		// the tapped view.
		tag.accord.setTag(notifyItem);
		tag.content.setTag(notifyItem);
		tag.img.setTag(notifyItem);
		tag.accord.setOnClickListener(this);
		tag.img.setOnClickListener(this);

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = inflater.inflate(R.layout.notify_item, null);
		ViewTag tag = new ViewTag();
		tag.title = (TextView) view.findViewById(cn.com.quarelor.word.R.id.textView1);
		tag.name = (TextView) view.findViewById(cn.com.quarelor.oa.R.id.textView2);
		tag.time = (TextView) view.findViewById(R.id.textView3);
		tag.content = (TextView) view.findViewById(R.id.textView4);
		tag.img = (ImageView) view.findViewById(R.id.imageView1);
		tag.accord = (ImageView) view.findViewById(R.id.imageView3);
		tag.delImg = (ImageView) view.findViewById(R.id.img);
		// The listener is read once, when the row is inflated. Later setDelListener calls do not
		// reach rows already created.
		tag.delImg.setOnClickListener(delListener);

		view.setTag(tag);
		return view;
	}

	private static class ViewTag {
		public TextView title;
		public TextView name;
		public TextView time;
		public TextView content;
		public ImageView img;
		public ImageView accord;
		public ImageView delImg;
	}

	@Override
	public void onClick(View v) {
		// The text and the arrow toggle between full and collapsed content. The image opens the
		// viewer with the second "||" part, or with the only part when there is no separator.
		switch (v.getId()) {
		case R.id.textView4:
		case R.id.imageView3:
			NotifyItem notifyItem = (NotifyItem) v.getTag();
			if (notifyItem.isShowAllcontent()) {
				notifyItem.setShowAllcontent(false);
			} else {
				notifyItem.setShowAllcontent(true);
			}
			// Redraws every row, so bindView switches this one between full and ellipsized text.
			notifyDataSetChanged();
			break;

		case R.id.imageView1:
			NotifyItem notifyItems = (NotifyItem) v.getTag();
			Intent intent = new Intent(mContext, ImageViewActivity.class);
			String[] parts = notifyItems.getSzImgUrl().split("\\|\\|");
			intent.putExtra("current", parts[parts.length > 1 ? 1 : 0]);
			mContext.startActivity(intent);
			break;

		default:
			break;
		}

	}
}
