/*
 * Renders the messages of a merged conversation as a chat list. newView inflates a row layout
 * chosen by view type and stores its child views in a MsgHolder kept in the view's tag. bindView
 * reads that holder back and fills it for the item at the position. showChatItem is called for
 * every message type except header and tip rows: it puts the row on the right or left by comparing
 * the speaker id with the logged-in account, and sets the name, avatar, bubble background and
 * resend icon. File rows pass their progress bar to the shared upload and download managers, and
 * the listener callbacks from those managers are all left empty.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.ntrsj.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话适配器
 * 
 */
public class MergedDetailAdapter extends BaseChatAdapter implements FileDownloadListener, FileUploadListener {
	// 已过期文件的uri
      private Map<String, Boolean> hashMap = new HashMap<>();
	/**
	 * Registers this instance as the listener on both manager singletons, right after the base
	 * class has taken the list, the source list and the conversation id.
	 */
	public MergedDetailAdapter(Context context, List<MessagePojo> dataList, String conversationId) {
		super(context, dataList, conversationId);

		FileDownloadManager.getInstance().setListener(this);
		FileUploadManager.getInstance().setListener(this);
	}

	/**
	 * Appends the row to the displayed list and the message to the parallel source list, so both
	 * lists grow by one entry together.
	 */
	@Override
	public void addItem(ItemRow row, MessagePojo pojo) {
		dataList.add(row);

		source.add(pojo);
	}

	/**
	 * The pid argument is not read, so this overload does the same as the two-argument addItem.
	 */
	@Override
	public void addItem(ItemRow row, String pid, MessagePojo pojo) {
		dataList.add(row);

		source.add(pojo);
	}

	/**
	 * Leaves both lists untouched, so no row can be removed through this call.
	 */
	@Override
	public void removeItem(ItemRow row) {
	}

