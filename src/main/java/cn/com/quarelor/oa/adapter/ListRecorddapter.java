/*
 * Shows a list of attachments as rows with a filename, time, download-state text and a type icon.
 * Tapping a row reports the record to the BaseActivity through attachSetected and stores its
 * position in selectedNum. The list is then redrawn so that row, if it is a downloaded or local
 * amr/mp3, gets the play icon, blue title and pause icon. A left swipe of more than 40 pixels
 * reveals a delete button, which animates the row out and calls deleteAttach. bindView reads the
 * ViewHolder that newView stores as the view's tag.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.write.activity.BaseActivity;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.AttachObject.FLAG_TYPE;

import java.util.List;

/**
 * 录音的复用的Adapter
 */
public class ListRecorddapter extends EnhancedAdapter<AttachObject> {

	private BaseActivity context;
	/**
	 * One Animation instance is loaded once and reused for every row that is deleted.
	 */
	private Animation animation;
	/**
	 * A value of -1 means no row is selected, since no position equals it. bindView compares each
	 * row's position against this value.
	 */
	private int selectedNum = -1;
	/**
	 * These are adapter fields, not per-row fields, so all rows share them. downX is written on
	 * ACTION_DOWN and read with upX on ACTION_UP of the same gesture.
	 */
	private float downX;
	private float upX;

	public ListRecorddapter(BaseActivity activity, List<AttachObject> list) {
		super(activity);
		this.context = activity;
		dataList = list;
		animation = AnimationUtils.loadAnimation(context,
				R.anim.oa_push_left_out);
	}

	@Override
	public void addAll(List<AttachObject> subList) {
		// Replaces the contents instead of appending. This method does not itself call
		// notifyDataSetChanged.
		clear();
		dataList.addAll(subList);
	}

	public void setItemSelectedNum(int position) {
		this.selectedNum = position;
	}

	public int getItemSelectedNum() {
		return selectedNum;
	}

