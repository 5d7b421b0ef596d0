/*
 * Small stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), written for this project.
 * onReceive hands a MiPushMessage (extra "key_message") or a MiPushCommandMessage (extra
 * "key_command") found in the broadcast to the matching callback.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_COMMAND = "key_command";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(KEY_MESSAGE);
        if (message instanceof MiPushMessage) {
            MiPushMessage m = (MiPushMessage) message;
            if (m.getPassThrough() == 1) {
                onReceivePassThroughMessage(context, m);
            } else if (m.isNotified()) {
                onNotificationMessageArrived(context, m);
            } else {
                // Any message that is not pass-through and not flagged as notified counts as a
                // click here; in the MiPush SDK the clicked callback follows a tap on the shown
                // notification.
                onNotificationMessageClicked(context, m);
            }
        }
        Serializable command = intent.getSerializableExtra(KEY_COMMAND);
        if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage c = (MiPushCommandMessage) command;
            if (MiPushClient.COMMAND_REGISTER.equals(c.getCommand())) {
                onReceiveRegisterResult(context, c);
            }
            onCommandResult(context, c);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
