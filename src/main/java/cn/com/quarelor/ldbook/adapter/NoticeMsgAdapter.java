/*
 * Backs a list of notice messages, choosing a layout for each message type and filling it: text,
 * image or face, voice, video, file and merged-forward rows, with sign-in and every other type
 * drawn by a generic row. newView builds a ViewHolder once per inflated row and bindView refills
 * it, storing the bound NoticeMsg as a view tag that the click and long-click handlers read back.
 * File rows keep a FileMsgItem per message id in hashMap, and bindView uses it to start an upload
 * or show download state. The upload and download managers report back through this adapter's
 * listener callbacks, several of which post list refreshes through mHandler. When an upload ends,
 * uploadEnd saves the server path and sends the file message over the push channel on the app
 * executor; delete and resend also do their database or network work there.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MergedDetailsActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.VideoPlaybackActivity;
import cn.com.quarelor.ldbook.loader.DestoryListeren;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MultiImageLoader;
import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ldbook.loader.VideoLoaderPro;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the list adapter and also as the listener for file transfers, row clicks, long clicks
 * and teardown, so every row's buttons share these handlers and tell rows apart by view id and
 * tag.
 */
public class NoticeMsgAdapter extends EnhancedAdapter<NoticeMsg> implements
		View.OnClickListener, View.OnLongClickListener, FileDownloadListener, FileUploadListener, DestoryListeren {
	/**
	 * View type ids returned by getItemViewType. They need not be contiguous, but each must stay
	 * below getViewTypeCount, which is VIEW_SIGN_LOCATION + 1 = 17.
	 */
	protected static final int VIEW_IMAGE = 1;
	protected static final int VIEW_RECORD = 2;
	protected static final int VIEW_FILE = 3;
	protected static final int VIEW_FACE = 15;
	/**
	 * Fallback type for any message type that getItemViewType does not match; newView draws it
	 * with the generic notice_item layout.
	 */
	protected static final int VIEW_ROW = 6;
	protected static final int VIEW_VIDEO = 5;
	protected static final int VIEW_MERGE = 11;// 合并转发消息
	protected static final int View_TEXT = 0;//文字
	protected static final int VIEW_SIGN_LOCATION = 16;// 签到

	protected MultiImageLoader imageLoader;
	/**
	 * Bound to the looper of the thread that builds the adapter. Callbacks post list refreshes
	 * through it, and RecordLoader is given the same handler.
	 */
	protected Handler mHandler;
	private RecordLoader recorderLoader;
	private Context context;
	/**
	 * One FileMsgItem per file message, keyed by mId. It is built on first bind and then reused by
	 * bindView, the frame click handler and the transfer state, so changes to it persist across
	 * rebinds.
	 */
	private  Map<Long,FileMsgItem> hashMap = new HashMap<Long, FileMsgItem>();

	/**
	 * Registers this adapter with the upload and download managers so their progress and
	 * completion callbacks come back here.
	 */
	public NoticeMsgAdapter(Context context) {
		super(context);
		this.context = context;
		mHandler = new Handler();
		recorderLoader = new RecordLoader(mHandler);
		imageLoader = new MultiImageLoader(context, "image", mHandler, this);
		FileUploadManager.getInstance().setListener(this);
		FileDownloadManager.getInstance().setListener(this);
	}

	public RecordLoader getRecorderLoader() {
		return recorderLoader;
	}

	/**
	 * Prepends the rows at index 0, so a loaded page lands above the current rows and must already
	 * be in display order. It does not call notifyDataSetChanged; the caller must.
	 */
	public void addLoadContents(List<NoticeMsg> rows) {
		dataList.addAll(0, rows);
	}

	/**
	 * Refills a holder built by newView. getItemViewType picks the branch, so the holder's layout
	 * always matches the branch that reads its fields. Every row gets its time text, and the
	 * resend icon is set last.
	 */
	@Override
	protected void bindView(View view, Context context, int position) {
		NoticeMsg noticeMsg = getItem(position);

		ViewHolder vHolder = (ViewHolder) view.getTag();
		int type = getItemViewType(position);
		vHolder.timeView.setText(DateUtil.msgTime(noticeMsg.getCreateTime()));
		if (type == View_TEXT) {// 文本
			vHolder.textView.setVisibility(View.VISIBLE);
			vHolder.textView.setGifText(noticeMsg.getContent());
			vHolder.textView.setTag(position);
		} else if ((type == VIEW_IMAGE) || (type == VIEW_FACE)) {// 图片或表情
			// The frame tag holds the message this recycled view last showed. The image is
			// reloaded only when that message changes. Rows without a frame always reload.
			if ((vHolder.frame == null) || (vHolder.frame.getTag() != noticeMsg)) {
				if (vHolder.frame != null) {
					vHolder.frame.setTag(noticeMsg);
				}
				NoticeMsg msgs = getItem(position);
				// Clears the recycled view's old picture so it does not show while the new image
				// loads.
				vHolder.imgView.setImageDrawable(null);
				ImageLoaderPro.getInstance().displayNoticeImg(mContext, msgs,
						vHolder.imgView, "", 0);
			}
		} else if (type == VIEW_RECORD) {// 语音
			// -2 is WRAP_CONTENT, so the image view wraps its content in both directions before
			// the voice row hides it.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vHolder.imgView.getLayoutParams();
			lp.width = -2;
			lp.height = -2;
			vHolder.imgView.setLayoutParams(lp);
			vHolder.textView.setVisibility(View.GONE);
			vHolder.imgView.setVisibility(View.GONE);
			vHolder.mainView.setVisibility(View.VISIBLE);
			// Adds the '' mark only when the content lacks it, so content 5 shows as 5'' and
			// content 5'' stays 5''.
			if (noticeMsg.getContent().contains("''")) {
				vHolder.msgView.setText(noticeMsg.getContent());
			} else {
				vHolder.msgView.setText(noticeMsg.getContent() + "''");
			}
			// onClick and onLongClick read this tag to find the voice message behind the tapped
			// row.
			vHolder.mainView.setTag(noticeMsg);
			recorderLoader.loadRecord(noticeMsg.getFilePath(), vHolder.voiceView, "true");
		} else if (type == VIEW_VIDEO) {// 视频

			// Same reload-on-change rule as image rows. The video layout always has a frame, so no
			// null check is needed here, and the thumbnail click reads this tag.
			if (vHolder.frame.getTag() != noticeMsg) {
				vHolder.frame.setTag(noticeMsg);
				vHolder.imgView.setImageDrawable(null);
				VideoLoaderPro.getInstance().displayNoticeVedio(mContext,
						noticeMsg, vHolder.imgView, "", 0);
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) vHolder.play
						.getLayoutParams();
				// The 23 dp left margin of the play icon is converted to pixels and applied only
				// when the bound message changes.
				lp1.leftMargin = DisplayUtil.convertDIP2PX(23);
			}
		} else if (type == VIEW_FILE) {// 文件

			// Content must be "name||size" with a numeric size, e.g. "a.pdf||2048" gives name
			// a.pdf and size 2048. The URI is the file base URL plus "postdata/" plus the
			// message's file path. Empty content creates no entry, so the download button is
			// hidden further down.
			if (!hashMap.containsKey(noticeMsg.mId)) {
			FileMsgItem msgItem = new FileMsgItem();
			if (!TextUtils.isEmpty(noticeMsg.getContent())) {

					String[] split = noticeMsg.getContent().split("\\|\\|");
					msgItem.setFileName(split[0]);
					msgItem.setFileSize(Long.parseLong(split[1]));
					msgItem.setFileUri(MyApp.getInstance().getFileBaseUrl(0)
							+ String.format("postdata/%s", noticeMsg.getFilePath()));
					msgItem.setId(noticeMsg.getId());
					msgItem.setCreateTime(noticeMsg.getCreateTime());
					msgItem.setTargets(noticeMsg.getTargets());
					msgItem.setLocalFile(noticeMsg.getLocalPath());
					msgItem.setSpeckId("");
					hashMap.put(noticeMsg.mId,msgItem);
				}
			}
			vHolder.fileNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
			if (!TextUtils.isEmpty(noticeMsg.getContent())) {
				String[] split = noticeMsg.getContent().split("\\|\\|");
				vHolder.fileNameView.setText(split[0]);
				vHolder.fileSizeView.setText(FileUtil.getFileLengthString(Long.parseLong(split[1])));
				vHolder.fileIconView.setImageResource(FileUtil.getFileDrawable(split[0]));
			}
			vHolder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
			// The frame click in onClick reads this tag to find the message and its cached
			// FileMsgItem.
			vHolder.frameView.setTag(noticeMsg);

			// Three states: no cached item hides the button; a local file whose URI still ends in
			// the local path means the file is not uploaded yet, so the upload starts; otherwise
			// download state is shown. For example, path /sdcard/x.pdf as both file path and local
			// path yields base + "postdata//sdcard/x.pdf", which strips back to /sdcard/x.pdf and
			// matches. After uploadEnd clears the local file, the row falls to the download
			// branch.
			if (hashMap.get(noticeMsg.mId) == null) {
				vHolder.downloadView.setVisibility(View.GONE);
			} else if(!TextUtils.isEmpty(hashMap.get(noticeMsg.mId).getLocalFile())
					&& hashMap.get(noticeMsg.mId).getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0)+"postdata/", "").equals(noticeMsg.getLocalPath())){
				FileUploadManager.getInstance().uploadFile(hashMap.get(noticeMsg.mId),vHolder.progressView);
				vHolder.downloadView.setVisibility(View.GONE);
			}else{
				vHolder.downloadView.setVisibility(View.VISIBLE);
				vHolder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
				FileDownloadManager.getInstance().display(vHolder.progressView, vHolder.downloadView, hashMap.get(noticeMsg.mId),"0");
				// Unless display left the cancel label on the button, the label is replaced with
				// the sended string.
				if (!MyApp.getContext().getResources().getString(R.string.cancel).equals(vHolder.downloadView.getText())) {
					vHolder.downloadView.setText(R.string.sended);
				}
			}
			
		} else if (type == VIEW_MERGE) {// 合并转发消息

			// Content is "title||x||id1;id2;id3". The title shows contents[0], and the bottom line
			// shows look + 3 + forward_msg for three ids. With fewer than three parts, the views
			// keep what a previous bind left.
			String[] contents = noticeMsg.getContent().split("\\|\\|");
			if (contents != null && contents.length > 2) {
				vHolder.mergemsgtitle.setTextColor(ContextCompat.getColor(getContext(),
						R.color.black));
				vHolder.mergemsgbottom.setTextColor(ContextCompat.getColor(getContext(),
						R.color.black));
				String[] msgids = contents[2].split(";");
				String title2 = MyApp.getContext().getResources()
						.getString(R.string.look)
						+ msgids.length
						+ MyApp.getContext().getResources()
								.getString(R.string.forward_msg);
				vHolder.mergemsgtitle.setText(contents[0]);
				vHolder.mergemsgbottom.setText(title2);
			}
		}
		// Unsent messages show the resend icon. Its tag is the message that the resend
		// confirmation sends again.
		if(noticeMsg.isSuccess())
			vHolder.iv_resend.setVisibility(View.GONE);
		else{
			vHolder.iv_resend.setVisibility(View.VISIBLE);
			vHolder.iv_resend.setTag(noticeMsg);
		}
	}

	/**
	 * Returns 17 so every id from 0 to 16 is valid, including gaps.
	 */
	public int getViewTypeCount() {
		return VIEW_SIGN_LOCATION + 1;
	}

	/**
	 * Maps the stored message type to a view type id. The literals 3 and 1 equal VIEW_FILE and
	 * VIEW_IMAGE. The instanceof check fails only for a null row, which yields -1.
	 */
	public int getItemViewType(int position) {
		NoticeMsg row = getItem(position);
		int r = -1;
		if (row instanceof NoticeMsg) {
			if (row.getMsgType() == MessagePojo.TYPE_FILE)
				r = 3;
			else if (row.getMsgType() == MessagePojo.TYPE_IMAGE)
				r = 1;
			else if(row.getMsgType() == MessagePojo.TYPE_FACE)
				r = VIEW_FACE;
			else if (row.getMsgType() == MessagePojo.TYPE_VIDEO)
				r = VIEW_VIDEO;
			else if (row.getMsgType() == MessagePojo.TYPE_TEXT){
				r = View_TEXT;
			}else if(row.getMsgType() == MessagePojo.TYPE_MERGER){//合并转发消息
				r=VIEW_MERGE;
			}  else if (row.getMsgType() == MessagePojo.TYPE_SOUND) {
				r = VIEW_RECORD;
			}else if (row.getMsgType() == MessagePojo.TYPE_SIGNED) {
				r = VIEW_SIGN_LOCATION;
			}else {
				r = VIEW_ROW;
			}
		}
		return r;
	}

	/**
	 * Record, face, sign-in and other rows all share notice_item. Image and video listeners read
	 * the message from the frame tag that bindView sets.
	 */
	protected View newView(Context context, int position, ViewGroup parent) {
		NoticeMsg row = getItem(position);

		int type = getItemViewType(position);
		View convertView;
		// File rows route frame taps and resend taps to this adapter's onClick.
		if (type == VIEW_FILE) {//文件
			convertView = LayoutInflater.from(context).inflate(
					R.layout.file_notice_item, null);

			ViewHolder holder = new ViewHolder();
			holder.fileNameView = ((TextView) convertView
					.findViewById(R.id.title));
			holder.fileIconView = ((ImageView) convertView
					.findViewById(R.id.icon));
			holder.fileSizeView = ((TextView) convertView
					.findViewById(R.id.subTitle));
			holder.frameView = convertView.findViewById(R.id.frame);
			holder.downloadView = (TextView) convertView
					.findViewById(R.id.download);
			holder.progressView = (LineProgress) convertView
					.findViewById(R.id.progress);
			holder.frameView.setOnClickListener(this);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.iv_resend = (ImageView) convertView.findViewById(R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			convertView.setTag(holder);
		} else if (type == VIEW_MERGE) {// 合并转发消息
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_item_merge, null);
			ViewHolder holder = new ViewHolder();
			holder.mainView = convertView.findViewById(R.id.main);
			holder.mergemsgtitle = ((TextView) convertView
					.findViewById(R.id.mergemsg_title));
			holder.mergemsgbottom = ((TextView) convertView
					.findViewById(R.id.mergemsg_bottom));
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.iv_resend = (ImageView) convertView.findViewById(R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			convertView.setTag(holder);
		} else if (type == VIEW_IMAGE) {//图片
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_item_pic, null);
			ViewHolder holder = new ViewHolder();
			holder.imgView = (SimpleDraweeView) convertView.findViewById(R.id.img);
			// Builds the gallery from every message in the list. Image messages add their local
			// path with a LocalPath suffix, or else their file path. Mixed messages add the second
			// ||-part inside the brackets; for example, content ["k||u"] gives "k||u" after
			// trimming its first and last characters, which adds u. Other types, faces included,
			// are skipped.
			holder.imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NoticeMsg row = (NoticeMsg) holder.frame.getTag();
					// imageList is shared and rebuilt on each tap, so it always reflects the
					// current dataList.
					imageList.clear();
					for (int i = 0; i < dataList.size(); i++) {
						NoticeMsg messagePojo = dataList.get(i);
						if (messagePojo.getMsgType() == MessagePojo.TYPE_IMAGE) {
							if (messagePojo.getLocalPath() != null) {
								imageList.add(messagePojo.getLocalPath()
										+ "LocalPath");
							} else {
								imageList.add(messagePojo.getFilePath());
							}
						} else {
							if (messagePojo.getMsgType() == MessagePojo.TYPE_MIXED) {
								if (!messagePojo.getContent().contains("[")) {
									continue;
								}
								String getString = messagePojo.getContent()
										.substring(
												messagePojo.getContent()
														.indexOf("[") + 1,
												messagePojo.getContent()
														.indexOf("]"));
								String[] imgs = getString.substring(1,
										getString.length() - 1).split("\\|\\|");
								imageList.add(imgs[1]);
							}
						}
					}

					Intent intent = new Intent(mContext,
							ImageViewPagerActivity.class);
					// The starting picture is the local path if set, otherwise the file path when
					// content is empty, otherwise the content.
					if (!TextUtils.isEmpty(row.getLocalPath())) {
						intent.putExtra("current", row.getLocalPath());
					} else {
						if (TextUtils.isEmpty(row.getContent())) {
							intent.putExtra("current", row.getFilePath());
						} else {
							intent.putExtra("current", row.getContent());
						}
					}
					intent.putStringArrayListExtra("bigurl",
							(ArrayList<String>) imageList);
					mContext.startActivity(intent);
				}

			});
			holder.mainView = convertView.findViewById(R.id.main);
			holder.frame = convertView.findViewById(R.id.frame);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.iv_resend = (ImageView) convertView.findViewById(R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			convertView.setTag(holder);
		} else if (type == VIEW_VIDEO) {//视频
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_item_video, null);
			ViewHolder holder = new ViewHolder();
			holder.imgView = (SimpleDraweeView) convertView.findViewById(R.id.img);
			holder.frame = convertView.findViewById(R.id.frame);
			holder.play = convertView.findViewById(R.id.play);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.iv_resend = (ImageView) convertView.findViewById(R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			// The thumbnail tap reads the message that bindView last stored on the frame.
			holder.imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playActivity((NoticeMsg) holder.frame.getTag());
				}

			});
			convertView.setTag(holder);
		} else if (type == View_TEXT) {//文本
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_item_text, null);
			ViewHolder holder = new ViewHolder();
			holder.textView = ((TextViewEx) convertView.findViewById(R.id.text));
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.iv_resend = (ImageView) convertView.findViewById(R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_item, null);
			ViewHolder holder = new ViewHolder();
			holder.imgView = (SimpleDraweeView) convertView.findViewById(R.id.img);
			holder.msgView = (TextView) convertView.findViewById(R.id.msg);
			holder.textView = ((TextViewEx) convertView.findViewById(R.id.text));
			holder.voiceView = (ImageView) convertView
					.findViewById(R.id.msg_friend_voice);
			holder.mainView = convertView.findViewById(R.id.main);
			holder.mainView.setOnClickListener(this);
			holder.imgView.setOnClickListener(this);

			holder.textView.setOnLongClickListener(this);
			holder.imgView.setOnLongClickListener(this);
			holder.mainView.setOnLongClickListener(this);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.iv_resend = (ImageView) convertView.findViewById(R.id.iv_resend);
			holder.iv_resend.setOnClickListener(this);
			convertView.setTag(holder);
		}
		return convertView;

	}

	/**
	 * Marks the item downloaded on the calling thread, then on mHandler records the local file as
	 * base directory plus file name (a.pdf becomes base/a.pdf), opens it and refreshes the list.
	 */
	@Override
	public void downloadSuccess(final FileMsgItem item) {
		FileDownloadManager.getInstance().setHadDownload(item, "0");
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				String fileName = item.getFileName();
				File file = new File(FileDownloadManager.getInstance().getBaseFile(), fileName);
				item.setLocalFile(file.getAbsolutePath());
				UtilsHelper.openFile(getContext(), item.getFileName(), file);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void downloadFail(final FileMsgItem item) {
		
	}

	/**
	 * The progress key is the create time followed by "0", e.g. create time 42 gives "420". This
	 * matches the "0" tag used when the download was started and displayed.
	 */
	@Override
	public void setProgress(final FileMsgItem item, final long progress) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FileDownloadManager.getInstance().setProgress(item.getCreateTime()+"0", progress);
			}
		});
	}

	/**
	 * Passes progress straight to the manager on the calling thread, without posting through
	 * mHandler.
	 */
	@Override
	public void uploadProgress(FileMsgItem fileItem,long progress,long total){
		FileUploadManager.getInstance().updateProgress(fileItem, progress,total);
	}

	@Override
	public void uploadSuccess(final FileMsgItem item){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FileUploadManager.getInstance().uploadSuccess(item);
				notifyDataSetChanged();
			}
		});
	};

	@Override
	public void uploadFail(final FileMsgItem item){
		FileUploadManager.getInstance().uploadFail(item);
	};


	/**
	 * Shared by resendMsg. The submitted task sends the body copied at submit time.
	 */
	byte[] msgBody = null;

	/**
	 * Marks the item uploaded and clears its local file first, so the next bindView stops taking
	 * the upload branch. A response without "||" leaves those flags set but sends nothing.
	 */
	@Override
	public void uploadEnd(FileMsgItem fileMsgItem, String response){
		fileMsgItem.setSuccess(true); // 文件上传成功
		fileMsgItem.setUploadFlag(true);
		fileMsgItem.setDownload(2);
		fileMsgItem.setLocalFile("");
		// Finds the stored message by id so its file path can be replaced with the server path.
		NoticeMsg noticeMsg = new Select().from(
				NoticeMsg.class).where("Id=?",
				fileMsgItem.getId()).executeSingle();
		String[] msgs = response.split("\\|\\|");
		if(msgs.length > 1){
			if(noticeMsg != null){
				noticeMsg.setFilePath(msgs[0]);
				fileMsgItem.setFileUri(msgs[0]);
				noticeMsg.save();
			}
			String sendBody = response;
			// The full URI replaces the raw path set just above, so bindView's strip-and-compare
			// now yields the server path rather than the local path.
			String uri = MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", msgs[0]);
			fileMsgItem.setFileUri(uri);
			// intValue keeps only the low 32 bits of the id before it is passed to the tracker.
			int id = new Long(fileMsgItem.getId()).intValue();
			PersonModel account = MyApp.getInstance().getAccount();
			Method.FontInfo fontInfo = new Method.FontInfo();
			fontInfo.fontColor = 0;
			fontInfo.szFontType = "";
			// The whole response is the message body, sent to the item's targets under a fresh
			// time-based id.
			final byte[] msg = RequestTCPMessage.MultipleUsersMessage2(
					account.getUserid(), account.getName(),
					Method.MessageType.MessageType_File, sendBody,
					fontInfo, fileMsgItem.getTargets(),
					TimeBasedUUIDGenerator.generateId().toString());

			MessageTracker.getInstance().trackMsg(String.valueOf(id), fileMsgItem.getCreateTime(), MessageTracker.TYPE_FILE);
			// Sending runs on the app executor, so the network write stays off the calling thread.
			MyApp.getInstance().getExcutorService().submit(new Runnable() {
				@Override
				public void run() {
					PushSDK.getInstance().sendData(getContext(), msg);
				}
			});
			// Records a "[file_info]" summary for each target's conversation, then broadcasts so
			// listeners reload.
			ConversationPojo.saveBatch(fileMsgItem.getTargets(),
					"["+MyApp.getContext().getResources().getString(R.string.file_info) + "]");
			context.sendBroadcast(new Intent("zwtx_action_load"));
		}
	}



	/**
	 * Gallery paths rebuilt on each image tap and passed to the viewer.
	 */
	private List<String> imageList = new ArrayList<String>();
	@Override
	public void onDestory() {
		FileDownloadManager.getInstance().removeListener(this);
	}

	/**
	 * One holder per inflated row, stored as the row's tag. Each layout fills only the fields its
	 * bind branch uses; the rest stay null.
	 */
	private static class ViewHolder {
		SimpleDraweeView imgView;
		View mainView;
		View frame;
		TextViewEx textView;
		ImageView voiceView;
		TextView msgView;
		View play;
		TextView timeView;
		ImageView iv_resend;

		TextView fileSizeView;
		ImageView fileIconView;
		TextView fileNameView;
		TextView mergemsgtitle;// 合并转发消息内容
		TextView mergemsgbottom;// 合并转发消息条数
		View frameView;
		TextView downloadView;
		LineProgress progressView;
	}

	/**
	 * Dispatches by view id and reads the message from the tag that bindView stored on the tapped
	 * view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame:
			NoticeMsg item = (NoticeMsg) v.getTag();
			try {
				// Any exception inside this block, such as from a message without a cached item,
				// is caught, and the click then does nothing.
				FileMsgItem fileItem = hashMap.get(item.mId);
				// A set local path opens the file if it exists. Otherwise the download starts and
				// the list refreshes after 500 ms so the progress view appears.
				if(!TextUtils.isEmpty(fileItem.getLocalFile())){
					File file = new File(fileItem.getLocalFile());
					if(file.exists()){
						UtilsHelper.openFile(mContext, item.getContent().split("\\|\\|")[0], file);
						return;
					}
					FileDownloadManager.getInstance().toDownload(fileItem, "0");
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
						}
					}, 500);
					return;
				}
				// Without a local path, a finished download is opened from the base directory by
				// file name; any other state starts the download.
				if (fileItem.isDownload()) {
					String fileName = fileItem.getFileName();
					UtilsHelper.openFile(getContext(),
							fileItem.getFileName(),
							new File(
									FileDownloadManager.getInstance().getBaseFile(),
									fileName));
				} else {
					FileDownloadManager.getInstance().toDownload(fileItem, "0");
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
						}
					}, 500);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.iv_resend:
			// Asks for confirmation first. resendMsg receives the message stored on the resend
			// icon by bindView.
			new TwDialogBuilder(mContext).setTitle(R.string.attention).setMessage(R.string.resend_tip)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resendMsg((NoticeMsg)v.getTag());
						}
					}).setNegativeButton(R.string.cancel, null).create().show();
			break;
		case R.id.main:
			NoticeMsg item1 = (NoticeMsg) v.getTag();
			if (item1.getMsgType() == MessagePojo.TYPE_SOUND) {// 是语音
				// The voice path's second segment names the file, e.g. voice/abc.amr gives
				// abc.amr, and the left_voice animation runs on the row's icon while it plays.
				ImageView viewNeedChange = (ImageView) v
						.findViewById(R.id.msg_friend_voice);
				AnimationDrawable anim = (AnimationDrawable) mContext
						.getResources().getDrawable(R.drawable.left_voice);
				viewNeedChange.setImageDrawable(anim);
				MediaPlayService.getInstance().palyRecord(viewNeedChange, anim,
						true,
						recorderLoader.getRecordFile(item1.getFilePath().split("/")[1]));
			} else if (item1.getMsgType() == MessagePojo.TYPE_MERGER) {// 合并转发消息
				// The merged-details screen gets the whole "title||x||ids" content.
				Intent intent = new Intent(mContext,
						MergedDetailsActivity.class);
				intent.putExtra("mergedcontent", item1.getContent());
				mContext.startActivity(intent);
			}
			break;
		}
	}
	/**
	 * Passes the content as the message text and the file path as the video URL.
	 */
	private void playActivity(NoticeMsg item) {
		VideoMsgItem itemVideo = new VideoMsgItem();
		itemVideo.setMsg(item.getContent());
		itemVideo.setVideoUrl(item.getFilePath());
		Intent i = new Intent(mContext, VideoPlaybackActivity.class);
		i.putExtra("video_msg", itemVideo);
		mContext.startActivity(i);
	}
	/**
	 * Shows a two-item menu: index 0 forwards the message, any other index deletes it.
	 */
	protected void forward(final NoticeMsg sendMsg) {
		new TwDialogBuilder(mContext)
				.setItems(
						new String[] {
								MyApp.getContext().getResources()
										.getString(R.string.forward),
								MyApp.getContext().getResources()
										.getString(R.string.delete) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									Intent intent = new Intent(mContext,
											ForwardActivity.class);
									intent.putExtra("model", "forward");
									intent.putExtra("msg", sendMsg);
									mContext.startActivity(intent);
								} else {
									deleteItem(sendMsg);
								}
							}
						}).create().show();
	}

	
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.main:
			forward((NoticeMsg) v.getTag());
			break;
		case R.id.text:
			final NoticeMsg noticeMsg = (NoticeMsg) v.getTag();
			// The message_action items map by index: 0 copies the content, 1 forwards, 2 deletes;
			// other indexes do nothing.
			new TwDialogBuilder(mContext).setItems(
					mContext.getResources().getStringArray(
							R.array.message_action),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {// 复制
								ClipboardManager clipboard = (ClipboardManager) mContext
										.getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(noticeMsg.getContent());
							} else if (which == 1) {// 转发
								Intent intent = new Intent(mContext,
										ForwardActivity.class);
								intent.putExtra("model", "forward");
								intent.putExtra("msg", noticeMsg);
								mContext.startActivity(intent);
							} else if (which == 2) {
								deleteItem(noticeMsg);
							}
						}
					}).create().show();
			break;
		case R.id.img:
			forward((NoticeMsg) v.getTag());
		default:
			break;
		}
		return true;
	}

	/**
	 * Removes the message from the list on the calling thread, then runs on the executor. It
	 * deletes the row, then rewrites the conversation's last-message summary. An emptied list gets
	 * an empty summary.
	 */
	private void deleteItem(final NoticeMsg noticeMsg) {
		dataList.remove(noticeMsg);
		notifyDataSetChanged();
		// The new last message is taken on the calling thread after removal, e.g. deleting c from
		// a, b, c gives b. The background task therefore never reads the list.
		final NoticeMsg lastMsg = getCount() > 0 ? getItem(getCount() - 1) : null;
		MyApp.getInstance().getExcutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					new Delete().from(NoticeMsg.class)
							.where("Id=?", noticeMsg.getId()).execute();
					NoticeList noticeList = new Select()
							.from(NoticeList.class)
							.where("Id=?", String.valueOf(noticeMsg.getNid()))
							.executeSingle();
					if (noticeList != null) {
						if (lastMsg == null) {// 没有消息了
							noticeList.setLastMsg("");
							noticeList.save();

						} else {
							NoticeMsg lastMsgCache = lastMsg;
							// Image, voice, video and file summaries use string resources; face
							// and sign-in use fixed text, and every other type stores its content.
							if (lastMsgCache.getMsgType() == MessagePojo.TYPE_IMAGE) {// 图片
								noticeList.setLastMsg(MyApp.getContext()
										.getResources()
										.getString(R.string.mimage));
							} else if (lastMsgCache.getMsgType() == MessagePojo.TYPE_FACE) {
								noticeList.setLastMsg("表情信息");
							} else if (lastMsgCache.getMsgType() == MessagePojo.TYPE_SIGNED) {
								noticeList.setLastMsg("签到信息");
							} else if (lastMsgCache.getMsgType() == MessagePojo.TYPE_SOUND) {// 语音
								noticeList.setLastMsg(MyApp.getContext()
										.getResources()
										.getString(R.string.maudio));
							} else if (lastMsgCache.getMsgType() == MessagePojo.TYPE_VIDEO) {// 视频
								noticeList.setLastMsg(MyApp.getContext()
										.getResources()
										.getString(R.string.mvideo));
							} else if (lastMsgCache.getMsgType() == MessagePojo.TYPE_FILE) {// 文件
								noticeList.setLastMsg(MyApp.getContext()
										.getResources()
										.getString(R.string.mfile));
							} else {
								noticeList.setLastMsg(lastMsgCache
										.getContent());
							}
							noticeList.save();
						}
					}
					// The refresh is posted to the main handler, so mContext need not be an Activity.
					if (mContext != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
						// The broadcast is sent from the executor thread after the refresh is
						// posted.
						mContext.sendBroadcast(new Intent(
								"zwtx_action_refersh_noticelist"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
			}
		});
	}
	/**
	 * The NoticeList row for the message and current user must exist, since its tids are read
	 * without a null check.
	 */
	private void resendMsg(final NoticeMsg noticeMsg){
		final PersonModel account = MyApp.getInstance().getAccount();
		NoticeList targetNotice = new Select().from(NoticeList.class)
				.where("id = ? and pid = ?", noticeMsg.getNid(),
						account.getUserid()).executeSingle();
		String tids = targetNotice.getTids();
		Method.StrList targets = new Method.StrList();
		try {
			// tids is a JSON array such as ["u1","u2"], giving targets u1 and u2. A parse error is
			// logged and sending goes on with the targets read so far.
			JSONArray jsonArray = new JSONArray(tids);
			for (int i = 0; i < jsonArray.length(); i++) {
				targets.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		// Text, sign-in, voice, video, file and face map directly; every other type, merged
		// messages included, is sent as an image.
		Method.MessageType messageType = null;
		if (noticeMsg.getMsgType() == MessagePojo.TYPE_TEXT) {// 文字
			messageType = Method.MessageType.MessageType_Text;
		} else if (noticeMsg.getMsgType() == MessagePojo.TYPE_SIGNED) {
			messageType = Method.MessageType.MessageType_Signed;
		} else if (noticeMsg.getMsgType() == MessagePojo.TYPE_SOUND) {// 语音
			messageType = Method.MessageType.MessageType_Sound;
		} else if (noticeMsg.getMsgType() == MessagePojo.TYPE_VIDEO) {// 视频
			messageType = Method.MessageType.MessageType_MicroVideo;
		} else if (noticeMsg.getMsgType() == MessagePojo.TYPE_FILE) {// 文件
			messageType = Method.MessageType.MessageType_File;
		} else if (noticeMsg.getMsgType() == MessagePojo.TYPE_FACE) {//表情
			messageType = Method.MessageType.MessageType_Face;
		} else {// 图片
			messageType = Method.MessageType.MessageType_Image;
		}
		Method.FontInfo fontInfo = new Method.FontInfo();
		fontInfo.szFontType = "";
		fontInfo.fontColor = 0;
		// Rebuilds the message from the stored send body and reuses the stored id as the message
		// key, where uploadEnd generates a fresh one.
		msgBody = RequestTCPMessage.MultipleUsersMessage2(
				account.getUserid(), account.getName(), messageType,
				noticeMsg.getSendBody(), fontInfo, targets, noticeMsg.getId() + "");
		// A null or one-byte body is skipped without sending.
		if (msgBody != null && msgBody.length > 1) {
			final byte[] body = msgBody;
			MyApp.getInstance().getExcutorService().submit(new Runnable() {
				@Override
				public void run() {
					PushSDK.getInstance().sendData(
							mContext, body);
					// Broadcasts once sendData returns so the current message view refreshes.
					Intent intent = new Intent("zwtx_action_refersh_current_msg");
					MyApp.getContext().sendBroadcast(intent);

				}
			});
		}
	}
}
