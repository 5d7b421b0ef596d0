/*
 * Stand-in for ShortcutBadger, written for this project: the served library has no
 * applyCount(Context, int, String), which the code calls for MIUI launchers.
 */
package me.leolin.shortcutbadger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class ShortcutBadger {

    /** Id of the notification that carries the unread count on MIUI. */
    private static final int MIUI_NOTIFICATION_ID = 0xBAD6E;

    private ShortcutBadger() {
    }

    /**
     * Sends the launcher badge broadcast that most launchers read; false when the app has no
     * launcher activity.
     */
    public static boolean applyCount(Context context, int badgeCount) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return false;
        }
        ComponentName component = launch.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
        return true;
    }

    /** Clears the launcher badge. */
    public static boolean removeCount(Context context) {
        return applyCount(context, 0);
    }

    /**
     * MIUI shows the count of the app's notification: the count goes with a notification that
     * shows the given text; a count of 0 removes it.
     */
    public static boolean applyCount(Context context, int badgeCount, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (badgeCount <= 0) {
            manager.cancel(MIUI_NOTIFICATION_ID);
            return applyCount(context, 0);
        }
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentText(text)
                .setNumber(badgeCount)
                .build();
        manager.notify(MIUI_NOTIFICATION_ID, notification);
        return applyCount(context, badgeCount);
    }
}
