/*
 * Robolectric tests for changing the password, the gesture-password check and the pattern lock set
 * in the settings, each run against a host logged in as zhangsan with password abc12345 and its
 * started activities cleared. The tests type into fields or draw dot sequences with Host.drawDots,
 * then check toasts, preferences, CacheUtils values, the backend's account data and which activity
 * starts next.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.quarelor.Host;
import cn.com.quarelor.ldbook.gesturelock.LockPatternView;
import cn.com.quarelor.ldbook.gesturelock.fragment.GestureLockFragment;
import cn.com.quarelor.ldbook.gesturelock.fragment.GestureLockSettingFragment;
import cn.com.quarelor.ldbook.gesturelogin.CheckGesPwdActivity;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.tools.FragmentUtil;

import static cn.com.quarelor.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the password, and the two screen locks. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndLockTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.logIn("zhangsan", "abc12345");
        host.clearStarted();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private SharedPreferences prefs() {
        return host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
    }

    /**
     * Fills the old, new and repeated fields in that order, then clicks button1 to submit.
     */
    private void change(SetPasswordActivity screen, String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.old_pass)).setText(old);
        ((EditText) screen.findViewById(R.id.new_pass)).setText(fresh);
        ((EditText) screen.findViewById(R.id.pass)).setText(again);
        screen.findViewById(R.id.button1).performClick();
    }

    @Test
    public void changingThePasswordChecksItLocallyThenLogsOut() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // Records the request count so the four rejected changes below can be shown to send
        // nothing to the server.
        int asked = host.backend.requests.size();
        // Each invalid change must end on its own toast: wrong old password, mismatched repeat, a
        // short new password, then one containing a space.
        change(screen, "not-mine1", "zhang2026x", "zhang2026x");
        assertEquals(screen.getString(R.string.old_pwd_byz), ShadowToast.getTextOfLatestToast());
        change(screen, "abc12345", "zhang2026x", "zhang2026y");
        assertEquals(screen.getString(R.string.new_pwd_byz), ShadowToast.getTextOfLatestToast());
        change(screen, "abc12345", "short1", "short1");
        assertEquals(screen.getString(R.string.pwd_min_six), ShadowToast.getTextOfLatestToast());
        change(screen, "abc12345", "no digits", "no digits");
        assertEquals("密码不能有空格", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, host.backend.requests.size());

        // A valid change must store the new password at the server, start LoginActivity, mark the
        // app logged out, remove uid and finish the main screen.
        change(screen, "abc12345", "zhang2026x", "zhang2026x");
        host.waitFor("the login screen", () -> started(screen, LoginActivity.class));
        synchronized (host.backend.data) {
            assertEquals("zhang2026x", host.backend.data.find("accounts", "uid", "u1001").get("password").getAsString());
        }
        assertTrue(MyApp.getInstance().isLoginOut());
        assertNull(prefs().getString("uid", null));
        host.waitFor("the main screen's end", main::isFinishing);
    }

    @Test
    public void theGestureCheckPassesOnTheRightGestureAndLogsOutAfterFourWrongOnes() throws Exception {
        // With 1235 stored, the test expects dots 0, 1, 2, 4 to match it, finish the check and set
        // GESTRUE_HAS_INPUT_PWD.
        CacheUtils.setString(host.app, MyConst.GESTRUE_PWD_KEY, "1235");
        CheckGesPwdActivity check = Robolectric.buildActivity(CheckGesPwdActivity.class).setup().visible().get();
        View lock = check.findViewById(R.id.mGlvSet);
        Host.drawDots(lock, 0, 1, 2, 4);
        assertTrue(check.isFinishing());
        assertTrue(CacheUtils.getBoolean(host.app, MyConst.GESTRUE_HAS_INPUT_PWD, false));

        CheckGesPwdActivity again = Robolectric.buildActivity(CheckGesPwdActivity.class).setup().visible().get();
        View lock2 = again.findViewById(R.id.mGlvSet);
        // Three wrong draws, each followed by a pump, must leave the check open; the fourth must
        // force a logout and start LoginActivity.
        for (int i = 0; i < 3; i++) {
            Host.drawDots(lock2, 6, 7, 8);
            host.pump();
        }
        assertFalse(again.isFinishing());
        Host.drawDots(lock2, 6, 7, 8);
        host.waitFor("the forced logout", () -> started(again, LoginActivity.class));
        assertTrue(MyApp.getInstance().isLoginOut());
    }

    @Test
    public void aPatternLockIsSetInTheSettingsAndUnlocksOnlyWithThatPattern() throws Exception {
        FragmentUtil.navigateToInNewActivity(host.app, GestureLockSettingFragment.class, new Bundle());
        Intent open = shadowOf(host.app).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<FragmentHostActivity> shown =
                Robolectric.buildActivity(FragmentHostActivity.class, open).setup().visible();
        FragmentHostActivity settings = shown.get();
        ListView list = settings.findViewById(android.R.id.list);
        // Lays out the list's rows so child 0 exists; its switch starts the pattern setup.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.btn_switch).performClick();
        host.pump();
        LockPatternView setup = (LockPatternView) settings.findViewById(R.id.gesture_lock);
        // The same pattern is drawn twice; afterwards lock_key must be non-empty and round-trip
        // unchanged through stringToPattern and patternToString.
        Host.drawDots(setup, 0, 3, 6, 7);
        host.pump();
        Host.drawDots(setup, 0, 3, 6, 7);
        host.pump();
        assertEquals(LockPatternView.patternToString(LockPatternView.stringToPattern(prefs().getString("lock_key", ""))),
                prefs().getString("lock_key", null));
        assertFalse(prefs().getString("lock_key", "").isEmpty());

        // leaving the app and coming back asks for the pattern
        host.clearStarted();
        // After a stop and 1 s of idling, resuming must start GestureLockFragment; a wrong pattern
        // leaves it open and the stored one finishes it.
        shown.pause().stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        shown.start().resume();
        Intent ask = shadowOf(host.app).getNextStartedActivity();
        assertEquals(GestureLockFragment.class.getName(), ask.getComponent().getClassName());

        GestureLockFragment unlock = Robolectric.buildActivity(GestureLockFragment.class, ask).setup().visible().get();
        View pattern = unlock.findViewById(R.id.gesture_lock);
        Host.drawDots(pattern, 0, 1, 2);
        assertFalse(unlock.isFinishing());
        Host.drawDots(pattern, 0, 3, 6, 7);
        assertTrue(unlock.isFinishing());
    }
}
