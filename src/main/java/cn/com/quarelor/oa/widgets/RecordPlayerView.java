/*
 * Plays an audio attachment inside a bottom panel. playRecord releases any previous MediaPlayer,
 * then prepares and starts the file, and starts a Timer task that every 100 ms pushes the current
 * position to the seek bar and the time label. The start button toggles pause and resume, and the
 * stop button resets the player and reloads the same file. While the seek bar is dragged, the
 * volatile isChanging flag pauses timer updates, and the seek is applied on release. On completion
 * the panel is hidden and the activity's recordStop is called; PlayerViewDismiss releases the
 * player and the timer.
 */
package cn.com.quarelor.oa.widgets;

import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.write.activity.BaseActivity;
import cn.com.quarelor.word.shapes.AttachObject;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordPlayerView implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private BaseActivity mContext;
	private RelativeLayout palyerRl;
	private MediaPlayer mp;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private TextView b_time;
	private TextView b_startTime;
	private TextView b_fileName;
	private Button start_btn;
	private Button stop_btn;
	private SeekBar seekBar;
	/**
	 * volatile because it is written on the UI thread and read on the Timer thread.
	 */
	private volatile boolean isChanging = false;
	private AttachObject attach;

	public RecordPlayerView(BaseActivity context, RelativeLayout palyerRl) {
		this.mContext = context;
		this.palyerRl = palyerRl;
		getView();
	}

	public void playRecord(AttachObject attach) {
		this.attach = attach;
		String filePath = attach.getFilepath();
		b_fileName.setText(attach.getFilename());
		b_time.setText(attach.getTime());
		try {
			// A previous player is stopped if still playing and released before a new one is created.
			if (mp != null) {
				// The timer is cancelled first so the old task stops reading the position of the
				// player being released.
				if (mTimer != null)
					mTimer.cancel();
				if (mp.isPlaying())
					mp.stop();
				mp.reset();
				mp.release();
			}
			mp = new MediaPlayer();
			mp.reset();
			mp.setDataSource(filePath);
			// The button shows the pause icon before prepare; any caught exception below switches
			// it back to the play icon.
			setBtnInPauseState();
			mp.prepare();
			mp.start();
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread. The seek bar is set directly, and the time label
					// is updated on the UI thread through setStartTime.
					try {
						if (isChanging)
							return;
						int position = mp.getCurrentPosition();
						seekBar.setProgress(position);
						setStartTime(position);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// The maximum is the duration in milliseconds, so the positions set by the timer and
			// the value read in onStopTrackingTouch are also milliseconds.
			seekBar.setMax(mp.getDuration());
			mTimer.schedule(mTimerTask, 0, 100);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			setBtnInStartState();
		} catch (SecurityException e) {
			e.printStackTrace();
			setBtnInStartState();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			setBtnInStartState();
		} catch (IOException e) {
			e.printStackTrace();
			setBtnInStartState();
		}
		// The completion listener is attached after the try block, even when setup failed.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				setBtnInStartState();
				mContext.recordStop();
				palyerRl.setAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.word_push_up_out));
				palyerRl.setVisibility(View.GONE);
				mTimer.cancel();
			}
		});
	}

	private void setBtnInPauseState() {
		start_btn.setBackgroundResource(R.drawable.word_record_pause);
	}

	private void setBtnInStartState() {
		start_btn.setBackgroundResource(R.drawable.word_record_play);
	}

	/**
	 * 75300 ms gives 75 s, formatted as "01:15". Minutes are not capped at 60, so 3725000 ms gives
	 * "62:05".
	 */
	private String creatStartTime(int mills) {
		String strMinutes;
		String strSeconds;
		int allSeconds = mills / 1000;
		int minutes = allSeconds / 60;
		int seconds = allSeconds % 60;
		if (minutes < 10)
			strMinutes = "0" + minutes;
		else
			strMinutes = "" + minutes;
		if (seconds < 10)
			strSeconds = "0" + seconds;
		else
			strSeconds = "" + seconds;
		return strMinutes + ":" + strSeconds;
	}

	private void setStartTime(final int mills) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				b_startTime.setText(creatStartTime(mills));
			}
		});
	}

	private void getView() {
		b_fileName = (TextView) palyerRl.findViewById(R.id.botton_fileName);
		b_startTime = (TextView) palyerRl.findViewById(R.id.botton_starttime);
		b_time = (TextView) palyerRl.findViewById(R.id.botton_time);

		start_btn = (Button) palyerRl.findViewById(R.id.start_btn);
		stop_btn = (Button) palyerRl.findViewById(R.id.stop_btn);
		seekBar = (SeekBar) palyerRl.findViewById(R.id.seekbar_brush);

		start_btn.setOnClickListener(this);
		stop_btn.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
	}

	public void PlayerViewDismiss() {
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.start_btn) {
			if (mp != null) {
				if (mp.isPlaying()) {
					setBtnInStartState();
					mp.pause();
				} else {
					setBtnInPauseState();
					try {
						mp.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mp.start();
				}
			}
		} else if (id == R.id.stop_btn) {
			// Reset followed by setDataSource leaves the player initialized but unprepared, ready
			// for the start button's prepare.
			if (mp != null) {
				try {
					mp.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mp.reset();
				try {
					mp.setDataSource(attach.getFilepath());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			setBtnInStartState();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isChanging = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The seek is applied only on release, and the progress value is in milliseconds because
		// the maximum is the duration.
		mp.seekTo(seekBar.getProgress());
		isChanging = false;

	}
}
