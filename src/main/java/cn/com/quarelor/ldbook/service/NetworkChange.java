package cn.com.quarelor.ldbook.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.quarelor.ldbook.event.ConnectEvent;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent;
import cn.com.quarelor.ldbook.event.DisconnectEvent;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.UtilsHelper;

import de.greenrobot.event.EventBus;

/**
 * Process-wide connectivity receiver (registered by MyApp). Like NetworkReceiver it does nothing
 * after an explicit logout (LOGIN_PREFERENCE loginout_tcp == 1); otherwise a change to "online"
 * posts ConnectEvent and a change to "offline" posts ConnectStatusEvent(NO_NETWORK) and
 * DisconnectEvent. Repeated broadcasts with the same state are ignored.
 */
public class NetworkChange extends BroadcastReceiver {

    private static NetworkChange instance;

    private Boolean lastOnline;

    public static synchronized NetworkChange getInstance() {
        if (instance == null) {
            instance = new NetworkChange();
        }
        return instance;
    }

    public boolean isOnline() {
        return lastOnline == null ? UtilsHelper.haveInternet() : lastOnline;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean online = UtilsHelper.haveInternet();
        if (lastOnline != null && lastOnline == online) {
            return;
        }
        lastOnline = online;
        SharedPreferences loginshare = context.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        if (loginshare.getInt("loginout_tcp", 0) == 1) {
            return;
        }
        if (online) {
            Logger.w("NetworkChange: network available");
            EventBus.getDefault().post(new ConnectEvent());
        } else {
            Logger.w("NetworkChange: network lost");
            EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.NO_NETWORK, null));
            EventBus.getDefault().post(new DisconnectEvent());
        }
    }
}
