/*
 * Picks one third-party push channel from the system and brand strings returned by MmUtil, and
 * turns it on or off. The HMS path is asynchronous. trunOnHuaWei builds and connects a client,
 * onConnected fetches a token, and the token callback stores it in LOGIN_PREFERENCE and sends it
 * to the server through PushSDK. A failed connection posts a ResolveHuaweiEvent unless
 * mResolvingError is set, and a failed HMS update falls back to Getui.
 */
package cn.com.quarelor.ldbook.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.ResolveHuaweiEvent;
import cn.com.quarelor.ldbook.receiver.MmUtil;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.oa.tools.Constant;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

/**管理第三方推送
 */
public class TruePushManager implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener, HuaweiApiAvailability.OnUpdateListener {

    private static TruePushManager instance = new TruePushManager();

    private static HuaweiApiClient huawei;

    public static TruePushManager getInstance() {
        return instance;
    }

    /**
     * The first match wins, and system strings are checked before brand. For example, a Flyme
     * system with brand "Xiaomi" turns on Getui, not MiPush. An HONOR brand turns on HMS even when
     * the system string did not match.
     */
    public void on(){

        if (MmUtil.getSystem().contains("华为")) {
            Logger.e("华为推送打开============.");
            trunOnHuaWei();
        } else if (MmUtil.getSystem().contains("sys_miui")) {
            Logger.e("小米推送1！");
            trueOnXiaomi();
        } else if (MmUtil.getSystem().contains("sys_flyme")) {
            Logger.e("魅族推送打开============.");
            turnOnGeTui();
        } else if (MmUtil.getDeviceBrand().contains("HONOR")) {
            Logger.e("华为推送打开============.");
            trunOnHuaWei();
        } else if (MmUtil.getDeviceBrand().equals("Xiaomi")) {
            Logger.e("小米推送打开============.");
            trueOnXiaomi();
        } else  {
            Logger.e("个推推送打开============." + MmUtil.getDeviceBrand());
            turnOnGeTui();
        }

    }

    /**
     * Checks only the system strings. Devices chosen by brand in on(), HONOR or Xiaomi, fall to
     * the Getui branch here, and MIUI systems switch nothing off.
     */
    public void off(){
        if (MmUtil.getSystem().contains("华为")) {
            trunOffHuaWei();
        } else if (MmUtil.getSystem().contains("sys_miui")) {
        } else if (MmUtil.getSystem().contains("sys_flyme")) {
            trueOffMzTui();
        }else
            trunOffGeTui();
    }

    private void trunOnHuaWei() {
        // Each call replaces the static client, with this instance receiving both connection
        // callbacks.
        huawei = new HuaweiApiClient.Builder(MyApp.getContext())
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        huawei.connect();
    }

    private void trunOffHuaWei(){
        // Runs on a new thread. Nothing is deleted if no token was received or no client was
        // built.
        new Thread() {

            @Override
            public void run() {
                try {
                    //这里需要开发者传的是之前调用getToken申请到的Token
                    if (!TextUtils.isEmpty(mToken) && huawei != null) {
                        HuaweiPush.HuaweiPushApi.deleteToken(huawei,mToken);
                    } else {
                        Logger.e("delete token's params is invalid.");
                    }
                } catch (Exception e) {
                    Logger.e("delete token exception : " + e.toString());
                }
            }
        }.start();
    }

    //打开个推推送
    private void turnOnGeTui() {
        //初始化个推
        PushManager.getInstance().initialize(MyApp.getInstance().getApplicationContext());
        PushManager.getInstance().turnOnPush(MyApp.getInstance().getApplicationContext());
    }

    //关闭个推推送
    private void trunOffGeTui(){
        PushManager.getInstance().turnOffPush(MyApp.getInstance().getApplicationContext());
    }

    private void trueOnXiaomi(){
        Logger.e("打开小米推送1！"+ Constant.getValue("XIAOMI_APPID"));
        MiPushClient.registerPush(MyApp.getContext(), Constant.getValue("XIAOMI_APPID"), Constant.getValue("XIAOMI_APPKEY"));
    }

    //打开魅族推送
    private void trueOnMzTui(){
        Logger.w("魅族推送========打开 魅族推送"+ Constant.getValue("MZ_APPID"));
        com.meizu.cloud.pushsdk.PushManager.register(MyApp.getInstance().getApplicationContext(), Constant.getValue("MZ_APPID"), Constant.getValue("MZ_APPKEY"));
    }

    private void trueOffMzTui(){
        com.meizu.cloud.pushsdk.PushManager.unRegister(MyApp.getInstance().getApplicationContext(), Constant.getValue("MZ_APPID"), Constant.getValue("MZ_APPKEY"));
    }

    /**
     * 是否连接华为推送成功
     *
     * @return 结果
     */
    public static boolean isConnectedd() {
        return huawei != null && huawei.isConnected();
    }

    /**
     * While true, onConnectionFailed posts nothing. onUpdateFailed resets it.
     */
    public static boolean mResolvingError = false;// 华为推送是否解决错误
    /**
     * Stays empty until the token callback in getHuaWaiToken runs.
     */
    public static String mToken = ""; //获取huawei推送华为的token

    /**
     * 获取huawei的token
     */
    private  void getHuaWaiToken() {
        // Does nothing if the client is not connected. The token arrives later in the callback.
        if (isConnectedd()) {
            final PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(huawei);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                    // The token is stored as client_id with client_type 1, and the same type 1 is
                    // sent to the server with the user id.
                    mToken = result.getTokenRes().getToken();
                    MyApp.getInstance().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit()
                            .putString("client_id", mToken).putInt("client_type", 1).commit();
                    // If the socket service is not bound, sendData returns 0 and the token is not
                    // sent.
                    PushSDK.getInstance().sendData(MyApp.getContext(), SendRequest.SetAndoridDeviceType(
                            MyApp.getInstance().getAccount().getUserid(), mToken, 1));
                }
            });
        }
    }

    @Override
    public void onConnected() {
        Logger.e("连接成功");
        getHuaWaiToken();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull com.huawei.hms.api.ConnectionResult connectionResult) {
        Logger.e("连接失败"+ connectionResult);
        // Subscribers receive the raw HMS error code.
        if (!TruePushManager.mResolvingError) {
            int errCode = connectionResult.getErrorCode();
            EventBus.getDefault().post(new ResolveHuaweiEvent(errCode));
        }
    }

    @Override
    public void onUpdateFailed(@NonNull com.huawei.hms.api.ConnectionResult connectionResult) {
        // Clears the flag so a later connection failure posts a ResolveHuaweiEvent again.
        TruePushManager.mResolvingError = false;
        Logger.e("下载安装华为移动服务失败，继续使用个推！");
        turnOnGeTui();
    }


}
