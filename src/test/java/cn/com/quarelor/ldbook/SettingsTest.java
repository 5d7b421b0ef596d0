/*
 * Robolectric tests for the settings screen and the screens its rows and buttons open. Each test
 * logs in through `Host`, opens the settings fragment the way the application tiles do, and taps
 * rows by title. `start` builds an activity, makes it visible and pumps the main looper, so work
 * posted during creation has run before any assert. Intents are recorded on the application and
 * consumed in order through `next()`. Results are read from shared preferences, local
 * ActiveAndroid tables, toasts, dialogs and the backend's data, which is locked with
 * `synchronized` while other threads may write it.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.am.gesturelocklib.widget.GestureLockView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.com.quarelor.Host;
import cn.com.quarelor.ldbook.adapter.fragment.SettingFragment;
import cn.com.quarelor.ldbook.event.EmpsPraseCompleteEvent;
import cn.com.quarelor.ldbook.gesturelogin.CheckGesPwdActivity;
import cn.com.quarelor.ldbook.gesturelogin.SetGesPwdActivity;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.view.MuPDFReaderView;
import de.greenrobot.event.EventBus;

import static cn.com.quarelor.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, its rows and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Made new in `setUp` and stopped in `tearDown`.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Logs in, then clears the recorded intents so that `next()` returns only intents the test
        // caused.
        host.logIn("zhangsan", "abc12345");
        host.clearStarted();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Private preferences by name; the tests read `LOGIN_PREFERENCE` for account state and
     * `sharedziti` for the font scale.
     */
    private SharedPreferences prefs(String name) {
        return host.app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Runs the work queued during creation and resume before the caller inspects the screen.
        host.pump();
        return screen;
    }

    /** Opens the settings screen as the application tiles do. */
    private ArbitraryFragmentActivity settings() {
        // This records an intent on the application rather than showing the screen; that intent
        // then builds the hosting activity, and `populateItems` lays out the rows so their child
        // views can be searched.
        FragmentUtil.navigateToInNewActivity(host.app, SettingFragment.class, "设置", null);
        ArbitraryFragmentActivity screen = start(ArbitraryFragmentActivity.class, shadowOf(host.app).getNextStartedActivity());
        shadowOf((ListView) screen.findViewById(android.R.id.list)).populateItems();
        return screen;
    }

    /** Taps the row with this title. */
    private void tap(Activity screen, String title) {
        // Rows that are not `SettingItem`s are skipped; the first row whose name matches is
        // clicked and its work is pumped; a missing title fails the test.
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof SettingItem && title.equals(((SettingItem) item).getName())) {
                shadowOf(list).performItemClick(i);
                host.pump();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private Intent next() {
        // Each call consumes one recorded intent, so a test that needs a later intent must first
        // discard the earlier ones.
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void theSettingsScreenShowsTheAccountAndItsRows() {
        ArbitraryFragmentActivity screen = settings();
        assertEquals("张三", ((TextView) screen.findViewById(cn.com.quarelor.word.R.id.name)).getText().toString());
        ListView list = screen.findViewById(android.R.id.list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows whose icon resource is 0 are left out of the title string.
            if (item instanceof SettingItem && ((SettingItem) item).getIconDrawable() != 0) {
                titles.append(((SettingItem) item).getName()).append(' ');
            }
        }
        // The expected titles in list order, each followed by one space, including after the last.
        assertEquals("我的收藏 设置 修改密码 手势密码 清除缓存 操作手册 版本更新 ", titles.toString());
        // Tapping the account header opens the personal information screen.
        screen.findViewById(R.id.main).performClick();
        assertEquals(PersonInfoActivity.class.getName(), next().getComponent().getClassName());
        // Clicking the last position leaves the screen open; the logout test reaches the logout
        // button through the footer's first child.
        shadowOf(list).performItemClick(list.getCount() - 1);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void favouritesOpenTheCollection() {
        tap(settings(), "我的收藏");
        // The collection opens as a fragment inside the generic host activity, named by its class
        // in the extra.
        assertEquals("cn.com.quarelor.ldbook.adapter.fragment.CollectionFragment",
                next().getStringExtra(ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME));
    }

    @Test
    public void theSettingsSubScreenSwitchesTheSoundAndOpensPasswordAndFontSize() {
        tap(settings(), "设置");
        MineSettingActivity mine = start(MineSettingActivity.class, next());
        // The sound switch starts selected; one click stores `audio` as false and turns the
        // service's audio flag off.
        assertTrue(mine.findViewById(R.id.btn_msg_sound).isSelected());
        mine.findViewById(R.id.btn_msg_sound).performClick();
        assertFalse(prefs("LOGIN_PREFERENCE").getBoolean("audio", true));
        assertFalse(MediaPlayService.getInstance().isAudioChecked());
        mine.findViewById(R.id.btn_text_size).performClick();
        assertTrue(started(mine, FontSizeActivity.class));
        // Discards the font size intent, so the next check sees only what the password button
        // starts.
        next();
        // With `isonline` false, the password button only shows the need-login toast; with it
        // true, it opens the password screen.
        prefs("LOGIN_PREFERENCE").edit().putBoolean("isonline", false).commit();
        mine.findViewById(R.id.btn_change_pwd).performClick();
        assertEquals(mine.getString(R.string.need_login_tip), ShadowToast.getTextOfLatestToast());
        prefs("LOGIN_PREFERENCE").edit().putBoolean("isonline", true).commit();
        mine.findViewById(R.id.btn_change_pwd).performClick();
        assertTrue(started(mine, SetPasswordActivity.class));
    }

    private void choose(FontSizeActivity screen, int point) {
        View bar = screen.findViewById(R.id.set_size);
        // Three stops on the bar: x is 30 dp plus point halves of the width less 60 dp. At density
        // 1 and width 360, point 2 gives 30 + 300 = 330, point 0 gives 30.
        float x = 30 * screen.getResources().getDisplayMetrics().density
                + (bar.getWidth() - 60 * screen.getResources().getDisplayMetrics().density) * point / 2f;
        // A down and an up at the same x, 10 px from the top, which the bar takes as choosing that
        // stop.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private void save(Activity screen) {
        // The right title button saves; the pump runs what it posts, including the closing of
        // other screens.
        screen.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        host.pump();
    }

    @Test
    public void theFontSizeIsSavedAndClosesTheSettingsScreens() {
        MineSettingActivity mine = start(MineSettingActivity.class, new Intent(host.app, MineSettingActivity.class));
        FontSizeActivity font = start(FontSizeActivity.class, new Intent(host.app, FontSizeActivity.class));
        // The last stop saves scale 1.2 under `zt` and index 2 under `dex`, and closes both the
        // font screen and the settings sub-screen opened before it.
        choose(font, 2);
        save(font);
        assertEquals(1.2f, prefs("sharedziti").getFloat("zt", 0), 0.001);
        assertEquals(2, prefs("sharedziti").getInt("dex", -1));
        assertTrue(font.isFinishing());
        assertTrue(mine.isFinishing());
        FontSizeActivity again = start(FontSizeActivity.class, new Intent(host.app, FontSizeActivity.class));
        // Saving again without touching the bar keeps 1.2, so the reopened screen starts from the
        // stored index.
        save(again);
        assertEquals(1.2f, prefs("sharedziti").getFloat("zt", 0), 0.001);
    }

    @Test
    public void aNewFontSizeResizesTheOpenSettingsScreen() {
        ArbitraryFragmentActivity screen = settings();
        FontSizeActivity font = start(FontSizeActivity.class, new Intent(host.app, FontSizeActivity.class));
        choose(font, 0);
        save(font);
        TextView name = screen.findViewById(cn.com.quarelor.word.R.id.name);
        // Stop 0 is scale 0.8, so the name's 18 sp becomes 18 × 0.8 × scaledDensity px (14.4 px at
        // scaledDensity 1), compared within 0.5 px.
        assertEquals(18 * 0.8f * screen.getResources().getDisplayMetrics().scaledDensity, name.getTextSize(), 0.5);
    }

    @Test
    public void aChangedPasswordSendsTheUserBackToLogin() {
        ArbitraryFragmentActivity screen = settings();
        prefs("LOGIN_PREFERENCE").edit().putBoolean("isonline", false).commit();
        tap(screen, "修改密码");
        assertEquals(screen.getString(R.string.need_login_tip), ShadowToast.getTextOfLatestToast());
        prefs("LOGIN_PREFERENCE").edit().putBoolean("isonline", true).commit();
        tap(screen, "修改密码");
        Intent open = next();
        assertEquals(SetPasswordActivity.class.getName(), open.getComponent().getClassName());
        // Delivering `RESULT_OK` from the password screen finishes settings and opens the login
        // screen.
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void clearingTheCacheDeletesTheAppsFilesAfterConfirming() throws Exception {
        // Marks external storage as mounted, which the cache clearing here needs before it deletes
        // under the base path.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File cached = new File(FileUtil.getBasePath(), "cache_test/a.txt");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        tap(settings(), "清除缓存");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertFalse(cached.exists());
        assertEquals(host.app.getString(R.string.cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theManualIsOpenedInThePdfViewerFromTheServerWithItsHelveticaTextDrawn() throws Exception {
        tap(settings(), "操作手册");
        Intent open = next();
        assertEquals(TrueActivity.class.getName(), open.getComponent().getClassName());
        // The manual's URL is the backend base URL plus the help PDF path.
        assertEquals(host.backend.baseUrl() + "oa/help/shzx_help.pdf", open.getStringExtra("url"));
        TrueActivity viewer = start(TrueActivity.class, open);
        host.waitFor("the manual's download", () -> host.backend.requests.contains("oa/help/shzx_help.pdf"));
        host.waitFor("the manual's text drawn", () -> {
            MuPDFReaderView reader = (MuPDFReaderView) viewer.getReadListener();
            Bitmap[] page = reader.getDisplayedView() == null ? null : reader.currentBackgroundBitmap();
            // Passes once any pixel of the bitmap at index 1 is not white; until the reader shows
            // a view or that bitmap exists, it keeps polling.
            for (int y = 0; page != null && page[1] != null && y < page[1].getHeight(); y++) {
                for (int x = 0; x < page[1].getWidth(); x++) {
                    if (page[1].getPixel(x, y) != Color.WHITE) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void versionUpdateSaysLatestOrOffersTheNewerRelease() throws Exception {
        ArbitraryFragmentActivity screen = settings();
        tap(screen, "版本更新");
        // With no newer release on the backend, the tap only shows the up-to-date toast.
        assertEquals(screen.getString(cn.com.quarelor.oa.R.string.oa_recent_version), ShadowToast.getTextOfLatestToast());
        JsonObject release = new JsonObject();
        // A release with version code 9999, added under the data lock because backend threads read
        // the same list.
        release.addProperty("versionCode", "9999");
        release.addProperty("versionName", "9.9");
        release.addProperty("file", "apk/app99.apk");
        release.addProperty("description", "新版本");
        synchronized (host.backend.data) {
            host.backend.data.list("releases").add(release);
        }
        // Logs in again, then clears the recorded intents and dialogs, so the dialog found below
        // is the one the second tap raised.
        host.logIn("zhangsan", "abc12345");
        host.clearStarted();
        ShadowDialog.reset();
        tap(settings(), "版本更新");
        host.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutLogsItClearsTheSessionAndOpensTheLoginScreen() throws Exception {
        ArbitraryFragmentActivity screen = settings();
        ListView list = screen.findViewById(android.R.id.list);
        // The footer is the list's last laid-out child; its first child is the logout button.
        View footer = list.getChildAt(list.getChildCount() - 1);
        ((android.view.ViewGroup) footer).getChildAt(0).performClick();
        // Polls for a login log of type `1` for the account, written by the backend when logout
        // reaches it.
        host.waitFor("the logout log", () -> {
            synchronized (host.backend.data) {
                for (JsonElement log : host.backend.data.list("loginLogs")) {
                    if ("zhangsan".equals(log.getAsJsonObject().get("loginName").getAsString())
                            && "1".equals(log.getAsJsonObject().get("type").getAsString())) {
                        return true;
                    }
                }
                return false;
            }
        });
        // After logout the stored uid is gone, `hasquitlog` is set, the app is marked logged out
        // and the login screen opens.
        assertNull(prefs("LOGIN_PREFERENCE").getString("uid", null));
        assertTrue(prefs("LOGIN_PREFERENCE").getBoolean("hasquitlog", false));
        assertTrue(MyApp.getInstance().isLoginOut());
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void theParsedContactRowRelabelsTheHeader() {
        ArbitraryFragmentActivity screen = settings();
        EmployeePojo me = new EmployeePojo();
        me.setCid(1);
        me.setVid(1);
        me.setUuid("u1001");
        me.setName("张三");
        me.setRid("wy");
        // The `r` field holds JSON; its `wyzh`, `wyhzw` and `email` values are what the event
        // handling copies into the preferences and the header.
        me.setR("{\"wyzh\":\"A0012\",\"wyhzw\":\"常委\",\"email\":\"zs@example.com\"}");
        me.save();
        // Posting the parse-complete event makes the open settings screen read the employee row
        // back; the pump runs the handlers.
        EventBus.getDefault().post(new EmpsPraseCompleteEvent(1));
        host.pump();
        // The id number is stored and shown with a label before it, while the email is stored as
        // is.
        assertEquals("委员证号:A0012", prefs("LOGIN_PREFERENCE").getString("wyzh", ""));
        assertEquals("zs@example.com", prefs("LOGIN_PREFERENCE").getString("email", ""));
        assertEquals("委员证号:A0012", ((TextView) screen.findViewById(R.id.person_id)).getText().toString());
        assertEquals("常委", ((TextView) screen.findViewById(R.id.set_depart)).getText().toString());
    }

    @Test
    public void aboutShowsTheAboutPageOrTheVersion() {
        AboutUsActivity about = start(AboutUsActivity.class,
                new Intent(host.app, AboutUsActivity.class).putExtra("title", host.app.getString(R.string.about_us)));
        // With the about-us title the page loads the bundled HTML asset; with the `sysm` title it
        // shows text starting with the current-version label.
        assertEquals("file:///android_asset/about_us.html",
                shadowOf((android.webkit.WebView) about.findViewById(R.id.content)).getLastLoadedUrl());
        AboutUsActivity version = start(AboutUsActivity.class,
                new Intent(host.app, AboutUsActivity.class).putExtra("title", host.app.getString(R.string.sysm)));
        assertTrue(((TextView) version.findViewById(R.id.input_edit)).getText().toString()
                .startsWith(host.app.getString(R.string.nowversion)));
    }

    @Test
    public void logFilesAreListedAndCleared() throws Exception {
        File logs = new File(FileUtil.getBasePath(), "logs");
        logs.mkdirs();
        // As in the file manager, the part up to the first underscore is dropped from the shown
        // name, so this file lists as `crash.log`.
        assertTrue(new File(logs, "20250101_crash.log").createNewFile());
        LogFileManagerActivity screen = start(LogFileManagerActivity.class, new Intent(host.app, LogFileManagerActivity.class));
        ListView list = screen.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("crash.log", ((TextView) list.getChildAt(0).findViewById(R.id.tri_text_name)).getText().toString());
        // Clearing asks for confirmation; after it is accepted the folder is left empty.
        screen.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals(0, logs.list().length);
    }

    /**
     * A contact row in version cid 1 / vid 1 at the given level, with `choose` set to `0`.
     */
    private void employee(String uid, String name, int level) {
        EmployeePojo row = new EmployeePojo();
        row.setCid(1);
        row.setVid(1);
        row.setUuid(uid);
        row.setName(name);
        row.setLevel(level);
        row.setChoose("0");
        row.save();
    }

    @Test
    public void authorityDetailListsWhomTheUserSeesAndWhoSeesThem() throws Exception {
        // Empties the table first, so the two rows below are the only ones the levels are computed
        // from.
        new Delete().from(EmployeePojo.class).execute();
        employee("u1002", "李四", 2);
        employee("u1003", "王五", 3);
        AuthorityDetailActivity screen = start(AuthorityDetailActivity.class, new Intent(host.app, AuthorityDetailActivity.class));
        ListView list = screen.findViewById(R.id.authority_listview);
        // The default view lists only the level-2 person; the `skykw_authority` toggle shows an
        // empty list here.
        host.waitFor("the levels", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("李四", ((EmployeePojo) list.getAdapter().getItem(0)).getName());
        screen.findViewById(R.id.skykw_authority).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aChosenBellIsMarkedAndKept() {
        BellsActivity bells = start(BellsActivity.class, new Intent(host.app, BellsActivity.class));
        ListView list = find(bells.getWindow().getDecorView(), ListView.class, null);
        shadowOf(list).populateItems();
        int last = list.getAdapter().getCount() - 1;
        // Choosing the last bell stores its resource id in the app and marks it; `last > 0` makes
        // sure that the unmarked first item is a different bell.
        shadowOf(list).performItemClick(last);
        cn.com.quarelor.ldbook.model.BellItem chosen = (cn.com.quarelor.ldbook.model.BellItem) list.getAdapter().getItem(last);
        assertEquals(chosen.getResId(), MyApp.getInstance().getBellID());
        assertTrue(chosen.isSelect());
        assertTrue(last > 0);
        assertFalse(((cn.com.quarelor.ldbook.model.BellItem) list.getAdapter().getItem(0)).isSelect());
    }

    /** The first view of the type (with this text, if given) under the view. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // The text check casts to `TextView`, so a text should only be passed when the type is a
        // `TextView`; the search is depth-first and returns null if nothing matches.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theGestureLockIsSwitchedOnWithAGestureDrawnTwiceAndOffAgain() throws Exception {
        ArbitraryFragmentActivity screen = settings();
        lockSwitch(screen).performClick();
        SetGesPwdActivity setup = start(SetGesPwdActivity.class, next());
        View pad = find(setup.getWindow().getDecorView(), GestureLockView.class, null);
        // Two different gestures do not switch the lock on; drawing 0,1,2,5 twice does, and it is
        // stored as those dot indexes plus one, "1236".
        Host.drawDots(pad, 0, 1, 2, 5);
        Host.drawDots(pad, 0, 1, 2, 4);
        assertFalse(CacheUtils.getBoolean(host.app, MyConst.GESTRUE_IS_LIVE, false));
        Host.drawDots(pad, 0, 1, 2, 5);
        Host.drawDots(pad, 0, 1, 2, 5);
        assertTrue(CacheUtils.getBoolean(host.app, MyConst.GESTRUE_IS_LIVE, false));
        assertEquals("1236", CacheUtils.getString(host.app, MyConst.GESTRUE_PWD_KEY, ""));
        // Setting the lock then opens the check screen with a `set_lock` extra.
        Intent check = next();
        assertEquals(CheckGesPwdActivity.class.getName(), check.getComponent().getClassName());
        assertNotNull(check.getStringExtra("set_lock"));
        ArbitraryFragmentActivity again = settings();
        View on = lockSwitch(again);
        // A freshly opened settings screen shows the switch on; one click turns the lock off and
        // unselects the switch.
        assertTrue(on.isSelected());
        on.performClick();
        assertFalse(CacheUtils.getBoolean(host.app, MyConst.GESTRUE_IS_LIVE, true));
        assertFalse(lockSwitch(again).isSelected());
    }

    private View lockSwitch(Activity screen) {
        ListView list = screen.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        View name = find(list, TextView.class, "手势密码");
        // Goes from the title text up two parents to its row and finds the switch there.
        return ((View) name.getParent().getParent()).findViewById(cn.com.quarelor.oa.R.id.btn_switch);
    }

    @Test
    public void pushProjectsComeFromTheServerAndAreSwitchedThere() throws Exception {
        // Waits for u1001's chat session on the backend before the push screen is opened.
        host.waitFor("the socket login", () -> !host.backend.chat.sessionsOf("u1001").isEmpty());
        PushSettingActivity push = start(PushSettingActivity.class, new Intent(host.app, PushSettingActivity.class));
        ListView list = find(push.getWindow().getDecorView(), ListView.class, null);
        // Polls until the three projects have arrived; the first one is shown on.
        host.waitFor("the push projects", () -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        assertEquals("通知公告", ((TextView) list.getChildAt(0).findViewById(R.id.item_pushset_name)).getText().toString());
        View toggle = list.getChildAt(0).findViewById(R.id.pushset_switch);
        assertTrue(toggle.isSelected());
        toggle.performClick();
        // One click on the first project's switch makes the backend store state 0 for `notice` for
        // u1001.
        host.waitFor("the state kept by the server", () -> {
            synchronized (host.backend.data) {
                for (JsonElement state : host.backend.data.list("pushStates")) {
                    JsonObject row = state.getAsJsonObject();
                    if ("u1001".equals(row.get("uid").getAsString()) && "notice".equals(row.get("project").getAsString())) {
                        return row.get("state").getAsInt() == 0;
                    }
                }
                return false;
            }
        });
        // A reopened screen reads the states back: 0 for the first project and 1 for the second.
        PushSettingActivity reopened = start(PushSettingActivity.class, new Intent(host.app, PushSettingActivity.class));
        ListView list2 = find(reopened.getWindow().getDecorView(), ListView.class, null);
        host.waitFor("the push projects again", () -> list2.getAdapter().getCount() == 3);
        assertEquals(0, ((cn.com.quarelor.ldbook.model.PushInfo) list2.getAdapter().getItem(0)).getSzPushProjectState());
        assertEquals(1, ((cn.com.quarelor.ldbook.model.PushInfo) list2.getAdapter().getItem(1)).getSzPushProjectState());
    }

    @Test
    public void aContactBookVersionIsMadeTheCurrentOne() throws Exception {
        // Empties the table, so the one saved version is the only row the screen lists.
        new Delete().from(ContactVersionModel.class).execute();
        new ContactVersionModel("2025版", 1, 1, 0, 1, 1).save();
        SetVersionActivity screen = start(SetVersionActivity.class, new Intent(host.app, SetVersionActivity.class));
        ListView list = screen.findViewById(R.id.set_version_activity_listview);
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The item's dialog offers a text button that makes this version current; after it, the
        // stored version is current, and the screen's result code is 1 with `isRed` set to true.
        find(dialog.getWindow().getDecorView(), TextView.class, "使用此版本").performClick();
        host.pump();
        assertEquals(1, new Select().from(ContactVersionModel.class).<ContactVersionModel>executeSingle().getVcurrent());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isRed", false));
    }
}
