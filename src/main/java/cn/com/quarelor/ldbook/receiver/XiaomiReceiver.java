/*
 * Receives Xiaomi push callbacks. A pass-through message whose content parses as an integer sets
 * the launcher badge to that count and briefly wakes the screen. Notification and command
 * callbacks record the latest topic, alias, account and accept-time arguments in instance fields.
 * A successful "register" command stores the reg id as client_id with client_type 2, sets the
 * shared TruePushManager token, posts a PushInfo and uploads the id with the user id, the same
 * steps GeTuiReceiver takes with type 0.
 */
package cn.com.quarelor.ldbook.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PushInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.SendRequest;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class XiaomiReceiver extends PushMessageReceiver {
	/**
	 * These fields hold the arguments of the last successful command for this receiver instance;
	 * nothing else in the class reads them back.
	 */
	private String mRegId;
	private String mTopic;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;


	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		Logger.w("xiaomi推送=======1" + message+ message.getContent());
		// A topic takes priority, and the alias is recorded only when the topic is empty; the same
		// rule is used in the two notification callbacks.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		if (!TextUtils.isEmpty(message.getContent() )) {
			System.out.println(message.getContent()+":===========================");
			try {
				// The content must be a decimal integer: "5" sets the badge to 5, while "abc"
				// throws NumberFormatException, which the catch swallows, so no badge is set and
				// the screen is not woken.
				ShortcutBadger.applyCount(context, Integer.parseInt(message.getContent()),message.getDescription());
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
				//获取电源管理器对象，短暂点亮屏幕
				PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |   
				 PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
				// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. Releasing right away
				// leaves the screen to time out normally.
				mWakeLock.acquire();
				mWakeLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		Logger.w("xiaomi推送=======2" + message);
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}


	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		Logger.w("xiaomi推送=======3" + message);
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Logger.w("xiaomi推送=======4" + message);
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Missing or short argument lists give null; for example, a single argument leaves cmdArg2
		// null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if ("register".equals(command)) {
			// A result code of 0 means success; on any other code nothing is stored or sent.
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				TruePushManager.mToken = mRegId;
				String userId = MyApp.getInstance().getAccount().getUserid();
				// Preferences are taken from the application instance, and both keys are written
				// through one editor with a single synchronous commit.
				SharedPreferences loginshare = MyApp.getInstance().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = loginshare.edit();
				editor.putString("client_id", mRegId);
				editor.putInt("client_type", 2);
				editor.commit();
				PushInfo info = new PushInfo();
				// Type 2 tells PushInfo subscribers and the server that this token comes from
				// Xiaomi, not GeTui (0).
				info.type = 2;
				info.token = mRegId;
				EventBus.getDefault().post(info);
				PushSDK.getInstance().sendData(context, SendRequest.SetAndoridDeviceType(userId, mRegId, 2));
				Logger.w("小米推送成功==" + mRegId.toString());
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			// accept-time carries two arguments, the start and end of the accepted window.
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}else{
		message.getReason();
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		Logger.w("xiaomi推送=======6" + message);
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		// Only the reg id is recorded here; persisting it, posting PushInfo and uploading it
		// happen in onCommandResult.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		} else {
			message.getReason();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getSimpleDate() {
		// Produces month-day and time on a 12-hour clock with no AM/PM marker, in the default
		// locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
		return format.format(new Date());
	}
}
