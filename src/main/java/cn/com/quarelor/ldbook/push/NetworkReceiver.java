/*
 * Handles connectivity and boot broadcasts and turns them into EventBus events, unless the
 * LOGIN_PREFERENCE flag loginout_tcp is 1, in which case it returns at once. On boot it first
 * reschedules the daily alarms when the pedometer is enabled, then posts ConnectEvent if there is
 * internet. For any other action it posts ConnectEvent when online. When offline it posts a
 * NO_NETWORK ConnectStatusEvent followed by DisconnectEvent.
 */
package cn.com.quarelor.ldbook.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.ConnectEvent;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent;
import cn.com.quarelor.ldbook.event.DisconnectEvent;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.UtilsHelper;

import de.greenrobot.event.EventBus;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences loginshare = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		int loginout_tcp = loginshare.getInt("loginout_tcp", 0);
		if(loginout_tcp==1)
			return;
		else {
			if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {// 开机启动
				Logger.w("网络连接==========1==========");
				try {
					// Alarm setup failures are caught, so the connection check below still runs.
					if (MyApp.getInstance().getShowPedometer()) {
						MyApp.sendAlarmEveryday(context);
						MyApp.uploadAlarmEveryday(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
				// On boot nothing is posted when offline, unlike the branch for other actions.
				if (UtilsHelper.haveInternet()) {

					EventBus.getDefault().post(new ConnectEvent());
					Logger.w("网络连接==========2==========");
				}
			} else {

				if (UtilsHelper.haveInternet()) {
					EventBus.getDefault().post(new ConnectEvent());
					Logger.w("网络连接==========3==========");
				} else {
					EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.NO_NETWORK, null));
					EventBus.getDefault().post(new DisconnectEvent());
					Logger.w("网络连接==========4==========");
				}
			}
		}
	}

}
