/*
 * Robolectric tests that drive the logged-in app from a fake backend and check what reaches it
 * while it is hidden or shown: chat messages and push payloads become notifications, connectivity
 * and boot broadcasts close and reopen the socket, scheduled alarms send heartbeats and upload
 * steps, and pausing or resuming screens updates shared flags. Every test starts from setUp, which
 * logs in as zhangsan, waits for the socket login and clears the record of started activities, so
 * later getNextStartedActivity calls see only what the test itself triggers. Server-to-client
 * messages are sent through the first backend session of u1001, and server-side state is read
 * through host.backend.data under its lock.
 */
package cn.com.quarelor.ldbook;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.ChatServer;
import backend.ImApi;
import cn.com.quarelor.Host;
import cn.com.quarelor.ldbook.gesturelogin.CheckGesPwdActivity;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ntrsj.R;

import static cn.com.quarelor.ldbook.push.AbstractCallBackServer.S2C_OnAddFollowMsg;
import static cn.com.quarelor.ldbook.push.AbstractCallBackServer.S2C_OnUserMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What reaches the app while it is out of sight: messages, pushes, alarms, the network, coming back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Created fresh for each test in setUp and stopped in tearDown; gives access to the app, the
     * fake backend and the helpers that wait and pump.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.logIn("zhangsan", "abc12345");
        // Tests below call sessionsOf("u1001").get(0), which only has an element once this socket
        // login has finished.
        host.waitFor("the socket's login", () -> MyApp.getInstance().isConnected());
        // Drops the activities started during login, so later start assertions only see the test's
        // own.
        host.clearStarted();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The store where the app keeps loginout_tcp, client_type, client_id and uid, all of which the
     * tests check.
     */
    private SharedPreferences prefs() {
        return host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Copies the row while holding the backend data's lock, so the caller can read the snapshot
     * afterwards without touching the shared row outside the lock.
     */
    private JsonObject account(String uid) {
        synchronized (host.backend.data) {
            return host.backend.data.find("accounts", "uid", uid).deepCopy();
        }
    }

    /** The server hands on a text message from u1002 to this phone's session. */
    private void messageFromLisi(String text, String id) {
        // Index 0 assumes the socket is logged in; on an empty session list get(0) throws instead
        // of sending.
        ChatServer.Session session = host.backend.chat.sessionsOf("u1001").get(0);
        // Arguments in order: receiver u1001, sender u1002, text type, the current time, the text,
        // a default font and the message id; each call site passes its own id.
        session.send(S2C_OnUserMessage, "u1001", "u1002", Method.MessageType.MessageType_Text,
                System.currentTimeMillis(), text, new Method.FontInfo(), id);
    }

    /**
     * Fakes the ActivityManager's running tasks: shown puts MainTabActivity on top, otherwise the
     * list is empty, which the tests treat as the app being in the background.
     */
    private void showApp(boolean shown) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        if (shown) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(host.app, MainTabActivity.class);
            tasks.add(task);
        }
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /**
     * Advances the main looper's clock by the given millis and runs the posts that fall due; the
     * tests use 1000 ms after a pause and stop so delayed background work can run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aMessageInTheBackgroundRaisesANotificationWhoseTapOpensTheApp() throws Exception {
        // In the foreground, the message must be saved as the last message of the u1001/u1002
        // conversation and acknowledged with MsgHasRecved, but no notification may appear.
        showApp(true);
        messageFromLisi("开会了", "m-fg");
        host.waitFor("the first message's save", () -> {
            cn.com.quarelor.ldbook.model.ConversationPojo chat = new com.activeandroid.query.Select()
                    .from(cn.com.quarelor.ldbook.model.ConversationPojo.class)
                    .where("pid = ? and tid = ?", "u1001", "u1002").executeSingle();
            return chat != null && "开会了".equals(chat.getLastMsg());
        });
        assertTrue(host.backend.chat.received.contains(ImApi.MsgHasRecved));
        // Id 1 is the notification id this test and the push test both read.
        assertNull(shadowOf(notifications()).getNotification(1));

        // With an empty task list the same kind of message must raise notification 1; its text
        // only has to end with the message, so anything may come before it.
        showApp(false);
        messageFromLisi("下午三点开会", "m-bg");
        host.waitFor("the notification", () -> shadowOf(notifications()).getNotification(1) != null);
        Notification shown = shadowOf(notifications()).getNotification(1);
        String text = shadowOf(shown).getContentText().toString();
        assertTrue(text, text.endsWith("下午三点开会"));
        // getSavedIntent returns the intent wrapped in the PendingIntent; tapping must open
        // LoginActivity in a new task.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void networkAndBootBroadcastsStopAndRestartTheSocket() throws Exception {
        // Kept so the network can be restored after it is taken away.
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network followed by CONNECTIVITY_ACTION stands for a lost connection; the
        // app must close its session and store loginout_tcp as 1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitFor("the socket's end", () -> host.backend.chat.sessionsOf("u1001").isEmpty()
                && !MyApp.getInstance().isConnected());
        assertEquals(1, prefs().getInt("loginout_tcp", 0));

        // back online: the receivers leave the socket closed until the app comes back
        shadowOf(connectivity).setActiveNetworkInfo(online);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Nothing should happen here, and an absence can't be waited for, so the test sleeps and
        // pumps before checking that no session was opened.
        Thread.sleep(300);
        host.pump();
        assertTrue(host.backend.chat.sessionsOf("u1001").isEmpty());

        // Must come before removing loginout_tcp: a DisconnectEvent still queued from the drop
        // would store it again, and the boot broadcast would then see it set.
        waitForTheDropsEvents();
        prefs().edit().remove("loginout_tcp").commit();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.waitFor("the new session", () -> !host.backend.chat.sessionsOf("u1001").isEmpty()
                && MyApp.getInstance().isConnected());
        // Collects the action of every scheduled alarm's intent; the reconnect must have scheduled
        // both stepsalarm and uploadsteps, and the list is printed if it fails.
        List<String> alarms = new ArrayList<String>();
        AlarmManager alarmManager = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(alarms.toString(), alarms.containsAll(java.util.Arrays.asList("stepsalarm", "uploadsteps")));
    }

    /**
     * Sends the first scheduled alarm whose intent has the given action and returns it so the
     * caller can check its interval; a cancelled PendingIntent or no matching alarm fails the test
     * with an AssertionError.
     */
    private ShadowAlarmManager.ScheduledAlarm fireAlarm(String action) {
        AlarmManager alarmManager = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                try {
                    alarm.operation.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    throw new AssertionError(e);
                }
                return alarm;
            }
        }
        throw new AssertionError("no alarm " + action);
    }

    private void fireSocketAlarm() {
        // The socket check alarm must repeat every 30000 ms, that is 30 seconds.
        assertEquals(30000, fireAlarm("AlarmTaskReceiver").interval);
    }

    @Test
    public void theThirtySecondAlarmChecksTheSocketUnlessTheUserLeft() throws Exception {
        // Cleared so the heartbeat found afterwards must come from this alarm.
        host.backend.chat.received.clear();
        fireSocketAlarm();
        host.waitFor("the heartbeat", () -> host.backend.chat.received.contains(ImApi.HeartBeat));

        // after the user's exit the alarm leaves the closed socket alone
        cn.com.quarelor.ldbook.push.PushSDK.getInstance().exit();
        // The exit must close u1001's session and store loginout_tcp as 1.
        host.waitFor("the exit", () -> host.backend.chat.sessionsOf("u1001").isEmpty()
                && prefs().getInt("loginout_tcp", 0) == 1);
        host.backend.chat.received.clear();
        fireSocketAlarm();
        // Sleep and pump, then check for absences: no heartbeat, no UserLogin3 login and no new
        // session.
        Thread.sleep(300);
        host.pump();
        assertFalse(host.backend.chat.received.contains(ImApi.HeartBeat));
        assertFalse(host.backend.chat.received.contains(ImApi.UserLogin3));
        assertTrue(host.backend.chat.sessionsOf("u1001").isEmpty());
    }

    @Test
    public void pushServicesRegisterTheirIdsWithTheServerAndShowTheirMessages() throws Exception {
        // GeTui action 10002 carries the client id; the app must register it at the server as
        // pushDevice with pushType 0 and store client_type 0.
        Intent getui = new Intent("com.igexin.sdk.action.cn.com.quarelor.ntrsj")
                .putExtra("action", 10002).putExtra("clientid", "gt-7f3a");
        host.app.sendBroadcast(getui);
        host.waitFor("the GeTui id at the server", () -> account("u1001").has("pushDevice")
                && "gt-7f3a".equals(account("u1001").get("pushDevice").getAsString()));
        assertEquals(0, account("u1001").get("pushType").getAsInt());
        assertEquals(0, prefs().getInt("client_type", -1));

        // Action 10001 carries the payload as bytes; after one pump it must show as notification 1
        // with the push_title title and the payload as text.
        host.app.sendBroadcast(new Intent("com.igexin.sdk.action.cn.com.quarelor.ntrsj")
                .putExtra("action", 10001).putExtra("payload", "您有一条新公文".getBytes()));
        host.pump();
        Notification shown = shadowOf(notifications()).getNotification(1);
        assertEquals(host.app.getString(R.string.push_title), shadowOf(shown).getContentTitle().toString());
        assertEquals("您有一条新公文", shadowOf(shown).getContentText().toString());

        // A Xiaomi register command with result code 0 carries its id as the first argument; the
        // server must get pushType 2 and the app must store the id as client_id.
        MiPushCommandMessage register = new MiPushCommandMessage();
        register.setCommand("register");
        register.setResultCode(0);
        register.setCommandArguments(Collections.singletonList("mi-55c1"));
        host.app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra(PushMessageReceiver.KEY_COMMAND, register));
        host.waitFor("the Xiaomi id at the server", () -> "mi-55c1".equals(account("u1001").get("pushDevice").getAsString()));
        assertEquals(2, account("u1001").get("pushType").getAsInt());
        assertEquals("mi-55c1", prefs().getString("client_id", null));
    }

    @Test
    public void leavingTheAppReportsTheUnreadCountAndComingBackAsksForTheGesture() throws Exception {
        // Sets an unread badge of 3 and turns on the gesture lock with password 1235.
        CacheUtils.setInt(host.app, "shortcutbadger", 3);
        CacheUtils.setBoolean(host.app, MyConst.GESTRUE_IS_LIVE, true);
        CacheUtils.setString(host.app, MyConst.GESTRUE_PWD_KEY, "1235");
        ActivityController<SetPasswordActivity> screen = Robolectric.buildActivity(SetPasswordActivity.class).setup();
        // Drops the starts caused by setting up the screen, so the next check sees only the one
        // caused by resuming.
        host.clearStarted();

        // Pausing and stopping, then idling 1 s, must set backgroud to 1 and report the badge's 3
        // to the server as unread.
        screen.pause().stop();
        idle(1000);
        assertEquals(1, CacheUtils.getInt(host.app, "backgroud", 0));
        host.waitFor("the unread count at the server", () -> account("u1001").has("unread")
                && account("u1001").get("unread").getAsInt() == 3);

        // Resuming must reset backgroud to 0 and start CheckGesPwdActivity.
        screen.start().resume();
        assertEquals(0, CacheUtils.getInt(host.app, "backgroud", 1));
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(CheckGesPwdActivity.class.getName(), next.getComponent().getClassName());

        // back from the camera: no check
        screen.pause().stop();
        idle(1000);
        // With KEEPFLAG set, resuming must start nothing and reset the flag to false.
        MainTabActivity.KEEPFLAG = true;
        screen.start().resume();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertFalse(MainTabActivity.KEEPFLAG);
    }

    @Test
    public void aWorkGroupPushRefreshesTheFeedsUnreadMark() throws Exception {
        // Opens WorkGroupFragment in a new activity; the test builds that FragmentHostActivity
        // from the intent that was started.
        cn.com.quarelor.oa.tools.FragmentUtil.navigateToInNewActivity(host.app,
                cn.com.quarelor.ldbook.adapter.fragment.WorkGroupFragment.class, new android.os.Bundle());
        Intent open = shadowOf(host.app).getNextStartedActivity();
        cn.com.quarelor.oa.activity.FragmentHostActivity feed = Robolectric.buildActivity(
                cn.com.quarelor.oa.activity.FragmentHostActivity.class, open).setup().get();
        android.webkit.WebView web = feed.findViewById(R.id.webview);
        web.loadUrl("about:blank");
        // A work-cycle push must make the feed load javascript:getRead() into its WebView.
        host.backend.chat.sessionsOf("u1001").get(0).send(
                cn.com.quarelor.ldbook.push.AbstractCallBackServer.S2C_OnWorkingCyclePushDataMsg, "u1002", 1);
        host.waitFor("the feed's getRead", () -> "javascript:getRead()".equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void goingToTheBackgroundClosesTheSignerChoice() throws Exception {
        // The screen is started with an empty JSON object as all_data; after a stop and 1 s of
        // idling it must have finished itself.
        ActivityController<cn.com.quarelor.oa.write.activity.SelectPersonActivity> choice = Robolectric.buildActivity(
                cn.com.quarelor.oa.write.activity.SelectPersonActivity.class,
                new Intent().putExtra("all_data", "{}")).setup();
        choice.pause().stop();
        idle(1000);
        assertTrue(choice.get().isFinishing());
    }

    @Test
    public void theStepAlarmsCountTheDayFromMidnightAndUploadItsStepsAtNight() throws Exception {
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        // Adds a step-counter sensor so the step code has one to listen to; the boot broadcast
        // schedules the step alarms.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.pump();
        // Steps counted since midnight are 15400 read after uploadsteps minus 12000 read after
        // stepsalarm, so today's server row must hold 3400.
        fireAlarm("stepsalarm");
        host.pump();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{12000}).build());
        fireAlarm("uploadsteps");
        host.pump();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{15400}).build());
        // Formatted in the default time zone, like the date the row is matched on.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        host.waitFor("today's steps at the server", () -> {
            synchronized (host.backend.data) {
                for (com.google.gson.JsonElement row : host.backend.data.list("steps")) {
                    JsonObject step = row.getAsJsonObject();
                    if ("u1001".equals(step.get("user_id").getAsString()) && today.equals(step.get("date").getAsString())) {
                        assertEquals(3400, step.get("step").getAsInt());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Handled on EventBus's background thread after every event queued there before it. */
    public static class Drained {
        /**
         * Volatile because the bus sets it on its background thread while waitFor reads it on the
         * test thread.
         */
        volatile boolean handled;

        @Subscribe(threadMode = ThreadMode.BackgroundThread)
        public void onEvent(Drained drained) {
            handled = true;
        }
    }

    /**
     * The drop's receivers may post more than one DisconnectEvent, and one still queued would store
     * loginout_tcp again after a test removes it: waits until the queue is past them.
     */
    private void waitForTheDropsEvents() throws InterruptedException {
        // Registers, posts itself, waits for its handler and unregisters, so later posts don't
        // reach it.
        Drained drained = new Drained();
        EventBus.getDefault().register(drained);
        EventBus.getDefault().post(drained);
        host.waitFor("the drop's disconnect events", () -> drained.handled);
        EventBus.getDefault().unregister(drained);
    }

    /** Drops the socket as a lost network does and lets the app log in on it again. */
    private void logInOnTheSocketAgain() throws Exception {
        // Same drop-and-reconnect sequence as the broadcast test: network removed, queued
        // disconnect events drained, network restored, loginout_tcp removed, then a boot
        // broadcast.
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitFor("the socket's end", () -> host.backend.chat.sessionsOf("u1001").isEmpty()
                && !MyApp.getInstance().isConnected());
        waitForTheDropsEvents();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        prefs().edit().remove("loginout_tcp").commit();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.waitFor("the new session", () -> !host.backend.chat.sessionsOf("u1001").isEmpty()
                && MyApp.getInstance().isConnected());
    }

    @Test
    public void aHonorPhoneRegistersItsHuaweiTokenAndWithoutHmsFallsBackToGeTui() throws Exception {
        // Brand HONOR puts the app on the Huawei path; ShadowLog is cleared after MainTabActivity
        // starts so only logs from the next login count.
        ShadowBuild.setBrand("HONOR");
        Robolectric.buildActivity(MainTabActivity.class).setup();
        ShadowLog.clear();
        logInOnTheSocketAgain();
        // Without the com.huawei.hwid package the login must fall back to GeTui, logging a message
        // that starts with turnOnPush under the GeTuiStandIn tag, and leave mResolvingError false.
        host.waitFor("the GeTui fallback", () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GeTuiStandIn")) {
                if (item.msg.startsWith("turnOnPush")) {
                    return true;
                }
            }
            return false;
        });
        assertFalse(cn.com.quarelor.ldbook.push.TruePushManager.mResolvingError);

        // Installing com.huawei.hwid lets the next login register a Huawei token: pushType 1, with
        // pushDevice, client_id and TruePushManager.mToken all equal.
        android.content.pm.PackageInfo hms = new android.content.pm.PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(host.app.getPackageManager()).installPackage(hms);
        logInOnTheSocketAgain();
        host.waitFor("the Huawei token at the server", () -> account("u1001").has("pushType")
                && account("u1001").get("pushType").getAsInt() == 1);
        assertEquals(prefs().getString("client_id", null), account("u1001").get("pushDevice").getAsString());
        assertEquals(cn.com.quarelor.ldbook.push.TruePushManager.mToken, prefs().getString("client_id", null));
    }

    @Test
    public void followTipsGatherInTheFollowRowWhichOpensTheFollowTips() throws Exception {
        // Tab 0's fragment holds the conversation list the follow row appears in.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = main.getTabFragment(0).getView().findViewById(R.id.conversation_list);
        ChatServer.Session session = host.backend.chat.sessionsOf("u1001").get(0);
        session.send(S2C_OnAddFollowMsg, "u1002", "李四", "{\"text\":\"李四关注了你\",\"type\":1}",
                System.currentTimeMillis(), "f-1");
        session.send(S2C_OnAddFollowMsg, "u1003", "王五", "{\"text\":\"王五关注了你\",\"type\":1}",
                System.currentTimeMillis(), "f-2");
        // the server's list brought the row with one unread tip
        host.waitFor("the follow row with both new tips", () -> {
            // The click happens inside the wait, on the pass that finds row type 4 with isRead 3;
            // started activities are cleared just before it so the next start comes from this
            // click.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                TalkerRow row = (TalkerRow) list.getAdapter().getItem(i);
                if (row.getRowType() == 4 && row.getIsRead() == 3) {
                    host.clearStarted();
                    // getView builds a row view to pass as the clicked view; the click must open
                    // FollowTipActivity.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    return true;
                }
            }
            return false;
        });
        assertEquals(FollowTipActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
