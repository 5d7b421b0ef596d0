/*
 * Drives the office screens of the app on the JVM under Robolectric, and checks both what they
 * show and what the backend data held by a Host records afterwards. Each test starts from setUp's
 * logged-in Host and reaches a screen the way the app does. For most screens that means
 * FragmentUtil followed by next(), which builds the FragmentHostActivity from a recorded started
 * intent, so the navigation must happen before next() or open() is called. Lists are read through
 * their adapters by the helpers titles, at, position, row and tap, which pick items by model type
 * and field rather than by view text. Backend records are read or seeded only inside blocks
 * synchronized on host.backend.data, and work that finishes later is checked by conditions handed
 * to host.waitFor.
 */
package cn.com.quarelor.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;


import cn.com.quarelor.Host;
import cn.com.quarelor.oa.activity.AlarmActivity;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.activity.ImageViewActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.PdfActivity;
import cn.com.quarelor.oa.activity.TaskCenterActivity;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.activity.WebFragmentHostActivity;
import cn.com.quarelor.oa.fragment.BqFragment;
import cn.com.quarelor.oa.fragment.CloudFragment;
import cn.com.quarelor.oa.fragment.ContactDetailFragment;
import cn.com.quarelor.oa.fragment.FileShowFragment;
import cn.com.quarelor.oa.fragment.GatewayWebFragment;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyExtendFragment;
import cn.com.quarelor.oa.fragment.NotifyFragment;
import cn.com.quarelor.oa.fragment.ScheduleFragment;
import cn.com.quarelor.oa.fragment.TaskListFragment;
import cn.com.quarelor.oa.fragment.TaskNewFragment;
import cn.com.quarelor.oa.fragment.TaskPadFragment;
import cn.com.quarelor.oa.fragment.UploadReadDetailFragment;
import cn.com.quarelor.oa.loader.FileDownloadTool;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailContent.Attachment;
import cn.com.quarelor.oa.models.ContactModel;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.models.UploadReadModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.UploadDataUtil;
import cn.com.quarelor.oa.widgets.DragLayout;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.tools.ToolBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The OA part: columns, the task centre, notices, schedules, cloud files and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class OaTest {

    /**
     * Replaced for each test in setUp and stopped in tearDown; the helpers and tests reach the
     * application, the backend records and the log of request paths through it.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        // A new Host is made for each test, so the one a test changes is not the one the next test
        // starts with.
        host = new Host();
        host.logIn("zhangsan", "abc12345");
        // Runs after logIn, so started intents that tests later read with getNextStartedActivity
        // come from their own steps rather than from logging in; the search-action test repeats
        // the call midway for the same reason.
        host.clearStarted();
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test whether it passed or failed, so the host is stopped even
        // when an assertion throws.
        host.stop();
    }

    /** The column request of the OA home tab (OAFragment), handing the reply to ApiUtil. */
    private void loadColumns() throws InterruptedException {
        // The flag lives in a one-element array because the anonymous handler can capture only
        // effectively final locals; it may change the array's element but could not reassign a
        // plain boolean.
        final boolean[] done = {false};
        // The column address is a format string filled with the logged-in user's id, URL-encoded
        // first so characters in the id cannot change the structure of the query.
        String url = String.format(Constant.MAIN_COLUMN(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        OkHttpUtils.get().tag("column").url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // init stores the parsed columns in the ApiUtil singleton, where the task centre,
                // the pad list and the column test read them; the flag is set only after init
                // returns, so a true flag means the columns are in place.
                ApiUtil.getInstance().init(jsonObject);
                done[0] = true;
            }
        });
        // Only onSuccess sets the flag, so a failed reply never satisfies this condition and the
        // wait cannot end with the columns missing.
        host.waitFor("the columns", () -> done[0]);
    }

    /** Opens a fragment the way the app does (FragmentUtil) and returns its host activity. */
    private FragmentHostActivity open(Class<? extends Fragment> fragment, Bundle args) {
        // Under Robolectric, navigateToInNewActivity records a started intent on the application
        // instead of launching anything; next() consumes a recorded intent and builds the activity
        // from it, so the two calls must stay in this order.
        FragmentUtil.navigateToInNewActivity(host.app, fragment, args);
        return next();
    }

    /** The position of the item whose title, notice id, receiver or file name is the text, or -1. */
    private static int at(ListView list, String text) {
        // Each model type is matched on its own field, and any other item maps to null, which
        // text.equals rejects, so rows of unknown types never match. For example, at(list, "N-3")
        // compares with NotifyModel.getNid(), so notices are found by id, while tasks, schedules
        // and files are found by title. The first match wins.
        return position(list, o -> text.equals(o instanceof TaskModel ? ((TaskModel) o).getTitle()
                : o instanceof NotifyModel ? ((NotifyModel) o).getNid()
                : o instanceof FileItem ? ((FileItem) o).getTitle()
                : o instanceof UploadReadModel ? ((UploadReadModel) o).getUserName()
                : o instanceof ScheduleModel ? ((ScheduleModel) o).getTitle()
                : o instanceof Attachment ? ((Attachment) o).getName() : null));
    }

    private TaskCenterActivity centre(int tab) throws InterruptedException {
        loadColumns();
        // setup() runs create, start and resume, and visible() attaches the window, so views are
        // laid out and clicks, badges and adapters behave as they do on a shown screen.
        return Robolectric.buildActivity(TaskCenterActivity.class,
                new Intent(host.app, TaskCenterActivity.class).putExtra("tabIndex", tab)).setup().visible().get();
    }

    /** The fragment host activity started last. */
    private FragmentHostActivity next() {
        // getNextStartedActivity removes the intent it returns from Robolectric's record, so each
        // call consumes one navigation; when nothing is recorded it returns null.
        return Robolectric.buildActivity(FragmentHostActivity.class, shadowOf(host.app).getNextStartedActivity()).setup().visible().get();
    }

    private static List<String> titles(ListView list) {
        // Only TaskModel items contribute, so header, footer and load-more rows and other model
        // types are skipped, and a list with a footer still yields just its task titles in adapter
        // order.
        List<String> titles = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        // The null check on the adapter lets a waitFor condition run before the fragment has set
        // an adapter, giving an empty list instead of a NullPointerException.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TaskModel) {
                titles.add(((TaskModel) item).getTitle());
            }
        }
        return titles;
    }

    private static View row(ListView list, String title) {
        // Builds a new row from the adapter instead of using the one on screen, so clicks on its
        // buttons go through the listeners the adapter binds; the title must be in the list,
        // because a -1 from at is passed straight to getView.
        return list.getAdapter().getView(at(list, title), null, list);
    }

    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<String>();
        if (root.getId() == id && root instanceof TextView) {
            // A hidden view contributes an empty string rather than being skipped, so positions in
            // the result still line up with the views; two badges, of which only the first is
            // shown and reads 2, give [2, ""].
            texts.add(root.getVisibility() == View.VISIBLE ? ((TextView) root).getText().toString() : "");
        }
        // Children are visited after their parent and in child order, so the result follows the
        // layout from top to bottom.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return texts;
    }

    private JsonObject task(String instanceId) {
        // The lock on the shared data object keeps this lookup from interleaving with other code
        // that holds the same lock; for a missing id the deletion test expects find to give null.
        synchronized (host.backend.data) {
            return host.backend.data.find("oaTasks", "instanceId", instanceId);
        }
    }

    private static File write(File file, String text) throws java.io.IOException {
        // Files.write with no options creates the file or truncates an existing one, so earlier
        // content is replaced; the file is returned so the call can be used inline.
        return Files.write(file.toPath(), text.getBytes("UTF-8")).toFile();
    }

    private static String read(File file) throws java.io.IOException {
        // Decodes with UTF-8, the encoding that write uses, so Chinese text round-trips unchanged.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void theOaPartKeepsTheLoggedInAccountAndAnHttpClientWithCookies() {
        // The account id differs from the name passed to logIn; the web page tests expect this
        // same id in addresses and in the user details.
        assertEquals("u1001", MyOAApp.getInstance().getAccount().getUserId());
        // A non-empty login entry shows that the session was written to the private preferences
        // file and not just held in memory.
        assertFalse(MyOAApp.getInstance().getAPP().getSharedPreferences("oa_preference", Context.MODE_PRIVATE)
                .getString("login", "").isEmpty());
        okhttp3.OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // 30000 ms is a 30-second connect timeout on the client the app's requests share.
        assertEquals(30000, client.connectTimeoutMillis());
        // The cookie jar must be the okhttputils implementation, which keeps cookies between
        // requests, so the session set at login goes with later calls.
        assertTrue(client.cookieJar() instanceof com.zhy.http.okhttp.cookie.CookieJarImpl);
    }

    @Test
    public void theColumnsSplitIntoTheHomeGridTheBeginGridAndTheTaskDrawer() throws Exception {
        loadColumns();
        ApiUtil api = ApiUtil.getInstance();
        List<String> main = new ArrayList<String>();
        // Each entry becomes id:title, and List.toString joins them in parse order, so the
        // assertion checks both the content and the order of the home grid.
        for (MenuItem item : api.getMainColumn()) {
            main.add(item.getId() + ":" + item.getTitle());
        }
        assertEquals("[1:公文处理, 2:通知公告, 6:日程安排, 8:文件柜]", main.toString());
        assertEquals(1, api.getBeginColumn().size());
        assertEquals("8888", api.getBeginColumn().get(0).getId());
        assertEquals(2, api.getSubTaskColumn().size());
        // The second drawer entry's link must end with the SW item filter; the pad-list tests pass
        // this same MenuItem to TaskPadFragment.
        assertTrue(api.getSubTaskColumn().get(1).getLinkUrl().endsWith("itemIds=ITEM-SW"));
    }

    @Test
    public void theTaskCentreListsTheFirstColumnsTodosWithCountsAndSwitchesColumnsFromTheDrawer() throws Exception {
        TaskCenterActivity centre = centre(0);
        // The lookup is scoped to the content frame because the drawer also uses android.R.id.list
        // and would otherwise be found.
        ListView list = centre.findViewById(R.id.frame).findViewById(android.R.id.list);
        host.waitFor("the todo list", () -> titles(list).size() == 2);
        assertEquals("[关于年度预算编制的请示, 关于召开安全生产会议的通知]", titles(list).toString());
        host.waitFor("the todo count", () -> texts(centre.findViewById(R.id.main), R.id.num).get(0).equals("2"));

        // Unscoped, the lookup returns the drawer's list, whose items are MenuItem columns with
        // their own counts.
        ListView drawer = centre.findViewById(android.R.id.list);
        centre.openMenu();
        DragLayout drawerLayout = centre.findViewById(R.id.dl);
        // DragLayout opens by scrolling. Each check idles the main looper for 100 ms so that
        // posted frames run, then calls computeScroll by hand to advance the scroll; the condition
        // holds once the status reaches Open.
        host.waitFor("the open drawer", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            drawerLayout.computeScroll();
            return drawerLayout.getStatus() == DragLayout.Status.Open;
        });
        assertEquals(2, ((MenuItem) drawer.getItemAtPosition(0)).getNum());
        assertEquals(1, ((MenuItem) drawer.getItemAtPosition(1)).getNum());
        // No row view is passed; the position and the id both select the second column.
        drawer.performItemClick(null, 1, 1);
        host.waitFor("the second column", () -> titles(list).equals(Collections.singletonList("市政府办公室来文")));
        // The bar title follows the column chosen in the drawer.
        assertEquals("收文", ((TextView) centre.findViewById(R.id.actionbar_title)).getText().toString());
    }

    @Test
    public void aHandledTaskIsRecalledToTheTodoList() throws Exception {
        TaskCenterActivity centre = centre(1);
        ListView list = centre.findViewById(R.id.frame).findViewById(android.R.id.list);
        host.waitFor("the handled list", () -> titles(list).contains("人事任免文件（已办）"));
        // The recall control is the row's button1, built through row so that its click runs the
        // adapter's listener.
        TextView recall = row(list, "人事任免文件（已办）").findViewById(R.id.button1);
        assertEquals("收回", recall.getText().toString());
        recall.performClick();
        host.waitFor("the recall", () -> "收回成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, task("I-4").get("type").getAsInt());
        host.waitFor("the reloaded list", () -> !titles(list).contains("人事任免文件（已办）"));
    }

    @Test
    public void afterARecallLoadingMoreShowsTheNextPageOfHandledTasks() throws Exception {
        // Eleven copies of the handled task I-4 are added, with ids H-1 to H-11 and titles
        // numbered with two digits, so together with I-4 the backend holds twelve handled tasks of
        // this shape.
        synchronized (host.backend.data) {
            for (int i = 1; i <= 11; i++) {
                // deepCopy gives each copy its own tree, so changing its id and title leaves I-4
                // unchanged.
                JsonObject handled = task("I-4").deepCopy();
                handled.addProperty("instanceId", "H-" + i);
                handled.addProperty("title", String.format("已办文件%02d", i));
                host.backend.data.list("oaTasks").add(handled);
            }
        }
        TaskCenterActivity centre = centre(1);
        ListView list = centre.findViewById(R.id.frame).findViewById(android.R.id.list);
        host.waitFor("the handled list", () -> titles(list).contains("人事任免文件（已办）"));
        row(list, "人事任免文件（已办）").findViewById(R.id.button1).performClick();
        // After I-4 is recalled, eleven handled tasks remain: the reloaded first page shows ten
        // and leaves one for the next page. The wait also requires no running OkHttp calls, so a
        // reload still in flight cannot overwrite the list after the next page is appended.
        host.waitFor("the reloaded first page", () -> titles(list).size() == 10 && !titles(list).contains("人事任免文件（已办）")
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        host.pump();
        // The last adapter position is the load-more row; clicking the view built for it asks for
        // the second page, which brings the task numbered 11.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        host.waitFor("the second page", () -> titles(list).size() == 11);
        assertTrue(titles(list).contains("已办文件11"));
    }

    @Test
    public void theOtherTaskScreenSwitchesToTheHandledTab() throws Exception {
        loadColumns();
        Activity screen = Robolectric.buildActivity(cn.com.quarelor.oa.activity.TaskOtherActivity.class).setup().visible().get();
        ListView list = screen.findViewById(R.id.frame).findViewById(android.R.id.list);
        host.waitFor("the todo list", () -> titles(list).size() == 2);
        // findViewWithTag compares with equals, so the boxed Integer 1 matches the tab tagged with
        // 1, which is the handled tab.
        screen.findViewById(R.id.frame).findViewById(R.id.main).findViewWithTag(1).performClick();
        host.waitFor("the handled list", () -> titles(list).contains("人事任免文件（已办）"));
    }

    private static int position(ListView list, java.util.function.Predicate<Object> which) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Null items are skipped before the predicate sees them, so a predicate may cast
            // without a null check; a non-null item of another type still reaches it, so a cast
            // without instanceof, as in the file cabinet test, assumes every non-null item has
            // that type.
            if (adapter.getItem(i) != null && which.test(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(ListView list, int position) {
        // The click goes through performItemClick with a freshly built row as the view and the
        // position as the id, so the list's OnItemClickListener runs as it does for a real tap;
        // the position must be in range.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void theSecondTaskCentreCountsTheTodoTabAndListsFavouritesOnTheirTab() throws Exception {
        FragmentHostActivity screen = open(TaskNewFragment.class, null);
        ListView list = screen.findViewById(android.R.id.list);
        // the screen asks for the todos once on its first display: the tab is switched after the
        // answer is handed to the screen, so that a late one can't replace the favourites
        host.waitFor("all todos", () -> titles(list).size() == 3
                && Collections.frequency(host.backend.requests, "workflow/table_getTodoListOfMobile.do") == 1
                && com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        View tabs = screen.findViewById(R.id.main);
        host.waitFor("the todo badge", () -> "3".equals(texts(tabs, R.id.num).get(0)));
        // The tab tagged with 2 is the favourites tab, which lists just the favourite task.
        tabs.findViewWithTag(2).performClick();
        host.waitFor("the favourites", () -> titles(list).equals(Collections.singletonList("市政府办公室来文")));
    }

    @Test
    public void aFilteredListSearchesByTitleAndDeletesAVoidTaskAfterConfirmation() throws Exception {
        Bundle args = new Bundle();
        args.putInt("type", 0);
        args.putString("itemIds", "ITEM-FW");
        args.putString("title", "发文");
        FragmentHostActivity screen = open(TaskListFragment.class, args);
        ListView list = screen.findViewById(android.R.id.list);
        host.waitFor("the FW todos", () -> titles(list).size() == 2);
        // The search bar belongs to the fragment's own view, so it is reached through the fragment
        // in the frame.
        View page = screen.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        ((EditText) page.findViewById(R.id.search_bar)).setText("安全");
        page.findViewById(R.id.search_go_btn).performClick();
        host.waitFor("the search", () -> titles(list).equals(Collections.singletonList("关于召开安全生产会议的通知")));

        // The same Bundle is reused with type 4, the void list, and keeps the FW filter and the
        // title.
        args.putInt("type", 4);
        FragmentHostActivity voids = open(TaskListFragment.class, args);
        ListView voidList = voids.findViewById(android.R.id.list);
        host.waitFor("the void draft", () -> titles(voidList).contains("作废的草稿"));
        tap(voidList, at(voidList, "作废的草稿"));
        // Tapping a void draft shows a confirmation dialog instead of deleting at once; only the
        // positive button leads to removal of the backend record I-6.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("the deletion", () -> !titles(voidList).contains("作废的草稿"));
        assertEquals(null, task("I-6"));
    }

    @Test
    public void aStickyNoteWithAnAddressOpensItsWebPage() {
        Bundle args = new Bundle();
        // Two notes: the first has type 2 and an actionUrl under the workflow address, and the
        // second has type 3 and no address.
        args.putString("sub", "[{\"title\":\"周五前报送材料\",\"type\":\"2\",\"actionUrl\":\"" + Constant.WORKFLOW_URL() + "note.html\"},"
                + "{\"title\":\"已读提醒\",\"type\":\"3\"}]");
        FragmentHostActivity screen = open(BqFragment.class, args);
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 1);
        // The note without an address starts nothing; peekNextStartedActivity looks without
        // consuming, so the tap that follows is checked against the same record.
        assertEquals(null, shadowOf(host.app).peekNextStartedActivity());
        tap(list, 0);
        Intent web = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The note's address reaches WebActivity unchanged in the urladdress extra.
        assertEquals(Constant.WORKFLOW_URL() + "note.html", web.getStringExtra("urladdress"));
    }

    @Test
    public void theSenderRecallsAnUnreadCirculationEntryButNotARead() throws Exception {
        Bundle args = new Bundle();
        args.putString("instanceId", "I-4");
        FragmentHostActivity screen = open(UploadReadDetailFragment.class, args);
        ListView list = screen.findViewById(android.R.id.list);
        // The wait needs a receiver row and at least two rows, so both receivers looked up next
        // are loaded; at matches UploadReadModel rows by user name.
        host.waitFor("the receivers", () -> position(list, o -> o instanceof UploadReadModel) >= 0
                && list.getAdapter().getCount() >= 2);
        int lisi = at(list, "李四");
        int wangwu = at(list, "王五");
        // A receiver who has already read the entry gets no recall control; the view stays in the
        // layout but is invisible.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(wangwu, null, list).findViewById(R.id.operate).getVisibility());
        TextView recall = list.getAdapter().getView(lisi, null, list).findViewById(R.id.operate);
        assertEquals("收回", recall.getText().toString());
        recall.performClick();
        host.waitFor("the recall", () -> "收回成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row is looked up again after the reload, because positions may change; the unread
        // receiver's status must then be 3.
        host.waitFor("the reloaded status", () -> at(list, "李四") >= 0
                && ((UploadReadModel) list.getAdapter().getItem(at(list, "李四"))).getIsRead() == 3);
    }

    @Test
    public void noticesListOpenTheFeedbackFormOrTheDetailWhichMarksReadAndDownloadsAnAttachment() throws Exception {
        Bundle args = new Bundle();
        args.putString("title", "通知公告");
        FragmentHostActivity screen = open(NotifyFragment.class, args);
        ListView list = screen.findViewById(android.R.id.list);
        host.waitFor("the notices", () -> at(list, "N-3") >= 0);
        // N-3 opens the feedback form page, with its id in the query, instead of the detail.
        tap(list, at(list, "N-3"));
        Intent form = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Constant.FUNCTION_URL() + "form/feedback.html?id=N-3", form.getStringExtra("urladdress"));

        tap(list, at(list, "N-1"));
        Intent detail = shadowOf(host.app).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(WebFragmentHostActivity.class, detail).setup().visible().get();
        WebView web = page.findViewById(R.id.content_layout);
        // The detail loads the notice from a local file, so the wait holds until a file: address
        // has been loaded.
        host.waitFor("the notice page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("file:"));
        synchronized (host.backend.data) {
            // Opening the detail recorded a read entry for N-1 in the backend.
            assertNotNull(host.backend.data.find("oaNoticeReads", "id", "N-1"));
        }
        File saved = new File(shadowOf(web).getLastLoadedUrl().replaceFirst("^file:/+", "/"));
        String html = read(saved);
        // The saved page must contain an anchor that closes with the escaped label, the
        // attachment's download link.
        assertTrue(html.contains(">\u4e0b\u8f7d</a>"));

        // The host's first fragment is the notice detail, and openFile is called on it directly.
        NotifyDetailFragment fragment = (NotifyDetailFragment) ((FragmentHostActivity) page).getSupportFragmentManager().getFragments().get(0);
        // The page's script reaches the bridge on a thread of its own.
        Thread script = new Thread(() -> fragment.openFile(Constant.FUNCTION_URL() + "notice_file.do?id=F-1", "放假安排.txt"));
        script.start();
        // join makes openFile return before the checks below run.
        script.join();
        File local = new File(FileUtil.getBasePath(), "放假安排.txt");
        // The attachment is stored under the base path with the name passed to openFile, and the
        // wait ends once the file has content.
        host.waitFor("the attachment", () -> local.length() > 0);
        assertEquals("2月15日至2月23日放假调休，共9天。", read(local));
    }

    @Test
    public void theScheduleShowsTodayAndThisWeekAndItsReminderRingsAndIsDismissed() throws Exception {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
        // The first ten characters of a yyyy-MM-dd HH:mm:ss value are its date, so the item is
        // dated today.
        String today = format.format(new java.util.Date()).substring(0, 10);
        // Gson's parseString reads leniently, which accepts the single quotes and unquoted names
        // in this literal. The item is due today at 23:59, with a reminder 3600000 ms (one hour)
        // from now, so it belongs in today's list and this week's, and its alarm lies in the
        // future.
        JsonObject item = com.google.gson.JsonParser.parseString(String.format("{scheduleId:'S-T',userId:'u1001',"
                + "content:'今天的值班',time:'%s 23:59:00',status:0,level:3,recycletype:'',remark:'值班室',remindTime:'%s'}",
                today, format.format(new java.util.Date(System.currentTimeMillis() + 3600000L)))).getAsJsonObject();
        synchronized (host.backend.data) {
            host.backend.data.list("oaSchedules").add(item);
        }
        Bundle args = new Bundle();
        args.putString("title", "日程安排");
        FragmentUtil.navigateToInNewActivity(host.app, ScheduleFragment.class, args);
        org.robolectric.android.controller.ActivityController<FragmentHostActivity> screen = Robolectric.buildActivity(
                FragmentHostActivity.class, shadowOf(host.app).getNextStartedActivity()).setup().visible();
        // The same screen shows today's items in android.R.id.list and the week's in a second
        // list, so both are read from one activity.
        ListView todayList = screen.get().findViewById(android.R.id.list);
        ListView weekList = screen.get().findViewById(R.id.list);
        host.waitFor("today's schedule", () -> todayList.getAdapter().getCount() == 1);
        assertEquals("今天的值班", ((ScheduleModel) todayList.getAdapter().getItem(0)).getTitle());
        assertTrue(at(weekList, "今天的值班") >= 0);

        // The schedule screen is torn down before the alarm is checked, so the reminder found next
        // must still be set after the screen is gone.
        screen.pause().stop().destroy();
        android.app.AlarmManager alarms = (android.app.AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // Sending the alarm's PendingIntent fires the reminder as the system would at its trigger
        // time.
        alarm.operation.send();
        host.pump();
        Intent ring = shadowOf(host.app).getNextStartedActivity();
        // The ring intent builds AlarmActivity, which shows the item's content as its title and
        // its remark as its text.
        AlarmActivity shown = Robolectric.buildActivity(AlarmActivity.class, ring).setup().get();
        assertEquals("今天的值班", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("值班室", ((TextView) shown.findViewById(R.id.text)).getText().toString());
        shown.findViewById(R.id.button1).performClick();
        // The dismiss button finishes the alarm screen.
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aMonthlyReminderOnThe31stKeepsItsDayAfterAShortMonth() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        // The first reminder is set on the 31st of a 31-day month at 09:00; Calendar.getInstance
        // leaves in the milliseconds of the current time, which do not affect the day or the hour
        // checked below.
        first.set(2020, java.util.Calendar.JANUARY, 31, 9, 0, 0);
        ScheduleModel monthly = new ScheduleModel();
        monthly.setTitle("月末报表");
        // Cycle 3 is the repeat that the test name calls monthly; save runs before startAlarm,
        // which has to find this reminder.
        monthly.setCycle(3);
        monthly.setRemindTime(first.getTimeInMillis());
        monthly.setServerId("S-M");
        monthly.save();
        cn.com.quarelor.oa.clock.OAAlarmManager.startAlarm(host.app);
        android.app.AlarmManager alarms = (android.app.AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        java.util.Calendar next = java.util.Calendar.getInstance();
        // Other alarms may also be scheduled, so the one whose saved intent carries ACTION_ALARM
        // is picked out.
        next.setTimeInMillis(shadowOf(alarms).getScheduledAlarms().stream().filter(a -> cn.com.quarelor.oa.clock.OAAlarmManager.ACTION_ALARM
                .equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get().getTriggerAtMs());
        // The next trigger must fall on the last day of its month: the 30th in a 30-day month, the
        // 28th or 29th in February, and the 31st otherwise. getActualMaximum on the same calendar
        // gives the day to expect.
        assertEquals(next.getActualMaximum(java.util.Calendar.DAY_OF_MONTH), next.get(java.util.Calendar.DAY_OF_MONTH));
        // The hour stays at 9, so moving into a shorter month changes only the day.
        assertEquals(9, next.get(java.util.Calendar.HOUR_OF_DAY));
    }

    @Test
    public void theFileCabinetBrowsesCategoriesAndFoldersAndDownloadsAFile() throws Exception {
        Bundle args = new Bundle();
        args.putString("title", "文件柜");
        FragmentHostActivity screen = open(CloudFragment.class, args);
        ListView top = screen.findViewById(android.R.id.list);
        // The top level lists three categories, and the third carries a count of shared files that
        // arrives later.
        assertEquals(3, top.getAdapter().getCount());
        host.waitFor("the shared badge", () -> ((FileItem) top.getAdapter().getItem(2)).getNum() == 1);
        // The public category is found by its localized string rather than by its position.
        tap(top, position(top, o -> screen.getString(R.string.file_public).equals(((FileItem) o).getTitle())));
        host.pump();
        // Each navigation replaces the fragment in the frame, so listOf is called inside the
        // condition and again afterwards instead of reusing an old list.
        host.waitFor("the public folders", () -> position(listOf(screen), o -> "制度文件".equals(((FileItem) o).getTitle())) >= 0);
        ListView root = listOf(screen);
        // Header and footer rows are excluded, which leaves one folder at the public root.
        assertEquals(1, root.getAdapter().getCount() - root.getHeaderViewsCount() - root.getFooterViewsCount());
        tap(root, at(root, "制度文件"));
        host.pump();
        host.waitFor("the folder's files", () -> position(listOf(screen), o -> "考勤管理办法.txt".equals(((FileItem) o).getTitle())) >= 0);
        ListView folder = listOf(screen);
        assertTrue(at(folder, "2026年") >= 0);
        FileItem file = (FileItem) folder.getAdapter().getItem(at(folder, "考勤管理办法.txt"));
        // The file row is found by identity with the FileItem taken from the adapter, not by its
        // title again.
        tap(folder, position(folder, o -> o == file));
        // The download counts as complete when the local copy's length equals the size the listing
        // reported, parsed from its string form.
        host.waitFor("the download", () -> FileUtil.getCloudFile(file.getPath()).length()
                == Long.parseLong(file.getSize()));
        assertTrue(FileUtil.cloudFileExist(file));
        assertEquals("第一条 为加强考勤管理，制定本办法。", read(FileUtil.getCloudFile(file.getPath())));
    }

    @Test
    public void aFolderOfTheFileCabinetShowsItsSearchBoxAndSearchesByName() throws Exception {
        Bundle args = new Bundle();
        args.putString("title", "公共文件");
        args.putInt("type", 1);
        // Type 1 opens the public files directly and skips the category level.
        FragmentHostActivity screen = open(CloudFragment.class, args);
        host.waitFor("the folders", () -> at(listOf(screen), "制度文件") >= 0);
        EditText search = screen.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.search);
        // isShown is true only if the box and all of its ancestors are visible.
        assertTrue(search.isShown());
        search.setText("差旅");
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.waitFor("the found file", () -> at(listOf(screen), "差旅费报销规定.txt") >= 0 && at(listOf(screen), "制度文件") < 0);
    }

    @Test
    public void aPictureTappedInAWebPageOpensInTheImageViewer() throws Exception {
        // The picture is 40 by 30 pixels, so a width of 40 identifies it later.
        File picture = png("page.png");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(host.app, WebActivity.class)
                .putExtra("title", "通知").putExtra("urladdress", Constant.FUNCTION_URL() + "kqgl/index.html")).setup().get();
        page.showImg(picture.getAbsolutePath());
        Intent show = shadowOf(host.app).getNextStartedActivity();
        // resolveActivity confirms that the started intent names an activity the manifest
        // declares.
        assertNotNull(host.app.getPackageManager().resolveActivity(show, 0));
        // The viewer class is read from the intent and loaded by reflection, so the test runs
        // whichever viewer showImg chose.
        Activity viewer = Robolectric.buildActivity(Class.forName(show.getComponent().getClassName()).asSubclass(Activity.class), show)
                .setup().visible().get();
        android.widget.ImageView photo = viewer.findViewById(R.id.image);
        // The image arrives later, and an intrinsic width of 40 matches the bitmap written by png.
        host.waitFor("the picture", () -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 40);
    }

    @Test
    public void theStickyNoteTabAndThePersonalAddressBookListTheUsersOwn() throws Exception {
        Constant.putValue("DOCUMENTS", "[{\"title\":\"oa_todo\",\"icon\":\"oa_icon_todo\",\"type\":-1}]");
        Constant.putValue("TAB", "[{\"title\":\"办公\",\"icon\":\"tab_oa\",\"itemFragment\":"
                + "\"cn.com.quarelor.ldbook.adapter.fragment.OAFragment1\"}]");
        // The finally block resets both values to null even when an assertion fails.
        try {
            View home = Robolectric.buildActivity(cn.com.quarelor.ldbook.MainTabActivity.class).setup().visible().get()
                    .getTabFragment(0).getView();
            ListView notes = home.findViewById(R.id.list);
            host.waitFor("the sticky notes", () -> titles(notes).equals(Collections.singletonList("本周要办的事")));
            tap(notes, at(notes, "本周要办的事"));
            // Tapping the note opens a task list holding the two tasks the note links to, in this
            // order.
            assertEquals(java.util.Arrays.asList("关于春节放假安排的通知", "市政府办公室来文"), titles(next().findViewById(android.R.id.list)));
        } finally {
            Constant.putValue("DOCUMENTS", null);
            Constant.putValue("TAB", null);
        }
        ListView people = open(cn.com.quarelor.oa.fragment.ContactFragment.class, null).findViewById(android.R.id.list);
        // The personal address book lists the user's own two contacts.
        host.waitFor("the address book", () -> people.getAdapter().getCount() == 2
                && position(people, o -> "陈主任".equals(((ContactModel) o).getName())) >= 0);
    }

    private static ListView listOf(FragmentHostActivity screen) {
        // The list comes from whichever fragment fills the frame when the call is made, so after a
        // navigation replaces the fragment the new list is returned, while a reference kept from
        // earlier still points at the old one.
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.frame);
        return shown.getView().findViewById(android.R.id.list);
    }

    @Test
    public void theWebPageAddsTheUserToEveryAddressAnswersItsScriptAndClosesOnAClosingLink() {
        String address = Constant.FUNCTION_URL() + "kqgl/index.html";
        // The title extra holds a backslash followed by n, written as an escape in the Java
        // source.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(host.app, WebActivity.class)
                .putExtra("title", "考勤\\n签到").putExtra("urladdress", address)).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The user id is appended to the first address as a query parameter.
        assertEquals(address + "?userId=u1001", shadowOf(web).getLastLoadedUrl());
        // shouldOverrideUrlLoading is called by hand because Robolectric's WebView runs no client
        // callbacks itself; for an address that already has a query the id is joined with an
        // ampersand, so ?day=1 becomes ?day=1&userId=u1001.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Constant.FUNCTION_URL() + "kqgl/list.html?day=1");
        assertEquals(Constant.FUNCTION_URL() + "kqgl/list.html?day=1&userId=u1001", shadowOf(web).getLastLoadedUrl());
        // getUserInfo returns a JSON string of the account that includes its id and real name.
        assertTrue(page.getUserInfo().contains("\"userId\":\"u1001\""));
        assertTrue(page.getUserInfo().contains("\"RealName\":\"张三\""));

        // getNewCDA opens a picker for a result with request code 101.
        page.getNewCDA(Constant.FUNCTION_URL() + "select.html", "选择人员", "1", 101);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(org.apache.cordova.core.CDAActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", "'u1002'"));
        // The result's data string is placed unchanged into a script call, so the quoted id
        // becomes the call's argument.
        assertEquals("javascript:setccPerson('u1002')", shadowOf(web).getLastLoadedUrl());

        // A close: address finishes the page and broadcasts its host part as an intent action.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "close://cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW".equals(i.getAction())));
    }

    @Test
    public void aPageOnAnotherHostReachedByALinkGetsNoUserDetailsFromTheWebPage() {
        String address = Constant.FUNCTION_URL() + "kqgl/index.html";
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(host.app, WebActivity.class)
                .putExtra("title", "考勤").putExtra("urladdress", address)).setup().get();
        WebView web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.vendor.example/portal/");
        // The page start on the other host is reported by hand, since the shadow web view raises
        // no onPageStarted.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertEquals(null, page.getUserInfo());
        // Once a page at the configured address starts again, the details are returned again.
        shadowOf(web).getWebViewClient().onPageStarted(web, address, null);
        assertTrue(page.getUserInfo().contains("\"userId\":\"u1001\""));
    }

    @Test
    public void theGatewayPageTakesItsBarFromTheAddressAndOpensOtherLinksInANewPage() {
        String menu = Constant.FUNCTION_URL() + "portal/contacts.html";
        // The query carries the bar: moduletitle gives the title, type=close shows a close button,
        // and menu_title1 with menu_url1 give the right button's label and target.
        String address = Constant.FUNCTION_URL() + "portal/index.html?moduletitle=门户&type=close&menu_title1=通讯录&menu_url1=" + menu;
        Bundle args = new Bundle();
        args.putString("url", address);
        FragmentHostActivity screen = open(GatewayWebFragment.class, args);
        WebView web = screen.findViewById(R.id.webview);
        assertEquals(address, shadowOf(web).getLastLoadedUrl());
        // onPageFinished is raised by hand, and the bar is filled from the address at that point.
        shadowOf(web).getWebViewClient().onPageFinished(web, address);
        assertEquals("门户", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.but_close).getVisibility());
        TextView right = screen.findViewById(R.id.btn_right);
        assertEquals("通讯录", right.getText().toString());
        right.performClick();
        // The right button opens its address in a new fragment screen, passed as the url argument.
        assertEquals(menu, shadowOf(host.app).getNextStartedActivity().getBundleExtra(FragmentHostActivity.EXTRA_ARGS).getString("url"));

        String inPlace = Constant.FUNCTION_URL() + "portal/next.html?target=self";
        // A link with target=self loads in the same web view and starts no activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, inPlace);
        assertEquals(inPlace, shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(host.app).peekNextStartedActivity());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, menu);
        assertNotNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void aDownloadThatNoAppOpensLeavesTheGatewayPageAndTheWebPageOpen() {
        Bundle args = new Bundle();
        args.putString("url", Constant.FUNCTION_URL() + "portal/index.html");
        FragmentHostActivity screen = open(GatewayWebFragment.class, args);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(host.app, WebActivity.class)
                .putExtra("title", "通知").putExtra("urladdress", Constant.FUNCTION_URL() + "kqgl/index.html")).setup().get();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, as a device would; the octet-stream download of an .xyz file has
        // no viewer.
        shadowOf(host.app).checkActivities(true);
        String file = Constant.FUNCTION_URL() + "portal/report.xyz";
        shadowOf((WebView) screen.findViewById(R.id.webview)).getDownloadListener()
                .onDownloadStart(file, "", "attachment", "application/octet-stream", 10);
        shadowOf((WebView) page.findViewById(R.id.webview)).getDownloadListener()
                .onDownloadStart(file, "", "attachment", "application/octet-stream", 10);
        // Both pages get the same download, and neither may finish because no app opened it.
        assertFalse(screen.isFinishing());
        assertFalse(page.isFinishing());
    }

    @Test
    public void theTaskCentresSearchActionSearchesTheCurrentListByKeyword() throws Exception {
        TaskCenterActivity centre = centre(0);
        ListView list = centre.findViewById(R.id.frame).findViewById(android.R.id.list);
        host.waitFor("the todo list", () -> titles(list).size() == 2);
        // Called after the list has loaded, so the next recorded intent is the one started by the
        // search action.
        host.clearStarted();
        ((ViewGroup) centre.findViewById(R.id.actionbar_more)).getChildAt(0).performClick();
        Intent search = shadowOf(host.app).getNextStartedActivity();
        FragmentHostActivity screen = Robolectric.buildActivity(FragmentHostActivity.class, search).setup().visible().get();
        EditText keyword = screen.findViewById(R.id.search);
        keyword.setText("预算");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = screen.findViewById(android.R.id.list);
        host.waitFor("the found task", () -> titles(found).equals(Collections.singletonList("关于年度预算编制的请示")));
        // Clearing the keyword empties the results instead of showing the whole list again.
        screen.findViewById(R.id.search_delete).performClick();
        assertTrue(titles(found).isEmpty());
    }

    @Test
    public void aFavouriteTappedJustBeforeThePadListClosesIsSavedWithoutACrash() throws Exception {
        loadColumns();
        Bundle args = new Bundle();
        args.putSerializable("model", ApiUtil.getInstance().getSubTaskColumn().get(1));
        FragmentUtil.navigateToInNewActivity(host.app, TaskPadFragment.class, args);
        ActivityController<FragmentHostActivity> screen = Robolectric.buildActivity(FragmentHostActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup().visible();
        ListView list = screen.get().findViewById(android.R.id.list);
        host.waitFor("the SW todos", () -> titles(list).equals(Collections.singletonList("市政府办公室来文")));
        // The favourite count from before the tap, so that the wait below sees any change.
        int favourites = favourites();
        row(list, "市政府办公室来文").findViewById(R.id.fav).performClick();
        // The screen is destroyed right after the toggle, so the reply arrives once the fragment
        // has gone.
        screen.pause().stop().destroy();
        host.waitFor("the toggle", () -> favourites() != favourites);
        // No request may still be running, and pump is called last so that work queued by the
        // reply runs while the test is still in progress.
        host.waitFor("the answer", () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        host.pump();
    }

    private int favourites() {
        synchronized (host.backend.data) {
            return host.backend.data.list("oaFavourites").size();
        }
    }

    @Test
    public void thePadListShowsAColumnsTabsAndRefusesToRecallATaskTheNextStepHasRead() throws Exception {
        loadColumns();
        Bundle args = new Bundle();
        args.putSerializable("model", ApiUtil.getInstance().getSubTaskColumn().get(1));
        FragmentHostActivity screen = open(TaskPadFragment.class, args);
        ListView list = screen.findViewById(android.R.id.list);
        host.waitFor("the SW todos", () -> titles(list).equals(Collections.singletonList("市政府办公室来文")));
        ((ViewGroup) screen.findViewById(R.id.sb_tab)).getChildAt(1).performClick();
        host.waitFor("the SW handled", () -> titles(list).contains("上级来文（已被下一步阅读）"));
        row(list, "上级来文（已被下一步阅读）").findViewById(R.id.button1).performClick();
        host.waitFor("the refusal", () -> "无法收回".equals(ShadowToast.getTextOfLatestToast()));
        // The record keeps type 1, the handled state, because the recall was refused.
        assertEquals(1, task("I-5").get("type").getAsInt());
    }

    @Test
    public void aNoticeMarkedAsFavouriteIsListedOnceAmongFavouritesAndNoticesAreSearchedByKeyword() throws Exception {
        // The notice model is built by hand and opened in the web detail host.
        NotifyModel notice = new NotifyModel();
        notice.setNid("N-2");
        notice.setTitle("机关食堂就餐调整");
        notice.setAuthor("机关事务局");
        notice.setTime("2026-01-18");
        Bundle detailArgs = new Bundle();
        detailArgs.putSerializable("model", notice);
        FragmentUtil.navigateToInWebviewActivity(host.app, NotifyDetailFragment.class, detailArgs);
        Activity detail = Robolectric.buildActivity(WebFragmentHostActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup().visible().get();
        ((ViewGroup) detail.findViewById(R.id.actionbar_more)).getChildAt(0).performClick();

        Bundle args = new Bundle();
        args.putString("title", "通知公告");
        FragmentHostActivity notices = open(NotifyFragment.class, args);
        ViewGroup actions = notices.findViewById(R.id.actionbar_more);
        // The first action in the notices bar opens the favourites list.
        actions.getChildAt(0).performClick();
        FragmentHostActivity favourites = next();
        ListView favs = favourites.findViewById(android.R.id.list);
        host.pump();
        assertTrue(at(favs, "N-2") >= 0);
        // A single row shows that the favourite marked above is listed once.
        assertEquals(1, favs.getAdapter().getCount());

        actions.getChildAt(1).performClick();
        FragmentHostActivity search = next();
        EditText keyword = search.findViewById(R.id.search);
        keyword.setText("培训");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(android.R.id.list);
        host.waitFor("the found notice", () -> position(found, o -> o instanceof NotifyModel) >= 0);
        // Header and footer rows are excluded, which leaves one matching notice.
        assertEquals(1, found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount());
        assertEquals("网络安全培训报名", ((NotifyModel) found.getAdapter().getItem(position(found, o -> o instanceof NotifyModel))).getTitle());
    }

    @Test
    public void aDownloadResumesAfterThePartAlreadyStoredAndAFailedOneLeavesNoFile() throws Exception {
        // Type 2 is a file at a plain address, and its local copy takes the last part of the path
        // as its name, so this one is stored as notice_file.do?id=F-1 under the base path.
        FileItem item = new FileItem();
        item.setFileType(2);
        item.setPath(Constant.FUNCTION_URL() + "notice_file.do?id=F-1");
        File local = new File(FileUtil.getBasePath(), "notice_file.do?id=F-1");
        byte[] whole = "2月15日至2月23日放假调休，共9天。".getBytes("UTF-8");
        // The first 6 bytes of the UTF-8 content are stored beforehand, as if an earlier download
        // had stopped there.
        Files.write(local.toPath(), java.util.Arrays.copyOf(whole, 6));
        // Progress is reported from the download's thread while the test reads the list, hence the
        // copy-on-write list.
        List<Long> progress = new java.util.concurrent.CopyOnWriteArrayList<Long>();
        final String[] result = {null};
        FileDownloadTool.FileDownloadListener listener = new FileDownloadTool.FileDownloadListener() {
            public void downloadFail(FileItem f) { result[0] = "fail"; }
            public void downloadSuccess(FileItem f) { result[0] = f.getFilePath(); }
            public void setProgress(FileItem f, long pos) { progress.add(pos); }
            public void setFileLength(long length) { }
        };
        FileDownloadTool tool = new FileDownloadTool();
        tool.setDataSource(item);
        tool.setDownloadListener(listener);
        tool.startDownload();
        host.waitFor("the download", () -> result[0] != null);
        assertEquals(local.getAbsolutePath(), result[0]);
        // The first progress report is 6, so the download resumed after the stored bytes instead
        // of starting over.
        assertEquals(6L, (long) progress.get(0));
        // The last report equals the whole length in bytes, and the file then matches the content
        // byte for byte.
        assertEquals((long) whole.length, (long) progress.get(progress.size() - 1));
        assertTrue(java.util.Arrays.equals(whole, Files.readAllBytes(local.toPath())));

        FileItem missing = new FileItem();
        // Type 0 is a cabinet file fetched by id; the backend has no C-404, so this download
        // fails.
        missing.setFileType(0);
        missing.setId("C-404");
        missing.setPath(Constant.FUNCTION_URL() + "fileForJson_downLoad.do?fileId=C-404");
        // The shared result slot is reset, so the wait sees only the second download.
        result[0] = null;
        FileDownloadTool failing = new FileDownloadTool();
        failing.setDataSource(missing);
        failing.setDownloadListener(listener);
        failing.startDownload();
        host.waitFor("the failure", () -> result[0] != null);
        assertEquals("fail", result[0]);
        // The failed download leaves no file at the cabinet path.
        assertFalse(FileUtil.getCloudFile(missing.getPath()).exists());
    }

    @Test
    public void aNewScheduleIsSavedFromTheEditorAndTheScheduleReloads() throws Exception {
        Bundle args = new Bundle();
        args.putString("title", "日程安排");
        FragmentHostActivity schedule = open(ScheduleFragment.class, args);
        host.pump();
        // The request count is taken after the first load, so the reload checked at the end is one
        // made after saving.
        int asked = host.backend.requests.size();
        ViewGroup actions = schedule.findViewById(R.id.actionbar_more);
        for (int i = 0; i < actions.getChildCount(); i++) {
            Object action = actions.getChildAt(i).getTag();
            // The edit action is found by its drawable rather than by its position in the bar.
            if (action instanceof cn.com.quarelor.oa.widgets.ActionBar.Action
                    && ((cn.com.quarelor.oa.widgets.ActionBar.Action) action).getDrawable() == R.drawable.oa_icon_edit) {
                actions.getChildAt(i).performClick();
            }
        }
        FragmentHostActivity editor = next();
        View form = editor.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        List<View> fields = new ArrayList<View>();
        collect(form, fields);
        ((EditText) fields.get(0)).setText("明天的接待");
        for (View field : fields) {
            // Every button labelled save is clicked; contentEquals compares the CharSequence label
            // without converting it.
            if (field instanceof android.widget.Button && "保存".contentEquals(((android.widget.Button) field).getText())) {
                field.performClick();
            }
        }
        host.waitFor("the saved schedule", editor::isFinishing);
        synchronized (host.backend.data) {
            assertNotNull(host.backend.data.find("oaSchedules", "content", "明天的接待"));
        }
        // The subList starts at the count taken before the edit, so only later requests count, and
        // one of them must reload the schedule data.
        host.waitFor("the reload", () -> host.backend.requests.subList(asked, host.backend.requests.size())
                .contains("oa/remind_getJScheduleData.do"));
    }

    @Test
    public void aDatePickedButTheTimeCancelledLeavesTheScheduleTimeAsShown() throws Exception {
        FragmentHostActivity editor = open(cn.com.quarelor.oa.fragment.ScheduleEditFragment.class, new Bundle());
        // The form is the first child of the fragment's view, and its second child is the time
        // field.
        ViewGroup form = (ViewGroup) ((ViewGroup) editor.getSupportFragmentManager().findFragmentById(R.id.frame).getView()).getChildAt(0);
        TextView time = (TextView) form.getChildAt(1);
        time.performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 0, 15);
        // Confirming the date opens a time picker, which is then cancelled.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        android.app.TimePickerDialog clock = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump();
        String shown = time.getText().toString();
        ((EditText) form.getChildAt(0)).setText("未改期的会议");
        List<View> fields = new ArrayList<View>();
        collect(form, fields);
        for (View field : fields) {
            if (field instanceof android.widget.Button && "保存".contentEquals(((android.widget.Button) field).getText())) {
                field.performClick();
            }
        }
        host.waitFor("the saved schedule", editor::isFinishing);
        synchronized (host.backend.data) {
            JsonObject saved = host.backend.data.find("oaSchedules", "content", "未改期的会议");
            // The last 16 characters of the shown text form a yyyy-MM-dd HH:mm value; adding :00
            // gives the backend's yyyy-MM-dd HH:mm:ss form, so the saved time must equal the shown
            // one.
            assertEquals(shown.substring(shown.length() - 16) + ":00", saved.get("time").getAsString());
        }
    }

    private static void collect(View root, List<View> into) {
        // Button and EditText both extend TextView, but plain TextViews are left out, so only
        // inputs and buttons are gathered, in layout order with each parent before its children.
        if (root instanceof EditText || root instanceof android.widget.Button) {
            into.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), into);
            }
        }
    }

    private static File png(String name) throws java.io.IOException {
        // 40 by 30 pixels, so a check on width can be told apart from a check on height.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        File file = new File(FileUtil.getBasePath(), name);
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void theFileViewerShowsATextFileAsTextAndAPictureAsAnImageAndClosesWithoutAFile() throws Exception {
        // a name with Chinese and a space is percent-encoded in the file's URI
        File text = write(new File(FileUtil.getBasePath(), "会议 纪要.txt"), "会议纪要");
        PdfActivity shown = Robolectric.buildActivity(PdfActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.fromFile(text), "text/plain")).setup().get();
        // The text/plain file is shown as text in the frame's first child, and it must equal the
        // file's content.
        assertEquals("会议纪要", ((TextView) ((ViewGroup) shown.findViewById(R.id.frame)).getChildAt(0)).getText().toString());

        File picture = png("photo.png");
        PdfActivity image = Robolectric.buildActivity(PdfActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.fromFile(picture), "image/png")).setup().get();
        android.widget.ImageView photo = (android.widget.ImageView) ((ViewGroup) image.findViewById(R.id.frame)).getChildAt(0);
        assertEquals(40, photo.getDrawable().getIntrinsicWidth());

        // ACTION_MAIN carries no data, so the viewer has no file; it finishes and shows the
        // not-exist toast.
        PdfActivity nothing = Robolectric.buildActivity(PdfActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(nothing.isFinishing());
        assertEquals(nothing.getString(R.string.oa_file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFileViewerKeepsTheLinesOfATextFile() throws Exception {
        File text = write(new File(FileUtil.getBasePath(), "议程.txt"), "一、开场\n二、总结");
        PdfActivity shown = Robolectric.buildActivity(PdfActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.fromFile(text), "text/plain")).setup().get();
        assertEquals("一、开场\n二、总结", ((TextView) ((ViewGroup) shown.findViewById(R.id.frame)).getChildAt(0)).getText().toString());
    }

    @Test
    public void theImageViewerShowsALocalPictureAndStaysEmptyForAMissingOne() throws Exception {
        File picture = png("avatar.png");
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(host.app, ImageViewActivity.class).putExtra("localpath", picture.getAbsolutePath())).setup().get();
        // A height of 30 from the 40 by 30 picture shows that it was decoded; photoView is read as
        // a field of the activity.
        assertEquals(30, viewer.photoView.getDrawable().getIntrinsicHeight());
        // A path with .gone appended names no file, and the image must stay empty.
        ImageViewActivity empty = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(host.app, ImageViewActivity.class).putExtra("localpath", picture.getAbsolutePath() + ".gone")).setup().get();
        assertEquals(null, empty.photoView.getDrawable());
    }

    @Test
    public void aContactsNumberIsCalledOnceThePhonePermissionIsGranted() {
        ContactModel contact = new ContactModel();
        contact.setName("李四");
        contact.setPosition("办公室主任");
        contact.setOffice1("025-83000001");
        contact.setMobile("13800000002");
        Bundle args = new Bundle();
        args.putSerializable("model", contact);
        FragmentHostActivity screen = open(ContactDetailFragment.class, args);
        ListView list = screen.findViewById(android.R.id.list);
        // Two rows, the office number and the mobile number; row 1 is the mobile.
        assertEquals(2, list.getAdapter().getCount());
        View mobile = list.getAdapter().getView(1, null, list);
        assertEquals("13800000002", ((TextView) mobile.findViewById(R.id.text)).getText().toString());
        mobile.findViewById(R.id.button1).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with the request
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host.app).getNextStartedActivity().getAction());
        shadowOf(host.app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        // The permission is granted and the result is delivered by hand, because Robolectric does
        // not answer the request itself.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }

    @Test
    public void aLocalDocumentIsUploadedConvertedAndOpenedForSigningAndTheSignedFileGoesToANewMail() throws Exception {
        File folder = new File(FileUtil.getBasePath(), "local");
        folder.mkdirs();
        write(new File(folder, "report.doc"), "报告正文");
        write(new File(folder, "readme.txt"), "说明");
        Bundle args = new Bundle();
        args.putString("folder", folder.getAbsolutePath());
        FragmentHostActivity screen = open(FileShowFragment.class, args);
        ListView list = screen.findViewById(android.R.id.list);
        tap(list, at(list, "readme.txt"));
        // Item 0 of the file's menu is signing, which is refused with a toast for a text file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(screen.getString(R.string.oa_not_support_sign), ShadowToast.getTextOfLatestToast());

        tap(list, at(list, "report.doc"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.waitFor("the first conversion check", () -> host.backend.requests.contains("mail/mail_checkOfficeToPdf.do"));
        ShadowActivity.IntentForResult[] sign = {null};
        // Each check idles the main looper for a second so delayed main-thread work can run, then
        // drains started-for-result intents until one targets TrueActivity; the loop stops at an
        // empty queue, and other intents taken here are dropped.
        host.waitFor("the signing screen", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null && sign[0] == null) {
                if (TrueActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                    sign[0] = next;
                }
            }
            return sign[0] != null;
        });
        // The signing screen gets the converted file's address under the mail attachment area,
        // beginning with tmp.
        assertTrue(sign[0].intent.getStringExtra("url").startsWith(MailConstants.MAIL_ATTACH_URL() + "tmp"));
        // The signed path returned by the signing screen is passed on to a new mail.
        shadowOf(screen).receiveResult(sign[0].intent, Activity.RESULT_OK, new Intent().putExtra("path", "/signed/report.pdf"));
        Intent mail = shadowOf(host.app).getNextStartedActivity();
        assertEquals(cn.com.quarelor.oa.activity.MailEditActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("/signed/report.pdf", mail.getStringExtra("path"));
    }

    @Test
    public void aFormsRecordingsAreUploadedAsOneBodyThatTheServerSplitsBackIntoFiles() throws Exception {
        File first = write(new File(FileUtil.getBasePath(), "voice1.amr"), "AMR-voice");
        File second = write(new File(FileUtil.getBasePath(), "clip2.mp4"), "MP4-video-clip");
        java.util.Map<String, FileObject> medias = ToolBox.getInstance().getMedias();
        // The shared media map is cleared, so the upload carries exactly these two recordings
        // under their keys.
        medias.clear();
        FileObject voice = new FileObject();
        voice.setFile(first);
        FileObject clip = new FileObject();
        clip.setFile(second);
        medias.put("m1", voice);
        medias.put("m2", clip);
        final String[] reply = {null};
        UploadDataUtil.uploadMedia(host.app, ApiUtil.getInstance().UPLOAD_MEDIA(), "I-4", new UploadDataUtil.UploadListener() {
            public void uploadBegin() { }
            public void uploadFinish(String info) { reply[0] = info; }
        });
        host.waitFor("the upload", () -> reply[0] != null);
        assertTrue(reply[0].contains("\"success\":\"true\""));
        synchronized (host.backend.data) {
            // The server split the body back into one record per key: m2 keeps task I-4, its
            // extension as its type, and its bytes base64-encoded.
            JsonObject stored = host.backend.data.find("oaAttachments", "id", "m2");
            assertEquals("I-4", stored.get("instanceId").getAsString());
            assertEquals("mp4", stored.get("type").getAsString());
            assertEquals("MP4-video-clip", new String(java.util.Base64.getDecoder().decode(stored.get("content").getAsString()), "UTF-8"));
            assertEquals(2, host.backend.data.list("oaAttachments").size());
        }
    }

    @Test
    public void oaScreensArePortraitCanBeSecuredAndLetAPageTakeTheBackKey() {
        // A FLAG_SECURE value of 1 makes the screen mark its window secure.
        Constant.putValue("FLAG_SECURE", "1");
        String address = Constant.FUNCTION_URL() + "portal/index.html";
        Bundle args = new Bundle();
        args.putString("url", address);
        FragmentHostActivity screen = open(GatewayWebFragment.class, args);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertTrue((screen.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_SECURE) != 0);
        WebView web = screen.findViewById(R.id.webview);
        // While the web view can go back, the back key moves back in the page once and the screen
        // stays open.
        shadowOf(web).setCanGoBack(true);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        screen.dispatchKeyEvent(up);
        assertFalse(screen.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // With no history left, the same key finishes the screen.
        screen.dispatchKeyEvent(up);
        assertTrue(screen.isFinishing());
        // The value is set back so it does not carry over to later tests.
        Constant.putValue("FLAG_SECURE", "0");
    }

    @Test
    public void arrangementNoticesOfOneTypeAreListedAndOpenInTheDetail() throws Exception {
        Bundle args = new Bundle();
        args.putString("title", "会议安排");
        // noticetype selects one kind of arrangement notice, which here holds N-4 and N-5 but not
        // N-1.
        args.putString("noticetype", "hyap");
        FragmentHostActivity screen = open(NotifyExtendFragment.class, args);
        ListView list = screen.findViewById(android.R.id.list);
        host.waitFor("the arrangements", () -> position(list, o -> o instanceof NotifyModel) >= 0);
        assertTrue(at(list, "N-4") >= 0);
        assertTrue(at(list, "N-5") >= 0);
        assertEquals(-1, at(list, "N-1"));
        tap(list, at(list, "N-4"));
        Intent detail = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WebFragmentHostActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the tapped notice as its model argument in the web fragment host.
        assertEquals("N-4", ((NotifyModel) detail.getBundleExtra(FragmentHostActivity.EXTRA_ARGS).getSerializable("model")).getNid());
    }

    @Test
    public void aReceivedDocumentsOtherFilesFollowItsBodyAndTheirListJumpsToTheirFirstPage() throws Exception {
        TaskModel task = new TaskModel();
        task.setType(13);
        task.setTitle("关于做好春节期间安全工作的通知");
        task.setId("R-1");
        task.setProcessId("R-1");
        // A plain activity is enough for callHand to start the router.
        Activity rows = Robolectric.buildActivity(Activity.class).setup().get();
        cn.com.quarelor.oa.tools.WordTool.callHand(rows, "", task, false);
        // CallActivity is built from the first started intent, and SimplePdfActivity from the
        // intent the router then starts.
        Activity router = Robolectric.buildActivity(cn.com.quarelor.oa.write.activity.CallActivity.class,
                shadowOf(rows).getNextStartedActivity()).setup().get();
        Activity pad = Robolectric.buildActivity(cn.com.quarelor.oa.write.activity.SimplePdfActivity.class,
                shadowOf(router).getNextStartedActivity()).setup().visible().get();
        cn.com.quarelor.word.view.MuPDFReaderView reader = ((cn.com.quarelor.word.view.MagnifiterViewGroup)
                pad.findViewById(R.id.magnifiterViewGroup)).getReaderView();
        TextView badge = pad.findViewById(R.id.attach_file_num);
        // The reader's adapter reaches four entries once the body and both other files have been
        // appended.
        host.waitFor("the body and both files", () -> reader.getAdapter() != null && reader.getAdapter().getCount() == 4);
        assertEquals("2", badge.getText().toString());
        badge.performClick();
        android.widget.PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        ListView files = popup.getContentView().findViewById(R.id.listView);
        assertEquals(2, files.getAdapter().getCount());
        // Tapping the second file moves the reader to index 3, that file's first page, and closes
        // the popup.
        tap(files, 1);
        assertEquals(3, reader.getDisplayedViewIndex());
        assertFalse(popup.isShowing());
    }
}
