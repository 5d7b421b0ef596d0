/*
 * Handles broadcasts from the GeTui push SDK, branching on the integer "action" extra. A payload
 * broadcast is acknowledged to the SDK; a non-empty payload then becomes a system notification,
 * and a missing payload opens the login screen instead. A client-id broadcast saves the id to
 * LOGIN_PREFERENCE with client_type 0, sets the shared TruePushManager token, posts a PushInfo on
 * EventBus and sends the id with the user id through PushSDK. updateNotification reads mContext,
 * which onReceive sets first.
 */
package cn.com.quarelor.ldbook.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PushInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

public class GeTuiReceiver extends BroadcastReceiver {
	/**
	 * Context from the most recent onReceive; updateNotification uses it for resources, the
	 * package name and the PendingIntent, so it must run only after onReceive has set this.
	 */
	private Context mContext;
	 /** 通知Id */
	  private static final int FOREGROUND_NOTIFICATION = 1;
	  /** 通知指示灯亮灭时间 */
	  private static final int NOTIFICATION_LED_ON_MS = 300;
	  /**
	   * LED stays on 300 ms and off 1000 ms, giving one 1.3 s blink cycle.
	   */
	  private static final int NOTIFICATION_LED_OFF_MS = 1000;
	  /** 通知指示灯闪烁颜色 */
	  private static final int NOTIFICATION_LED_COLOR = 0xff00ff00;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Bundle bundle = intent.getExtras();
        // The action code selects the branch below; codes other than 10001 and 10002 fall through
        // to the default and do nothing.
        Log.d("GexinSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // Feedback goes out with the task and message ids before the payload is checked,
                // so it is sent even when the payload is empty or missing.
                PushManager.getInstance().sendFeedbackMessage(
						context, taskid, messageid, 90001);
                if (payload != null) {
                    // Bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    // A payload that decodes to an empty string shows nothing and does not open
                    // the login screen either.
                    if(!TextUtils.isEmpty(data)){
                         // 通知栏新消息通知
                        updateNotification(context.getResources().getString(R.string.push_title),data,true,true,true,FOREGROUND_NOTIFICATION,null);
                    }
                } else {
                	Intent loginIntent;
                	// A LoginVPN value of 1 targets the login activity by class name string; any
                	// other value uses this app's LoginActivity class. updateNotification repeats
                	// the same choice for its tap target.
                	if (Constant.getValue("LoginVPN", 0) == 1) {
						loginIntent = new Intent();
						loginIntent.setClassName(mContext.getPackageName(),
								"cn.com.quarelor.activity.LoginActivity");
					} else {
						loginIntent = new Intent(mContext, LoginActivity.class);
					}
                	// NEW_TASK is needed because a receiver's context is not an Activity and
                	// cannot start one inside an existing task.
                	loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(loginIntent);
                }

                break;

            case 10002:

                // 获取ClientID(CID)
                // 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
                String cid = bundle.getString("clientid");
                // Requires a loaded account; the user id is sent to the server together with the
                // new client id.
                String userId = MyApp.getInstance().getAccount().getUserid();
                SharedPreferences loginshare = context.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
				// Each value is written and committed in its own edit. Type 0 marks GeTui;
				// XiaomiReceiver writes 2 to the same keys, so whichever provider registers last
				// owns them.
				loginshare.edit().putString("client_id", cid).commit();
				loginshare.edit().putInt("client_type", 0).commit();
				Logger.w("getui-pusher   clientid : " + cid);
				// Static token shared with XiaomiReceiver, overwritten by whichever SDK reports an
				// id most recently.
				TruePushManager.mToken = cid;
				PushInfo info = new PushInfo();
				info.type = 0;
				info.token = cid;
				EventBus.getDefault().post(info);
				PushSDK.getInstance().sendData(context, SendRequest.SetAndoridDeviceType(userId, cid, 0));
                break;
            default:
                break;
        }
	}
	/**
	 * Builds and posts the notification: the title, shortened text, login tap target, and optional
	 * LED and vibration are all applied to the single FOREGROUND_NOTIFICATION slot.
	 */
	public void updateNotification(String titleText, String contentText,
			boolean updateVibrateAndSound, boolean persist, boolean updateLed,
			int notificationFlag,Serializable data) {
		NotificationCompat.Builder mBuilder;
		Intent startApp; 
	    // Text is trimmed, then cut to 50 characters; for example, a 70-character message keeps
	    // characters 0 through 49, and the same text also serves as the ticker.
	    contentText = contentText.trim();
	    if (contentText.length() > 50) {
	    	contentText = contentText.substring(0, 50);
	    }

	 	mBuilder = new NotificationCompat.Builder(MyApp.getContext());
 	    mBuilder.setContentTitle(titleText);
 	    mBuilder.setAutoCancel(true);   
 	    mBuilder.setSmallIcon(R.drawable.notification_icon_small);     
 	    mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.notification_icon_large));
 	    mBuilder.setContentText(contentText);
	    // Only sound is set here; vibration is ORed into defaults after build, so both can apply.
	    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
	    mBuilder.setTicker(contentText);
	    Intent intent;
	    if (Constant.getValue("LoginVPN", 0) == 1) {
			intent = new Intent();
			intent.setClassName(mContext.getPackageName(),
					"cn.com.quarelor.activity.LoginActivity");
		} else {
			intent = new Intent(mContext, LoginActivity.class);
		}
		// RESET_TASK_IF_NEEDED, together with NEW_TASK, brings an existing task back in its reset
		// state instead of stacking a second login screen on top of it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	      startApp = intent;
	      PendingIntent pend = PendingIntent.getActivity(mContext,0,startApp,0);
	      mBuilder.setContentIntent(pend);
	    Notification notification = mBuilder.build();
	    // LED fields are set on the built Notification. FLAG_SHOW_LIGHTS is what makes the system
	    // use them.
	    if(updateLed){     
	    	notification.ledARGB = NOTIFICATION_LED_COLOR;
	 	    notification.ledOnMS = NOTIFICATION_LED_ON_MS;
	 	    notification.ledOffMS = NOTIFICATION_LED_OFF_MS;
	 	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	    }
	    
	    if(updateVibrateAndSound) {
	    	notification.defaults |= Notification.DEFAULT_VIBRATE;
	    }
	    NotificationManager nf = (NotificationManager)MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    nf.notify(FOREGROUND_NOTIFICATION, notification);
	}}
