package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.OACache;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * 通知公告
 *
 */
public class NotifyAdapter extends EnhancedAdapter<NotifyModel> {

	private String imgUrl;

	private View.OnClickListener feedbackListener;

	private boolean hideFlag;

	public void setHideFlag(boolean hideFlag) {
		this.hideFlag = hideFlag;
	}

	public NotifyAdapter(Context context) {
		super(context);
	}

	public void setFeedbackListener(View.OnClickListener feedbackListener) {
		this.feedbackListener = feedbackListener;
	}

	@Override
	protected void bindView(View itemView, Context context, int position) {

		// Expects a view built by newView, whose tag holds the ViewHolder.
		ViewHolder holder = (ViewHolder) itemView.getTag();

		final NotifyModel item = getItem(position);

		// The icon stays hidden on every bind, even though an image is still assigned below.
		holder.iconView.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(imgUrl)) {
			ImageLoader.getInstance().displayImage(imgUrl, holder.iconView);
		} else {
			holder.iconView.setImageResource(R.drawable.oa_main_icon_2);
		}

		holder.titleView.setText(item.getTitle());

		// The unread marker shows only when OACache has no read record for the nid and hideFlag is
		// off.
		if (!OACache.getInstance().hadRead(item.getNid()) && !hideFlag) {
			holder.nameView.setVisibility(View.VISIBLE);
		} else {
			holder.nameView.setVisibility(View.GONE);
		}

		holder.subTitleView.setText(item.getTime());

		// A non-empty path turns the row into a feedback entry. This hides the unread marker even
		// for unread items. The item is set as the tag so feedbackListener knows which notice was
		// tapped.
		if (!TextUtils.isEmpty(item.getPath())) {
			holder.nameView.setVisibility(View.GONE);
			holder.button1.setVisibility(View.VISIBLE);
			holder.button1.setOnClickListener(feedbackListener);
			// Isfx "1" gives the grey label; anything else, including null, gives the blue one.
			if ("1".equals(item.getIsfx())) {
				holder.button1.setText("已反馈");
				holder.button1.setTag(item);
				holder.button1.setBackgroundColor(ContextCompat.getColor(
						mContext, R.color.word_gray_1));
			} else {
				holder.button1.setText("反　馈");
				holder.button1.setTag(item);
				holder.button1.setBackgroundColor(ContextCompat.getColor(
						mContext, R.color.word_blue));
			}
		} else if (!TextUtils.isEmpty(item.getTypeName())) {
			holder.button1.setVisibility(View.VISIBLE);
			holder.button1.setText(item.getTypeName());
		} else {
			holder.button1.setVisibility(View.GONE);
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.oa_contact_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.iconView = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.subTitleView = (TextView) view.findViewById(R.id.text);
		holder.numView = (TextView) view.findViewById(R.id.num);
		// The count badge and arrow from the shared contact row layout are not used for notices.
		holder.numView.setVisibility(View.GONE);
		holder.nameView = (ImageView) view.findViewById(R.id.name);
		holder.button1 = (TextView) view.findViewById(R.id.button1);
		view.findViewById(R.id.arror).setVisibility(View.GONE);
		view.setTag(holder);
		return view;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	private static class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView subTitleView;
		TextView numView;
		ImageView nameView;
		TextView button1;
	}

}