	/**
	 * Picks the layout from the view type and finds only the child views that bindView uses for
	 * that type. Header and tip rows share the time layout and need only titleView. Video, map,
	 * image and face rows share the image layout. Every other type, including text and record
	 * rows, gets the plain message layout with voice icons. Holder fields that a layout does not
	 * fill stay null.
	 */
	@Override
	protected View newView(Context context, int position, ViewGroup viewgroup) {
		View mView = null;
		MsgHolder holder = null;
		int type = getItemViewType(position);
		switch (type) {
		case VIEW_HEADER:
		case VIEW_TIP:
			// The inflater is given no parent, so layout params on the XML root are not applied
			// here.
			mView = LayoutInflater.from(context).inflate(R.layout.time_row, null);
			holder = new MsgHolder();
			holder.titleView = (TextView) mView.findViewById(R.id.title);
			mView.setTag(holder);
			break;
		case VIEW_VIDEO:  // 视频
			mView = LayoutInflater.from(context).inflate(R.layout.img_msg_row_merged, null);
			holder = new MsgHolder();
			holder.leftHead = (ImageView) mView.findViewById(R.id.button1);
			holder.rightHead = (ImageView) mView.findViewById(R.id.button2);
			holder.imgView = (ImageView) mView.findViewById(R.id.img);
			holder.frame = mView.findViewById(R.id.frame);
			holder.iv_resend = (ImageView) mView.findViewById(R.id.iv_resend);
			holder.mainView = (LinearLayout) mView.findViewById(R.id.main);
			holder.nameView = (TextView) mView.findViewById(R.id.name);
			mView.setTag(holder);
			break;
		case VIEW_MERGE:  // 合并消息

			mView = LayoutInflater.from(context).inflate(R.layout.merge_msg_row_merged, null);
			holder = new MsgHolder();
			holder.mainView = (LinearLayout) mView.findViewById(R.id.main);
			holder.leftHead = (ImageView) mView.findViewById(R.id.button1);
			holder.rightHead = (ImageView) mView.findViewById(R.id.button2);
			holder.iv_resend = (ImageView) mView.findViewById(R.id.iv_resend);
			holder.frame = mView.findViewById(R.id.frame);
			holder.mergemsgtitle = (TextView) mView.findViewById(R.id.mergemsg_title);
			holder.mergemsgbottom = (TextView) mView.findViewById(R.id.mergemsg_bottom);
			holder.nameView = (TextView) mView.findViewById(R.id.name);
			mView.setTag(holder);
			break;
		case VIEW_FILE:  // 文件

			mView = LayoutInflater.from(context).inflate(R.layout.file_msg_row_merged, null);
			holder = new MsgHolder();
			holder.mainView = (LinearLayout) mView.findViewById(R.id.main);
			holder.leftHead = (ImageView) mView.findViewById(R.id.button1);
			holder.rightHead = (ImageView) mView.findViewById(R.id.button2);
			holder.imgView = (ImageView) mView.findViewById(R.id.img);
			holder.iv_resend = (ImageView) mView.findViewById(R.id.iv_resend);
			holder.frame = mView.findViewById(R.id.frame);
			holder.progressView = (LineProgress) mView.findViewById(R.id.progress);
			holder.downloadView = (TextView) mView.findViewById(R.id.download);
			holder.fileIconView = (ImageView) mView.findViewById(R.id.icon);
			holder.fileNameView = (TextView) mView.findViewById(R.id.title);
			holder.fileSizeView = (TextView) mView.findViewById(R.id.subTitle);
			holder.nameView = (TextView) mView.findViewById(R.id.name);
			mView.setTag(holder);
			break;
		case VIEW_MAP: // 位置
		case VIEW_IMAGE:
		case VIEW_FACE: // 图片
			mView = LayoutInflater.from(context).inflate(R.layout.img_msg_row_merged, null);
			holder = new MsgHolder();
			holder.leftHead = (ImageView) mView.findViewById(R.id.button1);
			holder.rightHead = (ImageView) mView.findViewById(R.id.button2);
			holder.imgView = (ImageView) mView.findViewById(R.id.img);
			holder.frame = mView.findViewById(R.id.frame);
			holder.iv_resend = (ImageView) mView.findViewById(R.id.iv_resend);
			holder.mainView = (LinearLayout) mView.findViewById(R.id.main);
			holder.nameView = (TextView) mView.findViewById(R.id.name);
			mView.setTag(holder);
			break;
		// Text and voice-record rows land here. These are the only holders with msgView and the
		// two voice icons set.
		default:
			mView = LayoutInflater.from(context).inflate(R.layout.msg_row_merged, null);
			holder = new MsgHolder();
			holder.mainView = (LinearLayout) mView.findViewById(R.id.main);
			holder.leftHead = (ImageView) mView.findViewById(R.id.button1);
			holder.rightHead = (ImageView) mView.findViewById(R.id.button2);
			holder.msgView = (TextViewEx) mView.findViewById(R.id.msg);
			holder.frame = mView.findViewById(R.id.frame);
			holder.iv_resend = (ImageView) mView.findViewById(R.id.iv_resend);
			holder.voiceFriend = (ImageView) mView.findViewById(R.id.msg_friend_voice);
			holder.voiceUser = (ImageView) mView.findViewById(R.id.msg_user_voice);
			holder.nameView = (TextView) mView.findViewById(R.id.name);
			mView.setTag(holder);

			break;
		}

		return mView;
	}

