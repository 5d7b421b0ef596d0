/*
 * A full-screen popup for writing a text, by typing, by picking saved phrases, or by dictating
 * through the SpeechRecognizer, whose result goes back through SignCallBack. The constructor
 * builds the views in initView. show() displays the popup and raises the keyboard. The first tap
 * on the record button creates the recognizer; its InitListener sets the parameters and taps the
 * button again to start listening, and each recognized fragment is appended to the edit text.
 * Saved phrases can be added, edited or deleted through HTTP posts, which update signArray and
 * both list adapters. Every closing path ends in destory, which drops the callback, hides the
 * keyboard and releases the recognizer.
 */
package cn.com.quarelor.oa.speech;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.CommentModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignEditWindow {

	private PopupWindow popupWindow;
	private LinearLayout rootView;
	/**
	 * Raw touch coordinates from the previous drag event; only last_y is used to compute vertical
	 * movement.
	 */
	private float last_x, last_y;
	/**
	 * Upper drag limit in pixels; it starts at 0 and the constructor adds 40dp, so the panel
	 * cannot be dragged above that band.
	 */
	private int statusheight;
	private SignCallBack callBack;

	private VoiceLineView lineView;
	/**
	 * Return code of the most recent startListening call.
	 */
	private int ret = 0;
	private SpeechRecognizer mIat;
	private ImageView recordImg;
	/**
	 * Passed unchanged as ENGINE_TYPE in setParam.
	 */
	private String mEngineType = null;

	private EditText mResultEditText;
	private EditText commentEdit;
	private String msg;
	private View popupWindowView;

	/**
	 * commentBuilder backs the phrase pick list, editBuilder the phrase editor and changeBuilder
	 * the add or modify dialog; changeItem and deleteItem update the adapters of the first two, so
	 * both must already exist when a request finishes.
	 */
	private TwDialogBuilder commentBuilder, editBuilder, changeBuilder;
	/**
	 * The constructor stores this list reference as is, so the add and remove calls after server
	 * requests change the caller's list as well; the indexes passed to changeItem and deleteItem
	 * refer to it.
	 */
	private List<CommentModel> signArray;

	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// The volume becomes a pseudo decibel value, 30*log10(volume), only above 1, which
			// keeps log10 from returning negative or infinite values for 0; for example volume 10
			// gives 30 and volume 100 gives 60.
			double buffer_size = volume;
			double db = 0;// 分贝
			if (buffer_size > 1) {
				db = 30 * Math.log10(buffer_size);
			}
			lineView.setVolume((int) db);
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// isLast is ignored, so each partial result is parsed and appended to the existing
			// text, and the cursor then moves to the end.
			String text = JsonParser.parseIatResult(results.getResultString());

			mResultEditText.setText(mResultEditText.getText().toString() + text);
			mResultEditText.setSelection(mResultEditText.getText().length());
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			stopRecognizer();
		}

		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			showTip(mContext.getString(R.string.oa_speak_begin));
		}

		@Override
		public void onError(SpeechError error) {
			// The error text is shown and the session is closed; mIat is non-null here because the
			// callback comes from it.
			showTip(error.getPlainDescription(true));
			stopRecognizer();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	/**
	 * When true, the cancel button first delivers the current text with flag 0 and then calls
	 * cancel.
	 */
	private boolean cancelFlag;
	private Context mContext;

	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// On failure mIat is cleared so the next record tap tries createRecognizer again.
			if (code != ErrorCode.SUCCESS) {
				showTip(mContext.getString(R.string.oa_fail_voice_init));
				mIat = null;
			} else {
				// Parameters must be set before listening starts; performClick runs the record
				// handler again, and since mIat is now set that pass calls startListening.
				setParam();
				recordImg.performClick();
			}
		}
	};
	/**
	 * One Toast is reused by showTip, so a new message replaces the shown text instead of queuing
	 * another toast.
	 */
	private Toast mToast;
	/**
	 * Lower drag limit: the top edge may not pass the screen height minus half the panel height.
	 */
	private int screenHeight;

	/**
	 * Dismissing runs the OnDismissListener, which calls cancel if a callback is still set and
	 * then destory.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	public void showDelBtn() {
		popupWindowView.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
	}

	public void hideDragBtn() {
		popupWindowView.findViewById(R.id.moveBtn).setVisibility(View.GONE);
	}

	public void showNameEdit() {
		popupWindowView.findViewById(R.id.edit_autograph).setVisibility(View.VISIBLE);
	}

	public void hideNameEdit() {
		popupWindowView.findViewById(R.id.edit_autograph).setVisibility(View.GONE);
	}

	/**
	 * Returns the trimmed name, or an empty string when only spaces were typed.
	 */
	public String getNameEdit() {
		EditText editName = (EditText) popupWindowView.findViewById(R.id.edit_autograph);
		return editName.getText().toString().trim();
	}

	public void hideRecordImg() {
		recordImg.setVisibility(View.GONE);
	}

	public void setName(String name) {
		EditText editName = (EditText) popupWindowView.findViewById(R.id.edit_autograph);
		editName.setText(name);
	}

	/**
	 * msg has to be assigned before initView, because initView copies it into the edit text.
	 */
	public SignEditWindow(Context mContext, String msg, List<CommentModel> signArray, final boolean cancelFlag, boolean hasEmpty) {
		super();
		this.mContext = mContext;

		// With hasEmpty, an empty or null msg starts the editor with two full-width spaces.
		if (TextUtils.isEmpty(msg) && hasEmpty)
			this.msg = "　　";
		else
			this.msg = msg;
		this.signArray = signArray;
		this.cancelFlag = cancelFlag;

		mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
		initView();
		// Added after initView, so statusheight becomes exactly 40dp in pixels.
		statusheight += DisplayUtil.convertDIP2PX(40);
		screenHeight = MyApplication.getDispalyMetrics().heightPixels;

		// Covers back key and outside touches too; the buttons call destory first, which nulls
		// callBack, so their later dismiss does not also call cancel.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (callBack != null) {
					callBack.cancel();
				}
				destory();
			}
		});

		if (signArray == null || signArray.size() == 0)
			popupWindowView.findViewById(R.id.title).setVisibility(View.GONE);
	}

	private void initView() {

		popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.oa_sign_edit_window, null);
		// The window is focusable and fills the screen; the non-null background lets the
		// PopupWindow react to the back key and outside touches.
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		rootView = (LinearLayout) popupWindowView.findViewById(R.id.parentPanel);
		mResultEditText = (EditText) popupWindowView.findViewById(R.id.custom_bar);
		mResultEditText.setTypeface(MyApplication.getFontFace(ToolBox.getInstance().getFont()));
		mResultEditText.setText(msg);
		mResultEditText.setSelection(mResultEditText.getText().length());

		recordImg = (ImageView) popupWindowView.findViewById(R.id.record);

		// The title opens the phrase list only when there are saved phrases; otherwise it is
		// hidden.
		if (signArray != null && !signArray.isEmpty()) {
			popupWindowView.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a phrase appends its value to the current text; when the
					// EDIT_COMMENTS setting is 0 no edit listener is passed, so onViewClick is not
					// wired from this list.
					commentBuilder = new TwDialogBuilder(mContext).setTitle(R.string.word_reminder).setItems(signArray, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mResultEditText.setText(mResultEditText.getText().toString() + signArray.get(which).getValue());
							mResultEditText.setSelection(mResultEditText.getText().length());

						}
					}, Constant.getValue("EDIT_COMMENTS", 0) == 0 ? null : new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onViewClick(v);
						}
					});

					Dialog commentDialog = commentBuilder.create();
					// The height is set before show so the list dialog opens at its fixed height.
					setWindowHeight(commentDialog);
					commentDialog.show();
				}
			});
		} else {
			popupWindowView.findViewById(R.id.title).setVisibility(View.GONE);
		}

		popupWindowView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callBack != null) {
					// Flag 1 with an empty text signals deletion; destory runs before dismiss, so
					// the dismiss listener finds no callback and does not call cancel.
					callBack.callBack("", 1);
				}
				destory();
				popupWindow.dismiss();
			}
		});

		lineView = (VoiceLineView) popupWindowView.findViewById(R.id.line);

		popupWindowView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					// Confirm delivers the trimmed text with flag 0.
					callBack.callBack(mResultEditText.getText().toString().trim(), 0);
				}
				destory();
				popupWindow.dismiss();
			}
		});

		popupWindowView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null && cancelFlag) {
					callBack.callBack(mResultEditText.getText().toString().trim(), 0);
					callBack.cancel();
				} else if (callBack != null) {
					callBack.cancel();
				}
				destory();
				popupWindow.dismiss();
			}
		});

		// The tap toggles: a running waveform means listening is active, so it stops; otherwise
		// the first tap only creates the recognizer (listening starts from mInitListener) and
		// later taps start at once when the network is available.
		recordImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidesoftinput();

				if (lineView.isViewAlive()) {
					stopRecognizer();
				} else {
					if (mIat == null) {
						mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
					} else if (Utils.isNetworkAvailable(mContext)) {
						ret = mIat.startListening(mRecognizerListener);
						if (ret != ErrorCode.SUCCESS) {
							showTip(mContext.getString(R.string.oa_fail_reg));
						} else {
							// The waveform is shown only when startListening succeeded, so
							// isViewAlive tracks whether a session is running.
							lineView.setVisibility(View.VISIBLE);
							lineView.start();
						}
					} else {
						showTip(mContext.getString(R.string.oa_check_network));
					}
				}
			}
		});

		lineView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lineView.isViewAlive()) {
					stopRecognizer();
				}
			}
		});

		// The drag handle makes the panel backgrounds transparent on press, moves the panel
		// vertically while dragging, and restores the backgrounds on release or cancel.
		popupWindowView.findViewById(R.id.moveBtn).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					last_x = event.getRawX();
					last_y = event.getRawY();

					rootView.setBackgroundColor(Color.TRANSPARENT);
					mResultEditText.setBackgroundColor(Color.TRANSPARENT);
					popupWindowView.findViewById(R.id.button1).setBackgroundColor(Color.TRANSPARENT);
					popupWindowView.findViewById(R.id.button2).setBackgroundColor(Color.TRANSPARENT);
					break;
				case MotionEvent.ACTION_MOVE:
					// Example: last_y 500 and raw y 530 give dy 30, so a panel whose top is 200
					// moves to 230 if that stays within both limits.
					float dy = event.getRawY() - last_y;

					float top = rootView.getTop() + dy;
					float bottom = rootView.getBottom() + dy;

					if (top < statusheight || (top > screenHeight - rootView.getHeight() / 2)) {
						break;
					}

					rootView.layout(rootView.getLeft(), (int) top, rootView.getRight(), (int) bottom);

					// The anchor is updated only after an accepted move, so a rejected move is
					// measured again from the old position on the next event.
					last_x = (int) event.getRawX();
					last_y = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:

					rootView.setBackgroundColor(Color.WHITE);
					mResultEditText.setBackgroundResource(R.drawable.oa_r_edittext_bg);
					popupWindowView.findViewById(R.id.button1).setBackgroundResource(R.drawable.oa_btn_yellow);
					popupWindowView.findViewById(R.id.button2).setBackgroundResource(R.drawable.oa_btn_yellow);
					break;
				}
				// Every event is consumed so the handle keeps receiving the whole gesture.
				return true;
			}
		});
	}

	/**
	 * Builds the phrase editor; a tap on R.id.text adds a phrase, button1 modifies and button2
	 * deletes the phrase whose index is stored in the view's tag.
	 */
	private void onViewClick(View view) {

		editBuilder = new TwDialogBuilder(mContext).setEditItems(signArray, null, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.text) {
					changeBuilder = new TwDialogBuilder(mContext).setTitle("新增").setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An index of -1 tells changeItem to add a new phrase instead of
							// modifying one.
							changeItem(-1);
						}
					}).setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							changeBuilder.create().dismiss();
						}
					});
					// commentEdit always holds the input of the latest add or modify dialog;
					// changeItem reads it both when sending and when the response arrives.
					commentEdit = changeBuilder.setEditView("请输入意见内容");
					changeBuilder.create().show();
				} else if (view.getId() == R.id.button1) {
					final int position = (int) view.getTag();
					changeBuilder = new TwDialogBuilder(mContext).setTitle("修改").setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							changeItem(position);
						}
					}).setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							changeBuilder.create().dismiss();
						}
					});
					commentEdit = changeBuilder.setEditView("请输入意见内容", signArray.get(position).getValue());
					changeBuilder.create().show();
				} else if (view.getId() == R.id.button2) {
					final int position = (int) view.getTag();
					deleteItem(position);
				}
			}
		}).setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editBuilder.create().dismiss();
			}
		}).setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editBuilder.create().dismiss();
			}
		});

		Dialog dialog = editBuilder.create();
		setWindowHeight(dialog);
		// Closing the editor refreshes the pick list so it shows the edits; commentBuilder is set
		// because the editor can only be opened from that list.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				commentBuilder.getAdapter().notifyDataSetChanged();
			}
		});
		dialog.show();
	}

	/**
	 * Sends the phrase with an empty cmnt_id for -1, otherwise the id of the phrase at position; a
	 * response is treated as a success when it contains the substring "success".
	 */
	private void changeItem(final int position) {
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("cmnt_id", position == -1 ? "" : signArray.get(position).getId());
			requestData.put("value", commentEdit.getText().toString().trim());
			requestData.put("userId", MyOAApp.getInstance().getAccount().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpUtils.getInstance();
		OkHttpUtils.postString().url(ApiUtil.getInstance().UPDATE_COMMENT_URL()).content(requestData.toString()).build().execute(new MyAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				if (s.contains("success")) {
					if (position == -1) {

						String id = "";
						try {
							// The new id comes from the response's cmnt_id and stays empty if the
							// field is missing or the text is not valid JSON.
							id = new JSONObject(s).optString("cmnt_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						CommentModel model = new CommentModel(id, commentEdit.getText().toString().trim());
						// A new phrase goes into signArray and both adapters; a modified phrase is
						// changed in place, so the adapters that show it only need a refresh.
						signArray.add(model);
						editBuilder.getAdapter().addItem(model);
						commentBuilder.getAdapter().addItem(model);
					} else {
						signArray.get(position).setValue(commentEdit.getText().toString().trim());
					}
					editBuilder.getAdapter().notifyDataSetChanged();
					changeBuilder.create().dismiss();
				} else {
					LogUtil.showToast(position == -1 ? "添加意见失败" : "修改意见失败");
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				try {
					throwable.printStackTrace();
					LogUtil.showToast(position == -1 ? "添加意见失败" : "修改意见失败");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void deleteItem(final int position) {
		JSONObject requestData = new JSONObject();
		try {
			// Deletes by server id; position must still be a valid index of signArray when the
			// response arrives.
			requestData.put("cmnt_id", signArray.get(position).getId());
			requestData.put("userId", MyOAApp.getInstance().getAccount().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpUtils.getInstance();
		OkHttpUtils.postString().url(ApiUtil.getInstance().DELETE_COMMENT_URL()).content(requestData.toString()).build().execute(new MyAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				if (s.contains("success")) {
					// The model is read before removal because both adapters remove it by object,
					// while signArray removes it by index.
					CommentModel model = signArray.get(position);
					editBuilder.getAdapter().remove(model);
					commentBuilder.getAdapter().remove(model);
					signArray.remove(position);
					editBuilder.getAdapter().notifyDataSetChanged();
					commentBuilder.getAdapter().notifyDataSetChanged();
				} else {
					LogUtil.showToast("删除意见失败");
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				throwable.printStackTrace();
				LogUtil.showToast("删除意见失败");
			}
		});
	}

	/**
	 * Every list dialog gets a fixed height of 300dp converted to pixels, however many items it
	 * holds.
	 */
	private void setWindowHeight(Dialog dialog) {
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int height = DisplayUtil.convertDIP2PX(300);
		lp.height = height;
		dialogWindow.setAttributes(lp);
	}

	private void hidesoftinput() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mResultEditText.getWindowToken(), 0);

	}

	/**
	 * Expects mIat to be non-null; it is called only while a session runs or from the recognizer's
	 * own callbacks.
	 */
	private void stopRecognizer() {
		mIat.stopListening();
		lineView.stop();
		lineView.setVisibility(View.GONE);
	}

	/**
	 * The callback must be set before the user presses a button, otherwise the result is dropped.
	 */
	public SignEditWindow create(SignCallBack callBack) {
		this.callBack = callBack;
		return this;
	}

	/**
	 * mContext must be an Activity because its decor view anchors the popup.
	 */
	public void show() {
		popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		// The 250 ms delay gives the popup time to attach before the edit text asks for focus and
		// the keyboard.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mResultEditText.requestFocus();

				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mResultEditText, 0);
			}
		}, 250);
	}

	public interface SignCallBack {
		/**
		 * flag is 0 when text is delivered and 1 when the delete button is pressed.
		 */
		void callBack(String msg, int flag);

		void cancel();
	}

	/**
	 * Can run twice, from a button and then from the dismiss listener; the second run finds
	 * callBack and mIat already null and only hides the keyboard again.
	 */
	public void destory() {
		callBack = null;
		hidesoftinput();
		if (null != mIat) {
			mIat.cancel();
			mIat.destroy();
			mIat = null;
		}
	}

	/**
	 * Empty or null messages are skipped, so error descriptions without text show nothing.
	 */
	private void showTip(final String str) {
		if (!TextUtils.isEmpty(str)) {
			mToast.setText(str);
			mToast.show();
		}
	}

	/**
	 * 参数设置
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);

		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		// 设置语言
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置语言区域
		mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理

		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，

		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "1");

		// 设置音频保存路径，保存音频格式支持pcm、wav
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// Every session records to the same fixed file under the app base path.
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, FileUtil.getBasePath() + "/msc/iat.wav");

	}
}
