/*
 * Exercises the login screen's paths against the test backend held by Host: password, tourist,
 * face and first-use logins, password resets, registration, and what a login leaves behind in the
 * cache, the OA side and the preferences. Each test builds activities with Robolectric, fills
 * fields and clicks buttons, then waits on toasts, dialogs, started activities or the backend's
 * data. Every read or change of host.backend.data happens inside a synchronized block on that
 * object. The LOGIN_PREFERENCE preferences carry state between the app and the tests, and several
 * tests seed them before the login screen is built, since the screen reads them when it starts.
 */
package cn.com.quarelor.ldbook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.activeandroid.query.Select;

import backend.ImApi;
import cn.com.quarelor.Host;
import cn.com.quarelor.ldbook.facelogin.FaceImportActivity;
import cn.com.quarelor.ldbook.facelogin.FaceLoginActivity;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;

import static cn.com.quarelor.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private SharedPreferences prefs() {
        return host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
    }

    private LoginActivity loginScreen() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked at once.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void passwordLoginSavesTheAccountOpensTheMainScreenAndLogsTheSocketIn() throws Exception {
        // logIn drives a login screen of its own and hands it back, so its finishing state can be
        // checked.
        LoginActivity login = host.logIn("zhangsan", "abc12345");

        assertEquals("u1001", prefs().getString("uid", ""));
        assertEquals("u1001", MyApp.getInstance().getAccount().getUserid());
        assertTrue(login.isFinishing());
        // The server session is checked before GetRecentChatMsg3, the request the app sends for
        // its lists after the login.
        host.waitFor("the socket's login", () -> !host.backend.chat.sessionsOf("u1001").isEmpty());
        host.waitFor("the lists asked for after login",
                () -> host.backend.chat.received.contains(ImApi.GetRecentChatMsg3));
        assertTrue(MyApp.getInstance().isConnected());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndEmptyFieldsSendNothing() throws Exception {
        LoginActivity login = loginScreen();
        host.enterCode(login, "lisi");
        ((EditText) login.findViewById(R.id.password)).setText("wrong-one");
        login.findViewById(R.id.but_login).performClick();
        // The expected text is taken from the app's own resource, so the check follows whatever
        // that resource holds.
        host.waitFor("the refusal", () -> login.getString(R.string.yhmhmmcw).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(started(login, MainTabActivity.class));

        ((EditText) login.findViewById(R.id.password)).setText("");
        // The request count taken before the click lets the last assertion prove that empty fields
        // reach the backend with no request at all.
        int asked = host.backend.requests.size();
        login.findViewById(R.id.but_login).performClick();
        host.pump();
        // Unlike the other refusals in this file, this toast is compared with a literal text, not
        // a resource.
        assertEquals("账号或密码不可以为空，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, host.backend.requests.size());
    }

    @Test
    public void aWeakPasswordMustBeChangedBeforeTheMainScreen() throws Exception {
        LoginActivity login = loginScreen();
        host.enterCode(login, "wangwu");
        ((EditText) login.findViewById(R.id.password)).setText("123");
        login.findViewById(R.id.but_login).performClick();
        // The weak-password dialog is told apart by its new_pass field, not just by some dialog
        // having opened.
        host.waitFor("the password dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.new_pass) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_pass)).setText("wangwu2025");
        ((EditText) dialog.findViewById(R.id.pass)).setText("wangwu2025");
        // Both fields carry the same new value; the test then expects the main screen and that
        // value stored as u1003's password on the backend.
        dialog.findViewById(R.id.button1).performClick();

        host.waitFor("the main screen", () -> started(login, MainTabActivity.class));
        synchronized (host.backend.data) {
            assertEquals("wangwu2025", host.backend.data.find("accounts", "uid", "u1003").get("password").getAsString());
        }
    }

    @Test
    public void firstUseSetsThePasswordThenLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.username)).setText("13800000004");
        // code_time with this number leads to ForgetPassActivity in its first-use form, whose
        // title is checked below.
        login.findViewById(R.id.code_time).performClick();
        host.waitFor("the first-use screen", () -> started(login, ForgetPassActivity.class));
        // getNextStartedActivity takes the intent off the record; it is then used to build a real
        // ForgetPassActivity, since Robolectric only records the launch.
        Intent first = shadowOf(login).getNextStartedActivity();
        assertEquals("首次使用", first.getStringExtra("title"));

        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class, first).setup().get();
        host.enterCode(forget, "13800000004");
        ((EditText) forget.findViewById(R.id.password)).setText("zhaoliu2025");
        ((EditText) forget.findViewById(R.id.password2)).setText("zhaoliu2025");
        forget.findViewById(R.id.submit).performClick();

        // No second login is done by the test: finishing the form must itself lead the original
        // login screen to the main screen and save uid u1004.
        host.waitFor("the login that follows", () -> started(login, MainTabActivity.class));
        assertTrue(forget.isFinishing());
        assertEquals("u1004", prefs().getString("uid", ""));
    }

    @Test
    public void aForgottenPasswordIsResetThenUsedToLogIn() throws Exception {
        LoginActivity login = loginScreen();
        // The reset screen is reached through text_forget; its intent is built into a real
        // activity as on the first-use path.
        login.findViewById(R.id.text_forget).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class, forgot).setup().get();
        host.enterCode(forget, "lisi");
        ((EditText) forget.findViewById(R.id.password)).setText("lisi2026y");
        ((EditText) forget.findViewById(R.id.password2)).setText("lisi2026y");
        forget.findViewById(R.id.submit).performClick();

        // The new password must both be stored for u1002 on the backend and be the one that got
        // the login through.
        host.waitFor("the login that follows", () -> started(login, MainTabActivity.class));
        assertEquals("u1002", prefs().getString("uid", ""));
        synchronized (host.backend.data) {
            assertEquals("lisi2026y", host.backend.data.find("accounts", "uid", "u1002").get("password").getAsString());
        }
    }

    @Test
    public void aTouristGetsAnAccountButAnExpiredOneIsRefused() throws Exception {
        // the server's address is known from an earlier login on this phone
        prefs().edit().putString("login_base_url", host.backend.baseUrl()).commit();
        LoginActivity login = loginScreen();
        // but_yk asks the backend for a tourist account; here the one handed out is tourist01 with
        // uid t2001, as the preferences then show.
        login.findViewById(R.id.but_yk).performClick();
        host.waitFor("the tourist's main screen", () -> started(login, MainTabActivity.class));
        assertEquals("tourist01", prefs().getString("tourist", ""));
        assertEquals("t2001", prefs().getString("uid", ""));

        // after logging out: this phone was given tourist02 earlier, and its time is over
        MyApp.getInstance().setLoginOut(true);
        host.clearStarted();
        synchronized (host.backend.data) {
            // tourist02 is bound to this device's id on the backend and named as this phone's
            // tourist in the preferences, so the refusal expected is yk_expired.
            host.backend.data.find("tourists", "username", "tourist02").addProperty("mac", Host.DEVICE_ID);
        }
        prefs().edit().putString("tourist", "tourist02").putString("uuid", "t2002").commit();
        LoginActivity again = loginScreen();
        host.enterCode(again, "tourist02");
        ((EditText) again.findViewById(R.id.password)).setText("123456");
        again.findViewById(R.id.but_login).performClick();
        host.waitFor("the refusal", () -> again.getString(R.string.yk_expired).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(started(again, MainTabActivity.class));

        // on a phone that never held it, the server refuses it
        prefs().edit().remove("tourist").remove("uuid").commit();
        LoginActivity elsewhere = loginScreen();
        host.enterCode(elsewhere, "tourist02");
        ((EditText) elsewhere.findViewById(R.id.password)).setText("123456");
        elsewhere.findViewById(R.id.but_login).performClick();
        host.waitFor("the refusal", () -> elsewhere.getString(R.string.wbdqlxgly).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(started(elsewhere, MainTabActivity.class));
    }

    // a tourist logging in with a password that holds a plus sign
    @Test
    public void aTouristLogsInWithAPasswordHoldingAPlusSign() throws Exception {
        // Both edits are made under one lock: tourist01 is bound to this device and its account
        // password is given a plus sign.
        synchronized (host.backend.data) {
            host.backend.data.find("tourists", "username", "tourist01").addProperty("mac", Host.DEVICE_ID);
            host.backend.data.find("accounts", "username", "tourist01").addProperty("password", "tour+2025");
        }
        prefs().edit().putString("login_base_url", host.backend.baseUrl())
                .putString("tourist", "tourist01").putString("uuid", "t2001").commit();
        LoginActivity login = loginScreen();
        host.enterCode(login, "tourist01");
        ((EditText) login.findViewById(R.id.password)).setText("tour+2025");
        // Reaching the main screen needs the plus sign to arrive at the backend unchanged; any
        // change on the way would make the password fail to match.
        login.findViewById(R.id.but_login).performClick();
        host.waitFor("the tourist's main screen", () -> started(login, MainTabActivity.class));
    }

    @Test
    public void anUnknownNameCanAskToBeRegistered() throws Exception {
        LoginActivity login = loginScreen();
        // This number is not an account on the backend, so the login is expected to offer a dialog
        // titled with the register string.
        host.enterCode(login, "13900000001");
        ((EditText) login.findViewById(R.id.password)).setText("any-pass-1");
        login.findViewById(R.id.but_login).performClick();
        host.waitFor("the registration dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && login.getString(R.string.register).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The phone field is the first EditText met in a depth-first walk of the dialog's views,
        // so no view id is needed.
        EditText phone = findEditText(dialog.getWindow().getDecorView());
        phone.setText("13900000001");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The registration is confirmed on the backend by a row for that phone, whose device must
        // then be Host.DEVICE_ID.
        host.waitFor("the registration", () -> {
            synchronized (host.backend.data) {
                return host.backend.data.find("registrations", "phone", "13900000001") != null;
            }
        });
        synchronized (host.backend.data) {
            JsonObject registration = host.backend.data.find("registrations", "phone", "13900000001");
            assertEquals(Host.DEVICE_ID, registration.get("device").getAsString());
        }
        // The final wait compares the dialog's message with the wait_sh string.
        host.waitFor("the wait-for-approval notice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .equals(login.getString(R.string.wait_sh)));
    }

    /**
     * Depth-first: returns the view itself if it is an EditText, otherwise the first match among
     * its children in order, and null when the tree holds none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void registerOpensTheRegistrationPage() {
        LoginActivity login = loginScreen();
        // btn_register only starts WebActivity with a page address built from the backend's base
        // address; nothing is sent to the backend.
        login.findViewById(R.id.btn_register).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(host.backend.baseUrl() + "ersunshine/mobileAPP/register.html", page.getStringExtra("urladdress"));
    }

    @Test
    public void aFaceEnrolledAfterALoginLogsThatAccountIn() throws Exception {
        // A login, then a FaceImportActivity run, then logging out leaves a face enrolled for the
        // account that was logged in.
        host.logIn("zhangsan", "abc12345");
        Robolectric.buildActivity(FaceImportActivity.class).setup();
        MyApp.getInstance().setLoginOut(true);
        host.clearStarted();

        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.username)).setText("");
        ((EditText) login.findViewById(R.id.password)).setText("");
        login.findViewById(R.id.image_icon2).performClick();
        assertTrue(started(login, FaceLoginActivity.class));
        Intent face = shadowOf(login).getNextStartedActivity();
        // the stand-in recognises no face, and its answer logs nobody in
        FaceLoginActivity check = Robolectric.buildActivity(FaceLoginActivity.class, face).setup().get();
        // The login screen gets back the result code FaceLoginActivity set, with no data, and its
        // username must stay empty.
        shadowOf(login).receiveResult(face, shadowOf(check).getResultCode(), null);
        assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
        // a device that recognises the face answers as the login screen expects
        shadowOf(login).receiveResult(face, android.app.Activity.RESULT_CANCELED, null);

        host.waitFor("the main screen", () -> started(login, MainTabActivity.class));
        // The username filled in is the account that was logged in when the face was enrolled.
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void aGroupsCachedNameOutlivesARestart() throws Exception {
        synchronized (host.backend.data) {
            // An icon is given to group g3001 on the backend so the stored ChannelPojo row can be
            // matched by both cid and icon.
            host.backend.data.find("groups", "id", "g3001").addProperty("icon", "upload/head/g3001.png");
        }
        host.logIn("zhangsan", "abc12345");
        // The wait needs both the conversation and the stored group row, so the database holds the
        // group before the cache is dropped.
        host.waitFor("the group and its chat", () -> conversation("g3001") != null && new Select().from(ChannelPojo.class)
                .where("cid=? and icon=?", "g3001", "upload/head/g3001.png").executeSingle() != null);
        // the next start of the process builds the cache again from the database
        java.lang.reflect.Field instance = IMCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // With the cache gone, the group's name must now come back from the database.
        assertEquals("办公室", conversation("g3001").getName());
    }

    private static TalkerRow conversation(String pid) {
        // queryConversations is given a fresh empty map each time; the first row with a matching
        // pid is returned, or null if none matches.
        for (TalkerRow row : QueryTools.queryConversations(new java.util.HashMap<String, TalkerRow>())) {
            if (pid.equals(row.getPid())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void theOaSideKeepsTheServersTimeOffset() throws Exception {
        // The saved zone is restored in the finally block so later tests run with the usual
        // default.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // a zone off UTC, so that the offset a login brings is not 0
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        // MyOAApp keeps the first application it is given; on a phone that is this process's one
        java.lang.reflect.Field first = MyOAApp.class.getDeclaredField("app");
        first.setAccessible(true);
        first.set(null, null);
        MyOAApp.onCreate(host.app);
        try {
            host.logIn("zhangsan", "abc12345");
            // TIME_KEY appearing in the preferences marks that the server's time has arrived with
            // the login.
            host.waitFor("the server's time", () -> prefs().contains(MyApp.TIME_KEY));
            // The two clocks are read one after the other, so up to 1000 apart is accepted.
            assertEquals(MyApp.getInstance().getCurrentTime(), MyOAApp.getInstance().getCurrentTime(), 1000);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theLastLoginFromAPcIsTheOneTheServerSaw() throws Exception {
        // before and after bracket the PC's login, so the saved pc_lastlogin_time must fall inside
        // that span to be the time of that login.
        long before = System.currentTimeMillis();
        try (java.net.Socket pc = host.otherTerminal("u1001", Method.TerminalType.TerminalType_PC)) {
            host.waitFor("the PC's login", () -> !host.backend.chat.sessionsOf("u1001").isEmpty());
            long after = System.currentTimeMillis();
            host.logIn("zhangsan", "abc12345");
            // The default of 0 stands for not yet saved, so the wait ends once any time is stored.
            host.waitFor("the last logins", () -> prefs().getLong("pc_lastlogin_time", 0) != 0);
            long last = prefs().getLong("pc_lastlogin_time", 0);
            // The failure message shows all three numbers, for example 1000 <= 1500 <= 1200, to
            // show which bound was crossed.
            assertTrue(before + " <= " + last + " <= " + after, before <= last && last <= after);
        }
    }
}
