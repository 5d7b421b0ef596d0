package cn.com.quarelor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device does for the app and Robolectric leaves to the test: the backend stand-in on
 * loopback with the configuration pointed at it, granted permissions, and the IM service, which
 * Robolectric neither creates on startService nor binds on bindService by itself.
 */
public class Host {
    /** The phone's IMEI. */
    public static final String DEVICE_ID = "860000000000001";
    public final Backend backend;
    public final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AutostartServer> service;

    private final List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();

    public Host() throws Exception {
        // a crash on one of the app's threads fails the test at stop() instead of ending the JVM
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            crashes.add(e);
        });
        backend = Backend.start();
        Constant.putValue("WEB_URL", backend.baseUrl());
        Constant.putValue("TCP_POST", String.valueOf(backend.tcpPort()));
        ShadowApplication shadow = shadowOf(app);
        shadow.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId(DEVICE_ID);
        SubscriptionManager subscriptions = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(subscriptions).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder()
                .setId(1).setSimSlotIndex(0).setIccId("89860000000000000001").buildSubscriptionInfo());
        Intent bind = new Intent(AutostartServer.class.getName()).setPackage(app.getPackageName());
        service = Robolectric.buildService(AutostartServer.class, bind).create();
        shadow.setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AutostartServer.class), service.get().onBind(bind));
    }

    public AutostartServer service() {
        return service.get();
    }

    /**
     * Runs what the main thread has queued and delivers started services their start command.
     * Robolectric lists a bindService intent among the started services too; PushSDK binds with
     * the intent it has just started, so equal intents in one pass count once.
     */
    public void pump() {
        ShadowLooper.idleMainLooper();
        Intent started;
        Intent last = null;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (AutostartServer.class.getName().equals(started.getAction())
                    && (last == null || !last.filterEquals(started))) {
                service.withIntent(started).startCommand(0, 1);
            }
            last = started;
        }
    }

    /** Pumps until the condition holds; fails after twenty seconds. */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, 20000, condition);
    }

    public void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The code of the last SMS sent to the phone, or null. */
    public String smsFor(String phone) {
        String code = null;
        synchronized (backend.data) {
            for (JsonElement element : backend.data.list("sms")) {
                JsonObject sms = element.getAsJsonObject();
                if (phone.equals(sms.get("phone").getAsString())) {
                    code = sms.get("code").getAsString();
                }
            }
        }
        return code;
    }

    /** Types the name (login screen) or phone (password screen), asks for an SMS code and types in what the phone received. */
    public void enterCode(Activity screen, String username) throws InterruptedException {
        int name = screen instanceof LoginActivity ? R.id.username : R.id.userphone;
        ((EditText) screen.findViewById(name)).setText(username);
        screen.findViewById(R.id.code_time).performClick();
        waitFor("the SMS code's reply", () -> !"-1".equals(codeSent(screen)));
        ((EditText) screen.findViewById(R.id.code)).setText(smsFor(username));
    }

    /** What the screen holds as the code sent ("-1" before any). */
    private static String codeSent(Activity screen) {
        try {
            java.lang.reflect.Field field = screen.getClass().getDeclaredField("code_s");
            field.setAccessible(true);
            return (String) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in from the login screen, as a person does, and waits for the main screen. */
    public LoginActivity logIn(String username, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enterCode(login, username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.but_login).performClick();
        waitFor("the main screen", () -> started(login, MainTabActivity.class));
        return login;
    }

    /** Logs a user in over TCP from another Android phone, as the app's socket layer does. */
    public java.net.Socket otherPhone(String uid) throws java.io.IOException {
        return otherTerminal(uid, Method.TerminalType.TerminalType_Android);
    }

    /** Logs a user in over TCP from another terminal (phone, PC, iPhone), as the app's socket layer does. */
    public java.net.Socket otherTerminal(String uid, Method.TerminalType terminal) throws java.io.IOException {
        java.net.Socket socket = new java.net.Socket("127.0.0.1", backend.tcpPort());
        byte[] body = SendRequest.UserLogin3(uid, terminal, "other-phone", new Method.IntList(), false);
        java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
        return socket;
    }

    /** Draws through the dots (0..8, row by row) of a 3x3 lock view with one finger. */
    public static void drawDots(View view, int... dots) {
        long time = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (dots[i] % 3 + 0.5f) * view.getWidth() / 3f;
            float y = (dots[i] / 3 + 0.5f) * view.getHeight() / 3f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, x, y, 0));
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Forgets the activities started so far (Robolectric keeps one list for the whole app). */
    public void clearStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Whether an activity of the class was started (the intent stays queued). */
    public static boolean started(Activity screen, Class<?> type) {
        Intent next = shadowOf(screen).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && type.getName().equals(next.getComponent().getClassName());
    }

    /**
     * Ends the app's socket session, unbinds and destroys the IM service (so that it no longer
     * answers the next test's events), then stops the backend.
     */
    public void stop() {
        PushSDK.getInstance().exit();
        PushSDK.getInstance().unRegisterApp();
        service.get().disConnectIM();
        service.destroy();
        backend.stop();
        // a query of the app still running would post its result into the next test's looper
        try {
            java.lang.reflect.Field pool = cn.com.quarelor.ldbook.tools.ExpandAsyncTask.class.getDeclaredField("POOL");
            pool.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor queries = (java.util.concurrent.ThreadPoolExecutor) pool.get(null);
            for (int i = 0; i < 500 && (queries.getActiveCount() > 0 || !queries.getQueue().isEmpty()); i++) {
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed on a thread of its own", crashes.get(0));
        }
    }
}
