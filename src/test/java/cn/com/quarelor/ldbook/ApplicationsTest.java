/*
 * Drives the application grids and the screens their tiles and rows open under Robolectric. Each
 * test runs against a new Host that is logged in during setUp and stopped in tearDown. A test
 * builds the main tab screen or a single activity, clicks tiles, rows or buttons, and reads what
 * was started from the application's shadow, one intent per getNextStartedActivity call. Screens
 * fed by the backend are checked by calling host.waitFor until a grid, list or toast reaches the
 * state the backend's data yields. Some tests first edit host.backend.data inside a lock on it, or
 * replace a route so it fails. The static helpers find tiles, rows and views by name or text
 * rather than by id.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.google.gson.JsonObject;
import com.gridview.newapplication.DragSortGridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.quarelor.Host;
import cn.com.quarelor.ldbook.adapter.NotifyAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.OAFragment;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.NotifyItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.activity.TaskCenterActivity;
import cn.com.quarelor.oa.adapter.MenuGridAdapter;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyFragment;
import cn.com.quarelor.oa.fragment.ScheduleFragment;
import cn.com.quarelor.oa.fragment.TaskNewFragment;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.ldbook.adapter.fragment.ApplicationGridFragment;
import cn.com.quarelor.ldbook.kqgl.SignFirstActivity;
import cn.com.quarelor.ldbook.kqgl.SignSecondActivity;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ldbook.model.DragIconInfo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.pedometer.PedometerDetailActivity;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.pedometer.PedometerSortsActivity;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.AdBannerView;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.pad.Activity.fragment.NewApplicationPadFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application grids and the screens their tiles open. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {
    /**
     * A new one is made for every test and stopped after it, so no test reuses another's session
     * or backend data.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.logIn("zhangsan", "abc12345");
        host.clearStarted();
    }

    @After
    public void tearDown() {
        // oaHome stores a one-tab layout under TAB; clearing it keeps that layout out of later
        // tests, which rely on the default tabs (tab 3 for the OA home, tab 2 for the standard
        // grid).
        Constant.putValue("TAB", null);
        host.stop();
    }

    /**
     * Resumed but not made visible; tests that need layout or tab fragments build the activity
     * with visible() themselves.
     */
    private MainTabActivity main() {
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /**
     * commitNow adds the fragment synchronously, so its view exists when this returns and callers
     * can look up children at once.
     */
    private static <F extends Fragment> F show(MainTabActivity main, F fragment) {
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Anything that is not a DragIconInfo is cast to DragIconHttpInfo, so a grid holding a third
     * item type fails here with ClassCastException.
     */
    private static String nameOf(Object item) {
        return item instanceof DragIconInfo ? ((DragIconInfo) item).getName() : ((DragIconHttpInfo) item).getName();
    }

    /**
     * Names in adapter order, so an index in this list is the position that performItemClick
     * needs.
     */
    private static List<String> names(AdapterView<?> grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(nameOf(grid.getAdapter().getItem(i)));
        }
        return names;
    }

    /** Taps the tile of that name and returns what it started (null for nothing). */
    private Intent tap(AdapterView<?> grid, String name) {
        // indexOf returns -1 for a name the grid lacks, and the assertion uses the name as its
        // message so a missing tile is reported by name.
        int position = names(grid).indexOf(name);
        assertTrue(name, position >= 0);
        // The position is passed as both position and id with a null view, which is enough for
        // listeners that read only those.
        grid.performItemClick(null, position, position);
        // Runs the work the click posted before reading; a tap that starts nothing leaves this
        // null, as the uninstalled application in the server grid test shows.
        host.pump();
        return shadowOf(host.app).getNextStartedActivity();
    }

    /**
     * Fails with NullPointerException on a null intent or one without an explicit component.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * The server-backed grid fills after a request, so its adapter may still be null; the wait
     * ends when it holds exactly 4 applications, the count every caller then relies on.
     */
    private GridView serverGrid(MainTabActivity main) throws InterruptedException {
        ApplicationGridFragment fragment = show(main, new ApplicationGridFragment());
        final GridView grid = ((DragSortGridView) fragment.getView().findViewById(R.id.dragSort1)).getGridView();
        host.waitFor("the server's applications", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        return grid;
    }

    /**
     * Depth-first in child order; only a whole-text match counts, the first one found wins, and
     * null means no view anywhere under root has that text.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only markers the map reports as on screen are collected, in its order, which is why the
     * route tests use a 1600dp square screen.
     */
    private static List<String> markerTitles(Activity screen) {
        AMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMapScreenMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** The main screen of a deployment whose only tab is that OA home variant. */
    private View oaHome(String variant) {
        // A one-element tab array whose itemFragment is the fully qualified class of the chosen
        // variant, so getTabFragment(0) below is that variant.
        Constant.putValue("TAB", "[{\"title\":\"办公\",\"icon\":\"tab_oa\",\"itemFragment\":"
                + "\"cn.com.quarelor.ldbook.adapter.fragment." + variant + "\"}]");
        return Robolectric.buildActivity(MainTabActivity.class).setup().visible().get().getTabFragment(0).getView();
    }

    /**
     * Every item must be a MenuItem, as in the OA column grids, or the cast throws.
     */
    private static List<String> menuTitles(GridView grid) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * The column counts arrive separately from the titles; the tests treat a non-empty count index
     * as the sign that they have been filled in.
     */
    private static boolean counted(GridView grid) {
        return !((MenuGridAdapter) grid.getAdapter()).getCountIndex().isEmpty();
    }

    /**
     * The stored count is unboxed to int, so a position without a count fails instead of reading
     * as zero.
     */
    private static int count(GridView grid, int position) {
        return ((MenuGridAdapter) grid.getAdapter()).getCountIndex().get(position);
    }

    /** The fragment an intent of FragmentUtil opens. */
    private static String fragmentOf(Intent intent) {
        return intent.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT);
    }

    /**
     * First position holding a TaskModel with exactly that title, or -1; rows of other types are
     * passed over.
     */
    private static int titled(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof TaskModel && title.equals(((TaskModel) row).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theOaTabShowsTheTodosColumnsStartItemsAndNotices() throws Exception {
        org.robolectric.android.controller.ActivityController<MainTabActivity> screen =
                Robolectric.buildActivity(MainTabActivity.class).setup().visible();
        // Tab 3 is the OA home only in the default layout, which holds because tearDown clears
        // TAB.
        screen.get().select(3);
        View home = ((OAFragment) screen.get().getTabFragment(3)).getView();
        ListView todo = (ListView) home.findViewById(R.id.list);
        GridView columns = (GridView) home.findViewById(R.id.level_2);
        GridView begin = (GridView) home.findViewById(R.id.level_3);
        // The to-dos, start items and column counts load independently, so all three are awaited
        // together before any is read.
        host.waitFor("the to-dos, columns and start items", () -> todo.getAdapter().getCount() == 4
                && begin.getAdapter().getCount() == 2 && counted(columns));
        assertTrue(titled(todo, "市政府办公室来文") >= 0);
        assertEquals(Arrays.asList("公文处理", "通知公告", "日程安排", "文件柜"), menuTitles(columns));
        assertEquals(3, count(columns, 0));
        assertEquals(Arrays.asList("发文拟稿", "收文登记"), menuTitles(begin));

        TextView marquee = (TextView) home.findViewById(cn.com.quarelor.oa.R.id.autoTextScroll);
        // The marquee stays empty until the notices arrive.
        host.waitFor("the notices", () -> marquee.getText().length() > 0);
        // The marquee opens the notice it is currently showing, so its text is captured before the
        // click and compared with the title of the model in the started intent's argument bundle.
        String shown = marquee.getText().toString();
        marquee.performClick();
        Intent notice = shadowOf(host.app).getNextStartedActivity();
        assertEquals(NotifyDetailFragment.class.getName(), fragmentOf(notice));
        assertEquals(shown, ((NotifyModel) notice.getBundleExtra(FragmentHostActivity.EXTRA_ARGS)
                .getSerializable("model")).getTitle());

        // Column 1 opens the notice list as a fragment inside the fragment host.
        columns.performItemClick(null, 1, 1);
        assertEquals(NotifyFragment.class.getName(), fragmentOf(shadowOf(host.app).getNextStartedActivity()));
        // getView with no view to reuse builds the fourth to-do's row, and clicking that row view
        // itself is what opens the task centre.
        todo.getAdapter().getView(3, null, todo).performClick();
        assertEquals(TaskCenterActivity.class.getName(), target(shadowOf(host.app).getNextStartedActivity()));

        // a to-do that arrives while the user is elsewhere is listed on returning (OAEvent)
        synchronized (host.backend.data) {
            // A copy of an existing task with a new instance id, the user's id and a new title, so
            // only the title tells it apart; the edit holds the data lock like the other edits in
            // these tests.
            JsonObject task = host.backend.data.find("oaTasks", "instanceId", "I-7").deepCopy();
            task.addProperty("instanceId", "I-8");
            task.addProperty("userId", "u1001");
            task.addProperty("title", "新到的待办");
            host.backend.data.list("oaTasks").add(task);
        }
        // Only a pause and resume happen here, so the new row can only appear through a reload on
        // resume.
        screen.pause().resume();
        host.waitFor("the new to-do", () -> titled(todo, "新到的待办") >= 0);
    }

    @Test
    public void theSecondOaHomeVariantListsTheTodosAndOpensItsColumns() throws Exception {
        // oaHome makes this variant the only tab of the main screen.
        View home = oaHome("OAFragment1");
        ListView todo = (ListView) home.findViewById(R.id.list);
        GridView columns = (GridView) home.findViewById(R.id.level_2);
        TextView marquee = (TextView) home.findViewById(cn.com.quarelor.oa.R.id.autoTextScroll);
        host.waitFor("the to-dos, counts and notices", () -> todo.getAdapter().getCount() == 4 && counted(columns)
                && marquee.getText().length() > 0);
        assertEquals(Arrays.asList("公文处理", "通知公告", "日程安排", "文件柜"), menuTitles(columns));
        // This variant keeps the count of 3 at position 1, where the first variant has it at
        // position 0, although both list the columns in the same order.
        assertEquals(3, count(columns, 1));
        // Positions 0 and 2 open different kinds of screen: an activity for the first, a hosted
        // fragment for the third.
        columns.performItemClick(null, 0, 0);
        assertEquals(TaskCenterActivity.class.getName(), target(shadowOf(host.app).getNextStartedActivity()));
        columns.performItemClick(null, 2, 2);
        assertEquals(ScheduleFragment.class.getName(), fragmentOf(shadowOf(host.app).getNextStartedActivity()));
    }

    @Test
    public void theThirdOaHomeVariantIsAGridOfColumnsWithTheirUnreadCounts() throws Exception {
        View home = oaHome("OAFragment2");
        GridView columns = (GridView) home.findViewById(R.id.level_2);
        host.waitFor("the columns and their counts", () -> columns.getAdapter().getCount() == 4 && counted(columns));
        assertEquals(3, count(columns, 0));
        assertEquals(0, count(columns, 3));
        // A cell built with no view to reuse; its num view shows column 0's count as text.
        View cell = columns.getAdapter().getView(0, null, columns);
        assertEquals("3", ((TextView) cell.findViewById(R.id.num)).getText().toString());
        // The click goes to the cell's inner layout, which carries the listener, not to the cell
        // itself.
        cell.findViewById(R.id.layout).performClick();
        Intent tasks = shadowOf(host.app).getNextStartedActivity();
        assertEquals(TaskNewFragment.class.getName(), fragmentOf(tasks));
        // The column 0 cell is passed back as the view to reuse, so this also checks that a reused
        // cell is rebound to column 1 and opens the notice list, not the task list.
        columns.getAdapter().getView(1, cell, columns).findViewById(R.id.layout).performClick();
        assertEquals(NotifyFragment.class.getName(), fragmentOf(shadowOf(host.app).getNextStartedActivity()));
    }

    @Test
    public void aColumnLinkWithAPercentEscapeIsOpenedAsItIs() throws Exception {
        View home = oaHome("OAFragment2");
        // The size before the pick, so the wait below proves the pick created exactly one more
        // document.
        int before = host.backend.data.list("documents").size();
        MenuItem item = new MenuItem();
        item.setId("0");
        item.setTitle("发文");
        // The query value is already percent-encoded; success is judged only by the backend
        // gaining a document, not by inspecting the address that was requested.
        item.setLinkUrl(host.backend.baseUrl() + "workflow/table_getFirstOfMoblie.do?itemId=ITEM-FW&from=%E5%8A%9E%E5%85%AC");
        ((cn.com.quarelor.ldbook.adapter.fragment.OAFragment2) ((MainTabActivity) home.getContext()).getTabFragment(0)).pick(item);
        host.waitFor("the new document", () -> host.backend.data.list("documents").size() == before + 1);
    }

    @Test
    public void aNoticeRowOffersDeletionToItsAuthorAndOpensItsPicture() throws Exception {
        MainTabActivity main = main();
        NotifyItem mine = new NotifyItem();
        mine.setTitle("周例会");
        mine.setContent("周五下午三点开会");
        mine.setiSrcUserID("u1001");
        // Two image names joined by ||; tapping the picture opens the viewer on the second one,
        // big.jpg, as the current image.
        mine.setSzImgUrl("small.jpg||big.jpg");
        NotifyItem other = new NotifyItem();
        other.setTitle("放假");
        other.setContent("元旦放假一天");
        other.setiSrcUserID("u1002");
        NotifyAdapter adapter = new NotifyAdapter(main);
        adapter.setChecked(true);
        adapter.addAllMsg(Arrays.asList(mine, other));
        // The author id passed here matches only the first notice, so only its row shows img; the
        // second notice has another author and no picture, so both its img and imageView1 are
        // gone.
        adapter.setDelType(true, "u1001");
        ListView list = new ListView(main);
        list.setAdapter(adapter);
        // Rows are built straight from the adapter with the list only as parent, so no layout pass
        // is needed.
        View row = adapter.getView(0, null, list);
        assertEquals("周五下午三点开会", ((TextView) row.findViewById(R.id.textView4)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img).getVisibility());
        View second = adapter.getView(1, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.img).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.imageView1).getVisibility());
        row.findViewById(R.id.imageView1).performClick();
        Intent picture = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), target(picture));
        assertEquals("big.jpg", picture.getStringExtra("current"));
    }

    @Test
    public void theChatPanelsShowTheirToolsAndPageDots() throws Exception {
        MainTabActivity main = main();
        TalkerRow user = new TalkerRow();
        user.setPid("u1002");
        user.setName("李四");
        // The user event makes the main screen start the chat, and that started intent builds
        // ChatActivity, so the chat receives exactly the extras the main screen put in it.
        main.onEvent(new ActionUserEvent(user, null));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host.app).getNextStartedActivity())
                .setup().visible().get();
        // The tools grid is the first child of the menu container.
        GridView tools = (GridView) ((ViewGroup) chat.findViewById(R.id.menu_gridView)).getChildAt(0);
        BarItem first = (BarItem) tools.getAdapter().getItem(0);
        View cell = tools.getAdapter().getView(0, null, tools);
        assertEquals(first.title, ((TextView) cell.findViewById(com.facebook.stetho.R.id.title)).getText().toString());

        // Opening the emoji panel from the message box is what fills the page dots.
        chat.showEmojClick(chat.findViewById(R.id.msg_box));
        View dots = chat.findViewById(R.id.circle);
        // Each dot takes three times the 5dp size in pixels; at mdpi 5dp is 5px, so a group whose
        // total is 7 would need a row 7 × 15 = 105px wide.
        int dot = 3 * DisplayUtil.convertDIP2PX(5);
        // Both specs are 0, which is UNSPECIFIED with no size, so the row measures to its natural
        // width without a parent's limit.
        dots.measure(0, 0);
        assertEquals(Smilies.getEmojiGroup(0).getTotal() * dot, dots.getMeasuredWidth());
    }

    @Test
    public void theLocalGridIsSeededFromTheConfigurationAndEachTileOpensItsScreen() throws Exception {
        MainTabActivity main = main();
        ApplicationNewFragment fragment = show(main, new ApplicationNewFragment());
        GridView grid = ((DragSortGridView) fragment.getView().findViewById(R.id.gridView)).getGridView();
        // The whole seeded list in order: 29 tiles, the count the pad test expects and the
        // switch-off test reduces to 28.
        assertEquals(Arrays.asList("文件管理", "来往文件", "消息搜索", "扫一扫", "记事本", "本地电话簿", "手动拨号",
                "流量统计", "权限明细", "清除缓存", "导出通讯到本机", "示例健康", "科技馆", "环境指数", "360全景",
                "项目统计分析", "项目内容管理", "少儿图书馆", "经济运行解读", "示例网站", "环保数据管家", "交通拥堵指数",
                "宣传视频", "定位考勤", "示例文稿", "零钱", "我的轨迹", "会议签到", "工作圈"), names(grid));
        assertEquals(NoteActivity.class.getName(), target(tap(grid, "记事本")));
        // The two dialer tiles open the same screen and differ only in the index extra, "1" here
        // and "0" for the next tile.
        Intent book = tap(grid, "本地电话簿");
        assertEquals(PhoneDialerActivity.class.getName(), target(book));
        assertEquals("1", book.getStringExtra("index"));
        assertEquals("0", tap(grid, "手动拨号").getStringExtra("index"));
        assertEquals(ScanActivity.class.getName(), target(tap(grid, "扫一扫")));
        assertEquals(AuthorityDetailActivity.class.getName(), target(tap(grid, "权限明细")));
        assertEquals(MessageSearchActivity.class.getName(), target(tap(grid, "消息搜索")));
    }

    @Test
    public void thePadGridOpensTheSameScreens() throws Exception {
        MainTabActivity main = main();
        // The pad grid is a plain GridView found directly by id, not wrapped in a
        // DragSortGridView.
        NewApplicationPadFragment fragment = show(main, new NewApplicationPadFragment());
        GridView grid = (GridView) fragment.getView().findViewById(R.id.gridView);
        // Same 29 tiles as the local grid; names() and tap read it the same way.
        assertEquals(29, grid.getAdapter().getCount());
        assertEquals(FileManagerActivity.class.getName(), target(tap(grid, "文件管理")));
        assertEquals(FromFileActivity.class.getName(), target(tap(grid, "来往文件")));
        assertEquals(ClearCacheActivity.class.getName(), target(tap(grid, "清除缓存")));
    }

    @Test
    public void theServerGridShowsTheUsersApplicationsAndOpensEachByItsType() throws Exception {
        GridView grid = serverGrid(main());
        assertEquals(Arrays.asList("记事本", "公司主页", "我的轨迹", "移动审批"), names(grid));
        assertEquals(NoteActivity.class.getName(), target(tap(grid, "记事本")));
        // A web tile passes its configured address as url and its own name as title.
        Intent web = tap(grid, "公司主页");
        assertEquals(WebViewActivity.class.getName(), target(web));
        assertEquals("http://www.vendor.example/portal/", web.getStringExtra("url"));
        assertEquals("公司主页", web.getStringExtra("title"));
        Intent route = tap(grid, "我的轨迹");
        assertEquals("u1001", route.getStringExtra("mmid"));

        // an application whose package is not installed is offered for download
        assertEquals(null, tap(grid, "移动审批"));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        Intent download = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://app.vendor.example/apk/approve.apk", download.getDataString());
    }

    @Test
    public void switchingALocalTileOffRemovesItFromTheGrid() throws Exception {
        MainTabActivity main = main();
        ApplicationNewFragment fragment = show(main, new ApplicationNewFragment());
        GridView grid = ((DragSortGridView) fragment.getView().findViewById(R.id.gridView)).getGridView();
        // The tile settings are a separate activity built alongside the main screen.
        AppItemAcitivity settings = Robolectric.buildActivity(AppItemAcitivity.class).setup().visible().get();
        ListView rows = (ListView) settings.findViewById(android.R.id.list);
        // populateItems makes the list create its row views without a layout pass, so withText can
        // find them.
        shadowOf(rows).populateItems();
        View row = withText(rows, "文件管理");
        ((View) row.getParent()).findViewById(cn.com.quarelor.oa.R.id.btn_switch).performClick();
        // Right after the switch, the stored type for that tile's icon reads 1.
        assertEquals(1, DragIconInfo.getType(R.drawable.wjgl_new));
        // Leaving settings with btn_left and pumping is what updates the grid; the grid is looked
        // up again afterwards rather than reusing the earlier reference.
        settings.findViewById(cn.com.quarelor.word.R.id.btn_left).performClick();
        host.pump();
        grid = ((DragSortGridView) fragment.getView().findViewById(R.id.gridView)).getGridView();
        assertFalse(names(grid).contains("文件管理"));
        // 29 seeded tiles minus the one switched off.
        assertEquals(28, grid.getAdapter().getCount());
    }

    @Test
    public void theStandardAppsTabOpensTheWorkGroupFeed() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        // Tab 2 of the default layout holds the standard application grid.
        GridView grid = ((DragSortGridView) main.getTabFragment(2).getView().findViewById(R.id.gridView)).getGridView();
        Intent open = tap(grid, "工作圈");
        // Only create and start are run, which is already enough for the web view to load the feed
        // address ending in the user id.
        ArbitraryFragmentActivity feed = Robolectric.buildActivity(ArbitraryFragmentActivity.class, open).create().start().get();
        assertEquals(host.backend.baseUrl() + "trueMoments/moments/toShowMoments/u1001",
                shadowOf((WebView) feed.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void switchingAServerApplicationOffRemovesItFromTheGrid() throws Exception {
        MainTabActivity main = main();
        GridView grid = serverGrid(main);
        AppGridItemActivity settings = Robolectric.buildActivity(AppGridItemActivity.class).setup().visible().get();
        ListView rows = (ListView) settings.findViewById(android.R.id.list);
        shadowOf(rows).populateItems();
        // The settings list shows the same 4 applications as the grid.
        assertEquals(4, rows.getAdapter().getCount());
        View row = withText(rows, "公司主页");
        ((View) row.getParent()).findViewById(cn.com.quarelor.oa.R.id.btn_switch).performClick();
        // Unlike the local case, nothing is pressed to leave settings; the grid already on screen
        // drops from 4 to 3 once the switch has gone through.
        host.waitFor("the grid without it", () -> grid.getAdapter().getCount() == 3);
        assertFalse(names(grid).contains("公司主页"));
    }

    /** The map reports the markers on screen: a large screen holds the whole day. */
    @Test
    @Config(qualifiers = "w1600dp-h1600dp-mdpi")
    public void myRouteShowsTheDaysStopsAndCheckIns() throws Exception {
        // Before the screen loads, the check-in is moved to a fixed clock time on the chosen day
        // and the first location's text is emptied, giving a known check-in time and one stop
        // without location text.
        synchronized (host.backend.data) {
            host.backend.data.find("signedMessages", "id", "sg1").addProperty("time",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2025-12-06 12:30").getTime());
            host.backend.data.list("locations").get(0).getAsJsonObject().addProperty("locationTxt", "");
        }
        Intent open = tap(serverGrid(main()), "我的轨迹");
        MyRouteActivity route = Robolectric.buildActivity(MyRouteActivity.class, open).setup().visible().get();
        assertEquals("张三", ((TextView) route.findViewById(R.id.username)).getText().toString());
        route.findViewById(R.id.time_now).performClick();
        DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 selects the twelfth month.
        pick.updateDate(2025, 11, 6);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once all 4 markers of the chosen day are on screen.
        host.waitFor("the stops and the check-in", () -> markerTitles(route).size() == 4);
        List<String> titles = markerTitles(route);
        // Marker titles pack fields joined by %: a stop starts with its arrival time, departure
        // time and stay, and 08:30 to 09:10 gives the 40 minutes shown.
        assertTrue(titles.get(0).startsWith("2025-12-06 08:30:00%2025-12-06 09:10:00%40分钟%"));
        assertTrue(titles.toString(), titles.get(2).startsWith("2025-12-06 12:30:"));
        assertTrue(titles.get(2).endsWith("%999%办公室%南通市第一人民医院"));
        assertTrue(titles.get(3).endsWith("南通市环西广场"));
        // a stop without a location text still opens its info window
        for (Marker marker : ((MapView) route.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            if (marker.getTitle().startsWith("2025-12-06 08:30:00")) {
                View info = route.getInfoWindow(marker);
                assertEquals("40分钟", ((TextView) info.findViewById(R.id.stoptime)).getText().toString());
            }
        }
    }

    @Test
    @Config(qualifiers = "w1600dp-h1600dp-mdpi")
    public void theLocationViewMarksMeAndDrawsTheChosenRoute() throws Exception {
        // The target's location arrives as one "longitude,latitude" string, so 120.895,31.955 is
        // the same point as the LatLonPoint(31.955, 120.895) used as the route's end below.
        Intent open = new Intent(host.app, NavigationActivity.class).putExtra("pid", "u1002")
                .putExtra("location", "120.895,31.955").putExtra("isSelf", false);
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, open).setup().visible().get();
        Location gps = new Location("gps");
        gps.setLatitude(31.957);
        gps.setLongitude(120.897);
        // A GPS fix fed in by hand must add a marker titled with the my-location string.
        nav.onLocationChanged(new AMapLocation(gps));
        assertTrue(markerTitles(nav).toString(), markerTitles(nav).contains(nav.getString(R.string.mylocation)));

        nav.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView ways = ((android.app.AlertDialog) choose).getListView();
        // Choosing the first way offered starts a route search; its result is then delivered by
        // hand.
        ways.performItemClick(null, 0, 0);
        WalkStep step = new WalkStep();
        step.setPolyline(Arrays.asList(new LatLonPoint(31.957, 120.897), new LatLonPoint(31.956, 120.896),
                new LatLonPoint(31.955, 120.895)));
        WalkPath path = new WalkPath();
        path.setSteps(Arrays.asList(step));
        WalkRouteResult result = new WalkRouteResult();
        result.setPaths(Arrays.asList(path));
        result.setStartPos(new LatLonPoint(31.957, 120.897));
        result.setTargetPos(new LatLonPoint(31.955, 120.895));
        // With a result and code 1000, the drawn route leaves exactly two markers, start and end,
        // in place of the my-location marker.
        nav.onWalkRouteSearched(result, 1000);
        assertEquals(Arrays.asList("起点", "终点"), markerTitles(nav));
        // A null result with code 27 only shows the network error toast.
        nav.onWalkRouteSearched(null, 27);
        assertEquals(nav.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInSendsTheLogPlaceAndPhotos() throws Exception {
        SignFirstActivity first = Robolectric.buildActivity(SignFirstActivity.class,
                new Intent(host.app, SignFirstActivity.class).putExtra("isgrid", false)).setup().get();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(32.010);
        fix.setLongitude(120.891);
        fix.setPoiName("圆融广场");
        fix.setAddress("南通市崇川区工农路");
        fix.setCity("南通市");
        // The fix's longitude is passed on to the second step as text under the key lontitude.
        first.onLocationChanged(fix);
        first.findViewById(R.id.btnSign).performClick();
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals("120.891", next.getStringExtra("lontitude"));

        SignSecondActivity second = Robolectric.buildActivity(SignSecondActivity.class, next).setup().get();
        // An upload with no log text is refused with a prompt.
        second.findViewById(R.id.btnUpload).performClick();
        assertEquals("请填写日志", ShadowToast.getTextOfLatestToast());
        // An 8×8 JPEG is written to the cache so the path handed back below points to a real,
        // non-empty file.
        File photo = new File(host.app.getCacheDir(), "site.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The picker's result is delivered by hand under request code 3040, with the chosen paths
        // in EXTRA_RESULT.
        second.onActivityResult(3040, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                SignSecondActivity.EXTRA_RESULT, new ArrayList<String>(Arrays.asList(photo.getPath()))));
        ((EditText) second.findViewById(R.id.bz)).setText("走访客户");
        second.findViewById(R.id.btnUpload).performClick();
        // The second step finishes itself once the server's reply arrives.
        host.waitFor("the sign-in's reply", second::isFinishing);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        synchronized (host.backend.data) {
            JsonObject signin = host.backend.data.list("signins").get(0).getAsJsonObject();
            assertEquals("u1001", signin.get("qdrid").getAsString());
            // The place is the POI name and the address joined by a comma, and the latitude 32.010
            // reads back as "32.01", the way Double prints it.
            assertEquals("圆融广场,南通市崇川区工农路", signin.get("qddd").getAsString());
            assertEquals("32.01", signin.get("qdzb_y").getAsString());
            assertEquals("走访客户", signin.get("bz").getAsString());
            // Only the photo's file name is stored, not its cache path.
            assertEquals("site.jpg", signin.getAsJsonArray("photos").get(0).getAsString());
        }
    }

    @Test
    public void aPhotoFromACameraThatReturnsAnIntentIsAdded() throws Exception {
        SignSecondActivity second = Robolectric.buildActivity(SignSecondActivity.class,
                new Intent(host.app, SignSecondActivity.class).putExtra("title", "圆融广场").putExtra("desc", "工农路")
                        .putExtra("latitude", "32.01").putExtra("lontitude", "120.891")).setup().get();
        // doTakePhoto is private, so reflection is used; it runs before the result below so the
        // screen holds whatever state the capture sets up.
        java.lang.reflect.Method take = SignSecondActivity.class.getDeclaredMethod("doTakePhoto");
        take.setAccessible(true);
        take.invoke(second);
        // The camera returns an intent with no data under request code 3023, and the grid must
        // still gain one photo.
        second.onActivityResult(3023, Activity.RESULT_OK, new Intent());
        assertEquals(1, ((GridView) second.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void aSignInWithoutAFixOrRefusedByTheServerIsNotTaken() throws Exception {
        SignFirstActivity first = Robolectric.buildActivity(SignFirstActivity.class).setup().get();
        AMapLocation failed = new AMapLocation("gps");
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        // A failed fix disables the sign button and shows the locate-failed text in place of an
        // address.
        first.onLocationChanged(failed);
        assertFalse(first.findViewById(R.id.btnSign).isEnabled());
        assertEquals(first.getString(R.string.sign_locate_failed),
                ((TextView) first.findViewById(R.id.place)).getText().toString());

        // The save route is replaced by one that always fails with HTTP 503, so the upload below
        // is refused by the server.
        host.backend.route("kqgl/dkqd_saveDkqd.do", request -> {
            throw new backend.Backend.HttpError(503, "busy");
        });
        SignSecondActivity second = Robolectric.buildActivity(SignSecondActivity.class,
                new Intent(host.app, SignSecondActivity.class).putExtra("title", "圆融广场").putExtra("desc", "工农路")
                        .putExtra("latitude", "32.01").putExtra("lontitude", "120.891")).setup().get();
        ((EditText) second.findViewById(R.id.bz)).setText("走访客户");
        second.findViewById(R.id.btnUpload).performClick();
        // Only the failure toast ends the wait, and the screen stays open for another try.
        host.waitFor("the refusal", () -> "提交失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
    }

    @Test
    public void thePedometerShowsTheHistoryAndTheRankings() throws Exception {
        EmployeePojo me = new EmployeePojo();
        me.setUname("zhangsan");
        me.setDepartId("d1");
        // The user's employee record is saved first; the next test opens the rankings without it
        // and gets only the no-data toast.
        me.save();
        PedometerMainActivity pedometer = Robolectric.buildActivity(PedometerMainActivity.class,
                new Intent(host.app, PedometerMainActivity.class).putExtra("notifiIntent", false)).setup().get();
        ListView days = (ListView) pedometer.findViewById(R.id.pedometer_list);
        // The history list fills after a request; it shows 3 days.
        host.waitFor("the history", () -> days.getAdapter().getCount() == 3);
        synchronized (host.backend.data) {
            assertEquals(7, host.backend.data.list("steps").size());
        }
        // Row 1, the second day, opens that day's ranking, passing its date as reqdate.
        days.performItemClick(null, 1, 1);
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals("2025-12-06", open.getStringExtra("reqdate"));

        // The history's intent is reused, so the rankings open for that same day.
        PedometerSortsActivity sorts = Robolectric.buildActivity(PedometerSortsActivity.class, open).setup().get();
        ListView list = (ListView) sorts.findViewById(cn.com.quarelor.word.R.id.listView);
        host.waitFor("the day's ranking", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // rela_bm switches to the department ranking, which holds 2 entries.
        sorts.findViewById(R.id.rela_bm).performClick();
        host.waitFor("the department's ranking", () -> list.getAdapter().getCount() == 2);
        assertEquals("办公室", ((TextView) sorts.findViewById(R.id.bmmc)).getText().toString());
        // woText opens the detail of the user's own steps, keyed by their id.
        sorts.findViewById(R.id.woText).performClick();
        assertEquals("u1001", shadowOf(host.app).getNextStartedActivity().getStringExtra(PedometerDetailActivity.EXTRA_USER_ID));
    }

    @Test
    public void theRankingsOpenBeforeTheContactsHaveSynced() throws Exception {
        PedometerSortsActivity sorts = Robolectric.buildActivity(PedometerSortsActivity.class,
                new Intent(host.app, PedometerSortsActivity.class).putExtra("reqdate", "2025-12-06")).setup().get();
        assertEquals(sorts.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAdBannerTurnsThroughItsAdsAndOpensTheirDetail() throws Exception {
        MainTabActivity main = main();
        AdBannerView banner = new AdBannerView(main, null);
        // A handler on the main looper, which turns the ads; idling that looper below moves to the
        // next one.
        banner.setHandler(new Handler());
        // With no ads shown yet, a click starts nothing.
        banner.performClick();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // Two ads, each with a 3000 ms delay.
        banner.showAD("[{\"imgUrl\":\"http://127.0.0.1/ad/a.png\",\"adUrl\":\"http://www.vendor.example/a\",\"delay\":3000},"
                + "{\"imgUrl\":\"http://127.0.0.1/ad/download.png\",\"adUrl\":\"http://www.vendor.example/b\",\"delay\":3000}]");
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent first = shadowOf(host.app).getNextStartedActivity();
        assertEquals("http://www.vendor.example/a", ((AdBannerView.AdModel) first.getSerializableExtra("pojo")).detailUrl);
        // Advancing the main looper by the first ad's 3000 ms delay turns the banner to the second
        // ad.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        banner.performClick();
        assertEquals("http://www.vendor.example/b", ((AdBannerView.AdModel) shadowOf(host.app)
                .getNextStartedActivity().getSerializableExtra("pojo")).detailUrl);

        // The detail screen is built from the first ad's intent, so its links are the first ad's.
        AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class, first).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.main).getVisibility());
        detail.knowMoreClick(null);
        assertEquals("http://www.vendor.example/a", shadowOf(host.app).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.call).performClick();
        Intent call = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call dials the company number resource with its dashes removed.
        assertEquals("tel:" + detail.getString(R.string.company_call).replace("-", ""), call.getDataString());
        // An empty ad string hides the banner.
        banner.showAD("");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theClientIsSharedAsAQrPicture() throws Exception {
        XwDownloadActivity share = Robolectric.buildActivity(XwDownloadActivity.class).setup().visible().get();
        // The Android download button opens a popup whose button2 shares the QR picture.
        share.findViewById(R.id.android_down).performClick();
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.button2).performClick();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared picture is written to a file named after the drawable's resource id plus
        // .png, and must not be empty.
        assertEquals(R.drawable.yidon_android + ".png", picture.getName());
        assertTrue(picture.length() > 0);
    }

    @Test
    public void anAuthorizationLinkReturnsTheUsersNameToTheCallingApp() throws Exception {
        // The link names the calling app, shown in the screen's title, and the scheme to answer
        // on.
        Uri link = Uri.parse("ntrsjauth://authorize?appname=示例办公&callBackScheme=demoapp://back");
        WebLauncher auth = Robolectric.buildActivity(WebLauncher.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertEquals("向【示例办公】提供以下权限即可继续操作",
                ((TextView) auth.findViewById(com.facebook.stetho.R.id.title)).getText().toString());
        auth.findViewById(R.id.button2).performClick();
        Uri back = shadowOf(host.app).getNextStartedActivity().getData();
        // The reply is the callback address followed by data= and a JSON object, which is parsed
        // straight from the rest of the string.
        assertTrue(back.toString().startsWith("demoapp://back?data="));
        JSONObject data = new JSONObject(back.toString().substring("demoapp://back?data=".length()));
        assertEquals("张三", data.getString("name"));
        assertTrue(auth.isFinishing());

        // With isKick set, the link is not served: the login screen is started with the same link
        // as its data, and this screen finishes.
        host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("isKick", true).commit();
        WebLauncher again = Robolectric.buildActivity(WebLauncher.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Intent login = shadowOf(host.app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), target(login));
        assertEquals(link, login.getData());
        assertTrue(again.isFinishing());

        host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("isKick", false).commit();
        WebLauncher bare = Robolectric.buildActivity(WebLauncher.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ntrsjauth://authorize?appname=示例办公"))).setup().get();
        // checkActivities(true) makes starting an intent that no activity resolves throw, so
        // confirming a link with no callback scheme must not start such an intent.
        shadowOf(host.app).checkActivities(true);
        bare.findViewById(R.id.button2).performClick();
        assertTrue(bare.isFinishing());
    }

    @Test
    public void notesLongPressedOneAfterAnotherAreDeletedTogether() throws Exception {
        // Note files are named with a numeric id followed by _note.html; the two empty files
        // become the grid's first two items.
        File first = FileUtil.createNoteFile("1000_note.html");
        File second = FileUtil.createNoteFile("2000_note.html");
        assertTrue(first.createNewFile() && second.createNewFile());
        NoteActivity notes = Robolectric.buildActivity(NoteActivity.class).setup().get();
        View decor = notes.getWindow().getDecorView();
        // The note grid has no id to look up; it is the second child of the grandparent of the
        // new-note button.
        GridView grid = (GridView) ((ViewGroup) withText(decor, "新建").getParent().getParent()).getChildAt(1);
        // Two long presses in a row select both notes, so the single delete and its confirmation
        // below remove both files.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        withText(decor, "删除").performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertFalse(first.exists());
        assertFalse(second.exists());
    }

    @Test
    public void aNoteIsWrittenSavedAndListed() throws Exception {
        NoteActivity notes = Robolectric.buildActivity(NoteActivity.class).setup().get();
        withText(notes.getWindow().getDecorView(), "新建").performClick();
        Intent open = shadowOf(host.app).getNextStartedActivity();
        TextWebActivity editor = Robolectric.buildActivity(TextWebActivity.class, open).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("周会纪要\n下周一交材料");
        editor.findViewById(R.id.save).performClick();
        assertTrue(editor.isFinishing());
        // The editor's intent carries the note id as mid, and the file is saved under note/ with
        // that id, so the path is rebuilt from it.
        long id = open.getLongExtra("mid", 0);
        File saved = new File(FileUtil.getBasePath(), "note/" + id + "_note.html");
        assertEquals("周会纪要\n下周一交材料", FileUtil.readStringFromFile(saved.getPath()));

        // A new notes screen lists the saved note by its first line.
        NoteActivity listed = Robolectric.buildActivity(NoteActivity.class).setup().get();
        assertNotNull(withText(listed.getWindow().getDecorView(), "周会纪要"));
        // Reopening the editor with the same intent loads the saved text back into the editor.
        TextWebActivity reopened = Robolectric.buildActivity(TextWebActivity.class, open).setup().get();
        assertEquals("周会纪要\n下周一交材料", ((EditText) reopened.findViewById(R.id.edit_text)).getText().toString());
    }
}
