package cn.com.quarelor.ldbook.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.AddGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.AddMeetingMemberSuccessEvent;
import cn.com.quarelor.ldbook.event.ClearnSystemEvent;
import cn.com.quarelor.ldbook.event.CollectTypeListEvent;
import cn.com.quarelor.ldbook.event.CollectionEvent;
import cn.com.quarelor.ldbook.event.CollectionListEvent;
import cn.com.quarelor.ldbook.event.ConnectEvent;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent;
import cn.com.quarelor.ldbook.event.CreateGroupFailedEvent;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.event.CreateMeetingEvent;
import cn.com.quarelor.ldbook.event.DelGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.DelMeetingMemberEvent;
import cn.com.quarelor.ldbook.event.DeleteGroupHeadEvent;
import cn.com.quarelor.ldbook.event.DeleteMsgEvent;
import cn.com.quarelor.ldbook.event.DeleteMsgSuccessEvent;
import cn.com.quarelor.ldbook.event.DeleteSelfGroupEvent;
import cn.com.quarelor.ldbook.event.DeleteStoreEvent;
import cn.com.quarelor.ldbook.event.DeleteSystemEvent;
import cn.com.quarelor.ldbook.event.DisconnectEvent;
import cn.com.quarelor.ldbook.event.DismissMeetingevent;
import cn.com.quarelor.ldbook.event.EndMeetingSuccessEvent;
import cn.com.quarelor.ldbook.event.FollowEvent;
import cn.com.quarelor.ldbook.event.FollowTipEvent;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.event.GetMsgByUserIDEvent;
import cn.com.quarelor.ldbook.event.GetPushListEvent;
import cn.com.quarelor.ldbook.event.GetReadEvent;
import cn.com.quarelor.ldbook.event.GetRoleFailedEvent;
import cn.com.quarelor.ldbook.event.GetRoleSuccessEvent;
import cn.com.quarelor.ldbook.event.GroupCreatorChangeEvent;
import cn.com.quarelor.ldbook.event.GroupHeadImageEvent;
import cn.com.quarelor.ldbook.event.GroupListEvent;
import cn.com.quarelor.ldbook.event.GroupNotifyEvent;
import cn.com.quarelor.ldbook.event.GroupTransferEvnet;
import cn.com.quarelor.ldbook.event.ManagerGroupEvent;
import cn.com.quarelor.ldbook.event.MeetingFailEvent;
import cn.com.quarelor.ldbook.event.MyRouteEvent;
import cn.com.quarelor.ldbook.event.NewNotifyMsgEvent;
import cn.com.quarelor.ldbook.event.NewUserEvent;
import cn.com.quarelor.ldbook.event.NotifyEvent;
import cn.com.quarelor.ldbook.event.NotifyMsgEvent;
import cn.com.quarelor.ldbook.event.OnthirdEvent;
import cn.com.quarelor.ldbook.event.ReceiveMsgEvent;
import cn.com.quarelor.ldbook.event.RecvAVConnectStateEvent;
import cn.com.quarelor.ldbook.event.RedBagEvent;
import cn.com.quarelor.ldbook.event.RefershGroupEvent;
import cn.com.quarelor.ldbook.event.RefershMeetingEvent;
import cn.com.quarelor.ldbook.event.RenameGroupEvent;
import cn.com.quarelor.ldbook.event.RequestEvent;
import cn.com.quarelor.ldbook.event.RomaMsgSuccessEvent;
import cn.com.quarelor.ldbook.event.SearchGroupOrMeetMsgEvent;
import cn.com.quarelor.ldbook.event.SearchUserMsgEvent;
import cn.com.quarelor.ldbook.event.SendDataEvent;
import cn.com.quarelor.ldbook.event.SendStatusSuccessEvent;
import cn.com.quarelor.ldbook.event.SetPushStateSuccessEvent;
import cn.com.quarelor.ldbook.event.SystemEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaDelEvent;
import cn.com.quarelor.ldbook.event.SystemSeachEvent;
import cn.com.quarelor.ldbook.event.UserNotifyEvent;
import cn.com.quarelor.ldbook.event.UserOnlineEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaEvent;
import cn.com.quarelor.ldbook.event.WorkBoxEvent;
import cn.com.quarelor.ldbook.listener.FileRoamListener;
import cn.com.quarelor.ldbook.listener.MergedMsgListener;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.BotConnection;
import cn.com.quarelor.ldbook.web.Method.AttachFile;
import cn.com.quarelor.ldbook.web.Method.AttachFileList;
import cn.com.quarelor.ldbook.web.Method.ChatType;
import cn.com.quarelor.ldbook.web.Method.FollowMsgInfoList;
import cn.com.quarelor.ldbook.web.Method.FontInfo;
import cn.com.quarelor.ldbook.web.Method.GroupInfo2;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList2;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList3;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList_Kubo;
import cn.com.quarelor.ldbook.web.Method.GroupMsgInfoList4;
import cn.com.quarelor.ldbook.web.Method.GroupMsgInfoList5;
import cn.com.quarelor.ldbook.web.Method.GroupRole;
import cn.com.quarelor.ldbook.web.Method.GroupUserExitRecordList;
import cn.com.quarelor.ldbook.web.Method.MeetingInfo;
import cn.com.quarelor.ldbook.web.Method.MeetingInfoList;
import cn.com.quarelor.ldbook.web.Method.MeetingState;
import cn.com.quarelor.ldbook.web.Method.MessageType;
import cn.com.quarelor.ldbook.web.Method.NoticeMsgInfo;
import cn.com.quarelor.ldbook.web.Method.NoticeMsgInfoList;
import cn.com.quarelor.ldbook.web.Method.PacketDetailList;
import cn.com.quarelor.ldbook.web.Method.PushProjectInfoList;
import cn.com.quarelor.ldbook.web.Method.StoreMsgList;
import cn.com.quarelor.ldbook.web.Method.StrList;
import cn.com.quarelor.ldbook.web.Method.SystemNotifyMsgList;
import cn.com.quarelor.ldbook.web.Method.SystemNotifyMsgList2;
import cn.com.quarelor.ldbook.web.Method.TerminalType;
import cn.com.quarelor.ldbook.web.Method.UserDeviceMsgList;
import cn.com.quarelor.ldbook.web.Method.UserLogInfoList;
import cn.com.quarelor.ldbook.web.Method.UserMsgInfoList2;
import cn.com.quarelor.ldbook.web.Method.UserMsgInfoList3;
import cn.com.quarelor.ldbook.web.Method.UserRecentChatInfoList;
import cn.com.quarelor.ldbook.web.Method.UserRecentChatInfoList3;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.workgroup.utils.RedEvent;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AutostartServer extends AbstractCallBackServer implements
        SocketListener {

    /**
     * Created once in onCreate and kept for the service's whole life. disConnectIM closes it, and
     * connect reopens the same object through BotConnection.connect, so every send in this class
     * goes through this one instance.
     */
    private BotConnection clientConnection;
    public static int message = 0;
    /**
     * 通知栏有关的变量
     */
    private static final int NOTIFICATION_LED_COLOR = 0xff00ff00;
    /**
     * LED pattern applied when a caller asks for light: 300 ms on and 1000 ms off, in the colour
     * given just above.
     */
    private static final int NOTIFICATION_LED_ON_MS = 300;
    private static final int NOTIFICATION_LED_OFF_MS = 1000;
    /**
     * Notification id 1, which updateNotification posts under, so each new message notification
     * replaces the previous one. OnRevoCationUserMsgSuccess cancels it by this id, and
     * pedometerNotification posts under the literal 1, so the two kinds replace each other.
     */
    public static final int FOREGROUND_NOTIFICATION = 1;
    private static final int VIDEO_NOTIFICATION = 2;
    private static final int FILE_NOTIFICATION = 3;

    /**
     * Created in onCreate, so it is bound to the main thread's looper. handleMessage and the Toast
     * runnables posted by the group and meeting callbacks therefore run on the main thread.
     */
    private ServerHandler handler;
    /**
     * Replaced by a new thread on each successful login. checkSocket and OnHeartBeat read and
     * write its receiveFlag, so both expect a login to have created it first.
     */
    private HeartThread heartThread;

    /**
     * Set from outside the service. The file-history callbacks forward to it only while it is
     * non-null; otherwise their results go nowhere.
     */
    public static FileRoamListener fileListener;
    /**
     * Same pattern as fileListener: OnGetMergerTransMsgSuccess forwards to it only when it is
     * non-null.
     */
    public static MergedMsgListener mergedMsgListener;
    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy. onDestroy
     * checks it for null before unregistering.
     */
    private NetworkReceiver networkReceiver;
    /**
     * True from the moment tryStartConnecting accepts an attempt until OnUserLoginSuccess succeeds
     * or disConnectIM runs. It is volatile because connect threads, EventBus background threads
     * and binder threads write it, and checkBeforeConn reads it on all of them.
     */
    private volatile boolean connecting = false;

    /**
     * Binder returned by onBind. Its methods run on binder threads and act directly on
     * clientConnection or on the connect path, not through the main thread.
     */
    private ISocketService.Stub mBinder = new ISocketService.Stub() {


        @Override
        public int request(Bundle mBundle) throws RemoteException {
            // Returns 1 when a non-empty byte array under the "data" key was handed to
            // clientConnection, and 0 when the array is missing or empty. It never looks at the
            // connected state, so 1 only means that sendMessage was called.
            int isSended = 0;
            byte[] data = mBundle.getByteArray("data");
            if (data != null && data.length > 0) {
                clientConnection.sendMessage(data);
                isSended = 1;
            }
            return isSended;
        }

        @Override
        public void logout() throws RemoteException {
            // Clears the connected flag first. The exit request then goes out on the still-open
            // connection, and the real teardown (disconnect, preference write and service stop)
            // waits for OnUserExitForIosSuccess to arrive.
            MyApp.getInstance().setConnected(false);
            clientConnection.sendMessage(SendRequest.UserExitForIos(MyApp.getInstance().getAccount().getUserid(), TerminalType.TerminalType_Android));
        }

        @Override
        public void checkSocket() throws RemoteException {
            // Has three outcomes. With no network it posts NO_NETWORK. When checkBeforeConn allows
            // a new attempt, it starts one. Otherwise, if already logged in, it sends one
            // heartbeat at once, counted in receiveFlag like HeartThread's own beats; an
            // unanswered one also triggers the reconnect at the thread's next pass unless a reply
            // resets it first.
            if (!UtilsHelper.haveInternet()) {
                EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.NO_NETWORK, null));
                Logger.w( "== No network,cancle retry ==");
            } else {
                Logger.w( "== checkSocket --> checkBeforeConn ==");
                if (checkBeforeConn()) {
                    connect();
                } else {
                    if (MyApp.getInstance().isConnected()) {// 发送心跳
                        byte[] heartBytes = SendRequest.HeartBeat(MyApp.getInstance().getAccount().getUserid(), HEART_MSG);
                        // When the MULTITERMINAL setting is 1, this heartbeat also names the
                        // Android terminal type. HeartThread itself always sends the plain form.
                        if (Constant.getValue("MULTITERMINAL", 0) == 1) {
                            heartBytes = SendRequest.HeartBeat_Muti(MyApp.getInstance().getAccount().getUserid(), HEART_MSG, TerminalType.TerminalType_Android);
                        }
                        // Counted before sending so that a fast reply cannot reset the flag to
                        // zero and then have this increment leave it at 1, which would look like a
                        // missed beat.
                        heartThread.receiveFlag++;
                        clientConnection.sendMessage(heartBytes);
                    }
                }
            }
        }

        @Override
        public void exit() throws RemoteException {
            // Disconnects first, then records a user-initiated exit: loginout_tcp 1 and
            // login_action_self false. It then unregisters from push and stops this service.
            disConnectIM();
            SharedPreferences loginshare = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
            Editor editor = loginshare.edit();
            editor.putInt("loginout_tcp", 1).commit();
            editor.putBoolean("login_action_self", false).commit();
            PushSDK.getInstance().unRegisterApp();
            Logger.w("service: 开始stop service");
            Intent mIntent = new Intent(AutostartServer.class.getName());
            // setPackage makes the service intent explicit, which newer Android versions require
            // for service intents passed to stopService.
            mIntent.setPackage(getPackageName());
            stopService(mIntent);
        }
    };

    private static final String TAG = "AutostartServer";
    /**
     * Payload text carried by every heartbeat. OnHeartBeat does not compare the echoed text; any
     * reply counts.
     */
    private static final String HEART_MSG = "heart beat from android";

    /**
     * Called only from the successful branch of OnUserLoginSuccess. It does not stop an older
     * thread itself; disConnectIM is the place that stops one.
     */
    private void startHeartBeat() {
        heartThread = new HeartThread();
        heartThread.start();
    }

    private void stopHeartBeat() {
        // Only asks the thread to leave its loop. A thread inside its 30-second sleep ends when
        // the sleep returns, and it sends nothing more, because the loop condition is checked
        // before the next beat.
        if (heartThread != null)
            heartThread.stopBeating();
    }

    /**
     * Only the empty message from HeartThread reaches handleMessage, because Runnables posted with
     * handler.post are dispatched to their own run methods. It drops the connection and then calls
     * reConnect, which clears caches and reconnects only if checkBeforeConn allows.
     */
    private class ServerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.w("== not received heartbeat from server over 30s --> disConnectIM ==");
            disConnectIM();
            reConnect();
        }
    }

    /**
     * Sends a heartbeat, sleeps 30 s, and before each new beat checks whether the last one was
     * answered. Example: at t=0 it sends and receiveFlag becomes 1; a reply sets it to 0; at t=30
     * the check passes and another beat goes out. With no reply, the flag is still 1 at t=30, so
     * the thread messages the handler and ends.
     */
    private class HeartThread extends Thread {
        private boolean beating;
        /**
         * Number of heartbeats sent and not yet answered. This thread and checkSocket increment
         * it, and OnHeartBeat resets it to 0; volatile makes the reset visible to this thread.
         */
        public volatile int receiveFlag;

        @Override
        public void run() {
            super.run();
            beating = true;
            try {
                while (beating) {
                    // Any unanswered beat ends this thread after handing off to ServerHandler. A
                    // new HeartThread is started only by the next successful login.
                    if (receiveFlag != 0) {
                        handler.sendEmptyMessage(0);
                        break;
                    }
                    byte[] heartBytes = SendRequest.HeartBeat(MyApp.getInstance().getAccount().getUserid(), HEART_MSG);
                    receiveFlag++;
                    clientConnection.sendMessage(heartBytes);
                    // 30 000 ms between beats. This is also the reply deadline, because the check
                    // at the top of the next pass decides.
                    Thread.sleep(30 * 1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void stopBeating() {
            beating = false;
        }
    }

    /**
     * Returns true only when every condition for a new attempt holds: network is present, no
     * attempt is in flight, not logged in, versionType is not 5, the chat setting is not 0, not
     * logged out, and the socket host is non-empty. Only the no-network case posts an event; the
     * others just log and refuse. It reads connecting without locking, so callers that must claim
     * the attempt go through tryStartConnecting.
     */
    private boolean checkBeforeConn() {
        if (!UtilsHelper.haveInternet()) {
            Logger.w("== checkBeforeConn : no network ==");
            EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.NO_NETWORK, null));
            return false;
        } else {
            if (connecting || MyApp.getInstance().isConnected()) {
                Logger.w("== checkBeforeConn : connected ："+MyApp.getInstance().isConnected() +" connecting : "+connecting);
                return false;
            } else {
                // versionType 5 or a chat setting of 0 turns the socket off entirely. openAlarm
                // also skips its alarm for versionType 5.
                if (MyApp.getInstance().getVersionType() == 5 || Constant.getValue("chat", 1) == 0) {
                    Logger.w("== checkBeforeConn : versionType is 5");
                    return false;
                } else if (MyApp.getInstance().isLoginOut()) {
                    Logger.w("== checkBeforeConn :  loginouted");
                    return false;
                } else if (TextUtils.isEmpty(MyApp.getInstance().getSocketHost())) {
                    Logger.w("== checkBeforeConn :  host is empty");
                    return false;
                } else {
                    return true;
                }
            }
        }
    }


    /**
     * synchronized on the service, so two threads cannot both pass the check and both set
     * connecting. The second one sees connecting true and gets false.
     */
    private synchronized boolean tryStartConnecting() {
        if (checkBeforeConn()) {
            connecting = true;
            return true;
        }
        return false;
    }

    /**
     * 连接
     */
    private void connect() {
        // Runs the claim and BotConnection.connect on a new thread, so the caller, often the main
        // thread or an EventBus thread, returns at once. Callers usually run checkBeforeConn
        // themselves first, but the repeat inside tryStartConnecting is the one that counts,
        // because state can change between the two calls.
        new Thread() {
            public void run() {
                super.run();
                try {
                    Logger.w( "== connect --> checkBeforeConn ==");
                    if (tryStartConnecting()) {
                        // connecting is set together with the check, before connect(), so that
                        // concurrent checkBeforeConn calls refuse. It is cleared only by a
                        // successful login or by disConnectIM.
                        // login_action_self defaults to true. It is written false on kick, exit
                        // and logout success, true on login success, and from the logout state on
                        // DisconnectEvent. Its value is handed to BotConnection.connect.
                        boolean isLoginFlag = PreferencesUtils.getBoolean(AutostartServer.this, "login_action_self", true);
                        // Passes this service for both listener arguments. The class is both an
                        // AbstractCallBackServer and a SocketListener, which is how the On...
                        // methods below receive server traffic.
                        clientConnection.connect(
                                MyApp.getInstance().getSocketHost(),
                                AutostartServer.this, AutostartServer.this, isLoginFlag);
                    } else {
                        // A refused attempt while not logged in falls back to disConnectIM. That
                        // clears connecting, closes the connection and broadcasts the disconnect
                        // action.
                        if (!MyApp.getInstance().isConnected()) {
                            Logger.w( "== connect --> disConnectIM ==");
                            disConnectIM();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void disConnectIM() {
        connecting = false;
        MyApp.getInstance().setConnected(false);
        stopHeartBeat();
        if(clientConnection!=null){
            clientConnection.close();
        }
        sendBroadcast(new Intent("zwtx_action_disconnect"));
    }

    @Override
    public void onCreate() {
        // Sets up state in the order later code needs: the handler (used by HeartThread and the
        // Toast posts), the connection object and the connectivity receiver. It then resets the
        // connected flag so the first checkBeforeConn can pass, starts the 30 s alarm, and
        // registers with EventBus last, so ConnectEvent, DisconnectEvent and SendDataEvent only
        // arrive once everything they use exists.
        super.onCreate();
        handler = new ServerHandler();
        clientConnection = new BotConnection();
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        MyApp.getInstance().setConnected(false);
        openAlarm();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system passes when it restarts a START_STICKY service it had
        // killed, skips the connect attempt. Every real start tries to connect if checkBeforeConn
        // allows. START_STICKY asks the system to recreate the service after a kill.
        if (intent != null) {
            if (checkBeforeConn()) {
                connect();
            }
        }
        return Service.START_STICKY;
    }
    @Override
    public void onDestroy() {
        // Undoes onCreate: disconnect, unregister the connectivity receiver, cancel the repeating
        // alarm, then unregister from EventBus so no event handler runs against a torn-down
        // service.
        super.onDestroy();
        Logger.w("service: 被销毁");
        disConnectIM();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        // AlarmManager.cancel matches by the PendingIntent's action and request code 0, so this
        // freshly built PendingIntent cancels the alarm openAlarm set. The AlarmTaskReceiver
        // action must stay the same in both places.
        AlarmManager aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent("AlarmTaskReceiver");
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        aManager.cancel(pIntent);
        EventBus.getDefault().unregister(this);
        System.out.println();
    }
    /**
     * 开启闹钟，每隔30秒触发一次
     */
    private void openAlarm() {
        // Sets an RTC_WAKEUP broadcast with action AlarmTaskReceiver that fires at once and then
        // every 30 000 ms, waking the device if it is asleep. On newer Android versions the system
        // may batch repeating alarms, so the interval is not exact. versionType 5, which
        // checkBeforeConn also treats as socket-off, gets no alarm.
        if (MyApp.getInstance().getVersionType() != 5) {
            Intent intent = new Intent("AlarmTaskReceiver");
            PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
            AlarmManager aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            aManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30000, pIntent);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Only an intent whose action equals this class's name gets the binder. Any other bind
        // receives null, so that binding fails.
        return AutostartServer.class.getName().equals(intent.getAction()) ? mBinder : null;
    }

    @Override
    public void reConnect() {
        Logger.w( "== reConnect ==");
        clearCache();
        Logger.w( "== reConnect --> checkBeforeConn ==");
        if (checkBeforeConn()) {
            connect();
        }
    }

    private void clearCache() {
        Logger.w( "== clearCache ==");
        IMCache.getInstance().clearRequest();
        OnlineCache.getInstance().clearOnLineCache();
    }

    /**
     * 收到推送设置列表
     *
     * @param szUserID
     * @param vPushProjectInfoList
     */
    @Override
    public void GetPushProjectList(String szUserID,
                                   PushProjectInfoList vPushProjectInfoList) {
        // Forwards the server's push-setting list as GetPushListEvent; nothing is stored here.
        super.GetPushProjectList(szUserID, vPushProjectInfoList);
        System.out.println("推送设置的列表================="
                + vPushProjectInfoList);
        EventBus.getDefault().post(new GetPushListEvent(szUserID, vPushProjectInfoList));
    }

    @Override
    public void SetPushProjectStateSuccess(String szUserID,
                                           String szPushProjectID, int iPushState,
                                           TerminalType eTerminalType) {
        super.SetPushProjectStateSuccess(szUserID, szPushProjectID, iPushState,
                eTerminalType);
        // Forwards only the fact of success; the id, state and terminal type are not passed on.
        EventBus.getDefault().post(new SetPushStateSuccessEvent());
    }

    //通知栏提醒，可选震动、铃音、灯闪烁
    public void updateNotification(String title, String contentText, boolean vibrate, boolean sound, boolean light) {
        // Trims contentText and caps it at 50 characters for both the content text and the ticker;
        // for example, a 70-character message shows its first 50. A null contentText throws at
        // trim. The message callbacks call this inside try blocks that swallow exceptions, so a
        // failure there only loses the notification.
        String text = contentText.trim();
        if (text.length() > 50) {
            text = text.substring(0, 50);
        }
        NotificationCompat.Builder ncb = new NotificationCompat.Builder(MyApp.getContext());
        ncb.setContentTitle(title);
        ncb.setAutoCancel(true);
        ncb.setSmallIcon(R.drawable.notification_icon_small);
        ncb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon_large));
        ncb.setContentText(text);
        // DEFAULT_ALL is set on the builder first. The steps after build then remove the lights
        // default and add or remove the vibrate and sound bits one by one.
        ncb.setDefaults(Notification.DEFAULT_ALL);
        ncb.setTicker(text);
        Intent intent;
        // With LoginVPN set to 1, the target activity is named by a class-name string in this
        // package; otherwise the imported LoginActivity class is used.
        if (Constant.getValue("LoginVPN", 0) == 1) {
            intent = new Intent();
            intent.setClassName(this.getPackageName(), "cn.com.quarelor.activity.LoginActivity");
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        // Request code 0 and flags 0 reuse any existing PendingIntent for an equal intent, so
        // every message notification opens the same screen with no per-message extras.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        intent,
                        0
                );
        ncb.setContentIntent(resultPendingIntent);
        Notification notification = ncb.build();
        // DEFAULT_LIGHTS is cleared because, while set, the system's default light would be used
        // instead of ledARGB and the on/off timings assigned below.
        if (light) {
            notification.defaults &= ~Notification.DEFAULT_LIGHTS;
            notification.ledARGB = NOTIFICATION_LED_COLOR;
            notification.ledOnMS = NOTIFICATION_LED_ON_MS;
            notification.ledOffMS = NOTIFICATION_LED_OFF_MS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        if (vibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            notification.defaults &= ~Notification.DEFAULT_VIBRATE;
        }
        if (sound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            notification.defaults &= ~Notification.DEFAULT_SOUND;
        }
        NotificationManager notificationManager = (NotificationManager) MyApp.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under FOREGROUND_NOTIFICATION replaces whatever notification is already shown
        // under id 1.
        notificationManager.notify(FOREGROUND_NOTIFICATION,
                notification);
        // Turns the screen on for the new notification.
        AcquireWakeLock();
    }

    /**
     * FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
     * ON_AFTER_RELEASE keeps it on a little after release. The lock is released straight after
     * acquire, so the 5000 ms timeout acts only as an upper bound.
     */
    private void AcquireWakeLock() {
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock m_wakeObj = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "");
        m_wakeObj.acquire(5000);
        m_wakeObj.release();
    }

    /**
     * Broadcasts a JSON frame to this package's receivers under zwtx_gear_action, but only when
     * DateUtil's device check passes. The frame is
     * {"cmd":1001,"data":{fromId,toId,fromName,msgType,msgContent,time}}. msgType is always
     * written as 1 whatever MessageType is passed, and any JSON or broadcast error is ignored.
     */
    private void sendToGear(String fromId, String toId, String fromName,
                            MessageType msgType, String msgContent) {
        if (!DateUtil.isSamsungDevice())
            return;
        try {
            JSONObject frame = new JSONObject();
            frame.put("cmd", 1001);
            JSONObject data = new JSONObject();
            data.put("fromId", fromId);
            data.put("toId", toId);
            data.put("fromName", fromName);
            data.put("msgType", 1);
            data.put("msgContent", msgContent);
            data.put("time", System.currentTimeMillis());
            frame.put("data", data);
            Intent intent = new Intent("zwtx_gear_action");
            intent.setPackage(getPackageName());
            intent.putExtra("msg", frame.toString());
            sendBroadcast(intent);
        } catch (Exception e) {
        }

    }

    @Override
    public void OnUserOnlineList(UserLogInfoList UserIDList) {
        super.OnUserOnlineList(UserIDList);
        // Marks the login step finished in MyApp; OnGetRecentChatMsgSuccess3 sets the same flag
        // again.
        MyApp.getInstance().setToLogin(false);
        String userId = MyApp.getInstance().getAccount().getUserid();
        clientConnection.sendMessage(RequestTCPMessage.GroupDataList2(userId));
        clientConnection.sendMessage(RequestTCPMessage.MeetingDataList(userId));
        clientConnection.sendMessage(SendRequest.GetUserPacket(userId));
        clientConnection.sendRawLine(SendRequest.GetUserSendStatusList(userId));
        IMCache.getInstance().clearRequest();
        IMCache.getInstance().clearAll();
        SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
        String clientId = loginshare.getString("client_id", "");
        int clientType = loginshare.getInt("client_type", 1);
        // client_type defaults to 1 when missing. Without a stored client_id, neither device
        // registration request is sent.
        if (!TextUtils.isEmpty(clientId)) {
            clientConnection.sendMessage(SendRequest.SetAndoridDeviceType(MyApp.getInstance().getAccount().getUserid(), clientId, clientType));
            clientConnection.sendMessage(SendRequest.AndroidSetDeviceID(MyApp.getInstance().getAccount().getUserid(), clientId));
            Logger.w( " send clientId : " + clientId);
        }
        OnlineCache.getInstance().initCache(UserIDList);
        EventBus.getDefault().post(new UserNotifyEvent());
        clientConnection.sendMessage(RequestTCPMessage.GetRecentChatMsg3(userId));
        clientConnection.sendMessage(SendRequest.UserLastLoginTime(userId));
    }

    @Override
    public void OnUserKickNotify() {
        super.OnUserKickNotify();
        SharedPreferences loginshare = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        Editor editor = loginshare.edit();
        editor.putBoolean("isKick", true);
        editor.putBoolean("login_action_self", false);
        editor.commit();
        MyApp.getInstance().setLoginOut(true);
        if (isForeground()) {
            Intent intent = new Intent();
            intent.setClassName(this.getPackageName(),
                    "cn.com.quarelor.ldbook.DialogActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        Logger.w( "== OnUserKickNotify --> disConnectIM ==");
        disConnectIM();
    }

    @Override
    public void OnGroupDataList(GroupInfoList vGroupInfoList) {
        super.OnGroupDataList(vGroupInfoList);
        // Replaces the stored groups from the server list in one batch, then asks group views to
        // refresh.
        ChannelPojo.groupUpdateBatch(vGroupInfoList);
        EventBus.getDefault().post(new RefershGroupEvent());
    }

    /**
     * 判断应用程序是否运行在前台
     */
    public boolean isForeground() {
        // Looks at the single most recent task and compares the package of its top activity with
        // this package, ignoring case; no tasks at all counts as background. The message callbacks
        // use the result to choose between a sound (foreground) and a status-bar notification
        // (background).
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        return tasks.get(0).topActivity.getPackageName().equalsIgnoreCase(
                this.getPackageName());
    }

    /**
     * Sends an alert broadcast with fixed notification id 1, the current time, and the given title
     * and text. Unlike the other sendToGear, it has no device check and the intent is not limited
     * to this package.
     */
    private void sendToGear(String title, String msg) {
        Intent intent = new Intent(
                "com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM");
        intent.putExtra("NOTIFICATION_PACKAGE_NAME", getPackageName());
        intent.putExtra("NOTIFICATION_ID", 1);
        intent.putExtra("NOTIFICATION_TIME", System.currentTimeMillis());
        intent.putExtra("NOTIFICATION_MAIN_TEXT", title);
        intent.putExtra("NOTIFICATION_TEXT_MESSAGE", msg);
        intent.putExtra("NOTIFICATION_LAUNCH_INTENT", getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void OnSetGroupNameFailed(String szGroupID, String szErrMsg) {
        super.OnSetGroupNameFailed(szGroupID, szErrMsg);
        // The false flag tells RenameGroupEvent subscribers that the rename failed; the error text
        // is not passed on.
        EventBus.getDefault().post(new RenameGroupEvent(szGroupID, false));
    }

    @Override
    public void OnDelNoticeMessageByNoticeIDSuccess(String szDstGroupID,
                                                    String szNoticeMsgID) {
        super.OnDelNoticeMessageByNoticeIDSuccess(szDstGroupID, szNoticeMsgID);
    }

    @Override
    public void OnUserOnlineNotify(String szUserID, TerminalType terminalType) {
        super.OnUserOnlineNotify(szUserID, terminalType);
        //如果是自己，就不走下面了
        if (!szUserID.equals(MyApp.getInstance().getAccount().getUserid())) {
            OnlineCache.getInstance().putCache(szUserID, terminalType);
            this.sendBroadcast(new Intent("im_online_msg"));
            // 如果不存在缓存中，说明以前没有，这里重新获取通讯录
            if (!IMCache.getInstance().getPersonsCache().containsKey(szUserID)) {
                List<String> list = new ArrayList<String>();
                list.add(szUserID);
                EventBus.getDefault().post(new NewUserEvent(list));
            }
            EventBus.getDefault().post(new UserOnlineEvent(szUserID));
        }

    }

    @Override
    public void OnUserOfflineNotify(String szUserID) {
        super.OnUserOfflineNotify(szUserID);
        this.sendBroadcast(new Intent("im_online_msg"));
        Logger.w("online===num====下线通知");
        OnlineCache.getInstance().removeCache(szUserID);
        EventBus.getDefault().post(new UserOnlineEvent(szUserID));
    }

    @Override
    public void OnUserMessage(String szDstUserID, String szSrcUserID,
                              MessageType typeMsg, long ulMsgTime, String szText,
                              FontInfo fontInfo, String iMsgID) {
        super.OnUserMessage(szDstUserID, szSrcUserID, typeMsg, ulMsgTime,
                szText, fontInfo, iMsgID);
        // The receipt acknowledgement goes out first, before any parsing or saving, so the server
        // gets it even if saving below throws.
        clientConnection.sendMessage(SendRequest
                .MsgHasRecved(szDstUserID, iMsgID));
        // A message whose text contains the true_health resource string is not stored as chat; it
        // only raises the pedometer notification.
        if (szText.contains(MyApp.getContext().getResources().getString(R.string.true_health))) {
            pedometerNotification(true, true, true, 1);
        } else {
            try {
                // save receives dst before src. The conversation row below is keyed with pid as
                // the receiver (this user) and tid as the sender.
                MessagePojo dbPojo = MessagePojo.save(szText, typeMsg,
                        szDstUserID, szSrcUserID, MyApp.getInstance()
                                .getAccount().getCid(), MyApp.getInstance()
                                .getAccount().getVid(), ulMsgTime, false,
                        iMsgID);
                // An empty content from save ends processing: no unread change, no notification
                // and no event.
                if (!TextUtils.isEmpty(dbPojo.getContent())) {
                    PersonPojo dbPerson = new Select().from(PersonPojo.class)
                            .where("pid = ? and cid = ? and vid=?", szSrcUserID,
                                    MyApp.getInstance().getAccount().getCid(),
                                    MyApp.getInstance().getAccount().getVid()).executeSingle();
                    boolean isforce = isForeground();
                    if (isforce) {
                        MediaPlayService.getInstance().playMsg();
                    }
                    ConversationPojo conversation = new Select().from(ConversationPojo.class)
                            .where("pid = ? and tid = ? and cid=?", szDstUserID, szSrcUserID, MyApp.getInstance().getAccount().getCid()).executeSingle();
                    if (conversation == null) {
                        conversation = new ConversationPojo();
                        conversation.setPid(szDstUserID);
                        conversation.setTid(szSrcUserID);
                        conversation.setCid(MyApp.getInstance().getAccount().getCid());
                    }
                    // If the sender's chat is the one currently open, unread resets to 0;
                    // otherwise it grows by one, for example from 2 to 3. isatmsg is cleared in
                    // both cases for direct chats.
                    if (szSrcUserID
                            .equals(MyApp.getInstance()
                                    .getCurrentConversationId())) {
                        conversation.setIsRead(0);
                        conversation.setIsatmsg(0);
                    } else {
                        conversation.setIsRead(conversation.getIsRead() + 1);
                        conversation.setIsatmsg(0);
                    }
                    conversation.setLastMsg(dbPojo.getContent());
                    conversation.update(true, szSrcUserID);
                    // In the background the message goes to sendToGear and to a notification
                    // titled with the sender's name, or with the tourist string when the sender is
                    // not in PersonPojo. Errors there are swallowed, so the event below is still
                    // posted.
                    if (!isforce) {
                        try {
                            String senderName;
                            if (dbPerson == null) {
                                senderName = MyApp.getContext().getResources().getString(R.string.tourist);
                            } else {
                                senderName = dbPerson.getName();
                            }
                            sendToGear(szSrcUserID, szDstUserID, senderName, typeMsg,
                                    dbPojo.getContent());
                            updateNotification(senderName, "[" + senderName + "]" + dbPojo.getContent(), true, true, true);
                        } catch (Exception e) {

                        }
                    }
                    if (dbPerson != null) {
                        dbPojo.setIcon(dbPerson.getIcon());
                    }
                    // Chat type 0 marks a direct chat in ReceiveMsgEvent, alongside the 1 and 2
                    // used by the group and meeting paths. The unread count passed is the one just
                    // saved.
                    EventBus.getDefault().post(new ReceiveMsgEvent(dbPojo, null, conversation.getIsRead(), 0, 0, ulMsgTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
    }


    @Override
    public void OnUserMessageSync(String szSrcUserID, String szDstUserID,
                                  ChatType eChatType, MessageType typeMsg, long ulMsgTime,
                                  String szText, FontInfo fontInfo, String szMsgID) {
        super.OnUserMessageSync(szSrcUserID, szDstUserID, eChatType, typeMsg,
                ulMsgTime, szText, fontInfo, szMsgID);
        clientConnection.sendMessage(SendRequest
                .MsgHasRecved(szDstUserID, szMsgID));
        try {
            // The synced message's conversation row is keyed with pid as src and tid as dst, and
            // because it is treated as already read, unread is forced to 0 below.
            MessagePojo dbPojo = MessagePojo.save2(szText, typeMsg, szDstUserID, szSrcUserID, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), ulMsgTime, false, szMsgID);
            if (!TextUtils.isEmpty(dbPojo.getContent())) {
                PersonPojo dbPerson = new Select().from(PersonPojo.class)
                        .where("pid = ? and cid = ? and vid=?", szDstUserID,
                                MyApp.getInstance().getAccount().getCid(),
                                MyApp.getInstance().getAccount().getVid()).executeSingle();
                boolean isforce = isForeground();
                if (isforce) {
                    MediaPlayService.getInstance().playMsg();
                }
                ConversationPojo conversation = new Select().from(ConversationPojo.class)
                        .where("pid = ? and tid = ? and cid=?", szSrcUserID, szDstUserID, MyApp.getInstance().getAccount().getCid()).executeSingle();
                // Chat type code carried into the conversation row and the event: Group_Chat 1,
                // Meet_Chat 2, SystemNotify_Chat 3, Follow_Chat 4, and 0 for everything else,
                // including direct chats.
                int type = 0;
                if (eChatType == ChatType.Group_Chat) {
                    type = 1;
                } else if (eChatType == ChatType.Meet_Chat) {
                    type = 2;
                } else if (eChatType == ChatType.SystemNotify_Chat) {
                    type = 3;
                } else if (eChatType == ChatType.Follow_Chat) {
                    type = 4;
                }
                // The type code is written only when the row is new; an existing row keeps its
                // stored type.
                if (conversation == null) {
                    conversation = new ConversationPojo();
                    conversation.setPid(szSrcUserID);
                    conversation.setTid(szDstUserID);
                    conversation.setcType(type);
                    conversation.setCid(MyApp.getInstance().getAccount().getCid());
                }
                conversation.setIsRead(0);
                conversation.setIsatmsg(0);
                String message = dbPojo.getContent();
                // lastMsg is the summary for the conversation list. Mixed, sound, image, file,
                // video, notice file, packet and merged types get a bracketed resource label;
                // face, signed and article get fixed Chinese labels; Tip, NoticeText and unknown
                // types keep the raw text.
                String lastMsg = "";
                if (typeMsg == MessageType.MessageType_Mixed) {
                    lastMsg = "[" + MyApp.getContext().getResources().getString(R.string.mimageandmsg) + "]" + "";
                } else if (typeMsg == MessageType.MessageType_Sound) {
                    lastMsg = "[" + MyApp.getContext().getResources().getString(R.string.maudioinfo) + "]";
                } else if (typeMsg == MessageType.MessageType_Image) {
                    message.split("\\|\\|");
                    // An image whose content contains "map" is summarised with the location label
                    // instead of the image label.
                    if (!message.contains("map")) {
                        lastMsg = "[" + MyApp.getContext().getResources().getString(R.string.mimageinfo) + "]";
                    } else {
                        lastMsg = "[" + MyApp.getContext().getResources().getString(R.string.mlocationinfo) + "]";
                    }
                } else if (typeMsg == MessageType.MessageType_Face) {
                    message.split("\\|\\|");
                    lastMsg = "[表情信息]";
                } else if (typeMsg == MessageType.MessageType_Signed) {
                    lastMsg = "[签到信息]";
                } else if (typeMsg == MessageType.MessageType_Article) {
                    lastMsg = "[应用链接]";
                } else if (typeMsg == MessageType.MessageType_File) {
                    message.split("\\|\\|");
                    lastMsg = "[" + MyApp.getContext().getResources().getString(R.string.mfileinfo) + "]";
                } else if (typeMsg == MessageType.MessageType_MicroVideo) {
                    lastMsg = "[" + MyApp.getContext().getResources().getString(R.string.mvideo) + "]";
                    message.split("\\|\\|");
                } else if (typeMsg == MessageType.MessageType_Tip) {
                    lastMsg = message;
                } else if (typeMsg == MessageType.MessageType_NoticeFile) {
                    lastMsg = "[" + MyApp.getContext().getResources().getString(R.string.mfileshare) + "]";
                } else if (typeMsg == MessageType.MessageType_NoticeText) {
                    lastMsg = message;
                } else if (typeMsg == MessageType.MessageType_PacketTip) {
                    // Keeps everything after the first #!@$# marker, which is 5 characters long.
                    // For example, "abc#!@$#done" gives "done"; with no marker the summary is
                    // empty.
                    if (message.contains("#!@$#")) {
                        lastMsg = message.substring(message.indexOf("#!@$#") + "#!@$#".length(), message.length());
                    } else {
                        lastMsg = "";
                    }
                } else if (typeMsg == MessageType.MessageType_Packet) {
                    // Packet messages show the red-packet label, followed by any text after the
                    // marker.
                    if (message.contains("#!@$#")) {
                        lastMsg = "[" + MyApp.getContext().getResources().getString(R.string.mtrueredbag) + "]"
                                + message.substring(message.indexOf("#!@$#") + "#!@$#".length(), message.length());
                    } else {
                        lastMsg = "[" + MyApp.getContext().getResources().getString(R.string.mtrueredbag) + "]";
                    }
                } else if (typeMsg == MessageType.MessageType_Merger) {
                    lastMsg = "[" + MyApp.getContext().getResources().getString(R.string.mtogetherinfo) + "]";
                } else {
                    lastMsg = message;
                }
                // For non-direct chats (type not 0) where src and dst differ, both the
                // conversation summary and the event content become the account name, a colon and
                // the summary; for example, name A and summary "[label]" give "A:[label]".
                // Otherwise the row stores the full saved content, not the summary built above.
                if (type != 0 && !szSrcUserID.equals(szDstUserID)) {
                    conversation.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + lastMsg);
                    dbPojo.setContent(MyApp.getInstance().getAccount().getName() + ":"
                            + lastMsg);
                } else {
                    conversation.setLastMsg(dbPojo.getContent());
                }
                conversation.update(true, szDstUserID);
                if (dbPerson != null) {
                    dbPojo.setIcon(dbPerson.getIcon());
                }
                // The event is filed under dst as talker, the partner or group side of this synced
                // message.
                dbPojo.setTalker(szDstUserID);
                EventBus.getDefault().post(new ReceiveMsgEvent(dbPojo, null, conversation.getIsRead(), 0, type, ulMsgTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

    }

    @Override
    public void OnUserMessageFailed(String szSrcUserID, String szErrMsg) {
        super.OnUserMessageFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnGroupMessage(String szDstGroupID, String szSrcUserID,
                               MessageType typeMsg, long ulMsgTime, String szText,
                               FontInfo fontInfo, String iMsgID) {
        super.OnGroupMessage(szDstGroupID, szSrcUserID, typeMsg, ulMsgTime,
                szText, fontInfo, iMsgID);
        // Text is cut at the first #!@$# marker and then at the first $^$ marker. For example,
        // "hi#!@$#x" becomes "hi", and "hi$^$y" also becomes "hi".
        if (szText.contains("#!@$#")) {
            szText = szText.substring(0, szText.indexOf("#!@$#"));
        }
        if (szText.contains("$^$")) {
            szText = szText.substring(0, szText.indexOf("$^$"));
        }
        String id = MyApp.getInstance().getAccount().getUserid();
        // Group receipts are acknowledged under this user's own id, not the sender's.
        clientConnection.sendMessage(SendRequest.MsgHasRecved(id, iMsgID));
        // Own messages are dropped unless they are NoticeText. Those are stored as notify messages
        // with the local current time instead of the server time. Messages from others are stored
        // normally with the group as target.
        if (!id.equals(szSrcUserID) || typeMsg == MessageType.MessageType_NoticeText) {
            MessagePojo dbPojo;
            if (id.equals(szSrcUserID)) {
                if (typeMsg == MessageType.MessageType_NoticeFile) {
                    dbPojo = MessagePojo.saveNotifyMessage(szText, szDstGroupID, iMsgID, MessagePojo.TYPE_GROUP_FILE, "", MyApp.getInstance().getCurrentTime());
                } else {
                    dbPojo = MessagePojo.saveNotifyMessage(szText, szDstGroupID, iMsgID, MessagePojo.TYPE_NOTICE_TEXT, "", MyApp.getInstance().getCurrentTime());
                }
            } else {
                dbPojo = MessagePojo.save(szText, typeMsg, szSrcUserID, szDstGroupID, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), ulMsgTime, true, iMsgID);
            }

            if (!TextUtils.isEmpty(dbPojo.getContent())) {
                ChannelPojo channelPojo = new Select()
                        .from(ChannelPojo.class).where("cid=?", szDstGroupID).executeSingle();
                boolean isforce = isForeground();
                if (isforce) {
                    // In the foreground, the sound plays unless the group is stored with a disturb
                    // value other than 0; an unknown group always plays.
                    if (channelPojo == null || channelPojo.getdisturb() == 0)
                        MediaPlayService.getInstance().playMsg();
                }
                ConversationPojo conversation = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), szDstGroupID, MyApp.getInstance().getAccount().getCid()).executeSingle();
                if (conversation == null) {
                    conversation = new ConversationPojo();
                    conversation.setPid(MyApp.getInstance().getAccount().getUserid());
                    conversation.setTid(szDstGroupID);
                    conversation.setCid(MyApp.getInstance().getAccount().getCid());
                }

                if (szDstGroupID.equals(MyApp.getInstance().getCurrentConversationId())) {
                    conversation.setIsRead(0);
                    conversation.setIsatmsg(0);
                } else {
                    conversation.setIsRead(conversation.getIsRead() + 1);
                    conversation.setIsatmsg(0);
                }
                // The conversation summary puts the sender id between $^$ markers before the
                // content; for example, sender u1 and content hi give "$^$u1$^$hi".
                String title = "$^$" + szSrcUserID + "$^$";
                String message = title + dbPojo.getContent();
                conversation.setLastMsg(message);
                conversation.setcType(1);
                conversation.update(true, conversation.getTid());
                PersonPojo dbPerson = new Select().from(PersonPojo.class)
                        .where("pid = ? and cid = ? and vid=?", szSrcUserID,
                                MyApp.getInstance().getAccount().getCid(),
                                MyApp.getInstance().getAccount().getVid())
                        .executeSingle();
                // From here message holds the sender's display name, or the unknown string when
                // the sender is not stored.
                if (dbPerson == null) {
                    message = MyApp.getContext().getResources().getString(R.string.unknown);
                } else {
                    message = dbPerson.getName();
                }

                if (!isforce) {
                    try {
                        if (channelPojo == null) {
                            title = MyApp.getContext().getResources().getString(R.string.unknown);
                        } else {
                            title = channelPojo.getChannelName();
                        }
                        // The background notification text is "name (group) :content", for example
                        // "A (Team) :hi". sendToGear here gets the group name as fromName and the
                        // sender name as the content.
                        updateNotification(getResources().getString(R.string.push_title),
                                message + String.format(" (%s) :", title) + dbPojo.getContent(), true, true, true);
                        sendToGear(szSrcUserID, szDstGroupID, title, typeMsg, message);
                    } catch (Exception e) {
                    }
                }
                // The event content becomes "name:content", and the group icon replaces the
                // sender's icon when the group is stored.
                dbPojo.setContent(message + ":" + dbPojo.getContent());
                if (channelPojo != null) {
                    dbPojo.setIcon(channelPojo.getIcon());
                }
                EventBus.getDefault().post(new ReceiveMsgEvent(dbPojo, channelPojo == null ? null : channelPojo.getChannelName(), conversation.getIsRead(), 0, 1, ulMsgTime));
            }
        }
    }


    @Override
    public void OnGroupMessageFailed(String szSrcUserID, String szErrMsg) {
        super.OnGroupMessageFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnNoticeMessageSuccess(String szDstGroupID, String szSrcUserID,
                                       MessageType typeMsg, String szTitle, String szText,
                                       String szImgUrl, FontInfo fontInfo, String szNoticeID) {
        super.OnNoticeMessageSuccess(szDstGroupID, szSrcUserID, typeMsg,
                szTitle, szText, szImgUrl, fontInfo, szNoticeID);
        this.sendBroadcast(new Intent("zwtx_action_send_notice_success"));
    }

    @Override
    public void OnNoticeMessageFailed(String szSrcUserID, String szGroupID,
                                      int errCode, String szErrMsg) {
        super.OnNoticeMessageFailed(szSrcUserID, szGroupID, errCode, szErrMsg);
        this.sendBroadcast(new Intent("zwtx_action_send_notice_failed"));
    }

    @Override
    public void OnDelNoticeMessageByNoticeIDFailed(String szSrcUserID,
                                                   String szGroupID, int errCode, String szErrMsg) {
        super.OnDelNoticeMessageByNoticeIDFailed(szSrcUserID, szGroupID, errCode, szErrMsg);
    }

    @Override
    public void OnGroupInfoWithMobileFailed(String szSrcUserID, String szErrMsg) {
        super.OnGroupInfoWithMobileFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnGetNoticeMessageByGroupIDSuccess(String szSrcUserID,
                                                   String szGroupID, int iPageNum, int iTotalMsgNum,
                                                   NoticeMsgInfoList vNoticeMsgInfoList) {
        super.OnGetNoticeMessageByGroupIDSuccess(szSrcUserID, szGroupID,
                iPageNum, iTotalMsgNum, vNoticeMsgInfoList);
        // Posts up to three events from one page. GroupNotifyEvent carries the first notice's
        // title when the page is non-empty. NewNotifyMsgEvent goes out only for page numbers above
        // 0, and NotifyMsgEvent always. Page 0 therefore reaches only NotifyMsgEvent, besides the
        // title event.
        if (vNoticeMsgInfoList.size() > 0) {
            NoticeMsgInfo info = vNoticeMsgInfoList.get(0);
            String title = info.szTitle;
            EventBus.getDefault().post(new GroupNotifyEvent(title));
        }
        if (iPageNum > 0) {
            EventBus.getDefault().post(new NewNotifyMsgEvent(iPageNum, iTotalMsgNum, szGroupID, vNoticeMsgInfoList));
        }
        System.out.println("刷新的第几页===============" + iPageNum);
        EventBus.getDefault().post(new NotifyMsgEvent(iPageNum, iTotalMsgNum, szGroupID, vNoticeMsgInfoList));
    }

    @Override
    public void OnUserNotify(String szUserID, String szMsg) {
        super.OnUserNotify(szUserID, szMsg);
        // Every user notify, whatever its text, raises the pedometer notification with vibration,
        // sound and light.
        pedometerNotification(true, true, true, 1);
    }

    /**
     * Builds a notification with the app name as title and the pedometer text. It opens
     * PedometerMainActivity with notifiIntent true, on top of a back stack whose parent is the
     * login screen chosen by LoginVPN. Only notificationId 1 builds the target intent, and the
     * post always uses id 1, the id updateNotification also uses, so the two replace each other.
     */
    public void pedometerNotification(boolean vibrate, boolean sound, boolean light, int notificationId) {
        NotificationCompat.Builder ncb = new NotificationCompat.Builder(MyApp.getContext());
        ncb.setContentTitle(MyApp.getContext().getResources().getString((cn.com.quarelor.oa.R.string.app_name)));
        ncb.setAutoCancel(true);
        ncb.setSmallIcon(R.drawable.notification_icon_small);
        ncb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon_large));
        ncb.setContentText(MyApp.getContext().getResources().getString(R.string.true_health_pedometer));
        ncb.setDefaults(Notification.DEFAULT_ALL);
        ncb.setTicker(MyApp.getContext().getResources().getString(R.string.true_health_pedometer));
        Intent notifyIntent = null;
        if (notificationId == 1) {
            notifyIntent = new Intent(MyApp.getContext(), PedometerMainActivity.class);
            notifyIntent.putExtra("notifiIntent", true);
        }
        //创建任务栈
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(MyApp.getContext());
        //添加回退栈
        try {
            if (Constant.getValue("LoginVPN", 0) == 1) {
                // If the named class cannot be loaded, the exception is printed and the stack is
                // built without that parent.
                stackBuilder.addParentStack(Class.forName("cn.com.quarelor.activity.LoginActivity"));
            } else {
                stackBuilder.addParentStack(LoginActivity.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        stackBuilder.addNextIntent(notifyIntent);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this stack, so the new extras
        // take effect.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        ncb.setContentIntent(resultPendingIntent);
        Notification notification = ncb.build();
        if (light) {
            notification.defaults &= ~Notification.DEFAULT_LIGHTS;
            notification.ledARGB = NOTIFICATION_LED_COLOR;
            notification.ledOnMS = NOTIFICATION_LED_ON_MS;
            notification.ledOffMS = NOTIFICATION_LED_OFF_MS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        if (vibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            notification.defaults &= ~Notification.DEFAULT_VIBRATE;
        }
        if (sound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            notification.defaults &= ~Notification.DEFAULT_SOUND;
        }
        NotificationManager notificationManager = (NotificationManager) MyApp.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);
    }

    @Override
    public void OnGetNoticeMessageByGroupIDFailed(String szSrcUserID,
                                                  String szErrMsg) {
        super.OnGetNoticeMessageByGroupIDFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnHeartBeat(String szUserID, String szHeartMsg) {
        super.OnHeartBeat(szUserID, szHeartMsg);
        // Any heartbeat reply clears the whole unanswered count, including beats counted by
        // checkSocket, so HeartThread's next check passes.
        heartThread.receiveFlag = 0;
    }

    @Override
    public void OnSetGroupAdminSuccess(String szCreaterID, String szGroupID,
                                       String szAdminUserID) {
        super.OnSetGroupAdminSuccess(szCreaterID, szGroupID, szAdminUserID);
        // setFlag true tells ManagerGroupEvent subscribers that the user became an admin.
        // RequestEvent is posted on both the set and the remove path.
        boolean setFlag = true;
        EventBus.getDefault().post(new ManagerGroupEvent(szCreaterID, szGroupID, szAdminUserID, setFlag));//设置管理员
        EventBus.getDefault().post(new RequestEvent());
    }

    @Override
    public void OnSetGroupAdminFailed(String szCreaterID, String szErrMsg) {
        super.OnSetGroupAdminFailed(szCreaterID, szErrMsg);
    }

    @Override
    public void OnRemoveGroupAdminSuccess(String szCreaterID, String szGroupID,
                                          String szAdminUserID) {
        super.OnRemoveGroupAdminSuccess(szCreaterID, szGroupID, szAdminUserID);
        // setFlag false marks removal of the admin role; otherwise this mirrors
        // OnSetGroupAdminSuccess.
        boolean setFlag = false;
        EventBus.getDefault().post(new ManagerGroupEvent(szCreaterID, szGroupID, szAdminUserID, setFlag));//移除管理员
        EventBus.getDefault().post(new RequestEvent());
    }

    @Override
    public void OnRemoveGroupAdminFailed(String szCreaterID, String szErrMsg) {
        super.OnRemoveGroupAdminFailed(szCreaterID, szErrMsg);
    }

    @Override
    public void OnAddGroupMemberFailed(String szSrcUserID, String szErrMsg) {
        super.OnAddGroupMemberFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnDelGroupMemberSuccess(String szSrcUserID, String szGroupID,
                                        final StrList szDeltedUserList) {
        super.OnDelGroupMemberSuccess(szSrcUserID, szGroupID, szDeltedUserList);
        String mid = MyApp.getInstance().getAccount().getUserid();
        // The channel is read before anything is deleted, so its name is still available to the
        // Toast that runs later on the main thread.
        final ChannelPojo channelPojo = new Select()
                .from(ChannelPojo.class).where("cid=?", szGroupID)
                .executeSingle();
        // The raw database is used in one transaction, so the group's channel, conversation and
        // message rows are removed together.
        SQLiteDatabase db = Cache.openDatabase();
        db.beginTransaction();
        for (int i = 0; i < szDeltedUserList.size(); i++) {
            final String uid = szDeltedUserList.get(i);
            // Only an entry equal to this user changes local data: the whole group is wiped
            // locally, and break stops after that first match. Removal of other members changes
            // nothing here beyond the events posted after the loop.
            if (mid.equals(uid)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String title;
                        if (channelPojo == null) {
                            title = "";
                        } else {
                            title = channelPojo.getChannelName();
                        }
                        System.out.println("title is :" + title + "channelPojo===" + channelPojo);
                        String msg;
                        // A source equal to the removed user means the user left by themselves,
                        // which selects the "left the group" text; otherwise the "removed by a
                        // manager" text is used.
                        if (szSrcUserID.equals(uid)) {
                            msg = MyApp.getContext().getResources().getString(R.string.existed) + "[%s]" + MyApp.getContext().getResources().getString(R.string.groups) + "！";
                        } else {
                            msg = MyApp.getContext().getResources().getString(R.string.manager_by) + "[%s]" + MyApp.getContext().getResources().getString(R.string.group_remove);
                        }
                        Toast.makeText(getApplicationContext(),
                                String.format(msg, title),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                db.delete("channel", "cid=?",//删除群组
                        new String[]{szGroupID});
                db.delete("conversation", "pid=? and tid=?",//删除会话
                        new String[]{String.valueOf(mid), szGroupID});
                db.delete("message", "talker=?",//删除消息
                        new String[]{szGroupID});
                // Broadcasts im_receive_msg with finish true, and video_finish with the group id,
                // for screens tied to this group.
                Intent intent = new Intent(
                        "im_receive_msg");
                intent.putExtra("finish", true);
                MyApp.getContext().sendBroadcast(intent);
                Intent mIntent = new Intent("video_finish");
                mIntent.putExtra("groupid", szGroupID);
                MyApp.getContext().sendBroadcast(mIntent);
                break;
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // These four events go out for every successful removal, whether or not this user was
        // among the removed.
        EventBus.getDefault().post(new DelGroupMumberSuccessEvent(szGroupID));
        EventBus.getDefault().post(new RefershGroupEvent(szGroupID));
        EventBus.getDefault().post(new GroupListEvent());
        EventBus.getDefault().post(new DeleteGroupHeadEvent(szGroupID, szDeltedUserList));
    }

    @Override
    public void OnCreateGroupSuccess(String szCreaterID, String szGroupID,
                                     String szGroupName, StrList szMemberList) {
        super.OnCreateGroupSuccess(szCreaterID, szGroupID, szGroupName,
                szMemberList);
        // The new group is stored with closed 1 and this user as mId, and its name is added to the
        // nickname cache at once.
        ChannelPojo cpojo = new ChannelPojo();
        cpojo.setChannelId(szGroupID);
        cpojo.setChannelName(szGroupName);
        cpojo.setCreateId(szCreaterID);
        cpojo.setClosed(1);
        cpojo.setmId(MyApp.getInstance().getAccount().getUserid());
        cpojo.save();
        IMCache.getInstance().addGroupCache(szGroupID, cpojo);
        IMCache.getInstance().getNickNameCache().edit()
                .putString(szGroupID, szGroupName).apply();
        // Only the creator gets CreateGroupSuccessEvent; every member's client gets the refresh
        // and head-image events.
        if (szCreaterID.equals(MyApp.getInstance().getAccount().getUserid())) {
            EventBus.getDefault().post(new CreateGroupSuccessEvent(cpojo));
        }
        EventBus.getDefault().post(new RefershGroupEvent(szGroupID, szGroupName));
        EventBus.getDefault().post(new GroupListEvent());
        EventBus.getDefault().post(new GroupHeadImageEvent(szGroupID, szMemberList));
        // Clears the member-selection state kept in IMCache, so the next create or add starts
        // empty.
        IMCache.getInstance().clearCheckRequest();
        IMCache.getInstance().clearSecondRequest();
        IMCache.getInstance().clearAddmenberModel();
        IMCache.getInstance().ClearchoosedeptMap();
    }

    @Override
    public void OnGetRecentChatMsgSuccess(String szSrcUserID,
                                          final UserRecentChatInfoList vUserRecentChatInfoList) {
        super.OnGetRecentChatMsgSuccess(szSrcUserID, vUserRecentChatInfoList);
    }

    @Override
    public void OnCreateGroupFailed(String szCreaterID, String szErrMsg) {
        super.OnCreateGroupFailed(szCreaterID, szErrMsg);
        EventBus.getDefault().post(new CreateGroupFailedEvent());
    }

    @Override
    public void OnDismissGroupSuccess(String szCreaterID, final String szGroupID) {
        super.OnDismissGroupSuccess(szCreaterID, szGroupID);
        // Loaded before the deletes below, so the Toast still has the group name when it runs on
        // the main thread.
        final ChannelPojo channelPojo = new Select()
                .from(ChannelPojo.class).where("cid=?", szGroupID)
                .executeSingle();


        handler.post(new Runnable() {

            @Override
            public void run() {
                String groupName = channelPojo == null ? "" : channelPojo.getChannelName();
                String msg = "[%s]" + MyApp.getContext().getResources().getString(R.string.group_dissolved);
                Toast.makeText(getApplicationContext(),
                        String.format(msg, groupName),
                        Toast.LENGTH_SHORT).show();
            }
        });
        // Removes the channel, this user's conversation with the group, and every stored message
        // whose talker is the group.
        new Delete().from(ChannelPojo.class).where("cid=?", szGroupID).execute();
        new Delete().from(ConversationPojo.class).where("pid=? and tid=? and cid=?", MyApp.getInstance().getAccount().getUserid(), szGroupID, MyApp.getInstance().getAccount().getCid()).execute();
        new Delete().from(MessagePojo.class).where("talker=?", szGroupID).execute();
        EventBus.getDefault().post(new RefershGroupEvent());
        EventBus.getDefault().post(new DeleteSelfGroupEvent(szGroupID, true));//解散群聊
        EventBus.getDefault().post(new GroupListEvent());
    }

    @Override
    public void OnDelGroupMemberFailed(String szSrcUserID, String szErrMsg) {
        super.OnDelGroupMemberFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnDismissGroupFailed(String szCreaterID, String szErrMsg) {
        super.OnDismissGroupFailed(szCreaterID, szErrMsg);
    }

    @Override
    public void OnUserExitForIosSuccess(String szSrcUserID) {
        // Reply to the logout request. It disconnects, writes login_action_self false, unregisters
        // push and stops the service, the same steps exit() takes except that loginout_tcp is not
        // written here.
        super.OnUserExitForIosSuccess(szSrcUserID);
        Logger.w( "== OnUserExitForIosSuccess --> disConnectIM ==");
        disConnectIM();
        SharedPreferences loginshare = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        loginshare.edit().putBoolean("login_action_self", false).commit();
        PushSDK.getInstance().unRegisterApp();
        Logger.w("service: 开始stop service");
        Intent mIntent = new Intent(AutostartServer.class.getName());
        mIntent.setPackage(getPackageName());
        stopService(mIntent);
    }

    @Override
    public void OnUserExitForIosFailed(String szCreaterID, String szErrMsg) {
        super.OnUserExitForIosFailed(szCreaterID, szErrMsg);
    }

    @Override
    public void OnServHasRecvMsg(String szSrcUserID, String iMsgID,
                                 long ulMsgTime) {
        super.OnServHasRecvMsg(szSrcUserID, iMsgID, ulMsgTime);
        // The server confirmed the message, so MessageTracker stops tracking that id.
        MessageTracker.getInstance().removeTrack(iMsgID);
    }

    @Override
    public void OnServHasRecvGroupMsg(String szSrcUserID, String iMsgID,
                                      long ulMsgTime) {
        super.OnServHasRecvGroupMsg(szSrcUserID, iMsgID, ulMsgTime);
        // Same as OnServHasRecvMsg, for group messages.
        MessageTracker.getInstance().removeTrack(iMsgID);
    }

    @Override
    public void OnServHasRecvMultiMsg(String szSrcUserID, String iMsgID,
                                      long ulMsgTime) {
        super.OnServHasRecvMultiMsg(szSrcUserID, iMsgID, ulMsgTime);
    }

    @Override
    public void OnRefuseVideoSuccess(String szSrcUserID, String szDstUserID,
                                     String strReserved) {
        super.OnRefuseVideoSuccess(szSrcUserID, szDstUserID, strReserved);
    }

    @Override
    public void OnRefuseVideoFailed(String szSrcUserID, String szErrMsg) {
        super.OnRefuseVideoFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnMobileGetRoleInGroupSuccess(String szSrcUserID,
                                              String szGroupID, GroupRole eRole) {
        super.OnMobileGetRoleInGroupSuccess(szSrcUserID, szGroupID, eRole);
        // Role lookups are reported through events; nothing is stored.
        EventBus.getDefault().post(new GetRoleSuccessEvent(eRole));
    }

    @Override
    public void OnMobileGetRoleInGroupFailed(String szSrcUserID, String szErrMsg) {
        super.OnMobileGetRoleInGroupFailed(szSrcUserID, szErrMsg);
        EventBus.getDefault().post(new GetRoleFailedEvent());
    }

    @Override
    public void OnCreateMeetingFailed(String szUserID, String szErrMsg) {
        super.OnCreateMeetingFailed(szUserID, szErrMsg);
        // The second argument tells MeetingFailEvent subscribers which operation failed.
        EventBus.getDefault().post(new MeetingFailEvent(szErrMsg, "creatmeetingfail"));
    }

    @Override
    public void OnAddMeetingMemberFailed(String szSrcUserID, String szErrMsg) {
        super.OnAddMeetingMemberFailed(szSrcUserID, szErrMsg);
        EventBus.getDefault().post(new MeetingFailEvent(szErrMsg, "addmeetingfailed"));
    }

    @Override
    public void OnDelMeetingMemberSuccess(String szSrcUserID, String szMeetingID,
                                          StrList szDeltedUserList) {
        super.OnDelMeetingMemberSuccess(szSrcUserID, szMeetingID, szDeltedUserList);
        // Rebuilds the meeting's three member lists without the removed ids. If this user was
        // removed, it also deletes the meeting locally.
        final MeetingPojo meetingPojo = new Select().from(MeetingPojo.class).where("meetingId=?", szMeetingID).executeSingle();
        String myId = MyApp.getInstance().getAccount().getUserid();
        if (meetingPojo != null) {
            boolean isMe = false;
            // Each list is loaded into a map keyed by member id, so a removal is a single map
            // remove and duplicate entries collapse into one.
            Map<String, String> remoteMap = new HashMap<String, String>();
            Map<String, String> contactMap = new HashMap<String, String>();
            Map<String, String> localMap = new HashMap<String, String>();
            if (!TextUtils.isEmpty(meetingPojo.getEmployeeIDs())) {
                String[] employees = meetingPojo.getEmployeeIDs().split(",");
                for (int i = 0; i < employees.length; i++) {
                    if (!TextUtils.isEmpty(employees[i])) {
                        remoteMap.put(employees[i], employees[i]);
                    }
                }
            }
            if (!TextUtils.isEmpty(meetingPojo.getContactsIDs())) {
                String[] contacts = meetingPojo.getContactsIDs().split(",");
                for (int i = 0; i < contacts.length; i++) {
                    if (!TextUtils.isEmpty(contacts[i])) {
                        contactMap.put(contacts[i], contacts[i]);
                    }
                }
            }
            if (!TextUtils.isEmpty(meetingPojo.getLocalIDs())) {
                String[] locals = meetingPojo.getLocalIDs().split(",");
                for (int i = 0; i < locals.length; i++) {
                    if (!TextUtils.isEmpty(locals[i])) {
                        // Local entries are keyed by the part after the first "-"; for example,
                        // "abc-u7" is keyed u7, so a removal id can match it. Each local entry
                        // must contain "-", or indexing [1] throws.
                        localMap.put(locals[i].split("-")[1], locals[i]);
                    }
                }
            }

            // Every removed id is taken out of all three maps; an id absent from a map is ignored.
            for (int i = 0; i < szDeltedUserList.size(); i++) {
                String id = szDeltedUserList.get(i);
                if (id.equals(myId))
                    isMe = true;
                remoteMap.remove(id);
                contactMap.remove(id);
                localMap.remove(id);
            }


            // HashMap iteration order decides the rebuilt lists, so they may come back in a
            // different order than they were stored.
            meetingPojo.setEmployeeIDs(mapToId(remoteMap));
            meetingPojo.setContactsIDs(mapToId(contactMap));
            meetingPojo.setLocalIDs(mapToId(localMap));
            meetingPojo.save();
            // get(0) needs at least one removed id in the list.
            EventBus.getDefault().post(
                    new DelMeetingMemberEvent(meetingPojo, isMe, szDeltedUserList.get(0)));
            final String title = meetingPojo.getMeetingName();
            // When this user was removed, the meeting row, the conversation and this user's own
            // messages in it are deleted. Broadcasts close related screens, and a Toast with the
            // meeting name runs on the main thread.
            if (isMe) {
                new Delete().from(MeetingPojo.class).where("meetingId=?", szMeetingID).execute();
                new Delete().from(ConversationPojo.class).where("tid=? and pid=?", szMeetingID, myId).execute();
                new Delete().from(MessagePojo.class).where("talker=? and sender=?", szMeetingID, myId).execute();
                Intent intent = new Intent("im_receive_msg");
                intent.putExtra("finish", true);
                MyApp.getContext().sendBroadcast(intent);
                Intent mIntent = new Intent("video_finish");
                mIntent.putExtra("groupid", szMeetingID);
                MyApp.getContext().sendBroadcast(mIntent);
                Intent refreshIntent = new Intent("refersh_meeting");
                sendBroadcast(refreshIntent);
                EventBus.getDefault().post(new RefershMeetingEvent(szMeetingID));
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), title + MyApp.getContext().getResources().getString(R.string.meet_dissolved),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Joins the map's values, each followed by a comma; for example, values a and b give "a,b," in
     * HashMap iteration order. An empty map gives "".
     */
    private String mapToId(Map<String, String> map) {
        String ids = "";
        for (String value : map.values()) {
            ids += value + ",";
        }
        return ids;
    }

    @Override
    public void OnDelMeetingMemberFailed(String szSrcUserID, String szErrMsg) {
        super.OnDelMeetingMemberFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnEndMeetingFailed(String szCreaterID, String szErrMsg) {
        super.OnEndMeetingFailed(szCreaterID, szErrMsg);
        EventBus.getDefault().post(new MeetingFailEvent(szErrMsg, "endmeetingfail"));
    }

    @Override
    public void OnDismissMeetingSuccess(String szCreaterID, String szMeetingID) {
        super.OnDismissMeetingSuccess(szCreaterID, szMeetingID);
        // Deletes the meeting, its detail cache, and every conversation of type 2 with this
        // meeting as tid.
        new Delete().from(MeetingPojo.class).where("meetingId=?", szMeetingID).execute();
        IMCache.getInstance().removeMeetingCache(szMeetingID);
        new Delete().from(ConversationPojo.class).where("conversation_type=? and tid=?", 2, szMeetingID).execute();
        // Both the event and the "del" broadcast go out only when the dismissed meeting is the
        // conversation currently open.
        if (szMeetingID.equals(MyApp.getInstance().getCurrentConversationId())) {
            EventBus.getDefault().post(new DismissMeetingevent());
        }
        if (szMeetingID.equals(MyApp.getInstance()
                .getCurrentConversationId())) {
            Intent intent = new Intent("zwtx_action_refersh_meeting_detail");
            intent.putExtra("model", "del");
            sendBroadcast(intent);
        }

        Intent intent = new Intent("refersh_meeting");
        sendBroadcast(intent);

        EventBus.getDefault().post(new RefershMeetingEvent(szMeetingID));
    }

    @Override
    public void OnDismissMeetingFailed(String szCreaterID, String szErrMsg) {
        super.OnDismissMeetingFailed(szCreaterID, szErrMsg);
    }

    @Override
    public void OnMeetingDataList(MeetingInfoList vMeetingInfoList) {
        super.OnMeetingDataList(vMeetingInfoList);

        // An empty list means the user is in no meeting, so every meeting row whose mId is this
        // user is deleted. Otherwise groupUpdateBatch applies the list.
        if (vMeetingInfoList.size() > 0) {
            MeetingPojo.groupUpdateBatch(vMeetingInfoList);
        } else {
            new Delete()
                    .from(MeetingPojo.class)
                    .where("mId=?",
                            MyApp.getInstance().getAccount().getUserid())
                    .execute();
        }
    }

    @Override
    public void OnNewNoticeMessageSuccess(String szDstGroupID,
                                          String szSrcUserID, MessageType typeMsg, String szTitle,
                                          String szText, String szImgUrl, FontInfo fontInfo,
                                          String szNoticeID) {
        super.OnNewNoticeMessageSuccess(szDstGroupID, szSrcUserID, typeMsg,
                szTitle, szText, szImgUrl, fontInfo, szNoticeID);
    }

    @Override
    public void OnGetMeetingDetailInfo(String szSrcUserID, String szMeetingID,
                                       AttachFileList szFileList, MeetingState szState,
                                       long ulStartTime, long ulEndTime, String szMeetingTitle,
                                       String szConclusion) {
        super.OnGetMeetingDetailInfo(szSrcUserID,
                szMeetingID, szFileList,
                szState, ulStartTime, ulEndTime, szMeetingTitle,
                szConclusion);
        // The stored meeting is updated only if it exists, but OnlineCache and the detail cache
        // are updated either way.
        MeetingPojo meetingPojo = new Select().from(MeetingPojo.class)
                .where("meetingId=?", szMeetingID).executeSingle();
        if (meetingPojo != null) {
            meetingPojo.setComment(szConclusion);
        }
        // Meeting_Doing maps to status 1 and marks the meeting online; every other state maps to 0
        // and removes it.
        if (szState == MeetingState.Meeting_Doing) {
            if (meetingPojo != null) {
                meetingPojo.setStatus(1);
            }
            OnlineCache.getInstance().putMeeting(szMeetingID);
        } else {
            if (meetingPojo != null) {
                meetingPojo.setStatus(0);
            }
            OnlineCache.getInstance().removeMeeting(szMeetingID);
        }

        if (meetingPojo != null) {
            meetingPojo.save();
        }
        IMCache.getInstance().addMeetingDetail(szMeetingID, szFileList);
        // The refresh broadcast carries "detail" and refersh true, and goes out only when this
        // meeting is the open conversation.
        if (szMeetingID.equals(MyApp
                .getInstance().getCurrentConversationId())) {
            Intent intent = new Intent(
                    "zwtx_action_refersh_meeting_detail");
            intent.putExtra("model", "detail");
            intent.putExtra("refersh", true);
            sendBroadcast(intent);
        }
    }

    @Override
    public void OnGetMeetingDetailInfoFailed(String szSrcUserID, String szErrMsg) {
        super.OnGetMeetingDetailInfoFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnUpFileFinishInMeetSuccess(String szMeetingID,
                                            AttachFile stAttachFile) {
        super.OnUpFileFinishInMeetSuccess(szMeetingID, stAttachFile);

        // Adds the uploaded file to the meeting's detail cache and always asks the detail screen
        // to refresh.
        IMCache.getInstance().addMeetingDetail(szMeetingID, stAttachFile);
        Intent intent = new Intent(
                "zwtx_action_refersh_meeting_detail");
        intent.putExtra("model", "detail");
        sendBroadcast(intent);
    }

    @Override
    public void OnUpFileFinishInMeetFailed(String szSrcUserID, String szErrMsg) {
        super.OnUpFileFinishInMeetFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnMeetMessage(String szDstMeetID, String szSrcUserID,
                              MessageType typeMsg, long ulMsgTime, String szText,
                              FontInfo fontInfo, String iMsgID) {
        super.OnMeetMessage(szDstMeetID, szSrcUserID, typeMsg, ulMsgTime,
                szText, fontInfo, iMsgID);
        String id = MyApp.getInstance().getAccount().getUserid();
        // Acknowledged under this user's own id before saving, as in the group path.
        clientConnection.sendMessage(SendRequest.MsgHasRecved(id, iMsgID));
        MessagePojo dbPojo = MessagePojo.save(szText, typeMsg, szSrcUserID,
                szDstMeetID, MyApp.getInstance().getAccount().getCid(),
                MyApp.getInstance().getAccount().getVid(), ulMsgTime,
                true, iMsgID);
        if (!TextUtils.isEmpty(dbPojo.getContent())) {
            boolean isforce = isForeground();
            if (isforce) {
                MediaPlayService.getInstance().playMsg();
            }
            ConversationPojo conversation = new Select()
                    .from(ConversationPojo.class)
                    .where("pid = ? and tid = ? and cid = ?",
                            MyApp.getInstance().getAccount().getUserid(),
                            szDstMeetID
                            , MyApp.getInstance().getAccount().getCid())
                    .executeSingle();
            if (conversation == null) {
                conversation = new ConversationPojo();
                conversation.setPid(MyApp.getInstance().getAccount().getUserid());
                conversation.setTid(szDstMeetID);
                conversation.setCid(MyApp.getInstance().getAccount().getCid());
            }

            // If this meeting is open, unread resets to 0; otherwise it grows by one. isatmsg is
            // cleared either way.
            if (szDstMeetID.equals(MyApp.getInstance().getCurrentConversationId())) {
                conversation.setIsRead(0);
                conversation.setIsatmsg(0);
            } else {
                conversation.setIsRead(conversation.getIsRead() + 1);
                conversation.setIsatmsg(0);
            }
            String message = "";
            String title = "";
            // Raw text starting with the marker is a special form whose saved content is reshaped
            // for the summary only; the stored content itself is left unchanged.
            if (szText.startsWith("$^$")) {
                // Splits the saved content on the delimiter in this escaped pattern. Exactly three
                // parts become "[" + part 1 + "]" + part 2; for example, parts "", "Tip", "body"
                // give "[Tip]body". Any other count leaves the summary empty.
                String[] array = dbPojo.getContent().split("\\u0024\\u005E\\u0024");
                if (array.length == 3) {
                    message = "[" + array[1] + "]" + array[2];
                }
                conversation.setLastMsg(message);
                conversation.setcType(2);
                conversation.update(true, conversation.getTid());

            } else {
                // Ordinary messages get the sender-id summary form used by the group paths; the
                // event content then becomes "name:content".
                title = "$^$" + szSrcUserID + "$^$";
                message = title + dbPojo.getContent();
                conversation.setLastMsg(message);
                conversation.setcType(2);
                conversation.update(true, conversation.getTid());
                PersonPojo dbPerson = new Select()
                        .from(PersonPojo.class)
                        .where("pid = ? and cid = ? and vid=?", szSrcUserID,
                                MyApp.getInstance().getAccount().getCid(),
                                MyApp.getInstance().getAccount().getVid())
                        .executeSingle();
                if (dbPerson == null) {
                    // An unknown sender gets the uknown_ii resource text with no colon added,
                    // while a known one gets "name:".
                    message = MyApp.getContext().getResources().getString(R.string.uknown_ii);
                } else {
                    message = dbPerson.getName() + ":";
                }
                message = message + dbPojo.getContent();
                dbPojo.setContent(message);

            }
            // The background notification is titled with the meeting name, or the uknown resource
            // when the meeting is not stored; errors are swallowed.
            if (!isforce) {
                try {
                    MeetingPojo MeetingPojo1 = new Select().from(MeetingPojo.class).where("meetingId=?", szDstMeetID).executeSingle();
                    if (MeetingPojo1 == null) {
                        title = MyApp.getContext().getResources().getString(R.string.uknown);
                    } else {
                        title = MeetingPojo1.getMeetingName();
                    }
                    updateNotification(title, message, true, true, true);
                    sendToGear(szSrcUserID, szDstMeetID, title, typeMsg,
                            message);
                } catch (Exception e) {
                }
            }
            // Re-reads the meeting only to put its name into the event; chat type 2 marks meeting
            // messages.
            MeetingPojo channelPojo = new Select().from(MeetingPojo.class).where("meetingId=?", szDstMeetID).executeSingle();
            EventBus.getDefault().post(new ReceiveMsgEvent(dbPojo, channelPojo == null ? null : channelPojo.getMeetingName(), conversation.getIsRead(), 0, 2, ulMsgTime));
        }
    }

    @Override
    public void OnMeetMsgFailed(String szSrcUserID, String szErrMsg) {
        super.OnMeetMsgFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnDelFileInMeetSuccess(String szSrcUserID, String szMeetingID,
                                       String szFileID) {
        super.OnDelFileInMeetSuccess(szSrcUserID, szMeetingID, szFileID);
        IMCache.getInstance().removeFileById(szMeetingID, szFileID);
        Intent intent = new Intent("zwtx_action_refersh_meeting_detail");
        intent.putExtra("model", "detail");
        sendBroadcast(intent);
    }

    @Override
    public void OnDelFileInMeetFailed(String szSrcUserID, String szErrMsg) {
        super.OnDelFileInMeetFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnCreateMeetingSuccess(String szCreaterID, String szMeetingID,
                                       String szMeetingTitle, StrList szMemberList,
                                       long ulStartTime, String szMeetintStartTime) {
        super.OnCreateMeetingSuccess(szCreaterID, szMeetingID, szMeetingTitle,
                szMemberList, ulStartTime, szMeetintStartTime);
        IMCache.getInstance().getNickNameCache().edit()
                .putString(szMeetingID, szMeetingTitle);
        MeetingPojo meetingPojo = new MeetingPojo();
        // A newly created meeting starts with status 1 and is marked online at once.
        meetingPojo.setStatus(1);
        OnlineCache.getInstance().putMeeting(szMeetingID);
        meetingPojo.setCreaterId(szCreaterID);
        meetingPojo.setMeetingName(szMeetingTitle);
        meetingPojo.setStartTime(ulStartTime);
        int len = szMemberList.size();
        String ids = "";
        // Member ids are joined with a trailing comma; for example, members a and b give "a,b,".
        // All of them go into the employee list, whatever their prefix.
        for (int i = 0; i < len; i++) {
            ids += szMemberList.get(i) + ",";
        }
        meetingPojo.setEmployeeIDs(ids);
        meetingPojo.setMeetId(szMeetingID);
        meetingPojo.setmId(MyApp.getInstance()
                .getAccount().getUserid());
        meetingPojo.save();
        // Only the creator gets CreateMeetingEvent; everyone gets the refresh broadcast and event.
        if (szCreaterID.equals(MyApp.getInstance().getAccount().getUserid())) {
            EventBus.getDefault().post(new CreateMeetingEvent(meetingPojo));
        }
        Intent intent = new Intent("refersh_meeting");
        sendBroadcast(intent);

        EventBus.getDefault().post(new RefershMeetingEvent(szMeetingID));
    }

    @Override
    public void OnAddMeetingMemberSuccess(String szSrcUserID,
                                          MeetingInfo meetingInfo, StrList szAddedUserList) {
        super.OnAddMeetingMemberSuccess(szSrcUserID, meetingInfo,
                szAddedUserList);
        MeetingPojo meetingPojo = new Select().from(MeetingPojo.class)
                .where("meetingId=?", meetingInfo.szMeetingID)
                .executeSingle();
        if (meetingPojo != null) {
            // A null or empty list is set to "" first, so the appends below do not start with the
            // text "null".
            if (TextUtils.isEmpty(meetingPojo.getContactsIDs())) {
                meetingPojo.setContactsIDs("");
            }
            if (TextUtils.isEmpty(meetingPojo.getEmployeeIDs())) {
                meetingPojo.setEmployeeIDs("");
            }
            for (int i = 0; i < szAddedUserList.size(); i++) {
                String id = szAddedUserList.get(i);
                // Ids starting with "#" go to the contacts list, others to the employee list; for
                // example, "#7" appends "#7," to contacts.
                if (id.startsWith("#")) {
                    meetingPojo.setContactsIDs(meetingPojo.getContactsIDs() + id + ",");
                } else {
                    meetingPojo.setEmployeeIDs(meetingPojo.getEmployeeIDs() + id + ",");
                }
            }
            meetingPojo.save();
        } else {
            // A meeting not stored yet is built entirely from meetingInfo: members split by the
            // same "#" rule, title, creator, start time and a status from its state.
            meetingPojo = new MeetingPojo();
            meetingPojo.setMeetId(meetingInfo.szMeetingID);
            String contactIDs = "";
            String employeeID = "";
            StrList idList = meetingInfo.szMemberList;
            if (idList != null && idList.size() > 0) {
                int len = idList.size();
                for (int index = 0; index < len; index++) {
                    String id = idList.get(index);
                    if (id.startsWith("#")) {
                        contactIDs += id + ",";
                    } else {
                        employeeID += id + ",";
                    }
                }
            }
            meetingPojo.setEmployeeIDs(employeeID);
            meetingPojo.setContactsIDs(contactIDs);
            meetingPojo.setMeetingName(meetingInfo.szMeetingTitle);
            meetingPojo.setCreaterId(meetingInfo.szCreaterID);
            if (meetingInfo.eState == MeetingState.Meeting_Doing) {
                meetingPojo.setStatus(1);
                OnlineCache.getInstance().putMeeting(meetingInfo.szMeetingID);
            } else {
                meetingPojo.setStatus(0);
                OnlineCache.getInstance().removeMeeting(meetingInfo.szMeetingID);
            }
            meetingPojo.setStartTime(meetingInfo.ulStartTime);
            meetingPojo.setmId(MyApp.getInstance()
                    .getAccount().getUserid());
            meetingPojo.save();
        }
        // AddMeetingMemberSuccessEvent is only for the user who added members; the refresh
        // broadcast always goes out.
        if (szSrcUserID.equals(MyApp.getInstance().getAccount().getUserid())) {
            EventBus.getDefault().post(new AddMeetingMemberSuccessEvent(meetingPojo.getMeetId()));
        }

        Intent intent = new Intent("refersh_meeting");
        sendBroadcast(intent);
    }

    @Override
    public void OnEndMeetingSuccess(String szCreaterID, String szMeetingID,
                                    String szConclusion, long ulEndTime) {
        super.OnEndMeetingSuccess(szCreaterID, szMeetingID, szConclusion,
                ulEndTime);
        MeetingPojo meetingPojo = new Select().from(MeetingPojo.class)
                .where("meetingId=?", szMeetingID).executeSingle();
        // Ending a meeting stores the conclusion and status 0 and removes it from OnlineCache,
        // even when no row is stored.
        if (meetingPojo != null) {
            meetingPojo.setComment(szConclusion);
            meetingPojo.setStatus(0);
            OnlineCache.getInstance().removeCache(szMeetingID);
            meetingPojo.save();
        }
        OnlineCache.getInstance().removeMeeting(szMeetingID);
        if (szMeetingID.equals(MyApp.getInstance().getCurrentConversationId())) {
            EventBus.getDefault().post(new EndMeetingSuccessEvent(szConclusion));
        }
        if (szMeetingID.equals(MyApp
                .getInstance().getCurrentConversationId())) {
            Intent intent = new Intent(
                    "zwtx_action_refersh_meeting_detail");
            intent.putExtra("model", "end");
            sendBroadcast(intent);
        }
        Intent intent = new Intent("refersh_meeting");
        sendBroadcast(intent);

        // UserOnlineEvent is posted with the meeting id, so online-state listeners also refresh
        // for meetings.
        EventBus.getDefault().post(new UserOnlineEvent(szMeetingID));

    }

    @Override
    public void OnGetServTimeSuccess(String szSrcUserID, long ulCurSysTime) {
        super.OnGetServTimeSuccess(szSrcUserID, ulCurSysTime);
        // timeDiff is local clock minus (server time plus the zone's raw offset). Example: with a
        // raw offset of +8 h (28 800 000 ms), server time 1 000 000 and local time 28 801 500, the
        // difference is 500 ms.
        String tzId = TimeZone.getDefault().getID();
        int rawOffset = TimeZone.getTimeZone(tzId).getRawOffset();
        MyApp.getInstance()
                .setTimeDiff(
                        System.currentTimeMillis()
                                - (rawOffset + ulCurSysTime));
    }

    @Override
    public void OnRequestAVSuccess(String szSrcUserID, String szDstUserID,
                                   int avFlag) {
        super.OnRequestAVSuccess(szSrcUserID, szDstUserID, avFlag);
    }

    @Override
    public void OnRequestAVFailed(String szSrcUserID, String szErrMsg) {
        super.OnRequestAVFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnSendLocalSdpToRemoteSuccess(String szSrcUserID,
                                              String szDstUserID, String szSdp) {
        super.OnSendLocalSdpToRemoteSuccess(szSrcUserID, szDstUserID, szSdp);
        // Keeps the last SDP string the server accepted in MyApp.
        MyApp.getInstance().setLastSdb(szSdp);
    }

    @Override
    public void OnSendLocalSdpToRemoteFailed(String szSrcUserID, String szErrMsg) {
        super.OnSendLocalSdpToRemoteFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnUserRoamMessage2Success(String szSrcUserID,
                                           String szChatedUserID, int iTotalMsgNum, int iRequestMsgNum,
                                           int iBeforeOrAfter, UserMsgInfoList2 vUserMsgInfoList) {
        super.OnUserRoamMessage2Success(szSrcUserID, szChatedUserID,
                iTotalMsgNum, iRequestMsgNum, iBeforeOrAfter, vUserMsgInfoList);
        // reload is true only for the first roam result for this chat since its request marker was
        // set in IMCache; later pages append. The event goes out only when this chat is open.
        boolean reload = false;
        if (!IMCache.getInstance().hadChatRequest(szChatedUserID)) {
            reload = true;
            IMCache.getInstance().setChatRequest(szChatedUserID);
        }
        MessagePojo.roamMessageBatch2(vUserMsgInfoList, iTotalMsgNum,
                szChatedUserID);
        if (szChatedUserID
                .equals(MyApp.getInstance().getCurrentConversationId())) {
            EventBus.getDefault().post(new RomaMsgSuccessEvent(reload, vUserMsgInfoList.size(), iTotalMsgNum));
        }
    }

    @Override
    public void OnUserRoamMessage2Failed(String szSrcUserID, String szErrMsg) {
        super.OnUserRoamMessage2Failed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnUserLoginSuccess(boolean isSuccess) {
        super.OnUserLoginSuccess(isSuccess);
        SharedPreferences loginshare = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        // login_action_self is written true before isSuccess is checked, so it is also true after
        // a failed login.
        loginshare.edit().putBoolean("login_action_self", true).commit();
        // A false result means this login was refused: DialogActivity is shown even when the app
        // is in the background, and the connection is dropped.
        if (!isSuccess) {
            Logger.w( "== OnUserLoginSuccess  kick off ==");
            Intent intent = new Intent();
            intent.setClassName(this.getPackageName(),
                    "cn.com.quarelor.ldbook.DialogActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            Logger.w( "== OnUserLoginSuccess : kick off --> disConnectIM ==");
            disConnectIM();
        } else {

            //上线 开启推送
            TruePushManager.getInstance().on();
            // Heartbeats start before the connected flag is set. connecting is cleared only here,
            // so checkBeforeConn kept refusing new attempts during the whole login. The RECEIVING
            // status is followed later by NOMAL from OnGetRecentChatMsgSuccess3.
            startHeartBeat();
            MyApp.getInstance().setConnected(true);
            connecting = false;
            EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.RECEIVING, "收取中..."));//连接成功获取中
            // Requests the online-user list, whose reply is handled by OnUserOnlineList, then the
            // server time for OnGetServTimeSuccess.
            clientConnection.sendMessage(SendRequest
                    .UserOnlineList(MyApp.getInstance().getAccount()
                            .getUserid(), TerminalType.TerminalType_Android));
            //获取服务器时间
            final byte[] bytes = SendRequest.GetServTime(MyApp.getInstance().getAccount().getUserid());
            clientConnection.sendMessage(bytes);
            Intent i = new Intent("zwtx_action_reconnect");
            sendBroadcast(i);
        }
    }

    @Override
    public void OnUserFileMsgFailed(String szSrcUserID, String szErrMsg) {
        super.OnUserFileMsgFailed(szSrcUserID, szErrMsg);
        // File history failures and results go only to the registered fileListener and are dropped
        // when none is set.
        if (fileListener != null) {
            fileListener.OnUserFileMsgFailed(szErrMsg);
        }
    }

    @Override
    public void OnUserFileMsgSuccess(String szSrcUserID, String szDstUserID,
                                     int iTotalMsgNum, int iFilePage, int iRequestMsgNum,
                                     UserMsgInfoList2 vUserMsgInfoList) {
        super.OnUserFileMsgSuccess(szSrcUserID, szDstUserID, iTotalMsgNum,
                iFilePage, iRequestMsgNum, vUserMsgInfoList);
        if (fileListener != null) {
            fileListener.OnUserFileMsgSuccess(iTotalMsgNum, vUserMsgInfoList);
        }
    }

    @Override
    public void OnSetGroupNameSuccess(String szGroupID, String szNewGroupName, String szNewGroupHeadPic) {
        super.OnSetGroupNameSuccess(szGroupID, szNewGroupName, szNewGroupHeadPic);
        // Name and icon are updated in the database only when non-empty. The nickname cache is
        // always written, even with an empty name.
        if (!TextUtils.isEmpty(szNewGroupName)) {
            ChannelPojo.updateGroupName(szGroupID, szNewGroupName);
        }
        if (!TextUtils.isEmpty(szNewGroupHeadPic)) {
            ChannelPojo.updateGroupIcon(szGroupID, szNewGroupHeadPic);
        }
        IMCache.getInstance().getNickNameCache().edit().putString(szGroupID, szNewGroupName).apply();
        EventBus.getDefault().post(new RenameGroupEvent(szGroupID, szNewGroupName, szNewGroupHeadPic, true));
        Intent intent = new Intent("zwtx_action_refersh_group_name");
        intent.putExtra("newName", szNewGroupName);
        intent.putExtra("groupid", szGroupID);
        sendBroadcast(intent);
        EventBus.getDefault().post(new GroupListEvent());
    }

    @Override
    public void OnRemoveRecentChatMsgSuccess(String szSrcUserID, String szDstUserID) {
        super.OnRemoveRecentChatMsgSuccess(szSrcUserID, szDstUserID);
    }

    @Override
    public void OnRemoveRecentChatMsgFailed(String szSrcUserID, String szErrMsg) {
        super.OnRemoveRecentChatMsgFailed(szSrcUserID, szErrMsg);
    }

    @Override
    public void OnSetClientUserChatStateSuccess(String szSrcUserID, String szDstUserID, int iState) {
        super.OnSetClientUserChatStateSuccess(szSrcUserID, szDstUserID, iState);
    }

    @Override
    public void OnDeleteOfficialGroupSuccess(String szSrcUserID, String szGroupID) {
        super.OnDeleteOfficialGroupSuccess(szSrcUserID, szGroupID);
    }

    @Override
    public void OnDeleteOfficialGroupFailed(String szSrcUserID, String szGroupID) {
        super.OnDeleteOfficialGroupFailed(szSrcUserID, szGroupID);
    }

    @Override
    public void OnUserEnableSuccess(String szSrcUserID, String szDescUserID, boolean bDisable) {
        // If the affected account is this user, it follows the kick flow: isKick, logged out, a
        // dialog with the im_closed_tip text when in the foreground, and a disconnect. For any
        // other user, their person rows and conversations are deleted and a refresh is broadcast.
        super.OnUserEnableSuccess(szSrcUserID, szDescUserID, bDisable);
        if (szDescUserID
                .equals(MyApp.getInstance().getAccount().getUserid())) {
            SharedPreferences loginshare = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
            Editor editor = loginshare.edit();
            editor.putBoolean("isKick", true);
            editor.commit();
            MyApp.getInstance().setLoginOut(true);
            if (isForeground()) {
                Intent intent = new Intent();
                intent.setClassName(this.getPackageName(),
                        "cn.com.quarelor.ldbook.DialogActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("model", getString(R.string.im_closed_tip));
                startActivity(intent);
            }
            Logger.w( "== OnUserEnableSuccess --> disConnectIM ==");
            disConnectIM();
        } else {
            new Delete().from(PersonPojo.class).where("pid=?", szDescUserID).execute();
            new Delete().from(ConversationPojo.class).where("tid=?", szDescUserID).execute();
            Intent intent = new Intent("zwtx_action_refersh_group_name");
            sendBroadcast(intent);
        }
    }

    @Override
    public void OnPublishNoticeSuccess(String szSrcUserID, int iNoticeType,
                                       String szNoticeTitle, String szNoticeTime,
                                       String szNoticeSummery) {
        super.OnPublishNoticeSuccess(szSrcUserID, iNoticeType, szNoticeTitle,
                szNoticeTime, szNoticeSummery);
    }

    @Override
    public void OnServerDeleteUserSuccess(String szLogID, String szDelUserID) {
        // Marks this account kicked and logged out, and shows DialogActivity with the
        // account_noexist text when in the foreground. Deletion of other users is ignored here.
        super.OnServerDeleteUserSuccess(szLogID, szDelUserID);
        if (szDelUserID
                .equals(MyApp.getInstance().getAccount().getUserid())) {
            SharedPreferences loginshare = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
            Editor editor = loginshare.edit();
            editor.putBoolean("isKick", true);
            editor.commit();
            MyApp.getInstance().setLoginOut(true);
            if (isForeground()) {
                Intent intent = new Intent();
                intent.setClassName(this.getPackageName(),
                        "cn.com.quarelor.ldbook.DialogActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("model", MyApp.getContext().getResources().getString(R.string.account_noexist));
                startActivity(intent);
            }
        }
    }

    @Override
    public void OnWorkingCyclePushDataMsg(String szContent, int iType) {
        // The content and type are not used; both events only signal that something changed.
        EventBus.getDefault().post(new RedEvent());
        EventBus.getDefault().post(new GetReadEvent());
    }

    @Override
    public void OnSetSystemNoticeHasOpen(String szUserID, int iType,
                                         String szSystemNoticeID) {
        // iMsgCount is a counter shared with OnSystemNotifyMsg (+1) and
        // OnCleanSystemNotifyMsgSuccess (reset). Opening one notice decrements it without going
        // below zero: 3 becomes 2, and 0 stays 0.
        SharedPreferences workbox = MyApp.getContext().getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        Editor editor = workbox.edit();
        int num = workbox.getInt("iMsgCount", 0);
        if (num > 0)
            num--;
        editor.putInt("iMsgCount", num).commit();
        EventBus.getDefault().post(new WorkBoxEvent(num));
    }

    @Override
    public void OnThirdForwardSuccess(String szUserID, String szContent) {
        // Forwards the forwarded content as OnthirdEvent.
        EventBus.getDefault().post(new OnthirdEvent(szContent));
    }

    @Override
    public void OnGetMsgByUserIDSuccess(String szUserID, long ulMsgTime,
                                        int iType, int iLimit,
                                        UserMsgInfoList3 vUserMsgInfoList3) {
        EventBus.getDefault().post(new GetMsgByUserIDEvent(szUserID, ulMsgTime, iType, iLimit, vUserMsgInfoList3));
    }

    @Override
    public void OnAddFriendUserIDSuccess(String szUserID, String szFriendID,
                                         String szReserve) {
    }

    @Override
    public void OnWantBeFriendWithMe(String szWho, String szReserve) {
    }

    @Override
    public void OnAcceptAddFrindUserIDSuccess(String szUserID, String szSrcID,
                                              String szReserve) {
    }

    @Override
    public void OnNotifyUserSendStatusSuccess(String szUserID,
                                              String szDstUserID, boolean bEnableSend) {
        // XIASHU_USERID holds a set of user ids, each stored with the id as both key and value.
        // Enabling adds dst, disabling removes it, and then SendStatusSuccessEvent is posted.
        Editor Leadershare = MyApp.getContext().getSharedPreferences(
                "XIASHU_USERID", Activity.MODE_PRIVATE).edit();
        if (bEnableSend) {
            Leadershare.putString(szDstUserID, szDstUserID);
            Leadershare.commit();
        } else {
            Leadershare.remove(szDstUserID);
            Leadershare.commit();
        }
        EventBus.getDefault().post(new SendStatusSuccessEvent());
    }

    @Override
    public void OnSetUserSendStatus(String szUserID, String szSrcUserID,
                                    boolean bEnableSend) {
        // Same set pattern in LINDAO_USERID for src; no event is posted.
        Editor Leadershare = MyApp.getContext().getSharedPreferences(
                "LINDAO_USERID", Activity.MODE_PRIVATE).edit();
        if (bEnableSend) {
            Leadershare.putString(szSrcUserID, szSrcUserID);
            Leadershare.commit();
        } else {
            Leadershare.remove(szSrcUserID);
            Leadershare.commit();
        }
    }

    @Override
    public void OnGetUserSendStatusList(String szUserID,
                                        StrList LeaderList, StrList UnderList) {
        // Replaces both sets wholesale: each preference file is cleared and refilled from its
        // list, LINDAO_USERID from LeaderList and XIASHU_USERID from UnderList. An empty list
        // leaves its set empty.
        Logger.w( "== onUserEvent --> OnGetUserSendStatusList ==" + UnderList + LeaderList);
        int i;
        Editor Leadershare = MyApp.getContext().getSharedPreferences(
                "LINDAO_USERID", Activity.MODE_PRIVATE).edit();
        Leadershare.clear();
        Leadershare.commit();
        for (i = 0; i < LeaderList.size(); i++) {
            String key = String.valueOf(LeaderList.get(i));
            Leadershare.putString(key, key);
            Leadershare.commit();
        }
        Editor Undershare = MyApp.getContext().getSharedPreferences(
                "XIASHU_USERID", Activity.MODE_PRIVATE).edit();
        Undershare.clear();
        Undershare.commit();
        for (i = 0; i < UnderList.size(); i++) {
            String key = String.valueOf(UnderList.get(i));
            Undershare.putString(key, key);
            Undershare.commit();
        }
    }

    @Override
    public void OnGroupCreatorChangeSuccess(String szGroupID,
                                            String szOldCreator, String szNewCreator) {
        // Stores the new creator, then posts three events so group screens and the transfer flow
        // can update.
        ChannelPojo.updateGroupCreatUid(szGroupID, szNewCreator);
        EventBus.getDefault().post(new GroupCreatorChangeEvent(szGroupID, szOldCreator, szNewCreator));
        EventBus.getDefault().post(new GroupListEvent());
        EventBus.getDefault().post(new GroupTransferEvnet());
    }

    @Override
    public void OnGetAllGroupInfoSuccess_Kubo(String szUserID,
                                              GroupInfoList_Kubo vMyGroupInfoList,
                                              GroupInfoList_Kubo vAllGroupInfoList) {
    }

    @Override
    public void OnAddGroupSuccess_Kubo(String szUserID, String szDstID,
                                       GroupInfo2 groupInfo) {
    }

    @Override
    public void OnAddGroupFailed_Kubo(String szUserID, String szDstID,
                                      String szErrMsg) {
    }

    @Override
    public void OnCreateGroupSuccess_Kubo(String szCreaterID, String szGroupID,
                                          String szGroupName) {
    }

    @Override
    public void OnCreateGroupFailed_Kubo(String szCreaterID, String szErrMsg) {
    }

    @Override
    public void OnAddGroupMemberSuccess_Kubo(String szSrcUserID,
                                             GroupInfo2 groupInfo) {
    }

    @Override
    public void OnGroupMessage3(String szDstGroupID, String szSrcUserID,
                                MessageType typeMsg, long ulMsgTime, String szText,
                                FontInfo fontInfo, String szMsgID, boolean bCallMsg) {
        super.OnGroupMessage3(szDstGroupID, szSrcUserID, typeMsg, ulMsgTime,
                szText, fontInfo, szMsgID, bCallMsg);

        // Packet and PacketTip keep their markers here because later steps read the text after
        // #!@$#. Every other type is cut at the first #!@$# and then at the first $^$.
        if (typeMsg != MessageType.MessageType_Packet
                && typeMsg != MessageType.MessageType_PacketTip) {
            if (szText.contains("#!@$#")) {
                szText = szText.substring(0, szText.indexOf("#!@$#"));
            }
            if (szText.contains("$^$")) {
                szText = szText.substring(0, szText.indexOf("$^$"));
            }
        }

        String id = MyApp.getInstance().getAccount().getUserid();
        MessagePojo dbPojo;
        // Own messages other than NoticeText are acknowledged here.
        if (id.equals(szSrcUserID) && typeMsg != MessageType.MessageType_NoticeText) {
            clientConnection.sendMessage(SendRequest.MsgHasRecved(id, szMsgID));
            // Own packet messages are stored as TYPE_PACKET with the local current time and go
            // straight to saveContent, skipping every step below.
            if (typeMsg == MessageType.MessageType_Packet) {// 红包消息
                dbPojo = MessagePojo.savePacketMessage(szText, szDstGroupID,
                        szMsgID, MessagePojo.TYPE_PACKET, "",//记录红包MsgType = 10
                        MyApp.getInstance().getCurrentTime());
                saveContent(dbPojo, szDstGroupID, typeMsg, bCallMsg, szSrcUserID, ulMsgTime);
                return;
            } else if (typeMsg == MessageType.MessageType_PacketTip) {// 红包提示

            }
        }
        // Own messages are stored as notify rows by type, with the local current time. Own
        // NoticeText gets no acknowledgement, since the one above excluded it.
        if (id.equals(szSrcUserID)) {//群里自己发送(此时szDstGroupID为群id)
            if (typeMsg == MessageType.MessageType_NoticeFile) {// 发送文件后提示
                dbPojo = MessagePojo.saveNotifyMessage(szText, szDstGroupID, szMsgID, MessagePojo.TYPE_GROUP_FILE, "", MyApp.getInstance().getCurrentTime());
            } else if (typeMsg == MessageType.MessageType_PacketTip) {// 群红包提示
                dbPojo = MessagePojo.saveNotifyMessage(szText, szDstGroupID, szMsgID, MessagePojo.TYPE_PACKET_TIP, "", MyApp.getInstance().getCurrentTime());
            } else {//一般群聊消息，MsgType = 8
                dbPojo = MessagePojo.saveNotifyMessage(szText, szDstGroupID, szMsgID, MessagePojo.TYPE_NOTICE_TEXT, "", MyApp.getInstance().getCurrentTime());
            }
        } else {
            // Messages from others are acknowledged and stored with the server time, the sender
            // and the group.
            clientConnection.sendMessage(SendRequest.MsgHasRecved(id, szMsgID));
            dbPojo = MessagePojo.save(szText, typeMsg, szSrcUserID, szDstGroupID, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), ulMsgTime, true, szMsgID);
        }
        // Marks the stored row's atmessage column as 1, matched by server_id, in its own
        // transaction. A failure is logged and ignored, and the row stays as it was saved.
        if (bCallMsg) {
            System.out.println("the values of bCallMsg is true:" + bCallMsg);
            try {
                SQLiteDatabase db = Cache.openDatabase();
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("atmessage", 1);
                db.update("message", values, "server_id=?", new String[]{szMsgID});
                db.setTransactionSuccessful();
                db.endTransaction();
                values.clear();
            } catch (Exception e) {
                //更新失败时忽略
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
        // PacketTip content is reduced to the text after the 5-character "#!@$#" marker, when
        // present, and stored as local type 13.
        if (typeMsg == MessageType.MessageType_PacketTip) {// 群红包提示
            if (szText.contains("#!@$#")) {
                szText = szText.substring(szText.indexOf("#!@$#") + 5,
                        szText.length());
            }
            dbPojo.setContent(szText);
            dbPojo.setMsgType(13);
            saveContent2(dbPojo, szDstGroupID, typeMsg, bCallMsg, szSrcUserID,
                    ulMsgTime);
        } else {// 正常消息的处理
            // Every type except PacketTip takes the normal group path.
            saveContent(dbPojo, szDstGroupID, typeMsg, bCallMsg, szSrcUserID,
                    ulMsgTime);
        }
        // NoticeText also signals NotifyEvent, after the conversation update.
        if (typeMsg == MessageType.MessageType_NoticeText) {
            EventBus.getDefault().post(new NotifyEvent());
        }
    }

    // 群红包提示消息的处理
    private void saveContent2(MessagePojo dbPojo, String szDstGroupID,
                              MessageType typeMsg, boolean bCallMsg, String szSrcUserID,
                              long ulMsgTime) {
        // Follows the same steps as saveContent, for a PacketTip row already reduced to its tip
        // text and typed 13.
        if (!TextUtils.isEmpty(dbPojo.getContent())) {
            ChannelPojo channelPojo = new Select()
                    .from(ChannelPojo.class).where("cid=?", szDstGroupID).executeSingle();

            boolean isforce = isForeground();
            if (isforce) {
                if (channelPojo == null || channelPojo.getdisturb() != 1)
                    MediaPlayService.getInstance().playMsg();
            }

            ConversationPojo conversation = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), szDstGroupID, MyApp.getInstance().getAccount().getCid()).executeSingle();
            if (conversation == null) {
                conversation = new ConversationPojo();
                conversation.setPid(MyApp.getInstance().getAccount().getUserid());
                conversation.setTid(szDstGroupID);
                conversation.setCid(MyApp.getInstance().getAccount().getCid());
            }
            if (szDstGroupID.equals(MyApp.getInstance().getCurrentConversationId())) {
                conversation.setIsRead(0);
                conversation.setIsatmsg(0);
            } else {
                conversation.setIsRead(conversation.getIsRead() + 1);
                // Only Text messages affect the mention flag; bCallMsg with a positive unread
                // count sets it to 1.
                if (typeMsg == MessageType.MessageType_Text) {
                    if (bCallMsg && conversation.getIsRead() > 0) {
                        conversation.setIsatmsg(1);
                    } else if (conversation.getIsRead() == 0) {
                        conversation.setIsatmsg(0);
                    }
                }
            }
            String title = "$^$" + szSrcUserID + "$^$";
            String message = title + dbPojo.getContent();
            System.out.println(message + "----------" + message);
            conversation.setLastMsg(message);
            conversation.setcType(1);
            conversation.update(true, conversation.getTid());
            PersonPojo dbPerson = new Select()
                    .from(PersonPojo.class)
                    .where("pid = ? and cid = ? and vid=?", szSrcUserID,
                            MyApp.getInstance().getAccount().getCid(),
                            MyApp.getInstance().getAccount().getVid())
                    .executeSingle();
            if (dbPerson == null) {
                message = MyApp.getContext().getResources().getString(R.string.unknown);
            } else {
                message = dbPerson.getName();
            }
            if (!isforce) {
                try {
                    if (channelPojo == null) {
                        title = MyApp.getContext().getResources().getString(R.string.unknown);
                    } else {
                        title = channelPojo.getChannelName();
                    }
                    // A disturb value of 1 suppresses the notification but not the sendToGear
                    // call.
                    if (channelPojo == null || channelPojo.getdisturb() != 1) {
                        updateNotification(MyApp.getContext().getResources().getString(cn.com.quarelor.oa.R.string.app_name),
                                message + String.format(" (%s) :", title) + dbPojo.getContent(), true, true, true);
                    }
                    sendToGear(szSrcUserID, szDstGroupID, title, typeMsg,
                            message);
                } catch (Exception e) {
                }
            }
            dbPojo.setContent(message + ":" + dbPojo.getContent());
            if (channelPojo != null) {
                dbPojo.setIcon(channelPojo.getIcon());
            }
            // The event carries the conversation's current isatmsg, so mention state reaches
            // subscribers.
            EventBus.getDefault().post(new ReceiveMsgEvent(dbPojo, channelPojo == null ? null : channelPojo.getChannelName(), conversation.getIsRead(), conversation.getIsatmsg(), 1, ulMsgTime));
        }
    }

    private void saveContent(MessagePojo dbPojo, String szDstGroupID,
                             MessageType typeMsg, boolean bCallMsg, String szSrcUserID,
                             long ulMsgTime) {
        // Finishes a saved group message. It plays a sound in the foreground unless the group's
        // disturb value is 1, and updates unread and mention state on the conversation keyed by
        // this user, the group and cid. It stores the summary "$^$sender$^$content", posts a
        // background notification titled with the app name unless disturb is 1, and sends
        // ReceiveMsgEvent with chat type 1.
        if (!TextUtils.isEmpty(dbPojo.getContent())) {
            final ChannelPojo channelPojo = new Select()
                    .from(ChannelPojo.class).where("cid=?", szDstGroupID).executeSingle();

            boolean isforce = isForeground();
            if (isforce) {
                if (channelPojo == null || channelPojo.getdisturb() != 1)
                    MediaPlayService.getInstance().playMsg();
            }

            ConversationPojo conversation = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), szDstGroupID, MyApp.getInstance().getAccount().getCid()).executeSingle();
            if (conversation == null) {
                conversation = new ConversationPojo();
                conversation.setPid(MyApp.getInstance().getAccount().getUserid());
                conversation.setTid(szDstGroupID);
                conversation.setCid(MyApp.getInstance().getAccount().getCid());
            }
            // If the group is open, unread and the mention flag reset to 0.
            if (szDstGroupID.equals(MyApp.getInstance().getCurrentConversationId())) {
                conversation.setIsRead(0);
                conversation.setIsatmsg(0);
            } else {
                // Otherwise unread grows by one. For a Text message with bCallMsg, isatmsg becomes
                // 1. Because the count is at least 1 after the increment when it started at 0 or
                // more, the == 0 branch leaves it alone, and other types keep the stored flag.
                conversation.setIsRead(conversation.getIsRead() + 1);
                if (typeMsg == MessageType.MessageType_Text) {
                    if (bCallMsg && conversation.getIsRead() > 0) {
                        conversation.setIsatmsg(1);
                    } else if (conversation.getIsRead() == 0) {
                        conversation.setIsatmsg(0);
                    }
                }
            }
            String title = "$^$" + szSrcUserID + "$^$";
            String message = title + dbPojo.getContent();
            System.out.println(message + "----------" + message);
            conversation.setLastMsg(message);
            conversation.setcType(1);
            conversation.update(true, conversation.getTid());
            PersonPojo dbPerson = new Select()
                    .from(PersonPojo.class)
                    .where("pid = ? and cid = ? and vid=?", szSrcUserID,
                            MyApp.getInstance().getAccount().getCid(),
                            MyApp.getInstance().getAccount().getVid())
                    .executeSingle();
            if (dbPerson == null) {
                message = MyApp.getContext().getResources().getString(R.string.unknown);
            } else {
                message = dbPerson.getName();
            }
            if (!isforce) {
                try {
                    if (channelPojo == null) {
                        title = MyApp.getContext().getResources().getString(R.string.unknown);
                    } else {
                        title = channelPojo.getChannelName();
                    }
                    // A disturb value of 1 suppresses the status-bar notification; sendToGear
                    // still runs.
                    if (channelPojo == null || channelPojo.getdisturb() != 1) {
                        updateNotification(MyApp.getContext().getResources().getString(cn.com.quarelor.oa.R.string.app_name),
                                message + String.format(" (%s) :", title) + dbPojo.getContent(), true, true, true);
                    }
                    sendToGear(szSrcUserID, szDstGroupID, title, typeMsg,
                            message);
                } catch (Exception e) {
                }
            }
            // The event content becomes "name:content", with the group icon when the group is
            // stored.
            dbPojo.setContent(message + ":" + dbPojo.getContent());
            if (channelPojo != null) {
                dbPojo.setIcon(channelPojo.getIcon());
            }
            EventBus.getDefault().post(new ReceiveMsgEvent(dbPojo, channelPojo == null ? null : channelPojo.getChannelName(), conversation.getIsRead(), conversation.getIsatmsg(), 1, ulMsgTime));
        }
    }

    @Override
    public void OnGroupInfoWithMobileSuccess2(GroupInfo2 groupInfo2) {
        super.OnGroupInfoWithMobileSuccess2(groupInfo2);
        // The member count goes out on the send_red_bag_action broadcast only when a member list
        // is present; GetGroupInfoSuccessEvent is posted either way.
        if (groupInfo2.szGroupUserList != null) {
            int size = groupInfo2.szGroupUserList.size();
            Intent intent = new Intent("cn.com.quarelor.ldbook.send_red_bag_action");
            intent.putExtra("count", size);
            sendBroadcast(intent);
        }
        EventBus.getDefault().post(new GetGroupInfoSuccessEvent(groupInfo2));//群成员的获取
    }

    @Override
    public void OnAddGroupMemberSuccess2(String szSrcUserID,
                                         GroupInfo2 groupInfo2) {
        super.OnAddGroupMemberSuccess2(szSrcUserID, groupInfo2);
        // Updates the stored group or creates it, with delFlag "1", closed 1, this user as mId,
        // and the server's disturb state and head picture.
        ChannelPojo pojo = new Select().from(ChannelPojo.class)
                .where("cid=?", groupInfo2.szGroupID).executeSingle();
        if (pojo == null) {
            pojo = new ChannelPojo();
        }
        pojo.setChannelId(groupInfo2.szGroupID);
        pojo.setChannelName(groupInfo2.szGroupName);
        pojo.setCreateId(groupInfo2.szCreaterID);
        pojo.setmId(MyApp.getInstance().getAccount().getUserid());
        pojo.setDelFlag("" + 1);
        pojo.setClosed(1);
        pojo.setdisturb(groupInfo2.iGroupDisturbState);
        pojo.setIcon(groupInfo2.szGroupHeadPic);
        pojo.save();
        EventBus.getDefault().post(new GroupHeadImageEvent(groupInfo2.szGroupID, groupInfo2.szGroupUserList));
        EventBus.getDefault().post(new AddGroupMumberSuccessEvent(groupInfo2.szGroupID));//添加群成员
        EventBus.getDefault().post(new RefershGroupEvent());
        EventBus.getDefault().post(new GetGroupInfoSuccessEvent(groupInfo2));
    }

    @Override
    public void OnGroupDataList2(GroupInfoList2 vGroupInfoList) {
        super.OnGroupDataList2(vGroupInfoList);
        // Same as OnGroupDataList, using the second list format's batch update.
        ChannelPojo.groupUpdateBatch2(vGroupInfoList);
        EventBus.getDefault().post(new RefershGroupEvent());
    }

    @Override
    public void OnGroupRoamMessage5Success(String szSrcUserID,
                                           String szGroupID, int iTotalMsgNum, int iRequestMsgNum,
                                           int iBeforeOrAfter, GroupMsgInfoList5 vGroupMsgInfoList) {
        super.OnGroupRoamMessage5Success(szSrcUserID, szGroupID, iTotalMsgNum,
                iRequestMsgNum, iBeforeOrAfter, vGroupMsgInfoList);

        // reload is true only on the first roam result for this group since its request marker was
        // set; the event goes out only when the group is open.
        boolean reload = false;
        if (!IMCache.getInstance().hadChatRequest(szGroupID)) {
            reload = true;
            IMCache.getInstance().setChatRequest(szGroupID);
        }
        MessagePojo.roamMessageGroupBatch5(vGroupMsgInfoList, iTotalMsgNum,
                szGroupID);
        System.out.println("群组消息的长度vGroupMsgInfoList==" + vGroupMsgInfoList.size());
        if (szGroupID
                .equals(MyApp.getInstance().getCurrentConversationId())) {
            EventBus.getDefault().post(new RomaMsgSuccessEvent(reload, vGroupMsgInfoList.size(), iTotalMsgNum));
        }

    }

    @Override
    public void OnSetGroupDisturbStateSuccess(String szSrcUserID,
                                              String szGroupID, int iDisturbState) {
        super.OnSetGroupDisturbStateSuccess(szSrcUserID, szGroupID,
                iDisturbState);
        // The row is matched by both this user's mId and the group id, so only this user's copy
        // changes.
        ChannelPojo pojos = new Select().from(ChannelPojo.class)
                .where("mid = ? and cid = ?",
                        MyApp.getInstance().getAccount().getUserid(), szGroupID)
                .executeSingle();
        if (pojos != null) {
            pojos.setdisturb(iDisturbState);
            pojos.save();
        }
        // Posts the bare Integer, so only EventBus subscribers that take an Integer receive the
        // new state.
        EventBus.getDefault().post(iDisturbState);
        Intent intent = new Intent("zwtx_action_update_icon");
        sendBroadcast(intent);

        EventBus.getDefault().post(new GroupListEvent());
    }

    @Override
    public void OnSearchUserMsgSuccess(String szSrcUserID, String szDstUserID,
                                       String szSearchText, UserMsgInfoList3 vUserMsgInfoList3) {
        super.OnSearchUserMsgSuccess(szSrcUserID, szDstUserID, szSearchText, vUserMsgInfoList3);
        Logger.w( "== OnSearchUserMsgSuccess --> OnSearchUserMsgSuccess ==" + vUserMsgInfoList3);
        EventBus.getDefault().post(new SearchUserMsgEvent(szSrcUserID, szDstUserID, szSearchText, vUserMsgInfoList3));
    }

    @Override
    public void OnSearchGroupOrMeetingMsgSuccess(String szUserID,
                                                 String szGroupOrMeetingID, String szSearchText,
                                                 GroupMsgInfoList5 vGroupMsgInfoList5) {
        super.OnSearchGroupOrMeetingMsgSuccess(szUserID, szGroupOrMeetingID, szSearchText, vGroupMsgInfoList5);
        Logger.w( "== OnSearchGroupOrMeetingMsgSuccess --> OnSearchGroupOrMeetingMsgSuccess ==" + vGroupMsgInfoList5);
        EventBus.getDefault().post(new SearchGroupOrMeetMsgEvent(szUserID, szGroupOrMeetingID, szSearchText, vGroupMsgInfoList5));
    }

    @Override
    public void OnRevoCationUserMsgSuccess(String szSrcUserID, String szDstUserID, String szMsgID, ChatType eChatType, int iMsgCount, String szLastMsg, String szLastMsgUserID, MessageType szLastMsgType, boolean bHasCallMsg, boolean bLastMessage, String szLastMsgID, long szLastMsgTime) {
        super.OnRevoCationUserMsgSuccess(szSrcUserID, szDstUserID, szMsgID, eChatType, iMsgCount, szLastMsg, szLastMsgUserID, szLastMsgType, bHasCallMsg, bLastMessage, szLastMsgID, szLastMsgTime);
        // The local message row is deleted here only when the app is in the background.
        if (!isForeground()) {
            new Delete().from(MessagePojo.class).where("server_id=?", szMsgID).execute();
        }
        // In a direct chat recalled by the other person, the conversation is theirs (tid = src).
        // When this user recalled it, or in group and meeting chats, tid = dst.
        ConversationPojo conversation = new Select().from(ConversationPojo.class)
                .where("pid = ? and tid = ? and cid=?",
                        MyApp.getInstance().getAccount().getUserid(),
                        eChatType == ChatType.User_Chat && !szSrcUserID.equals(MyApp.getInstance().getAccount().getUserid()) ? szSrcUserID : szDstUserID, MyApp.getInstance().getAccount().getCid()).executeSingle();
        if (conversation != null) {
            // The server's iMsgCount replaces the local unread count, and bHasCallMsg sets or
            // clears isatmsg.
            conversation.setIsRead(iMsgCount);
            conversation.setIsatmsg(bHasCallMsg ? 1 : 0);
        }
        // An empty last message means nothing is left, so conversation rows with that tid are
        // deleted. Unlike the lookup above, a direct chat uses src here even when this user made
        // the recall.
        if ("".equals(szLastMsg)) {
            new Delete().from(ConversationPojo.class)
                    .where("tid=?", (eChatType == ChatType.User_Chat ? szSrcUserID : szDstUserID)).execute();
        }
        if (eChatType == ChatType.User_Chat) {
            if (conversation != null) {
                conversation.setLastMsg(szLastMsg);
            }
        } else {
            // For group and meeting chats, the new summary is prefixed with the last sender's name
            // when that person is stored.
            PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid=?", szLastMsgUserID).executeSingle();
            if (personPojo != null) {
                szLastMsg = personPojo.getName() + ":" + szLastMsg;
            }
            if (conversation != null) {
                conversation.setLastMsg(szLastMsg);
            }
        }
        if (conversation != null) {
            if (eChatType == ChatType.Group_Chat) {
                if (bHasCallMsg) {
                    conversation.setIsatmsg(1);
                }
            }
            conversation.update(true, conversation.getTid());
        }
        sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
        SharedPreferences workbox = MyApp.getContext().getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        // If the recalled message is the one stored as lastmessageid, its status-bar notification
        // is cancelled.
        String lastmessagid = workbox.getString("lastmessageid", "");
        if (!"".equals(lastmessagid)) {
            if (lastmessagid.equals(szMsgID)) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(FOREGROUND_NOTIFICATION);
            }
        }
        // Summary, time and mention flag are written again through updateTime, which also takes
        // the last message time.
        if (conversation != null) {
            conversation.setLastMsg(szLastMsg);
            conversation.setCreateTime(szLastMsgTime);
            if (eChatType == ChatType.Group_Chat) {
                if (bHasCallMsg) {
                    conversation.setIsatmsg(1);
                }
            }
            conversation.updateTime(true, conversation.getTid(), szLastMsgTime);
        }
        // 撤回通知 EventBus
        EventBus.getDefault().post(new DeleteMsgSuccessEvent(szMsgID, szSrcUserID, szDstUserID, eChatType, szLastMsg, szLastMsgUserID, iMsgCount, szLastMsgID));
    }

    @Override
    public void OnGetRecentChatMsgSuccess3(String szSrcUserID,
                                           UserRecentChatInfoList3 vUserRecentChatInfoList3) {
        // Ends the connect sequence: posts NOMAL status, warms the nickname and icon caches, and
        // merges the recent-chat list into ConversationPojo. zwtx_action_load is broadcast only
        // when the merge reports a change.
        super.OnGetRecentChatMsgSuccess3(szSrcUserID, vUserRecentChatInfoList3);
        Logger.w("获取最近联系人列表===" + vUserRecentChatInfoList3);
        EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.NOMAL, null));//初始化消息记录和头像
        IMCache.getInstance().getNickNameCache();
        IMCache.getInstance().getIconCache();
        MyApp.getInstance().setToLogin(false);
        if (ConversationPojo.syncRecentMsg3(vUserRecentChatInfoList3)) {
            sendBroadcast(new Intent("zwtx_action_load"));
        }
        // The unread count query runs on MyApp's executor. Any conversation of this user and cid
        // with is_read at least 1 triggers a single sound in the foreground, however many there
        // are.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int totleUnread = SQLiteUtils.countQuery("select count(pid) from conversation where pid=? and is_read>= 1 and cid=?", new String[]{MyApp.getInstance().getAccount().getUserid(), String.valueOf(MyApp.getInstance().getAccount().getCid())});
                    if (totleUnread > 0) {
                        if (isForeground()) {
                            MediaPlayService.getInstance().playMsg();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    @Override
    public void OnDeleteUserMsgSuccess(String szUserID, String szChatID,
                                       StrList szMsgIDList, ChatType eChatType, boolean bLastMsg,
                                       String szLastMsgText, String szLastMsgID, String szLastMsgUserID,
                                       long szLastMsgTime) {
        super.OnDeleteUserMsgSuccess(szUserID, szChatID, szMsgIDList, eChatType,
                bLastMsg, szLastMsgText, szLastMsgID, szLastMsgUserID,
                szLastMsgTime);
        // Acts only when a last message remains; an empty or null text does nothing. The remaining
        // text, chat id and time are kept in MyApp's temporary fields before the broadcast and
        // DeleteMsgEvent.
        if (!TextUtils.isEmpty(szLastMsgText)) {
            MyApp.getInstance().setLastMsgTmpStr(szLastMsgText);
            MyApp.getInstance().setSzChatIdTMPStr(szChatID);
            MyApp.getInstance().setLastMsgTime(szLastMsgTime);
            Intent intent = new Intent(
                    "zwtx_action_refersh_conversation222");
            MyApp.getContext().sendBroadcast(intent);
            EventBus.getDefault().post(new DeleteMsgEvent(eChatType, szLastMsgText, szLastMsgUserID, szLastMsgID, szLastMsgTime));
        }
    }

    @Override
    public void OnGetMergerTransMsgSuccess(String szSrcUserID,
                                           String szDstUserID, ChatType eChatType,
                                           UserMsgInfoList2 vUserMsgInfoList, GroupMsgInfoList4 vGroupMsgInfoList4) {
        super.OnGetMergerTransMsgSuccess(szSrcUserID, szDstUserID, eChatType,
                vUserMsgInfoList, vGroupMsgInfoList4);
        // Merged-message results go only to the registered listener; nothing is stored here.
        if (mergedMsgListener != null) {
            mergedMsgListener.getMergedMsgSuccess(szSrcUserID, szDstUserID, eChatType, vUserMsgInfoList, vGroupMsgInfoList4);
        }
    }

    @Override
    public void OnGetMergerTransMsgFailed(String szSrcUserID, String szErrorMsg) {
        super.OnGetMergerTransMsgFailed(szSrcUserID, szErrorMsg);

    }

    @Override
    public void OnServHasRecvDeviceMsg(String szSrcUserID, String szMsgID,
                                       long ulMsgTime) {
        super.OnServHasRecvDeviceMsg(szSrcUserID, szMsgID, ulMsgTime);
        // Same as OnServHasRecvMsg, for device messages.
        MessageTracker.getInstance().removeTrack(szMsgID);
    }

    @Override
    public void OnUserRoamDeviceMessageSuccess(String szUserID,
                                               int iTotalMsgNum, int iRequestMsgNum, int iBeforeOrAfter,
                                               UserDeviceMsgList vUserMsgList) {
        super.OnUserRoamDeviceMessageSuccess(szUserID, iTotalMsgNum,
                iRequestMsgNum, iBeforeOrAfter, vUserMsgList);
        // reload is true only on the first roam result for this device chat since its request
        // marker was set; the event goes out only when it is open.
        boolean reload = false;
        if (!IMCache.getInstance().hadChatRequest(szUserID)) {
            reload = true;
            IMCache.getInstance().setChatRequest(szUserID);
        }
        MessagePojo.roamDeviceMessageBatch(vUserMsgList, iTotalMsgNum);
        if (szUserID
                .equals(MyApp.getInstance().getCurrentConversationId())) {
            EventBus.getDefault().post(new RomaMsgSuccessEvent(reload, vUserMsgList.size(), iTotalMsgNum));
        }

    }

    @Override
    public void OnUserRoamDeviceMessageFailed(String szSrcUserID, String szErrMsg) {
        super.OnUserRoamDeviceMessageFailed(szSrcUserID, szErrMsg);

    }

    @Override
    public void OnUserDeviceFileMsgSuccess(String szUserID, int iTotalMsgNum,
                                           int iFilePage, int iRequestMsgNum, UserDeviceMsgList vUserDeivceMsgInfoList) {
        super.OnUserDeviceFileMsgSuccess(szUserID, iTotalMsgNum, iFilePage,
                iRequestMsgNum, vUserDeivceMsgInfoList);
        // Device file history is forwarded only when a fileListener is set.
        if (fileListener != null) {
            fileListener.OnUserDeviceFileMsgSuccess(iTotalMsgNum, vUserDeivceMsgInfoList);
        }

    }

    @Override
    public void OnUserDeviceFileMsgFailed(String szSrcUserID, String szErrMsg) {
        super.OnUserDeviceFileMsgFailed(szSrcUserID, szErrMsg);

    }

    @Override
    public void OnUserDeviceRecv(String szSrcUserID, MessageType typeMsg,
                                 long ulMsgTime, String szText, FontInfo fontInfo,
                                 String szMsgID) {
        super.OnUserDeviceRecv(szSrcUserID, typeMsg, ulMsgTime, szText,
                fontInfo, szMsgID);
        // 向服务端确认已收到消息
        clientConnection.sendMessage(SendRequest.MsgHasRecved(szSrcUserID, szMsgID));
        try {
            // Device messages use the sender id for both sides, so the conversation row is keyed
            // with pid and tid both equal to src.
            MessagePojo dbPojo = MessagePojo.save(szText, typeMsg, szSrcUserID, szSrcUserID, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), ulMsgTime, false, szMsgID);
            if (!TextUtils.isEmpty(dbPojo.getContent())) {
                PersonPojo dbPerson = new Select().from(PersonPojo.class)
                        .where("pid = ? and cid = ? and vid=?", szSrcUserID,
                                MyApp.getInstance().getAccount().getCid(),
                                MyApp.getInstance().getAccount().getVid()).executeSingle();

                boolean isforce = isForeground();
                if (isforce) {
                    MediaPlayService.getInstance().playMsg();
                }
                ConversationPojo conversation = new Select().from(ConversationPojo.class)
                        .where("pid = ? and tid = ? and cid=?", szSrcUserID, szSrcUserID, MyApp.getInstance().getAccount().getCid())
                        .executeSingle();
                if (conversation == null) {
                    conversation = new ConversationPojo();
                    conversation.setPid(szSrcUserID);
                    conversation.setTid(szSrcUserID);
                    conversation.setCid(MyApp.getInstance().getAccount().getCid());
                }
                // If this device chat is open, unread resets to 0; otherwise it grows by one.
                if (szSrcUserID.equals(MyApp.getInstance().getCurrentConversationId())) {
                    conversation.setIsRead(0);
                    conversation.setIsatmsg(0);
                } else {
                    conversation.setIsRead(conversation.getIsRead() + 1);
                    conversation.setIsatmsg(0);
                }
                conversation.setLastMsg(dbPojo.getContent());
                conversation.update(true, szSrcUserID);
                if (!isforce) {
                    try {
                        String senderName ;
                        if (dbPerson == null) {
                            senderName = MyApp.getContext().getResources().getString(R.string.tourist);
                        } else {
                            senderName = dbPerson.getName();
                        }
                        sendToGear(szSrcUserID, szSrcUserID, senderName, typeMsg, dbPojo.getContent());
                        updateNotification(senderName, "[" + senderName + "]" + dbPojo.getContent(), true, true, true);
                    } catch (Exception e) {
                    }
                }
                if (dbPerson != null) {
                    dbPojo.setIcon(dbPerson.getIcon());
                }
                EventBus.getDefault().post(new ReceiveMsgEvent(dbPojo, null, conversation.getIsRead(), 0, 0, ulMsgTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    @Override
    public void OnSetGroupUserExitStateSuccess(String szUserID, String szGroupID, String szLimited) {

    }

    @Override
    public void OnUserExitGroupCheck(String szUserID, String szTime, String szGroupID) {

    }

    @Override
    public void OnGetGroupUserExitRecordSuccess(String szUserID, String szGroupID,
                                                GroupUserExitRecordList vecGroupUserExitRecordList) {

    }

    @Override
    public void OnUserLastLoginTimeSuccess(String szUserID,
                                           long ulAndroidTime, long ulIOSTime, long ulPCTime) {
        super.OnUserLastLoginTimeSuccess(szUserID, ulAndroidTime, ulIOSTime,
                ulPCTime);
        // Only the PC login time is kept, under pc_lastlogin_time; the Android and iOS times are
        // not stored.
        SharedPreferences loginshare = MyApp.getContext()
                .getSharedPreferences("LOGIN_PREFERENCE",
                        Context.MODE_PRIVATE);
        Editor editor = loginshare.edit();
        editor.putLong("pc_lastlogin_time", ulPCTime);
        editor.commit();
    }

    @Override
    public void OnUserLastLoginTimeFailed(String szUserID, String szError) {
        super.OnUserLastLoginTimeFailed(szUserID, szError);
    }

    @Override
    public void OnUserChatWave(String szSrcUserID, String szDstUserID) {

    }

    @Override
    public void OnChangeUserNameSuccess(String szUserID, String szUserName) {
        // Applies the new name locally, then broadcasts a refresh for screens showing names.
        Utils.changeName(szUserID, szUserName);
        MyApp.getContext().sendBroadcast(
                new Intent("zwtx_action_refersh_group_name"));
    }

    @Override
    public void OnGetUserPacketSuccess(String szUserID, int iPacketData) {
        // The reported packet balance overwrites the stored "money" value.
        saveMoney(iPacketData);
    }

    @Override
    public void OnSendRedPacketSuccess(String szUserID, int iPacketMoney,
                                       int iPacketTotalMoney) {
        Intent intent = new Intent("cn.com.quarelor.ldbook.send_red_bag_action");
        intent.putExtra("flag", true);
        // The new total is saved before the broadcast goes out, so a receiver reading "money" sees
        // the updated value.
        saveMoney(iPacketTotalMoney);
        sendBroadcast(intent);
    }

    /**
     * Overwrites the single "money" int in LOGIN_PREFERENCE; nothing is added or summed.
     */
    private void saveMoney(int iPacketTotalMoney) {
        SharedPreferences loginshare = MyApp.getContext()
                .getSharedPreferences("LOGIN_PREFERENCE",
                        Context.MODE_PRIVATE);
        Editor editor = loginshare.edit();
        editor.putInt("money", iPacketTotalMoney);
        editor.commit();
    }

    @Override
    public void OnGetPacketDetailInfoSuccess(String szUserID, String szSendID,
                                             String szPacketID, String szPacketText, int iPacketMenoy,
                                             int iPacketCount, int iPacketType, int iUserPacketMenoy,
                                             int iCurPacketMenoy, PacketDetailList vPacketDetailList) {
        // Stores this user's balance from the detail reply, then forwards the whole packet detail
        // as RedBagEvent.
        saveMoney(iUserPacketMenoy);
        EventBus.getDefault().post(new RedBagEvent(szSendID, iPacketMenoy, iPacketCount, iPacketType, iUserPacketMenoy, vPacketDetailList, szPacketText, szPacketID, iCurPacketMenoy));
    }

    @Override
    public void OnSendRedPacketFailed(String szUserID, int iPacketMoney,
                                      int iPacketTotalMoney) {
        // Failure only broadcasts flag false; the stored balance is untouched.
        Intent intent = new Intent("cn.com.quarelor.ldbook.send_red_bag_action");
        intent.putExtra("flag", false);
        sendBroadcast(intent);
    }

    @Override
    public void OnGroupDataList3(GroupInfoList3 vGroupInfoList3) {

    }

    @Override
    public void OnSystemNotifyMsg(String szSrcUserID, String szSrcUserName,
                                  String szDstUserID, String szText, long ulMsgTime,
                                  String szMsgID) {
        super.OnSystemNotifyMsg(szSrcUserID, szSrcUserName, szDstUserID, szText, ulMsgTime, szMsgID);
        // For the gctx customized build, system notices are ignored entirely, including the
        // counter.
        if ("gctx".equals(MyApp.getInstance().getCustomizedID())) {
            return;
        }
        boolean isforce = isForeground();
        if (isforce) {
            MediaPlayService.getInstance().playMsg();
        }
        if (!isforce) {
            try {
                // In the background the text is parsed as JSON and its "text" field becomes the
                // notification body. Malformed JSON is only printed, and a missing field shows
                // nothing.
                JSONObject jsonObject = new JSONObject(szText);
                if (!jsonObject.isNull("text")) {
                    updateNotification(MyApp.getContext().getResources().getString(R.string.system_msg), jsonObject.getString("text"),
                            true, true, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        SharedPreferences workbox = MyApp.getContext().getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        Editor editor = workbox.edit();
        // Each notice adds one to iMsgCount, for example 4 becomes 5, and the new value goes out
        // in WorkBoxEvent.
        int num = workbox.getInt("iMsgCount", 0);
        num++;
        editor.putInt("iMsgCount", num).commit();
        EventBus.getDefault().post(new WorkBoxEvent(num));
        EventBus.getDefault().post(new SystemNotificaEvent());
    }


    @Override
    public void OnAddFollowMsg(String szSrcUserID, String szSrcUserName,
                               String szText, long ulMsgTime, String szMsgID) {
        super.OnAddFollowMsg(szSrcUserID, szSrcUserName, szText, ulMsgTime, szMsgID);
        boolean isforce = isForeground();
        if (isforce) {
            MediaPlayService.getInstance().playMsg();
        }
        if (!isforce) {
            try {
                JSONObject jsonObject = new JSONObject(szText);
                if (!jsonObject.isNull("text")) {
                    updateNotification(MyApp.getContext().getResources().getString(R.string.system_msg), jsonObject.getString("text"),
                            true, true, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The lookup is by conversation_type 4 alone, so every sender's follow message updates the
        // same row. A new row takes the first sender as tid.
        ConversationPojo conversation = new Select().from(ConversationPojo.class)
                .where("conversation_type = ?", 4).executeSingle();
        if (conversation == null) {
            conversation = new ConversationPojo();
            conversation.setTid(szSrcUserID);
            conversation.setCid(MyApp.getInstance().getAccount().getCid());
        }
        // Unread grows by one for each follow message; the raw text is stored as the summary with
        // the message time.
        conversation.setIsRead(conversation.getIsRead() + 1);
        conversation.setIsatmsg(0);
        conversation.setCreateTime(ulMsgTime);
        conversation.setLastMsg(szText);
        conversation.setcType(4);
        conversation.update(true, szSrcUserID);
        EventBus.getDefault().post(new FollowTipEvent(szSrcUserID, szSrcUserName, szText, ulMsgTime, szMsgID));
        EventBus.getDefault().post(new SystemNotificaEvent());
    }

    @Override
    public void OnGetSystemNotifyMsgSuccess(String szUserID, int iRequestMsgNum,
                                            int iTotalMsgNum,
                                            SystemNotifyMsgList vSystemNotifyMsgInfoList) {
        super.OnGetSystemNotifyMsgSuccess(szUserID, iRequestMsgNum, iTotalMsgNum,
                vSystemNotifyMsgInfoList);
    }

    @Override
    public void OnSetMsgStoreSuccess(String szUserID, String szMsgID) {
        Logger.w("收藏成功============" + szUserID + "====" + szMsgID);
        // The user and message ids are only logged; CollectionEvent just signals success.
        EventBus.getDefault().post(new CollectionEvent());

    }

    @Override
    public void OnGetStoreMsgSuccess(String szUserID, int iRequestMsgNum,
                                     int iTotalMsgNum, StoreMsgList vStoreMsgInfoList) {
        Logger.w("获取收藏列表成功============" + szUserID + "====" + iRequestMsgNum
                + "====" + iTotalMsgNum + "====" + vStoreMsgInfoList);
        EventBus.getDefault().post(
                new CollectionListEvent(szUserID, iRequestMsgNum, iTotalMsgNum,
                        vStoreMsgInfoList));
    }


    @Override
    public void OnGetTypeStoreMsgSuccess(String szUserID,
                                         StoreMsgList vStoreMsgInfoList) {

        // -1 and 0 fill the request and total count slots, because this reply carries only the
        // list.
        EventBus.getDefault().post(new CollectTypeListEvent(szUserID, -1, 0, vStoreMsgInfoList));
    }

    @Override
    public void OnGetStoreMatchMsgSuccess(String szUserID,
                                          StoreMsgList vStoreMsgInfoList) {
        Logger.w("获取搜索收藏列表成功============" + vStoreMsgInfoList);
        // Search results reuse CollectionListEvent with the same -1 and 0 placeholder counts.
        EventBus.getDefault().post(
                new CollectionListEvent(szUserID, -1, 0, vStoreMsgInfoList));
    }

    @Override
    public void OnGetSystemNotifyMatchMsgSuccess(String szUserID,
                                                 int iRequestMsgNum, int iTotalMsgNum,
                                                 SystemNotifyMsgList2 vSystemNotifyMsgInfoList) {//搜索系统通知消息
        // Forwards system-notice search results unchanged.
        EventBus.getDefault().post(new SystemSeachEvent(szUserID, iRequestMsgNum, iTotalMsgNum, vSystemNotifyMsgInfoList));
    }

    @Override
    public void OnGetFollowMsgSuccess(String szUserID, int iRequestMsgNum,
                                      int iTotalMsgNum, FollowMsgInfoList vFollowMsgInfoList) {
        super.OnGetFollowMsgSuccess(szUserID, iRequestMsgNum,
                iTotalMsgNum, vFollowMsgInfoList);
        EventBus.getDefault().post(
                new FollowEvent(szUserID, iRequestMsgNum, iTotalMsgNum,
                        vFollowMsgInfoList));
    }

    @Override
    public void OnGetSystemNotifyMsgSuccess2(String szUserID,
                                             int iRequestMsgNum, int iTotalMsgNum,
                                             SystemNotifyMsgList2 vSystemNotifyMsgInfoList) {
        // Forwards the system-notice page unchanged.
        EventBus.getDefault().post(new SystemEvent(szUserID, iRequestMsgNum, iTotalMsgNum, vSystemNotifyMsgInfoList));
    }

    @Override
    public void OnGetSystemNotifyMsgSuccess2_PC(String szUserID,
                                                int iPageNum, int iTotalMsgNum,
                                                SystemNotifyMsgList2 vSystemNotifyMsgInfoList) {
    }

    @Override
    public void OnDeleteSystemNotifyMsgSuccess(String szUserID, String szMsgID) {
        // Forwards the deleted notice id.
        EventBus.getDefault().post(new DeleteSystemEvent(szUserID, szMsgID));
    }

    @Override
    public void OnCleanSystemNotifyMsgSuccess(String szUserID) {
        SharedPreferences workbox = MyApp.getContext().getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        // Clearing all system notices resets iMsgCount to 0 and tells the work box, the list and
        // the notification views.
        workbox.edit().putInt("iMsgCount", 0).commit();
        EventBus.getDefault().post(new WorkBoxEvent(0));
        EventBus.getDefault().post(new ClearnSystemEvent());
        EventBus.getDefault().post(new SystemNotificaDelEvent());
    }

    @Override
    public void OnDeleteSystemNotifyMsgListSuccess(String szUserID,
                                                   StrList szMsgIDList) {
        // Deleting a list of notices posts ClearnSystemEvent but leaves iMsgCount unchanged.
        EventBus.getDefault().post(new ClearnSystemEvent());
    }

    @Override
    public void OnDeleteStoreMsgListSuccess(String szUserID,
                                            StrList szMsgIDList) {
        Logger.w("删除成功======" + szUserID + "======" + szMsgIDList);
        // Forwards the deleted collection ids.
        EventBus.getDefault().post(new DeleteStoreEvent(szUserID, szMsgIDList));
    }

    @Override
    public void OnRecvAVConnectState(String szSrcUserID, String szDstUserID,
                                     int avFlag, int avConnectState) {
        super.OnRecvAVConnectState(szSrcUserID, szDstUserID, avFlag,
                avConnectState);
        // Forwards the audio/video connect state unchanged.
        EventBus.getDefault().post((new RecvAVConnectStateEvent(szSrcUserID, szDstUserID, avFlag, avConnectState)));
    }

    @Override
    public void OnUserOffRequestAVResult(String szSrcUserID,
                                         String szSrcUserName, String szDstUserID,
                                         String szResultInfo, int iResultCode) {
    }

    @Override
    public void OnThirdUserFileMessage(String szSrcUserID, String szDstUserID,
                                       long ulMsgTime, String szText, FontInfo fontInfo,
                                       String szMsgID) {
    }

    @Override
    public void OnThirdGroupFileMessage(String szSrcUserID, String szGroupID,
                                        long ulMsgTime, String szText, FontInfo fontInfo,
                                        String szMsgID) {
        // 第三方接入群文件消息
    }

    @Override
    public void OnGetUserSignedMsgSuccess(String szSrcUserID, String szGroupID,
                                          GroupMsgInfoList5 vGroupMsgInfoList) {
        // Packs the signed-message reply into MyRouteEvent through its setters.
        MyRouteEvent event = new MyRouteEvent();
        event.setSzSrcUserID(szSrcUserID);
        event.setSzGroupID(szGroupID);
        event.setvGroupMsgInfoList(vGroupMsgInfoList);
        EventBus.getDefault().post(event);
    }

    @Override
    public void OnSetAndoridDeviceTypeSuccess(String szUserID,
                                              String szDeviceID, int iAndroidType) {

    }

    /**
     * Runs on an EventBus background thread. loginout_tcp becomes 1 and login_action_self mirrors
     * the inverse of MyApp's logged-out state, which connect later hands to BotConnection.connect;
     * the connection is then closed.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(DisconnectEvent event) {
        SharedPreferences loginshare = MyApp.getContext().getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        loginshare.edit().putInt("loginout_tcp", 1).commit();
        PreferencesUtils.putBoolean(this, "login_action_self", !MyApp.getInstance().isLoginOut());
        Logger.w( "== onUserEvent --> disConnectIM ==");
        disConnectIM();
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(ConnectEvent event) {
        // Runs on an EventBus background thread and reconnects only if checkBeforeConn allows.
        Logger.w( "== onUserEvent --> checkBeforeConn ==");
        if (checkBeforeConn()) {
            connect();
        }
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(SendDataEvent event) {
        // Sends whatever bytes the event carries straight to clientConnection, with no connected
        // check.
        byte[] data = event.getData();
        clientConnection.sendMessage(data);
    }

}