	/**
	 * Casts the item to the model class that matches its view type and fills the holder built by
	 * newView for that type. If the cast type and the layout type disagree, a ClassCastException
	 * or NullPointerException follows. Every branch except header and tip calls showChatItem and
	 * stores the position in the frame's tag.
	 */
	@Override
	protected void bindView(View view, Context context, int position) {
		ItemRow itemRow = null;
		SimpleMsgItem sendMsg = null;
		int type = getItemViewType(position);
		MsgHolder holder = (MsgHolder) view.getTag();
		switch (type) {
		case VIEW_HEADER:
			itemRow = getItem(position);
			// A null row leaves the recycled title text unchanged.
			if (itemRow != null)
				holder.titleView.setText(itemRow.getTime());

			break;
		case VIEW_TIP:
			sendMsg = (SimpleMsgItem) getItem(position);
			holder.titleView.setText(sendMsg.getMsg());
			break;
		case VIEW_IMAGE:
		case VIEW_FACE: // 图片
			// Width and height are reset to wrap_content on every bind, because the same layout is
			// given a fixed size when it is bound as a map row.
			LinearLayout.LayoutParams ilp = (LinearLayout.LayoutParams) holder.imgView.getLayoutParams();
			ilp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			ilp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			holder.imgView.setLayoutParams(ilp);
			holder.imgView.setScaleType(ImageView.ScaleType.CENTER);
			final ImageMsgItem item = (ImageMsgItem) getItem(position);
			// The frame carries its adapter position, so code that reads the tag can find the item
			// again.
			holder.frame.setTag(position);
			showChatItem(item.getSpeckId(), holder, item);

			imageLoader.uploadImage(item, holder.imgView, "", 0);
			break;
		case VIEW_MAP:

			LinearLayout.LayoutParams lplp = (LinearLayout.LayoutParams) holder.imgView.getLayoutParams();
			// The view gets 200×120 dp, a 5:3 ratio that matches the 450*270 image size requested
			// below. This keeps the map from being distorted.
			lplp.width = DisplayUtil.dip2px(200);
			lplp.height = DisplayUtil.dip2px(120);
			holder.imgView.setLayoutParams(lplp);
			final MapMsgItem item15 = (MapMsgItem) getItem(position);
			holder.frame.setTag(position);
			showChatItem(item15.getSpeckId(), holder, item15);
			// The item's msg text is placed into the markers parameter of a static map image
			// request, and the loader shows the result in imgView.
			imageLoader.DisplayMapImage(String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270", item15.getMsg()), holder.imgView);

			break;
		case VIEW_VIDEO:

			LinearLayout.LayoutParams ilp3 = (LinearLayout.LayoutParams) holder.imgView.getLayoutParams();
			ilp3.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			ilp3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			holder.imgView.setLayoutParams(ilp3);
			final VideoMsgItem item3 = (VideoMsgItem) getItem(position);
			holder.frame.setTag(position);
			showChatItem(item3.getSpeckId(), holder, item3);
			// Video rows use the same image layout and show a preview through the loader instead
			// of a player view.
			imageLoader.uploadVideo(item3, holder.imgView, "");

			break;
		case VIEW_FILE:

			FileMsgItem sendMsgItem = (FileMsgItem) getItem(position);
			holder.frame.setTag(position);
			showChatItem(sendMsgItem.getSpeckId(), holder, sendMsgItem);

			// The icon is chosen from the file name, while the visible title comes from the
			// message text.
			holder.fileIconView.setImageResource(FileUtil.getFileDrawable(sendMsgItem.getFileName()));
			holder.fileNameView.setText(sendMsgItem.getMsg());
			holder.fileSizeView.setText(FileUtil.getFileLengthString(sendMsgItem.getFileSize()));

			holder.progressView.setTotalSize(sendMsgItem.getFileSize());
			// An outgoing file whose uri still starts with "||" takes the upload path. Every other
			// file, sent or received, takes the download or expired path below.
			if (sendMsgItem.getIsSend() && sendMsgItem.getFileUri().startsWith("||")) {
				// A true upload flag starts the upload with this row's progress bar and hides
				// resend. A false flag shows resend, with the item in its tag, and hides the bar.
				if (sendMsgItem.isUploadFlag()) {  //如果最新的上传状态为真
					holder.iv_resend.setVisibility(View.GONE);
					FileUploadManager.getInstance().uploadFile(sendMsgItem, holder.progressView);
				} else {

					holder.iv_resend.setVisibility(View.VISIBLE);
					holder.iv_resend.setTag(sendMsgItem);
					holder.progressView.setVisibility(View.INVISIBLE);
				}

				holder.downloadView.setVisibility(View.GONE);
				holder.fileNameView.setTextColor(getContext().getResources().getColor(R.color.white));
				holder.fileSizeView.setTextColor(getContext().getResources().getColor(R.color.white));

			} else {
				holder.downloadView.setVisibility(View.VISIBLE);

				// A uri found in the expired map shows the expired label in gray and hides the
				// progress bar, whoever sent the file.
				if (hashMap.containsKey(sendMsgItem.getFileUri())) {
					holder.downloadView.setText(R.string.expired);
					holder.progressView.setVisibility(View.INVISIBLE);
					holder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
				} else if (sendMsgItem.getIsSend()) {
					holder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
					holder.fileNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
					holder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
					// A sent file already present at its local path needs no progress bar.
					// Otherwise the download manager takes over the bar and label with the "0"
					// argument. The label is then set to "sent", after that call.
					if(!TextUtils.isEmpty(sendMsgItem.getLocalFile()) && new File(sendMsgItem.getLocalFile()).exists()){
						holder.progressView.setVisibility(View.INVISIBLE);
					} else {
						holder.progressView.setVisibility(View.VISIBLE);
						FileDownloadManager.getInstance().display(holder.progressView, holder.downloadView, sendMsgItem, "0");
					}
					holder.downloadView.setText(R.string.sended);
				} else {
					holder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
					holder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_file_button));
					holder.fileNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.person_name));
					holder.progressView.setVisibility(View.VISIBLE);
					FileDownloadManager.getInstance().display(holder.progressView, holder.downloadView, sendMsgItem, "0");
				}
			}
			break;
		case VIEW_MERGE:
			final MergeMsgItem sendMsg1 = (MergeMsgItem) getItem(position);
			holder.frame.setTag(position);
			showChatItem(sendMsg1.getSpeckId(), holder, sendMsg1);
			// The message is split on the literal "||". For example, "Chat||x||a;b;c" gives three
			// parts: part 0 becomes the title, and part 2 holds the message ids separated by ";".
			String[] contents = sendMsg1.getMsg().split("\\|\\|");

			// With fewer than three parts, bind stops after the avatar and bubble are set, and
			// both text views are cleared.
			if (contents == null || contents.length <= 2) {
				holder.mergemsgtitle.setText("");
				holder.mergemsgbottom.setText("");
				return;
			}
			holder.mergemsgtitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
			holder.mergemsgbottom.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
			// Continuing the example, "a;b;c" gives 3 ids, so the bottom line reads the look
			// string, then 3, then the forward-message string.
			String[] msgids = contents[2].split(";");

			String title2 = MyApp.getContext().getResources().getString(R.string.look) + msgids.length + MyApp.getContext().getResources().getString(R.string.forward_msg);

			holder.mergemsgtitle.setText(contents[0]);
			holder.mergemsgbottom.setText(title2);
			break;

		default:
			sendMsg = (SimpleMsgItem) getItem(position);
			holder.frame.setTag(position);
			// For record rows, the recording is loaded into voiceUser, and then only the icon for
			// the sender's side is shown. All other default rows hide both icons, because the
			// holder may be recycled.
			if (type == VIEW_RECORD) {
				// 语音
				recorderLoader.loadRecord(((RecordMsgItem) sendMsg).getRecordFilePath(), holder.voiceUser, sendMsg.getSendTo());
				if (sendMsg.getIsSend()) {
					holder.voiceUser.setVisibility(View.VISIBLE);
					holder.voiceFriend.setVisibility(View.GONE);
				} else {
					holder.voiceUser.setVisibility(View.GONE);
					holder.voiceFriend.setVisibility(View.VISIBLE);
				}

			} else {
				holder.voiceUser.setVisibility(View.GONE);
				holder.voiceFriend.setVisibility(View.GONE);
			}
			// showChatItem runs before the text is set and sets the text color for own or others'
			// messages. The text is then rendered through setGifText.
			showChatItem(sendMsg.getSpeckId(), holder, sendMsg);
			holder.msgView.setGifText(sendMsg.getMsg());

			break;
		}

	}

	// 不需要更新
	@Override
	public void downloadSuccess(FileMsgItem fileItem) {

	}

	@Override
	public void downloadFail(FileMsgItem fileItem) {

	}

	@Override
	public void setProgress(FileMsgItem fileItem, long progress) {

	}

	@Override
	public void uploadProgress(FileMsgItem fileItem, long progress, long total) {

	}

	@Override
	public void uploadSuccess(FileMsgItem fileItem) {

	}

	@Override
	public void uploadFail(FileMsgItem fileItem) {

	}

	/**
	 * uploadResult is not read, so the end of an upload changes nothing in this adapter.
	 */
	@Override
	public void uploadEnd(FileMsgItem fileItem, String uploadResult) {

	}

	/**
	 * 设置聊天的左右两边的头像
	 */
	private void showChatItem(String sender, MsgHolder holder, ItemRow sourceBean) {
		// sender must not be null, because equals is called on it. A match with the account's user
		// id means the message is the user's own, shown on the right.
		if (sender.equals(MyApp.getInstance().getAccount().getUserid())) {
			holder.leftHead.setVisibility(View.INVISIBLE);
			holder.rightHead.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
			// The name is cleared when the speaker is missing from the persons cache, so a
			// recycled row does not keep a previous name.
			if (IMCache.getInstance().getPersonsCache().containsKey(sender)) {
				holder.nameView.setText(IMCache.getInstance().getPersonsCache().get(sender).getName());
			} else {
                holder.nameView.setText("");
			}
			// The user's own avatar comes from the account icon, with the local people icon used
			// when that icon is empty.
			if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.rightHead);
			} else {
                AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), holder.rightHead);
            }

			holder.mainView.setGravity(Gravity.RIGHT);
			holder.frame.setBackgroundResource(R.drawable.comm_right_over);
			// Own messages that did not succeed show the resend icon, with the item stored in its
			// tag so the icon can be traced back to the message.
			if (sourceBean.isSuccess())
				holder.iv_resend.setVisibility(View.GONE);
			else {
				holder.iv_resend.setVisibility(View.VISIBLE);
				holder.iv_resend.setTag(sourceBean);
			}

			// msgView exists only in the plain message layout, so this check skips the image, file
			// and merge rows.
			if (holder.msgView != null)
				holder.msgView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		} else {
			holder.mainView.setGravity(Gravity.LEFT);
			holder.frame.setBackgroundResource(R.drawable.comm_left_over);
			// Incoming rows never show resend, whatever their success state.
			holder.iv_resend.setVisibility(View.GONE);

			holder.leftHead.setVisibility(View.VISIBLE);
			holder.rightHead.setVisibility(View.INVISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);

			if (IMCache.getInstance().getPersonsCache().containsKey(sender)) {
				holder.nameView.setText(IMCache.getInstance().getPersonsCache().get(sender).getName());
			} else {
				holder.nameView.setText("");
			}
			// The incoming avatar comes from getOtherIcon() rather than from sender, so every
			// incoming row shows the same image.
			if (TextUtils.isEmpty(getOtherIcon())) {
				AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.leftHead);
			} else {
				AvatarUtil.displayAvatar(getOtherIcon(), holder.leftHead);
			}

			if (holder.msgView != null)
				holder.msgView.setTextColor(ContextCompat.getColor(getContext(), R.color.person_name));
		}
	}

	/**
	 * Holds the child views of one row. newView fills only the fields that its layout has, which
	 * is why msgView and others may be null on a given holder.
	 */
	public static class MsgHolder {
		ImageView imgView;
		ImageView leftHead;
		ImageView rightHead;
		TextViewEx msgView;
		TextView titleView;
		TextView nameView;
		View frame;
		TextView downloadView;
		ImageView fileIconView;
		TextView fileNameView;
		TextView fileSizeView;
		LineProgress progressView;
		ImageView voiceUser;
		ImageView voiceFriend;
		ImageView iv_resend;
		LinearLayout mainView;
		TextView mergemsgtitle;
		TextView mergemsgbottom;
	}

	/**
	 * Clicks on views that use this adapter as their listener have no effect here.
	 */
	@Override
	public void onClick(View v) {

	}
}
