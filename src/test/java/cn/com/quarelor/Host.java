package cn.com.quarelor;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.Backend;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.oa.tools.Constant;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device does for the app and Robolectric leaves to the test: the backend stand-in on
 * loopback with the configuration pointed at it, granted permissions, and the IM service, which
 * Robolectric neither creates on startService nor binds on bindService by itself.
 */
public class Host {
    public final Backend backend;
    public final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AutostartServer> service;

    public Host() throws Exception {
        backend = Backend.start();
        Constant.putValue("WEB_URL", backend.baseUrl());
        Constant.putValue("TCP_POST", String.valueOf(backend.tcpPort()));
        ShadowApplication shadow = shadowOf(app);
        shadow.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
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

    /** Pumps until the condition holds; fails after ten seconds. */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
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

    /** Ends the app's socket session and unbinds, then stops the backend. */
    public void stop() {
        PushSDK.getInstance().exit();
        PushSDK.getInstance().unRegisterApp();
        backend.stop();
    }
}
