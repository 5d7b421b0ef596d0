/*
 * Lists the recipients of an item with their read status, read time and comment. bindView maps the
 * isRead code to a status label and color. For unread items it shows a recall button only when
 * operations are not hidden and the current account is the sender. Clicks on that button go to the
 * listener set through setBackListener, and the clicked item is carried in the button's tag.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.UploadReadModel;

public class UploadReadAdapter extends EnhancedAdapter<UploadReadModel> {

	private View.OnClickListener backListener;
	/**
	 * When true, the recall button stays hidden even for the sender's own unread items.
	 */
	private boolean hideOperate;

	public void setHideOperate(boolean hideOperate) {
		this.hideOperate = hideOperate;
	}

	/**
	 * Receives clicks on the recall button; the clicked UploadReadModel is available from the
	 * view's tag.
	 */
	public void setBackListener(View.OnClickListener backListener) {
		this.backListener = backListener;
	}

	public UploadReadAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Codes other than 0 to 3 match no branch below, so the status and button views keep
		// whatever they already show.
		UploadReadModel item = getItem(position);
		// Puts the user name and read time on two lines of one view.
		holder.receiverView.setText(item.getUserName() + "\n" + item.getReadTime());
		holder.commentView.setText(item.getComment());

		// 状态：0未阅，1已阅，2完成，3已收回
		if (item.getIsRead() == 0) {// 未阅
			holder.statusView.setText("未阅");
			holder.statusView.setTextColor(Color.RED);
			if (!hideOperate) {
				// Compares the sender with the logged-in user's ID; getSenderId() must not be null
				// here.
				if (item.getSenderId().equals(MyOAApp.getInstance().getAccount().getUserId())) {// 发起人自己
					holder.operateView.setVisibility(View.VISIBLE);
					holder.operateView.setText("收回");
					holder.operateView.setBackgroundResource(R.drawable.oa_btn_yellow);
					holder.operateView.setOnClickListener(backListener);
					// The item travels in the tag so backListener can tell which recipient row was
					// clicked.
					holder.operateView.setTag(item);
					holder.operateView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_white));
				} else {
					// INVISIBLE hides the button but keeps its space in the row; clearing the
					// listener removes any handler attached to this view before.
					holder.operateView.setVisibility(View.INVISIBLE);
					holder.operateView.setOnClickListener(null);
				}
			} else {
				holder.operateView.setVisibility(View.INVISIBLE);
				holder.operateView.setOnClickListener(null);
			}

		} else if (item.getIsRead() == 1) {// 已阅
			// The read, complete and recalled states all use black text and a hidden button; only
			// the label differs.
			holder.statusView.setText("已阅");
			holder.statusView.setTextColor(Color.BLACK);
			holder.operateView.setVisibility(View.INVISIBLE);
			holder.operateView.setOnClickListener(null);
		} else if (item.getIsRead() == 2) {// 完成
			holder.statusView.setText("完成");
			holder.statusView.setTextColor(Color.BLACK);
			holder.operateView.setVisibility(View.INVISIBLE);
			holder.operateView.setOnClickListener(null);
		} else if (item.getIsRead() == 3) {// 已收回
			holder.statusView.setText("已收回");
			holder.statusView.setTextColor(Color.BLACK);
			holder.operateView.setVisibility(View.INVISIBLE);
			holder.operateView.setOnClickListener(null);
		}

	}

	@Override
	protected View newView(final Context context, final int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.oa_upload_read_item, null);

		ViewHolder holder = new ViewHolder();
		holder.receiverView = (TextView) view.findViewById(R.id.receiver);
		holder.statusView = (TextView) view.findViewById(R.id.status);
		holder.operateView = (TextView) view.findViewById(R.id.operate);
		holder.commentView = (TextView) view.findViewById(R.id.comment);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		TextView receiverView;
		TextView commentView;
		TextView statusView;
		TextView operateView;
	}

}
