package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.com.quarelor.ldbook.gesturelogin.ForegroundCallbacks;
import cn.com.quarelor.ldbook.gesturelock.fragment.GestureLockFragment;
import cn.com.quarelor.ldbook.gesturelogin.CheckGesPwdActivity;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.gesturelogin.utils.L;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.receiver.MmUtil;
import cn.com.quarelor.ldbook.service.ActionBarService;
import cn.com.quarelor.ldbook.service.NetworkChange;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.CrashHandler;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.ConfigProperties;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.IConfig;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.ReflectionUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.iflytek.cloud.SpeechUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyApp extends MultiDexApplication {
    public static final String TAG = "truewayjbqsy";
    public static final String MARK_TYPE = "mark_type";
    public static final String KEYWORD_TYPE = "keyword_type";
    public static final String FILE_BASE_URL = "file_base_url";
    public static final String IS_SHOW_PEDOMETER = "IS_SHOW_PEDOMETER";
    public static final String BELL_ID = "bell_id";
    public static final String TIME_KEY = "time_key";
    public static final String LOGIN_BASE_URL = "login_base_url";
    public static final String BASE_SOCKET_HOSTNAME = "base_socket_hostname";
    public static final String BASE_SOCKET_PORT = "base_socket_port";
    public static final String SORT_KEY = "sort_key";
    public static final String VERSION_TYPE = "version_type";
    public static final int UPLOAD = 1;
    public static final int DOWNLOAD = 0;
    private static MyApp app;
    public static Context mContext;
    private static String currentCallId;
    private static IConfig myConfig = new ConfigProperties(app);
    private static boolean isEncode = false;
    /**
     * 1000 × 1024 × 1024 = 1,048,576,000 bytes.
     */
    public static long defaultLimitSize = 1000 * 1024 * 1024L;
    private Map<String, Object> serviceMap = new HashMap<String, Object>();
    private String lastSdb;
    private PersonModel localAccount;

    private Status currentServerStatue = Status.DISCONNECTED;
    private String currentConversationId;
    private ExecutorService executorService;

    public static MyApp getInstance() {
        return app;
    }

    public PersonModel getAccount() {
        // Built once from LOGIN_PREFERENCE and then cached, so later preference writes are not
        // seen until setAccount(null) or a new account is set. Missing keys become "".
        if (localAccount == null) {
            SharedPreferences loginshare = this.getApplicationContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);

            PersonModel person = new PersonModel(loginshare.getString("uid", ""),
                    loginshare.getString("urealname", ""));
            person.setUsername(loginshare.getString("username", ""));
            person.setSipname("");
            // Can be null for non-customized builds when no chat address has been saved.
            person.setSiphost(MyApp.getInstance().getSocketHost());
            person.setCid(loginshare.getString("cid", ""));
            person.setCsid(loginshare.getString("csid", ""));
            person.setIcon(loginshare.getString("icon", ""));
            person.setVid(loginshare.getString("new_vid", ""));
            person.setLevel(loginshare.getString("level", ""));
            person.setLevels(loginshare.getString("levels_key", ""));
            person.setOlevels(loginshare.getString("olevels", ""));
            person.setSsdp(loginshare.getString("ssdp", ""));
            person.setJb(loginshare.getString("jb", ""));
            person.setWylx(loginshare.getString("wylx", ""));
            person.setWyzh(loginshare.getString("wyzh", ""));
            person.setWyhzw(loginshare.getString("wyhzw", ""));
            person.setSswyh(loginshare.getString("sswyh", ""));
            person.setMz(loginshare.getString("mingzu", ""));
            person.setAddress(loginshare.getString("address", ""));
            person.setEmail(loginshare.getString("email", ""));
            person.setRidtype(loginshare.getString("ridtype", ""));
            person.setPostname(loginshare.getString("postname", ""));
            person.setOfficephone(loginshare.getString("officephone", ""));
            localAccount = person;
        }
        return localAccount;
    }

    public void setAccount(PersonModel localAccount) {
        this.localAccount = localAccount;
    }

    public void setServerStatue(Status statue) {
        this.currentServerStatue = statue;
    }

    public Status getStatus() {
        return currentServerStatue;
    }

    public String getCurrentConversationId() {
        return currentConversationId;
    }

    public void setCurrentConversationId(String currentConversationId) {
        this.currentConversationId = currentConversationId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //stetho
        Stetho.initializeWithDefaults(this);
        Fresco.initialize(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        //注册crashHandler
        crashHandler.init(getApplicationContext());
        MyOAApp.onCreate(this);
        timeDiff = -1;
        // getInstance() returns null until this line runs, so nothing above it may call
        // MyApp.getInstance(). mContext is likewise null until it is assigned below.
        app = this;
        ReflectionUtils.getMetaData(this, "CUSTOMIZED");

        SpeechUtility.createUtility(MyApp.this, "appid=YOUR_APP_ID");

        //是否加密
        isEncode = (Boolean) ReflectionUtils.getMetaData(this, "Encode");
        ActiveAndroid.initialize(this);
        // Every start resets the pen width to 2.
        setPenWidth(2);
        serviceMap.put("cn.com.quarelor.im.action_bar_service", new ActionBarService(this));
        mContext = getApplicationContext();

        if (getShowPedometer()) {
        }
        new UtilsHelper(mContext);
        initImageLoader(mContext);
        Logger.init();
        gestureLock();
        //监听网络状态
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on the application context, so connectivity changes are received for the
        // whole process lifetime.
        this.registerReceiver(NetworkChange.getInstance(), filter);
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void gestureLock() {
        ForegroundCallbacks.init(this);
        // 添加监听
        ForegroundCallbacks.get().addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                // 切换到前台
                L.d("当前程序切换到前台");
                // Drops the "loginout_tcp" flag and sets "backgroud" to 0 before PushSDK checks
                // the socket. commit() writes synchronously.
                SharedPreferences loginshare = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                loginshare.edit().remove("loginout_tcp").commit();
                CacheUtils.setInt(getApplicationContext(), "backgroud", 0);
                PushSDK.getInstance().checkSocket();
                if (MainTabActivity.KEEPFLAG) {
                    MainTabActivity.KEEPFLAG = false;
                } else if (CacheUtils.getBoolean(getApplicationContext(), MyConst.GESTRUE_IS_LIVE)
                        && !CacheUtils.getBoolean(getApplicationContext(), MyConst.GESTRUE_HAS_INPUT_PWD) && !isLoginOut()) {
                    startActivity(new Intent(getApplicationContext(), CheckGesPwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (!TextUtils.isEmpty(loginshare.getString("lock_key", null)) && !isLoginOut()) {
                    startActivity(new Intent(getApplicationContext(), GestureLockFragment.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

            @Override
            public void onBecameBackground() {
                // 切换到后台
                L.d("当前程序切换到后台");
                CacheUtils.setInt(getApplicationContext(), "backgroud", 1);
                CacheUtils.setBoolean(getApplicationContext(), MyConst.GESTRUE_HAS_INPUT_PWD, false);
                // When EDIT_OA_CONTENT is 1, a FileObject of type -1 is posted to subscribers on
                // going to the background.
                if (Constant.getValue("EDIT_OA_CONTENT", 0) == 1) {
                    FileObject fileObject = new FileObject();
                    fileObject.setType(-1);
                    EventBus.getDefault().post(fileObject);
                }

                // Badge and server unread count are updated inside one try, so a failure is only
                // logged and MyApplication.exit() below still runs.
                try {
                    //桌面角标,消息未读数的同步
                    int total = CacheUtils.getInt(getApplicationContext(), "shortcutbadger", 0);
                    System.out.println("--------------------" + total);
                    //为小米手机做单独处理
                    if (MmUtil.getSystem().contains("sys_miui") || MmUtil.getDeviceBrand().equals("Xiaomi")) {
                        ShortcutBadger.applyCount(getApplicationContext(), total, "您有" + String.valueOf(total) + "条未读消息");
                    } else {
                        ShortcutBadger.applyCount(getApplicationContext(), total);
                    }
                    PushSDK.getInstance().sendData(getApplicationContext(), SendRequest.SetUserUnReadCount(MyApp.getInstance().getAccount().getUserid(), total));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MyApplication.exit();
            }
        });
    }

    public static void initImageLoader(Context context) {
        // Five loader threads, a 2 MB memory cache and a 50 MB disk cache; LIFO loads the most
        // recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)//线程池内加载数量
                .denyCacheImageMultipleSizesInMemory()                  //不在内存中缓存同一图片的多个尺寸
                .memoryCacheSize(2 * 1024 * 1024)   //缓存到内存的最大数据
                .diskCacheSize(50 * 1024 * 1024)    //缓存到sdcard的最大数据
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }


    public void initFontScale(Activity activity) {
        //set font ===更新我们的字体大小
        final SharedPreferences sp = getSharedPreferences("sharedziti", Context.MODE_PRIVATE);
        // 1.0 when the user never chose a size.
        float zt = sp.getFloat("zt", (float) 1.0);//默认为1.0
        Configuration configuration = getResources().getConfiguration(); //获取设置对象
        configuration.fontScale = zt;                          //设置缩放
        DisplayMetrics metrics = new DisplayMetrics();                  //获取分辨对象
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Text size follows fontScale times density: with zt 1.2 and density 2.0, scaledDensity
        // becomes 2.4. It uses the given activity's display, so it is applied per activity.
        metrics.scaledDensity = configuration.fontScale * metrics.density;    //设置大小
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * 判断是否展示广告
     *
     * @return
     */
    public boolean isShowAD() {
        // Reads a boolean manifest meta-data entry; the other flag getters below work the same
        // way.
        return (Boolean) ReflectionUtils.getMetaData(this, "ShowAD");
    }

    /**
     * 判断是否展示笔记
     *
     * @return
     */
    public boolean isShowNotes() {
        return (Boolean) ReflectionUtils.getMetaData(this, "ShowNotes");
    }

    /**
     * 判断是否定制
     *
     * @return
     */
    public boolean isCustomized() {
        return (Boolean) ReflectionUtils.getMetaData(this, "Customized");
    }

    /**
     * 是否展示公文处理
     *
     * @return
     */
    public boolean isShowOA() {
        return (Boolean) ReflectionUtils.getMetaData(this, "ShowOA");
    }

    /**
     * 获取定制ID
     *
     * @return
     */
    public String getCustomizedID() {
        return (String) ReflectionUtils.getMetaData(this, "CustomizeID");
    }

    /**
     * 是否展示公告
     *
     * @return
     */
    public boolean isShowStatement() {
        return (Boolean) ReflectionUtils.getMetaData(this, "ShowStatement");
    }

    public void parseChatAddress(String address) {
        // Expects "host:port". Input without a colon throws ArrayIndexOutOfBoundsException, and a
        // non-numeric port throws NumberFormatException. Only the first two colon-separated parts
        // are used, so "chat:8000" stores host "chat" and port 8000.
        String[] address_array = address.split(":");
        String socket_host = address_array[0];
        int socket_port = Integer.parseInt(address_array[1]);
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        preferences.edit()
                .putString(BASE_SOCKET_HOSTNAME, socket_host)
                .putInt(BASE_SOCKET_PORT, socket_port).commit();
    }

    /**
     * Customized builds take the host from Constant and ignore anything saved by parseChatAddress.
     * Otherwise it is null when nothing has been saved.
     */
    public String getSocketHost() {
        if (isCustomized()) {
            return Constant.TCP_IP();
        }
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        return preferences.getString(BASE_SOCKET_HOSTNAME, null);
    }

    /**
     * 计步
     *
     * @return
     */
    public boolean getShowPedometer() {
        if (isCustomized()) {
            return (Boolean) ReflectionUtils.getMetaData(this, "ShowPedometer");
        }
        return (Boolean) ReflectionUtils.getMetaData(this, "ShowPedometer");
    }

    /**
     * 是否使用ids登录
     *
     * @return
     */
    public boolean LoginIsIDS() {
        return (Boolean) ReflectionUtils.getMetaData(this, "LoginIDS");
    }

    /**
     * ids登录的默认密码
     *
     * @return
     */
    public String LoginIDSPassWord() {
        // String.valueOf turns a numeric meta-data value into text; a missing key yields "null".
        return "" + String.valueOf((Object) ReflectionUtils.getMetaData(this, "LoginIDSPassWord"));
    }

    /**
     * 读取ShowOrder配置
     *
     * @return
     */
    public boolean getShowOrder() {
        return (Boolean) ReflectionUtils.getMetaData(this, "ShowOrder");
    }

    /**
     * Same split as getSocketHost; 0 when no port has been saved.
     */
    public int getSocketPort() {
        if (isCustomized()) {
            return Constant.TCP_POST();
        }
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        return preferences.getInt(BASE_SOCKET_PORT, 0);
    }

    public void saveHttpBaseUrl(String loginIp) {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        preferences
                .edit()
                .putString(LOGIN_BASE_URL, "http://" + loginIp + "/")
                .commit();
    }

    public String getHttpBaseUrl() {
        if (isCustomized()) {
            return Constant.WEB_URL();
        }
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        return preferences.getString(LOGIN_BASE_URL, null);
    }

    public String getUpAPKUrl() {
        if (isCustomized()) {
            if (Constant.PAD_FLAG()) {
                return Constant.getValue("CUSTOMIZEDUPDATE_PAD");
            } else {
                return Constant.CUSTOMIZEDUPDATE();
            }
        } else {
            return C.UPDATE_URL;
        }
    }

    public String getFileBaseUrl() {
        return Constant.FILEBASEURL();
    }

    public String getFriendCircle() {
        return Constant.FRIENDSCIRCLE();
    }

    public String getQDAddress() {
        return Constant.QDADDRESS();
    }

    /**
     * 保存p2p的IP
     *
     * @param p2pip
     */
    public void saveP2PIP(String p2pip) {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        preferences
                .edit()
                .putString("p2pip", p2pip)
                .commit();
    }

    public String getP2PAddress() {
        return getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE).getString("p2pip", "");
    }

    public void saveFileBaseUrl(String fileIp) {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        preferences
                .edit()
                .putString(FILE_BASE_URL,
                        "http://" + fileIp + "/").commit();
    }

    public String getFileBaseUrl(int type) {
        String basePath = "";
        if (isCustomized()) {
            basePath = (type == DOWNLOAD ? Constant.WEB_URL() : Constant.WEB_URL() + "file/");

        } else {
            SharedPreferences preferences = getSharedPreferences(
                    "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
            basePath = (type == DOWNLOAD ? preferences.getString(LOGIN_BASE_URL, null) : preferences.getString(LOGIN_BASE_URL, null) + "file/");
        }

        return basePath;
    }

    public boolean isLoginOut() {
        // Defaults to true, so a fresh install counts as logged out.
        return PreferencesUtils.getBoolean(this, "Login", true);
    }

    public void setLoginOut(boolean flag) {
        PreferencesUtils.putBoolean(this, "Login", flag);
    }

    public boolean isEncode() {
        return isEncode;
    }

    public ExecutorService getExcutorService() {
        // Created on first use with 15 threads and kept for the life of the process.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(15);
        }
        return executorService;
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public Object getSystemService(String name) {
        if (serviceMap != null && serviceMap.containsKey(name)) {
            return serviceMap.get(name);
        }
        return super.getSystemService(name);
    }

    @Override
    public void onTerminate() {
        // The platform does not call onTerminate when a device process is killed, so this cleanup
        // cannot be relied on.
        super.onTerminate();
        getInstance().setLoginOut(true);
        MyOAApp.onTerminate();
        ActiveAndroid.dispose();
        // Created on first use only.
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    private void push() {
        Intent i = new Intent(this, AutostartServer.class);
        i.setPackage(getPackageName());
        startService(i);
    }

    private boolean isConnected = false;

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    private boolean p2pIngFlag;

    public boolean isP2pIngFlag() {
        return p2pIngFlag;
    }

    public void setP2pIngFlag(boolean p2pIngFlag) {
        this.p2pIngFlag = p2pIngFlag;
    }

    /**
     * State of the server connection; it starts as DISCONNECTED.
     */
    public enum Status {
        CONNECTED, CONNECTING, DISCONNECTED
    }

    /**
     * 获取提示音
     *
     * @return
     */
    public int getBellID() {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        // R.raw.system when no bell has been chosen.
        return preferences.getInt(BELL_ID, R.raw.system);
    }

    /**
     * 设置提示音
     *
     * @param rawId
     */
    public void setBellID(int rawId) {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        preferences.edit().putInt(BELL_ID, rawId).commit();
    }

    private long timeDiff;

    public void setTimeDiff(long time) {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        preferences.edit().putLong(TIME_KEY, time).commit();
        // Clears the cache so the next getTimeDiff() reloads the value just written.
        timeDiff = -1;
    }

    public long getTimeDiff() {
        // -1 marks the cache as unloaded. A stored value of exactly -1 cannot be told apart from
        // that, so it is re-read from preferences on every call.
        if (timeDiff == -1) {
            timeDiff = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE)
                    .getLong(TIME_KEY, 0);

        }
        return timeDiff;
    }

    public long getCurrentTime() {
        String id = TimeZone.getDefault().getID();
        // Subtracts the stored time difference and the zone's raw UTC offset, which ignores
        // daylight saving. With timeDiff 0 in a +8 h zone, the result is 28,800,000 ms below
        // System.currentTimeMillis().
        return System.currentTimeMillis() - getTimeDiff()
                - TimeZone.getTimeZone(id).getRawOffset();
    }

    public String getLastSdb() {
        return lastSdb;
    }

    public void setLastSdb(String lastSdb) {
        this.lastSdb = lastSdb;
    }

    private AsyncHttpClient httpClient;

    public AsyncHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
            // 15000 ms timeout, set once when the shared client is created.
            httpClient.setTimeout(15000);
        }
        return httpClient;
    }

    public void setSortKey(String sortKey) {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        preferences.edit().putString(SORT_KEY, sortKey).commit();
    }

    public String getSortKey() {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        // The default is the string "0", not a number.
        return preferences.getString(SORT_KEY, "0");
    }

    public void setVersionType(int sortKey) {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        preferences.edit().putInt(VERSION_TYPE, sortKey).commit();
    }

    public int getVersionType() {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        return preferences.getInt(VERSION_TYPE, 0);
    }

    public void setMarkType(int sortKey) {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        preferences.edit().putInt(MARK_TYPE, sortKey).commit();
    }

    public int getMarkType() {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        int flag = preferences.getInt(MARK_TYPE, 0);
        // A stored 0, or no value at all, falls back to the WATERMARK setting, so 0 cannot be kept
        // as an explicit choice.
        if (flag == 0) {
            flag = Constant.getValue("WATERMARK", 0);
        }
        return flag;
    }

    public void setKeywordType(int sortKey) {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        preferences.edit().putInt(KEYWORD_TYPE, sortKey).commit();
    }

    public int getKeywordType() {
        SharedPreferences preferences = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        return preferences.getInt(KEYWORD_TYPE, 0);
    }

    private boolean toLogin;

    public boolean isToLogin() {
        return toLogin;
    }

    public void setToLogin(boolean toLogin) {
        this.toLogin = toLogin;
    }

    private int penWidth;

    public int getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(int penWidth) {
        this.penWidth = penWidth;
    }

    /**
     * 每天0：01：10触发一次提交计步信息
     **/
    public static void sendAlarmEveryday(Context mContext) {
        //获取AlarmManager系统服务
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        //获取一个Calendar对象，设置为系统当前毫秒值
        Calendar localCalendar = Calendar.getInstance(Locale.getDefault());
        localCalendar.setTimeInMillis(System.currentTimeMillis());
        //每天0：01：10触发
        localCalendar.set(Calendar.HOUR_OF_DAY, 0);  //小时
        localCalendar.set(Calendar.MINUTE, 1);      //分钟
        localCalendar.set(Calendar.SECOND, 10);      //秒
        localCalendar.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent();
        intent.setAction("stepsalarm");
        // Both daily alarms use request code 0 and differ only by action. FLAG_CANCEL_CURRENT
        // replaces a pending intent with the same action, so calling this again reschedules
        // instead of adding a second alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //该方法用于设置一个闹钟，提供一个外力，唤醒闹钟
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, localCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * 每天23：58：12触发一次上传当天的计步信息
     **/
    public static void uploadAlarmEveryday(Context mContext) {
        //获取AlarmManager系统服务
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        //获取一个Calendar对象，设置为系统当前毫秒值
        Calendar localCalendar = Calendar.getInstance(Locale.getDefault());
        localCalendar.setTimeInMillis(System.currentTimeMillis());
        //每天23：58：12触发
        localCalendar.set(Calendar.HOUR_OF_DAY, 23);  //小时
        localCalendar.set(Calendar.MINUTE, 58);      //分钟
        localCalendar.set(Calendar.SECOND, 12);      //秒
        localCalendar.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent();
        intent.setAction("uploadsteps");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //该方法用于设置一个闹钟，提供一个外力，唤醒闹钟
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, localCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private long lastMsgTime;

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    private String lastMsgTmpStr;

    public String getLastMsgTmpStr() {
        return lastMsgTmpStr;
    }

    public void setLastMsgTmpStr(String lastMsgTmpStr) {
        this.lastMsgTmpStr = lastMsgTmpStr;
    }

    private String szChatIdTMPStr;

    public String getSzChatIdTMPStr() {
        return szChatIdTMPStr;
    }

    public void setSzChatIdTMPStr(String szChatIdTMPStr) {
        this.szChatIdTMPStr = szChatIdTMPStr;
    }


    /**
     * 安装MultiDex支持
     *
     * @param base
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    /**
     * 在线程池中通过TCP发送数据
     *
     * @param data
     */
    public void sendTCPRequest(final byte[] data) {
        // Runs the send off the calling thread. With up to 15 workers, two calls may run
        // concurrently, so send order is not guaranteed.
        getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                PushSDK.getInstance().sendData(MyApp.getContext(), data);
            }
        });
    }
}
