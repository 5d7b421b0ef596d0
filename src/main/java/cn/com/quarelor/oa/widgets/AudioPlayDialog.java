/*
 * A dialog that plays an audio file, with play/pause, stop and close buttons and a seek bar.
 * playRecord creates and starts a MediaPlayer and schedules a Timer every 100 ms that moves the
 * seek bar and posts an mm:ss label to the UI thread; the bar's units are milliseconds because its
 * maximum is the track duration. Stop, completion and close each release the player, cancel the
 * timer and set mp to null, so pressing play afterwards calls playRecord again with the last path.
 */
package cn.com.quarelor.oa.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.oa.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音播放对话框
 * 
 *
 */
public class AudioPlayDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	private Activity mContext;
	private View parentPanel;
	private MediaPlayer mp;
	private TextView b_startTime;
	private ImageView start_btn;
	private ImageView stop_btn;
	private SeekBar seekBar;
	/**
	 * Remembers the last played path so the start button can replay it after a stop.
	 */
	private String filepath = null;
	private TimerTask mTimerTask;
	private Timer mTimer;
	private final Dialog dialog;
	
	public AudioPlayDialog(Activity context){
		mContext = context;
		dialog = new Dialog(mContext,R.style.oa_IgDialog);
		// The back key cannot close the dialog; only the close button does, and that button also
		// releases the player.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.oa_play_dialog);
		parentPanel = dialog.findViewById(R.id.parentPanel);
		initView();
	}
	
	private void initView(){
		b_startTime = (TextView) parentPanel.findViewById(R.id.botton_starttime);
		start_btn = (ImageView) parentPanel.findViewById(R.id.start_btn);
		stop_btn = (ImageView) parentPanel.findViewById(R.id.stop_btn);
		seekBar = (SeekBar) parentPanel.findViewById(R.id.seekbar_brush);
		start_btn.setOnClickListener(this);
		stop_btn.setOnClickListener(this);
		parentPanel.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				destory();
				dialog.dismiss();
			}
		});
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Works whether or not a player or timer currently exists.
	 */
	private void destory() {
		if(mp != null){
			if(mp.isPlaying()){
				mp.stop();
			}
			mp.release();
			mp = null;
		}
		if(mTimer != null){
			mTimer.cancel();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.start_btn) {//播放/暂停
			if(mp != null){
				if(mp.isPlaying()){
					setBtnInStartState();
					mp.pause();
				}else{
					setBtnInPauseState();
					try {
						mp.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				playRecord(filepath);
			}
		} else if (id == R.id.stop_btn) {//停止
			if (mp != null) {
				mp.stop();
				// mp is set to null below, so the next press of play goes through playRecord and
				// builds a fresh player.
				mp.reset();
				mp.release();
				if (mTimer != null) {
					mTimer.cancel();
				}
				mp = null;
			}
			b_startTime.setText("00:00");
			seekBar.setProgress(0);
			setBtnInStartState();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mp != null) {
			// Progress is in milliseconds, so the drop point becomes the playback position.
			mp.seekTo(seekBar.getProgress());
		}
	}
	//播放
	public void playRecord(String filePath){
		try {
			filepath = filePath;
			if(mp != null&&mp.isPlaying()){//当另一个录音正在播放时停止播放提供播放新录音
				mTimer.cancel();
				mp.stop();
				mp.reset();
				mp.release();
				mp = null;
			}
			mp = new MediaPlayer();
			mp.reset();
			mp.setDataSource(filePath);
			// The pause icon is shown before prepare; if setup throws, the catch switches it back
			// to the play icon.
			setBtnInPauseState();
			mp.prepare();
			mp.start();
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						int currentPos = mp.getCurrentPosition();
						// This runs on the Timer's thread; only the text update is posted to the
						// UI thread.
						seekBar.setProgress(currentPos);
						setStartTime(currentPos);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			};
			seekBar.setMax(mp.getDuration());
			// The first update runs immediately, then one every 100 ms.
			mTimer.schedule(mTimerTask,0,100);//每0.1秒更新一次
		} catch (Exception e) {
			e.printStackTrace();
			destory();
			setBtnInStartState();
		}
		// The completion listener is attached only when setup left a player in place.
		if (mp != null) mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				setBtnInStartState();
				mp.stop();
				mp.reset();
				mp.release();
				mTimer.cancel();
				mp = null;
			}
		});
		dialog.show();
	}
	
	private void setBtnInPauseState() {
	    start_btn.setImageResource(R.drawable.word_record_pause);
	}
	
	private void setBtnInStartState() {
		start_btn.setImageResource(R.drawable.word_record_play);
	}
	private String creatStartTime(int mills){
		//毫秒换算成00:00
		int seconds = mills / 1000;
		int minute = seconds / 60;
		seconds = seconds % 60;
		String strMinute = minute<10?("0"+minute):(""+minute);
		String strSecond = seconds<10?("0"+seconds):(""+seconds);
		return strMinute+":"+strSecond;
	}
	private void setStartTime(final int mills){
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				b_startTime.setText(creatStartTime(mills));
			}
		});
	}
}
