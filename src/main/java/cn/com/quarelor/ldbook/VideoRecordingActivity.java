/*
 * Runs a record-then-review screen for a short camera video. onCreate probes MediaRecorder, builds
 * the layout and a camera preview surface. onClick then drives a record button whose tag is 0
 * before recording and 1 once a take has started. Stopping, by tap or by the progress bar's
 * countdown, swaps the preview for a playback surface with a first-frame thumbnail. backClick is
 * the normal exit: with tag 1 it returns the video and a JPEG thumbnail, otherwise it stops
 * recording and deletes the file. Back, close, pause and the matching broadcast reset the tag to 0
 * first, so only the send button keeps the recording.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.quarelor.ldbook.listener.CameraListener;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.MyProgressBar;
import cn.com.quarelor.ntrsj.R;

import com.skd.androidrecording.video.AdaptiveSurfaceView;
import com.skd.androidrecording.video.CameraHelper;
import com.skd.androidrecording.video.PlaybackHandler;
import com.skd.androidrecording.video.VideoPlaybackManager;
import com.skd.androidrecording.video.VideoRecordingHandler;
import com.skd.androidrecording.video.VideoRecordingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoRecordingActivity extends Activity implements View.OnClickListener, CameraListener {

	private AdaptiveSurfaceView videoView; // 视频视图，一个surface
	private AdaptiveSurfaceView playView;
	private RelativeLayout mainView; // 视图布局，主要用于切换摄像头的时候
	private MyProgressBar timeView;
	private ImageView playBtn; // 播放
	private ImageView clostBtn; // 关闭
	private ImageView switchBtn; // 切换
	private ImageView recordBtn; // 录制开始或停止
	private ImageView thumbImgView; // 播放时用于显示第一帧的视频缩略图
	private Button reRecordBtn; // 重录
	private Button sendBtn; // 发送
	private File videoFile; // 视频文件保存目录
	private Camera.Size videoSize = null; // 媒体尺寸
	private VideoRecordingManager recordingManager; // 录像管理器
	private VideoPlaybackManager playbackManager; // 播放管理器
	private boolean isDown = false; // 播放就绪标志
	/**
	 * Set by the send button so that the onPause following finish() does not run backClick again
	 * with tag 0, which would delete the video just returned.
	 */
	boolean isSend = false;
	/**
	 * Absolute path of the current video; empty until record() runs, which is why the deletions
	 * check TextUtils.isEmpty first.
	 */
	private String filename;
	/**
	 * Closes this screen when a "video_finish" broadcast carries the same groupid as the launching
	 * intent; the tag is reset to 0 so backClick discards the recording rather than returning it.
	 */
	private BroadcastReceiver delReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String groupid = intent.getStringExtra("groupid");
			if (groupid.equals(getIntent().getStringExtra("groupid"))) {
				recordBtn.setTag(0);
				backClick();
			}

		}
	};

	/**
	 * Countdown end from the progress bar posts a click on the record button to the UI thread;
	 * with tag 1 that stops the take exactly as a manual tap does.
	 */
	private MyProgressBar.MediaRecordListener mListener = new MyProgressBar.MediaRecordListener() {

		@Override
		public void finish() {
			// 倒记时为0
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onClick(recordBtn);
				}
			});

		}

	};

	// 把录像管理器的回调接口实现
	private VideoRecordingHandler recordingHandler = new VideoRecordingHandler() {

		@Override
		public boolean onPrepareRecording() {
			// 取摄像头支持的视频尺寸作为预览尺寸，这里返回false
			videoSize = CameraHelper.getCameraSupportedVideoSizes(recordingManager.getCameraManager().getCamera());
			// The same videoSize is later handed to startRecording, so preview and output share
			// one size.
			updateVideoSizes();
			return false;
		}

		@Override
		public int getDisplayRotation() {
			// 显示旋转角度，取当前屏幕的旋转状态
			return getWindowManager().getDefaultDisplay().getRotation();
		}

		@Override
		public Camera.Size getVideoSize() {
			// 输出视频尺寸
			return videoSize;
		}
	};

	/**
	 * Creates a fresh centered preview surface and inserts it at index 0, so it sits beneath every
	 * other child of mainView. The first call builds the recording manager; later calls, made by
	 * switchCamera, rebind the existing manager to the new surface and switch to the other camera.
	 */
	private void initVideoView() {

		// 新建一个视频渲染视图
		videoView = new AdaptiveSurfaceView(this);

		// 追加到主窗口
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		videoView.setLayoutParams(lp);
		mainView.addView(videoView, 0);

		if (recordingManager == null) {
			// 初始化录像机管理器
			recordingManager = new VideoRecordingManager(videoView, recordingHandler, this);
		} else {
			// 切换到新的渲染视图
			recordingManager.changeSurfaceView(videoView);
			recordingManager.getCameraManager().switchCamera();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the MediaRecorder probe so the unregister in onDestroy has a matching
		// registration even when the activity finishes early.
		IntentFilter filter = new IntentFilter();
		filter.addAction("video_finish");
		registerReceiver(delReceiver, filter);
		// 如果系统不支持，会抛出异常退出（必须添加权限：RECORD_AUDIO与CAMERA）
		try {
			MediaRecorder recorder = new MediaRecorder();
			recorder.release();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.video_p_fail_author), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		MainTabActivity.ISRECORDING = false;
		setContentView(R.layout.video_rec);
		timeView = (MyProgressBar) findViewById(cn.com.quarelor.word.R.id.time);

		// 检查存储目录是否可用
		if (!FileUtil.checkExternalStorageAvailable()) {
			Toast.makeText(this, getString(R.string.no_read_sdcard), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			mainView = (RelativeLayout) findViewById(R.id.main);
			FileUtil.getBasePath();
			videoFile = FileUtil.getVideoPath();
			timeView.setListener(mListener);

			// 初始录像界面
			initVideoView();

			playView = (AdaptiveSurfaceView) findViewById(R.id.videoView);
			playView.setOnClickListener(this);

			clostBtn = (ImageView) findViewById(R.id.close_mic);
			playBtn = (ImageView) findViewById(R.id.button3);
			// Play state: 0 means playback can be started, 1 means it is playing.
			playBtn.setTag(0);
			playBtn.setOnClickListener(this);
			clostBtn.setOnClickListener(this);
			switchBtn = (ImageView) findViewById(R.id.rotate_camera);
			thumbImgView = (ImageView) findViewById(R.id.image_icon);
			recordBtn = (ImageView) findViewById(R.id.img);
			recordBtn.setOnClickListener(this);
			reRecordBtn = (Button) findViewById(R.id.button1);
			sendBtn = (Button) findViewById(R.id.button2);
			reRecordBtn.setOnClickListener(this);
			sendBtn.setOnClickListener(this);

			// 定义摄像状态，0表示可开始，1表示停止可发送
			recordBtn.setTag(0);

			// Switching is offered only when the camera manager reports more than one camera;
			// otherwise the button is hidden.
			if (recordingManager.getCameraManager().hasMultipleCameras()) {
				switchBtn.setOnClickListener(this);
			} else {
				switchBtn.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		MainTabActivity.ISRECORDING = false;
		if (recordingManager != null) {
			recordingManager.dispose();
			recordingHandler = null;
		}
		// 释放播放资源
		if (playbackManager != null) {
			playbackManager.dispose();
		}
		if (timeView != null)
			timeView.endTimer();
		if (delReceiver != null) {
			unregisterReceiver(delReceiver);
		}
		super.onDestroy();
	}

	private void updateVideoSizes() {

		recordingManager.setPreviewSize(videoSize);
	}

	/**
	 * Order matters: the preview is stopped before its surface is removed, then initVideoView
	 * builds a new surface and switches the camera onto it.
	 */
	private void switchCamera() {
		// 1.停止预览
		recordingManager.stopPreview();
		// 2.移除当前视图
		mainView.removeView(videoView);
		// 3.重新页面初始化
		initVideoView();
	}

	// 录像
	private void record() {
		timeView.setVisibility(View.VISIBLE);
		timeView.startTimer();
		// The file is named with the current time in milliseconds and no extension, inside
		// videoFile; a failed createNewFile is only logged and recording is still attempted.
		File videoPath = new File(videoFile, System.currentTimeMillis() + "");
		try {
			videoPath.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		filename = videoPath.getAbsolutePath();
		startRecording();
	}

	private void startRecording() {
		// On success the camera switch is hidden until a re-record shows it again; on failure the
		// screen closes.
		boolean isSuccess = recordingManager.startRecording(filename, videoSize, this);
		if (isSuccess) {
			switchBtn.setVisibility(View.GONE);
			MainTabActivity.ISRECORDING = true;
		} else {
			Toast.makeText(this, getString(R.string.nouse_this), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving without sending counts as cancel: tag 0 makes backClick stop recording, delete
		// the file and finish.
		if (!isSend) {
			recordBtn.setTag(0);
			backClick();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the playback surface pauses only when playback is prepared (isDown) and playing
		// (playBtn tag 1); the switch below still runs for the same view.
		if (v == playView) {
			int playFlag = (Integer) playBtn.getTag();
			if (isDown && playFlag == 1) {
				playBtn.setImageResource(R.drawable.icon_video_play);
				playBtn.setTag(0);
				playbackManager.pause();
			}
		}
		switch (v.getId()) {
		// 重录
		case R.id.button1:
			isSend = false;
			thumbImgView.setVisibility(View.GONE); // 把第一帧的视频缩略图隐藏
			playbackManager.getPlayerManager().stopPlaying();// 停止播放并释放播放资源
			if (!TextUtils.isEmpty(filename)) { // 把上一个录像的资源删除
				File file = new File(filename);
				file.delete();
			}
			// Both tags return to 0, restoring the record-ready state with the play button hidden;
			// the preview surface is shown again and the playback surface made invisible.
			playBtn.setTag(0);
			recordBtn.setTag(0); // 切回可录制状态
			recordBtn.setImageResource(cn.com.quarelor.oa.R.drawable.word_icon_reocrd_start);
			findViewById(R.id.frame).setVisibility(View.VISIBLE);
			findViewById(cn.com.quarelor.oa.R.id.action_bar).setVisibility(View.GONE);
			findViewById(R.id.rotate_camera).setVisibility(View.VISIBLE); // 显示可切换按钮图标
			playBtn.setImageResource(R.drawable.icon_video_play);
			playBtn.setVisibility(View.GONE);
			playView.setVisibility(View.INVISIBLE);
			videoView.setVisibility(View.VISIBLE); // 显示video视图，准备录像
			break;
		// 发送
		case R.id.button2:
			isSend = true;
			backClick();
			break;
		// 播放
		case R.id.button3:
			// Only tag 0 starts playback; while playing, a tap here just hides the thumbnail, and
			// pausing is done by tapping the playback surface.
			int state = (Integer) playBtn.getTag();
			thumbImgView.setVisibility(View.GONE);
			if (state == 0) {
				playBtn.setImageDrawable(null);
				playBtn.setTag(1);
				playbackManager.start();
			}
			break;
		case R.id.close_mic:
			// Close discards the take: tag 0 makes backClick delete the recording.
			recordBtn.setTag(0);
			backClick();
			break;
		case R.id.img:
			// Tag 0 starts a take and tag 1 ends it. The tag stays 1 after stopping, which is what
			// lets the send button return the file.
			int tag = (Integer) recordBtn.getTag();
			if (tag == 0) {
				recordBtn.setImageResource(R.drawable.icon_reocrd_stop);
				recordBtn.setTag(1);
				record();
			} else if (tag == 1) { // 录像结束
				MainTabActivity.ISRECORDING = false;
				timeView.setVisibility(View.GONE);
				try {
					recordingManager.stopRecording();
					timeView.endTimer();
					findViewById(R.id.frame).setVisibility(View.GONE);
					findViewById(cn.com.quarelor.oa.R.id.action_bar).setVisibility(View.VISIBLE);
					playView.setVisibility(View.VISIBLE);
					// The thumbnail is read from the finished file; createVideoThumbnail can
					// return null, leaving the image view empty.
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filename,
							MediaStore.Video.Thumbnails.MINI_KIND);
					thumbImgView.setImageBitmap(bitmap);
					thumbImgView.setVisibility(View.VISIBLE); // 展示第一帧的缩略图
					// Built once and reused across re-records; each stop only calls setupPlayback
					// with the new file. Its prepare callback hides the preview and reveals the
					// play button, and completion restores the thumbnail and play tag 0.
					if (playbackManager == null) {
						playbackManager = new VideoPlaybackManager(this, playView, new PlaybackHandler() {
							@Override
							public void onPreparePlayback() {
								videoView.setVisibility(View.GONE);
								playBtn.setVisibility(View.VISIBLE);
								isDown = true;
							}

							@Override
							public void onCompletion() {
								thumbImgView.setVisibility(View.VISIBLE); // 显示第一帧缩略图
								playBtn.setImageResource(R.drawable.icon_video_play);
								playBtn.setTag(0);
								isDown = true;
							}

						});
					}
					playbackManager.setupPlayback(filename);
				} catch (Exception e) {
					// Any failure while stopping or preparing playback closes the screen with an
					// error toast.
					e.printStackTrace();
					Logger.e(e.getMessage());
					Toast.makeText(this, getString(R.string.video_error), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;
		case R.id.rotate_camera:
			switchCamera();
			break;
		}

	}

	/**
	 * With tag 1 returns result code 1 carrying "videofile" (the file name, not the path) and
	 * "imgfile"; any other tag stops recording, deletes the file and finishes without setting a
	 * result.
	 */
	private void backClick() {
		MainTabActivity.ISRECORDING = false;
		int tag = (Integer) recordBtn.getTag();
		if (1 == tag) {
			Intent data = new Intent();
			data.putExtra("videofile", new File(filename).getName());
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Video.Thumbnails.MINI_KIND);
			// This local shadows the filename field, so from here filename is the JPEG name, such
			// as 123.jpg, saved beside the video in videoFile, and that name is what goes into
			// "imgfile".
			String filename = System.currentTimeMillis() + ".jpg";
			File f = new File(videoFile, filename);
			try {
				f.createNewFile();
				FileOutputStream fos = new FileOutputStream(f);
				// When no thumbnail can be made, a drawable resource is compressed instead; both
				// paths use JPEG quality 50.
				if (null != bitmap) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(), cn.com.quarelor.oa.R.drawable.word_icon_reocrd_start);
					if (null != bitmap) bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				}
				fos.flush();
				fos.close();
			} catch (IOException e) {
				// An I/O failure is only logged; the result is still returned with the JPEG name.
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
			data.putExtra("imgfile", filename);
			setResult(1, data);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			if (recordingManager != null)
				recordingManager.stopRecording();
			if (!TextUtils.isEmpty(filename)) {
				File file = new File(filename);
				file.delete();
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Back is treated as cancel: tag 0 discards the recording, and returning true consumes the
		// key so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			recordBtn.setTag(0);
			backClick();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * CameraListener callback, passed to startRecording as this; shows the permission-failure
	 * message and closes.
	 */
	@Override
	public void fail() {
		Toast.makeText(this, getString(R.string.video_p_fail_author), Toast.LENGTH_SHORT).show();
		finish();
	}

}