	@Override
	protected void bindView(final View itemView, Context viewContext,
			final int position) {
		final AttachObject record = getItem(position);
		final ViewHolder vHolder = (ViewHolder) itemView.getTag();
		String title = record.getFilename();

		vHolder.titleView.setText(title);

		// Any other flag type leaves flagText's current text unchanged.
		if (record.getFlagType() == FLAG_TYPE.DOWNED) {
			vHolder.flagText.setText(R.string.oa_downloaded);

		} else if (record.getFlagType() == FLAG_TYPE.DOWNING) {
			vHolder.flagText.setText(R.string.oa_file_downloading);

		} else if (record.getFlagType() == FLAG_TYPE.LOCAL) {
			vHolder.flagText.setText(R.string.oa_local_file);

		} else if (record.getFlagType() == FLAG_TYPE.NOT_DOWN) {
			vHolder.flagText.setText(R.string.oa_not_download);
		}

		// These file type checks are case-sensitive. Any type other than mp4, amr or mp3 gets the
		// picture icon.
		if (record.getFiletype().equals("mp4")) {
			vHolder.icon.setBackgroundResource(R.drawable.word_video_icon);

		} else if (record.getFiletype().equals("amr")
				|| record.getFiletype().equals("mp3")) {

			// The play icon needs both conditions: the row is selected and the file is on the
			// device (DOWNED or LOCAL). A selected file that is not yet downloaded keeps the plain
			// voice icon.
			if (position == selectedNum) {
				if (record.getFlagType() == FLAG_TYPE.DOWNED
						|| record.getFlagType() == FLAG_TYPE.LOCAL)
					vHolder.icon
							.setBackgroundResource(R.drawable.word_voiceplay);
				else {
					vHolder.icon.setBackgroundResource(R.drawable.word_voice);
				}

			} else {
				vHolder.icon.setBackgroundResource(R.drawable.word_voice);

			}
		} else {
			vHolder.icon.setBackgroundResource(R.drawable.word_attach_pic);

		}

		// The else branch resets colour and icon on every bind, so a row that loses the selection
		// returns to grey and the record icon.
		if (position == selectedNum
				&& (record.getFlagType() == FLAG_TYPE.DOWNED || record
						.getFlagType() == FLAG_TYPE.LOCAL)
				&& (record.getFiletype().equals("amr")
						|| record.getFiletype().equals("mp3"))) {
			vHolder.titleView.setTextColor(Color.rgb(0, 146, 255));
			vHolder.recordIcon
					.setBackgroundResource(R.drawable.oa_list_pause);
		} else {
			vHolder.titleView.setTextColor(Color.rgb(69, 69, 69));
			vHolder.recordIcon.setBackgroundResource(R.drawable.oa_list_record);
		}

		// Lower-cased here, so "JPG" also matches. INVISIBLE hides the record icon but keeps its
		// space in the layout.
		if (record.getFiletype().toLowerCase().equals("jpg")
				|| record.getFiletype().toLowerCase().equals("png")
				|| record.getFiletype().toLowerCase().equals("bmp")
				|| record.getFiletype().toLowerCase().equals("jpeg")) {
			vHolder.recordIcon.setVisibility(View.INVISIBLE);
		} else {
			vHolder.recordIcon.setVisibility(View.VISIBLE);
		}

		vHolder.time.setText(record.getTime());
		// Every bind hides the delete button, so any redraw, such as a row tap, closes an open
		// delete button.
		vHolder.delteButton.setVisibility(View.GONE);
		vHolder.flagText.setVisibility(View.VISIBLE);

		vHolder.delteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// deleteItem only animates and redraws when the animation ends. The record at this
				// position is passed to the activity's deleteAttach, and this adapter does not
				// remove it from dataList.
				deleteItem(itemView, position);
				context.deleteAttach(dataList.get(position));
				vHolder.delteButton.setVisibility(View.INVISIBLE);
				vHolder.flagText.setVisibility(View.VISIBLE);
			}
		});
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After selecting, notifyDataSetChanged rebinds every visible row so the old
				// selection loses its highlight and the new one gains it.
				context.attachSetected(record);
				setItemSelectedNum(position);
				ListRecorddapter.this.notifyDataSetChanged();
			}
		});
		itemView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				// If the delete button is showing, this touch only hides it and returns true,
				// which consumes the gesture. Otherwise the method returns false so the tap can
				// still reach the click listener.
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					if (vHolder.delteButton.getVisibility() == View.VISIBLE) {
						vHolder.delteButton.setVisibility(View.GONE);
						vHolder.flagText.setVisibility(View.VISIBLE);

						return true;
					}
					break;

				// Move events are consumed.
				case MotionEvent.ACTION_MOVE:

					return true;

				case MotionEvent.ACTION_UP:

					// Example: down at 200 and up at 150 gives 50, which is over 40, so this is a
					// swipe. It returns true even when the record is not new, so no click fires. A
					// distance of 40 or less breaks out and returns false, and the tap is handled
					// as a click.
					upX = event.getX();

					// a left swipe reveals the delete button, only for new files
					if ((downX - upX) > 40) {
						if ((record.getNewfile() == null || record.getNewfile()
								.equals("true"))) {
							vHolder.delteButton.setVisibility(View.VISIBLE);
							vHolder.flagText.setVisibility(View.INVISIBLE);
						}

						return true;
					}

					break;
				default:
					break;
				}

				return false;
			}
		});

	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {

		// Inflates with a null parent, using the base class's mContext rather than the context
		// parameter.
		final View view = LayoutInflater.from(mContext).inflate(
				R.layout.oa_item_dialog_video_mobile, null);
		final ViewHolder holder = new ViewHolder();

		holder.icon = (ImageView) view.findViewById(R.id.video_icon);
		holder.titleView = (TextView) view.findViewById(R.id.filename);
		holder.recordIcon = (ImageView) view.findViewById(R.id.recording_icon);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.delteButton = (Button) view.findViewById(R.id.delete_btn);
		holder.flagText = (TextView) view.findViewById(R.id.flag);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {

		TextView titleView;
		ImageView icon;
		ImageView recordIcon;
		TextView time;
		Button delteButton;
		TextView flagText;

	}

	/**
	 * The listener is attached to the shared animation after the animation starts, replacing any
	 * earlier one. When the animation ends the whole list is redrawn.
	 */
	private void deleteItem(final View view, final int index) {

		view.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ListRecorddapter.this.notifyDataSetChanged();
			}
		});
	}
}
