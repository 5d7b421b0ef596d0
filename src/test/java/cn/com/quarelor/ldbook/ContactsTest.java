/*
 * Robolectric tests drive the contacts features end to end: each test logs an account in through
 * Host, shows the contacts tab or another screen, waits for the org sync to fill the ActiveAndroid
 * tables, then clicks lists, dialogs and buttons and checks tables, shared preferences, started
 * intents, toasts and host.backend's data and request log. The helpers build state in layers:
 * contactsTab logs in and shows the tab, syncedTab adds the waits for the sync, and detailOf and
 * chooser open further screens on top. Started activities are only recorded, so next takes the
 * wanted intent off the application's queue and the test builds the activity from it. The main
 * field is set by contactsTab or by a test itself and read later by chooser and the navigate
 * calls, so those tests must set it first.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.ContactsApi;
import cn.com.quarelor.Host;
import cn.com.quarelor.fragment.EditInfoFragment;
import cn.com.quarelor.fragment.GroupTreeFragment;
import cn.com.quarelor.fragment.LabelTagFragment;
import cn.com.quarelor.ldbook.adapter.fragment.ChatTab1Fragment;
import cn.com.quarelor.ldbook.adapter.fragment.FrameworkFragment;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ntrsj.R;
import com.melmerel.treeview.utils.Node;

import static cn.com.quarelor.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Under RobolectricTestRunner the Android views, dialogs, toasts and content resolver are shadows,
 * so the tests read their state directly instead of looking at a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Built anew in setUp for every test and stopped in tearDown; it supplies the app, the backend
     * and the logIn, waitFor, pump and clearStarted helpers used throughout.
     */
    private Host host;
    /**
     * The main tab screen of the logged-in account; chooser and several tests start new screens
     * from it, so it must be set before they run.
     */
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        // The @After method runs even when a test fails, so every Host built in setUp is stopped.
        host.stop();
    }

    /** Logs zhangsan in and shows the contacts tab (the second of the TAB setting) in the main screen. */
    private Fragment contactsTab() throws Exception {
        // The credentials must match an account in the backend's data; tests that change the
        // stored password log in with the new one instead.
        LoginActivity login = host.logIn("zhangsan", "abc12345");
        // Builds MainTabActivity from the next intent the login screen started, so it receives
        // that intent's extras; setup drives it through create, start and resume.
        main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The tab fragment is added through show, so its view exists when this returns and callers
        // can look up its lists at once.
        return show(main, ChatTab1Fragment.newInstance(1));
    }

    private static Fragment show(FragmentActivity screen, Fragment fragment) {
        // commitNow runs the transaction synchronously, so the fragment's view is created before
        // show returns; with a plain commit getView could still be null for the caller.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The contacts tab once the org sync has filled the tables and the lists. */
    private Fragment syncedTab() throws Exception {
        Fragment tab = contactsTab();
        // Waits for both tables to reach five rows, the size of the backend's sample org; checking
        // only one table could return while the other is still being written.
        host.waitFor("the org sync", () -> new Select().from(EmployeePojo.class).execute().size() == 5
                && new Select().from(PersonPojo.class).execute().size() == 5);
        // The list is looked up before the wait so the lambda captures the view; the wait needs an
        // adapter with more than one row, so a single row does not count as loaded.
        ListView company = (ListView) tab.getView().findViewById(R.id.company);
        host.waitFor("the org list", () -> company.getAdapter() != null && company.getAdapter().getCount() > 1);
        return tab;
    }

    /** The started activity of the class, taken off the queue. */
    private Intent next(Class<?> type) {
        // Intents for other activities are discarded while searching, matched by comparing the
        // component's class name with the type's full name; unrelated earlier starts are lost, so
        // call next in the order screens are started.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(host.app).getNextStartedActivity();
        }
        // A null intent means the queue ran out without a match, and the message names the class
        // that was never started.
        assertNotNull("started " + type.getSimpleName(), intent);
        return intent;
    }

    /**
     * Turns each adapter item into the text the tests click and assert by; a null adapter gives an
     * empty list rather than an exception.
     */
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The type checks run in order, so an item of more than one listed type takes the
            // first match; a SettingItem joins name and content, which is how a detail row reads
            // as 手机号码：13800000002, and unknown items fall back to String.valueOf.
            labels.add(item instanceof PersonPojo ? ((PersonPojo) item).getName()
                    : item instanceof EmpRow ? ((EmpRow) item).getName()
                    : item instanceof SettingItem ? ((SettingItem) item).getName() + ((SettingItem) item).getContent()
                    : item instanceof Node ? ((Node) item).getName()
                    : item instanceof ChannelPojo ? ((ChannelPojo) item).getChannelName() : String.valueOf(item));
        }
        return labels;
    }

    private static void click(ListView list, String label) {
        // The first row with the label wins when labels repeat; the assertion message prints every
        // label so a miss shows what the list held.
        int at = labels(list).indexOf(label);
        assertTrue(label + " in " + labels(list), at >= 0);
        // performItemClick with a null view fires the list's OnItemClickListener for the position
        // and its id, as a tap would, without needing the row view.
        list.performItemClick(null, at, list.getItemIdAtPosition(at));
    }

    /** The detail screen of a person, opened from the contacts tab's person list. */
    private ContactDetailActivity detailOf(String name) throws Exception {
        Fragment tab = syncedTab();
        // The person list fills separately from the department list, so the name is waited for
        // before it is clicked.
        ListView people = (ListView) tab.getView().findViewById(R.id.list_company);
        host.waitFor("the person list", () -> labels(people).contains(name));
        click(people, name);
        // Clicking a person starts ContactDetailActivity; building it from that intent gives it
        // the person's extras.
        return Robolectric.buildActivity(ContactDetailActivity.class, next(ContactDetailActivity.class)).setup().get();
    }

    @Test
    public void theContactsTabSyncsTheOrgAndListsItsPeopleAndDepartments() throws Exception {
        Fragment tab = syncedTab();
        // The synced book's version name is stored under contactsversion in LOGIN_PREFERENCE; an
        // empty default makes a missing key fail the comparison.
        assertEquals("示例机构通讯录", host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE)
                .getString("contactsversion", ""));
        ContactVersionModel version = new Select().from(ContactVersionModel.class).executeSingle();
        // One sync leaves getVutimes at 1; the version test further down expects it to reach 2
        // after a change on the server.
        assertEquals(1, version.getVutimes());
        ListView company = (ListView) tab.getView().findViewById(R.id.company);
        assertTrue(labels(company).toString(), labels(company).containsAll(java.util.Arrays.asList("办公室", "信息中心")));
        ListView people = (ListView) tab.getView().findViewById(R.id.list_company);
        host.waitFor("the person list", () -> labels(people).contains("李四"));
        List<String> rows = labels(people);
        // Row 0 is the groups entry ahead of every person, and the people then follow with 李四
        // before 王五.
        assertEquals(tab.getString(R.string.groups_str), rows.get(0));
        assertTrue(rows.indexOf("李四") < rows.indexOf("王五"));
    }

    // the top department counts the people of its sub-departments at every level
    @Test
    public void theTopDepartmentCountsEveryoneBelowIt() throws Exception {
        contactsTab();
        host.waitFor("the org sync", () -> new Select().from(EmployeePojo.class).execute().size() == 5);
        // Department head counts live in the data_dept preferences keyed by department id.
        android.content.SharedPreferences counts = host.app.getSharedPreferences("data_dept", Context.MODE_PRIVATE);
        host.waitFor("the department counts", () -> counts.contains("d1"));
        // getInt defaults to 0, so a missing key counts as zero; for example d10 holding 2 and d20
        // holding 1 requires d1 to hold 3.
        assertEquals(counts.getInt("d10", 0) + counts.getInt("d20", 0), counts.getInt("d1", 0));
    }

    // a department or person row missing a field ends the sync's transaction
    @Test
    public void aBrokenOrgRowLeavesNoTransactionOpen() throws Exception {
        contactsTab();
        host.waitFor("the org sync", () -> new Select().from(EmployeePojo.class).execute().size() == 5);
        // Each batch gets one row with only an id field; neither call is inside a try, so
        // batchJson must cope with the missing fields itself without throwing.
        cn.com.quarelor.ldbook.model.DepartPojo.batchJson(new org.json.JSONArray("[{\"did\":\"d9\"}]"));
        EmployeePojo.batchJson(new org.json.JSONArray("[{\"deptId\":\"d9\"}]"));
        // Reads ActiveAndroid's database directly to confirm that both failed batches ended their
        // transactions.
        assertFalse(com.activeandroid.Cache.openDatabase().inTransaction());
    }

    // a search text with a bracket finds the person whose name holds it
    @Test
    public void aSearchWithABracketFindsThePerson() throws Exception {
        contactsTab();
        host.waitFor("the org sync", () -> new Select().from(EmployeePojo.class).execute().size() == 5);
        EmployeePojo wang = new Select().from(EmployeePojo.class).where("name=?", "王五").executeSingle();
        // The local rename puts a bracket in the name; the search text below opens with an
        // unmatched bracket, so one result means it is matched as plain text.
        wang.setName("王五(借调)");
        wang.save();
        assertEquals(1, cn.com.quarelor.ldbook.model.DepartPojo.findEmployeeAndDep(null, "(借调").size());
    }

    // a part-time post lists and counts the person only in that department, not in one whose id is part of it
    @Test
    public void aPartTimePostCountsOnlyInItsOwnDepartment() throws Exception {
        contactsTab();
        host.waitFor("the org sync", () -> new Select().from(EmployeePojo.class).execute().size() == 5);
        EmployeePojo wang = new Select().from(EmployeePojo.class).where("name=?", "王五").executeSingle();
        // otherDeptIds is a JSON object whose data array lists part-time posts, here one in d10
        // with sort 1.
        wang.setOtherDeptIds("{\"data\":[{\"did\":\"d10\",\"sort\":1}]}");
        wang.save();
        List<String> inTop = new ArrayList<String>();
        // d1 is a prefix of d10, so a prefix match on the id would take the d10 post for a d1 one;
        // the assertions need exact ids: 0 part-timers in d1 and 1 in d10.
        for (EmpRow row : cn.com.quarelor.ldbook.model.DepartPojo.findEmployeeAndDep("d1").getRows()) {
            inTop.add(row.getName());
        }
        assertFalse(inTop.contains("王五"));
        assertEquals(0, cn.com.quarelor.ldbook.loader.IMCache.countUsers_jianzhi("d1"));
        assertEquals(1, cn.com.quarelor.ldbook.loader.IMCache.countUsers_jianzhi("d10"));
    }

    // only a newer version on the server is fetched again
    @Test
    public void theOrgIsFetchedAgainOnlyWhenTheServersVersionIsNewer() throws Exception {
        Fragment tab = syncedTab();
        // Baseline number of api/emps requests after the first sync, compared after a check that
        // should fetch nothing.
        int emps = count("api/emps");
        // syncFlag is private, so it is read through ReflectionHelpers; waiting for false keeps
        // the next resume from overlapping the first sync.
        host.waitFor("the sync's end", () -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(tab, "syncFlag"));
        // Pausing and resuming the tab runs its version check again, seen below as a second
        // api/versionslist request.
        tab.onPause();
        tab.onResume();
        host.waitFor("the version check", () -> count("api/versionslist") >= 2);
        // The sleep and pump give any fetch that check might start time to reach the backend, so
        // an unchanged emps count shows no refetch for an unchanged version.
        Thread.sleep(500);
        host.pump();
        assertEquals(emps, count("api/emps"));

        synchronized (host.backend.data) {
            host.backend.data.find("people", "userId", "u1005").addProperty("name", "孙琪");
        }
        // After the backend data is marked changed, the next resume must fetch again: the new name
        // for u1005 and a vutimes of 2.
        ContactsApi.changed(host.backend.data, "1");
        host.waitFor("the check's end", () -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(tab, "syncFlag"));
        tab.onPause();
        tab.onResume();
        host.waitFor("the new name and version", () -> new Select().from(EmployeePojo.class).where("name=?", "孙琪").execute().size() == 1
                && new Select().from(ContactVersionModel.class).<ContactVersionModel>executeSingle().getVutimes() == 2);
    }

    /**
     * Counts exact matches of the path in the backend's request log; a path never asked gives 0.
     */
    private int count(String path) {
        int n = 0;
        for (String asked : host.backend.requests) {
            n += asked.equals(path) ? 1 : 0;
        }
        return n;
    }

    // a password changed elsewhere ends the session
    @Test
    public void aPasswordChangedElsewhereLogsOutFromTheUserListSync() throws Exception {
        LoginActivity login = host.logIn("zhangsan", "abc12345");
        main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        synchronized (host.backend.data) {
            // The password changes in the backend after login but before the tab opens, so the
            // tab's user list fetch is the first call made with the stale one.
            host.backend.data.find("accounts", "uid", "u1001").addProperty("password", "changed2025");
        }
        // Cleared before the tab opens, so the LoginActivity start found later comes from the
        // logout and not from an earlier start.
        host.clearStarted();
        show(main, ChatTab1Fragment.newInstance(1));
        host.waitFor("the notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.pump();
        next(LoginActivity.class);
        assertTrue(main.isFinishing());
        android.content.SharedPreferences prefs = host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        // Both saved credential keys must be gone from LOGIN_PREFERENCE, not just emptied.
        assertFalse(prefs.contains("uid"));
        assertFalse(prefs.contains("pass"));
    }

    // a password with a plus sign fetches the user list as it does the login
    @Test
    public void aPasswordWithAPlusSignFetchesTheUserListOfTheContactsTab() throws Exception {
        synchronized (host.backend.data) {
            // A plus sign in a form or query value reads as a space unless encoded, so the
            // password holds one both in the backend account and at login.
            host.backend.data.find("accounts", "uid", "u1001").addProperty("password", "abc+2025");
        }
        LoginActivity login = host.logIn("zhangsan", "abc+2025");
        main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        show(main, ChatTab1Fragment.newInstance(1));
        // Five PersonPojo rows show that the tab's user list fetch got through with that password.
        host.waitFor("the user list", () -> new Select().from(PersonPojo.class).execute().size() == 5);
    }

    // the org screen fetches the user list with a password holding a plus sign
    @Test
    public void aPasswordWithAPlusSignFetchesTheUserListOfTheOrgScreen() throws Exception {
        synchronized (host.backend.data) {
            host.backend.data.find("accounts", "uid", "u1001").addProperty("password", "abc+2025");
        }
        LoginActivity login = host.logIn("zhangsan", "abc+2025");
        // Starts an ArbitraryFragmentActivity hosting FrameworkFragment, which is found in
        // R.id.frame once the activity is built.
        FragmentUtil.navigateToInNewFragment(login, FrameworkFragment.class, null);
        Fragment orgScreen = Robolectric.buildActivity(ArbitraryFragmentActivity.class, next(ArbitraryFragmentActivity.class))
                .setup().get().getSupportFragmentManager().findFragmentById(R.id.frame);
        // The wait also needs the org screen's private syncFlag to be false, so the test ends only
        // after that screen's sync finishes.
        host.waitFor("the user list and the org sync", () -> new Select().from(PersonPojo.class).execute().size() == 5
                && !org.robolectric.util.ReflectionHelpers.<Boolean>getField(orgScreen, "syncFlag"));
    }

    @Test
    public void aPersonOpensHisDetailsWhoseRowsDialAndWhoseButtonOpensTheChat() throws Exception {
        ContactDetailActivity detail = detailOf("李四");
        assertEquals("李四", ((TextView) detail.findViewById(R.id.bca_text_name)).getText().toString());
        ListView rows = (ListView) detail.findViewById(android.R.id.list);
        // Detail rows are SettingItems, so the phone row's label is its name joined with the
        // number.
        assertTrue(labels(rows).toString(), labels(rows).contains("手机号码：13800000002"));
        // Clicking the phone row shows a confirm dialog; only its positive button places the call.
        click(rows, "手机号码：13800000002");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.pump();
        // The call is started from the detail activity, so its own shadow queue is read instead of
        // next.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        // button1 finishes the detail screen and starts ChatActivity with a TalkerRow extra named
        // user carrying u1002 and the name.
        detail.findViewById(R.id.button1).performClick();
        host.pump();
        assertTrue(detail.isFinishing());
        TalkerRow user = (TalkerRow) next(ChatActivity.class).getSerializableExtra("user");
        assertEquals("u1002", user.getPid());
        assertEquals("李四", user.getName());
    }

    // phones only for the levels the account may see; the label row opens the label editor
    @Test
    public void aPersonOutsideTheAccountsLevelsShowsNoPhoneAndTheLabelRowOpensTheEditor() throws Exception {
        ContactDetailActivity detail = detailOf("赵六");
        ListView rows = (ListView) detail.findViewById(android.R.id.list);
        // The check runs on all labels joined, so the number 13800000004 may appear in no row at
        // all.
        assertFalse(labels(rows).toString(), labels(rows).toString().contains("13800000004"));
        // The label row opens LabelTagFragment in an ArbitraryFragmentActivity whose bundle
        // carries pid u1004.
        click(rows, "设置备注和标签");
        Intent label = next(ArbitraryFragmentActivity.class);
        assertEquals(LabelTagFragment.class.getName(), label.getStringExtra(ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME));
        assertEquals("u1004", label.getBundleExtra(ArbitraryFragmentActivity.EXTRAS_BUNDLE).getString("pid"));
    }

    // a label holding a longer id that starts with the person's id is not his
    @Test
    public void aPersonsDetailsShowOnlyTheLabelsHoldingHisId() throws Exception {
        // Both labels belong to u1001 and pids is a comma-separated id list; 外单位 holds u10021,
        // which starts with u1002, so a prefix or substring match would add it, while only 同事
        // lists u1002 as a whole entry.
        for (String[] label : new String[][]{{"同事", "u1001,u1002"}, {"外单位", "u10021"}}) {
            cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo pojo = new cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo();
            pojo.setPid("u1001");
            pojo.setName(label[0]);
            pojo.setPids(label[1]);
            pojo.save();
        }
        ContactDetailActivity detail = detailOf("李四");
        // labelItem is private and filled after the screen opens, so the test waits for a
        // non-empty subName before comparing.
        SettingItem row = org.robolectric.util.ReflectionHelpers.getField(detail, "labelItem");
        host.waitFor("the labels", () -> !row.getSubName().isEmpty());
        // Exactly 同事 with no second label joined on, which is where a prefix match would show.
        assertEquals("同事", row.getSubName());
    }

    @Test
    public void theOrgScreenDrillsIntoADepartmentAndItsPeople() throws Exception {
        syncedTab();
        // Clears earlier starts so next finds the org screen just started and not an older one.
        host.clearStarted();
        FragmentUtil.navigateToInNewFragment(main, FrameworkFragment.class, null);
        ArbitraryFragmentActivity host1 = Robolectric.buildActivity(ArbitraryFragmentActivity.class,
                next(ArbitraryFragmentActivity.class)).setup().get();
        Fragment org = host1.getSupportFragmentManager().findFragmentById(R.id.frame);
        ListView company = (ListView) org.getView().findViewById(R.id.company);
        host.waitFor("the departments", () -> labels(company).contains("信息中心"));
        // A department row opens SecondDepartActivity for that department.
        click(company, "信息中心");
        SecondDepartActivity depart = Robolectric.buildActivity(SecondDepartActivity.class,
                next(SecondDepartActivity.class)).setup().get();
        ListView list = (ListView) depart.findViewById(android.R.id.list);
        // The department's rows mix people and sub-departments: 王五 and 网络科 are under 信息中心, and 李四
        // is not.
        host.waitFor("the department's rows", () -> labels(list).contains("王五") && labels(list).contains("网络科"));
        assertFalse(labels(list).contains("李四"));
        click(list, "网络科");
        SecondDepartActivity sub = Robolectric.buildActivity(SecondDepartActivity.class,
                next(SecondDepartActivity.class)).setup().get();
        ListView subList = (ListView) sub.findViewById(android.R.id.list);
        host.waitFor("the sub-department's people", () -> labels(subList).contains("赵六"));
        // A person row starts ContactDetailActivity with a ContactModel extra named obj that
        // carries his mobile.
        click(subList, "赵六");
        ContactModel person = (ContactModel) next(ContactDetailActivity.class).getSerializableExtra("obj");
        assertEquals("13800000004", person.getPphonenumber_1());
    }

    // selection mode
    @Test
    public void selectionModeCountsTheCheckedPeople() throws Exception {
        syncedTab();
        // EmpRow(1) named 全部 together with contact_type 1 opens SecondDepartActivity as a chooser
        // over everyone.
        EmpRow all = new EmpRow(1);
        all.setName("全部");
        Intent intent = new Intent(host.app, SecondDepartActivity.class).putExtra("obj", all).putExtra("contact_type", 1);
        SecondDepartActivity choose = Robolectric.buildActivity(SecondDepartActivity.class, intent).setup().get();
        ListView list = (ListView) choose.findViewById(android.R.id.list);
        // The wait also needs the screen's private loading dialog closed, so the clicks below do
        // not land while it is still loading.
        host.waitFor("everyone", () -> labels(list).contains("孙七")
                && !org.robolectric.util.ReflectionHelpers.<android.app.Dialog>getField(choose, "dialog").isShowing());
        click(list, "李四");
        click(list, "王五");
        TextView info = (TextView) choose.findViewById(R.id.text_info);
        // Two clicked people must leave a 2 in the info text; contains is checked because the text
        // holds more than the count.
        assertTrue(info.getText().toString(), info.getText().toString().contains("2"));
    }

    @Test
    public void theOrgTreeExpandsADepartmentAndOpensAPerson() throws Exception {
        Fragment tab = syncedTab();
        ListView people = (ListView) tab.getView().findViewById(R.id.list_company);
        // The groups_zz row of the person list opens the org tree, hosted in GroupTreeFragment.
        host.waitFor("the person list", () -> labels(people).contains(tab.getString(R.string.groups_zz)));
        click(people, tab.getString(R.string.groups_zz));
        ArbitraryFragmentActivity screen = Robolectric.buildActivity(ArbitraryFragmentActivity.class,
                next(ArbitraryFragmentActivity.class)).setup().get();
        Fragment tree = screen.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(tree instanceof GroupTreeFragment);
        ListView list = (ListView) tree.getView().findViewById(cn.com.quarelor.word.R.id.listView);
        host.waitFor("the tree", () -> labels(list).contains("网络科"));
        // 网络科 shows collapsed at first, so its person 赵六 is hidden until the node is clicked.
        assertFalse(labels(list).contains("赵六"));
        click(list, "网络科");
        assertTrue(labels(list).toString(), labels(list).contains("赵六"));
        // Expanding a node sets group_location to its path joined by >, here 信息中心>网络科.
        assertEquals("信息中心>网络科", ((TextView) tree.getView().findViewById(R.id.group_location)).getText().toString());
        // Clicking 信息中心 collapses it again, hiding its child 网络科.
        click(list, "信息中心");
        assertFalse(labels(list).contains("网络科"));
        // A person node starts ContactDetailActivity with a ContactModel extra named obj.
        click(list, "李四");
        ContactModel person = (ContactModel) next(ContactDetailActivity.class).getSerializableExtra("obj");
        assertEquals("李四", person.getPname());
    }

    /** Receives the people a chooser hands on. */
    public static class Chosen {
        final List<cn.com.quarelor.ldbook.model.NoticeList> lists = new ArrayList<cn.com.quarelor.ldbook.model.NoticeList>();

        @de.greenrobot.event.Subscribe
        public void onEvent(cn.com.quarelor.ldbook.event.WorkGrouptxskEvent event) {
            lists.add(event.getNoticeList());
        }
    }

    // choosing people for a work-group reminder
    @Test
    public void choosingPeopleCountsThemAndHandsTheirIdsOn() throws Exception {
        syncedTab();
        Chosen listener = new Chosen();
        List<cn.com.quarelor.ldbook.model.NoticeList> chosen = listener.lists;
        // Registered before the chooser opens and unregistered after the confirm, so only events
        // from this flow land in the list.
        de.greenrobot.event.EventBus.getDefault().register(listener);
        Fragment choose = chooser();
        ListView list = (ListView) choose.getView().findViewById(cn.com.quarelor.word.R.id.listView);
        // The logged-in account is left out of its own chooser.
        assertFalse(labels(list).contains("张三"));
        click(list, "李四");
        click(list, "王五");
        // has_check_contacts is formatted with the count, 2 after two clicks.
        assertEquals(choose.getString(R.string.has_check_contacts, 2),
                ((TextView) choose.getView().findViewById(R.id.text_info)).getText().toString());
        // btn_1 confirms the choice and posts one event; pump runs what the click posted before
        // the listener is removed.
        choose.getView().findViewById(R.id.btn_1).performClick();
        host.pump();
        de.greenrobot.event.EventBus.getDefault().unregister(listener);
        assertEquals(1, chosen.size());
        // The ids come as a JSON array and the names comma-joined, both in the order u1002 then
        // u1003.
        assertEquals("[\"u1002\",\"u1003\"]", chosen.get(0).getTids());
        assertEquals("李四,王五", chosen.get(0).getPersonNames());
    }

    // the people chooser shows a person's job under the name
    @Test
    public void thePeopleChooserShowsAPersonsJobUnderTheName() throws Exception {
        syncedTab();
        ListView list = (ListView) chooser().getView().findViewById(cn.com.quarelor.word.R.id.listView);
        // Builds the person's row straight from the adapter with no convertView, so the row can be
        // read without scrolling the list.
        android.view.View row = list.getAdapter().getView(labels(list).indexOf("李四"), null, list);
        assertEquals("科员", ((TextView) row.findViewById(R.id.item_content)).getText().toString());
    }

    /** Opens the people chooser of a work-group reminder, with ids ticked beforehand, once its tree shows. */
    private Fragment chooser(String... ids) throws Exception {
        // model is set to notice2; ids, when given, go in as a string array of people ticked
        // beforehand, and with none the key is left out rather than set empty.
        Bundle args = new Bundle();
        args.putString("model", "notice2");
        if (ids.length > 0) {
            args.putStringArray("ids", ids);
        }
        FragmentUtil.navigateToInNewFragment(main, cn.com.quarelor.fragment.ChooseTreeFragment.class, args);
        ArbitraryFragmentActivity screen = Robolectric.buildActivity(ArbitraryFragmentActivity.class,
                next(ArbitraryFragmentActivity.class)).setup().get();
        Fragment choose = screen.getSupportFragmentManager().findFragmentById(R.id.frame);
        ListView list = (ListView) choose.getView().findViewById(cn.com.quarelor.word.R.id.listView);
        // Waits for a person row so callers can click right away.
        host.waitFor("the tree", () -> labels(list).contains("李四"));
        return choose;
    }

    // a preselected person who is unticked is not handed on
    @Test
    public void aPreselectedPersonUntickedIsNotHandedOn() throws Exception {
        syncedTab();
        Chosen listener = new Chosen();
        de.greenrobot.event.EventBus.getDefault().register(listener);
        // u1002 and u1003 start ticked; clicking 李四 (u1002) unticks him, leaving only u1003 handed
        // on.
        Fragment choose = chooser("u1002", "u1003");
        ListView list = (ListView) choose.getView().findViewById(cn.com.quarelor.word.R.id.listView);
        click(list, "李四");
        choose.getView().findViewById(R.id.btn_1).performClick();
        host.pump();
        de.greenrobot.event.EventBus.getDefault().unregister(listener);
        assertEquals("[\"u1003\"]", listener.lists.get(0).getTids());
    }

    // a group of the people chosen from the group list, created over TCP and listed
    @Test
    public void theGroupListCreatesAGroupOfThePeopleChosenInTheTree() throws Exception {
        syncedTab();
        // PERSON_CHOOSE is set to 1 through Constant.putValue before the group list screen starts.
        cn.com.quarelor.oa.tools.Constant.putValue("PERSON_CHOOSE", "1");
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        host.clearStarted();
        // btn_right starts the chooser in an ArbitraryFragmentActivity; clearStarted just before
        // leaves that start at the head of the queue.
        groups.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        ArbitraryFragmentActivity screen = Robolectric.buildActivity(ArbitraryFragmentActivity.class,
                next(ArbitraryFragmentActivity.class)).setup().get();
        Fragment choose = screen.getSupportFragmentManager().findFragmentById(R.id.frame);
        ListView list = (ListView) choose.getView().findViewById(cn.com.quarelor.word.R.id.listView);
        host.waitFor("the tree", () -> labels(list).contains("王五"));
        click(list, "李四");
        click(list, "王五");
        // Confirming the choice shows a name dialog; the name goes into the chooser's private
        // inputView, read by reflection, and the positive button creates the group.
        choose.getView().findViewById(R.id.btn_1).performClick();
        android.app.AlertDialog name = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        org.robolectric.util.ReflectionHelpers.<EditText>getField(choose, "inputView").setText("项目组");
        name.getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.waitFor("the group", screen::isFinishing);
        JsonObject created = host.backend.data.find("groups", "name", "项目组");
        // members lists the creator u1001 first and then the two chosen people, as a JSON array.
        assertEquals("[\"u1001\",\"u1002\",\"u1003\"]", created.get("members").toString());
        // The chooser returns result code 1 with a ChannelPojo whose id equals the backend's new
        // group id; the group list then shows the group.
        ChannelPojo channel = (ChannelPojo) shadowOf(screen).getResultIntent().getSerializableExtra("channel");
        assertEquals(created.get("id").getAsString(), channel.getChannelId());
        assertEquals(1, shadowOf(screen).getResultCode());
        ListView rows = (ListView) groups.findViewById(R.id.group_list);
        host.waitFor("the listed group", () -> labels(rows).contains("项目组"));
    }

    /** The first view of the type on the screen. */
    private static <V extends android.view.View> V first(Activity screen, Class<V> type) {
        // Breadth-first from the decor view, so the shallowest match wins and, at one depth, the
        // earlier child; null when none is found.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<android.view.View>();
        views.add(screen.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            // The loop condition checks for a ViewGroup on every pass, so leaf views add no
            // children.
            for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }

    /** The view of the screen showing the text. */
    private static android.view.View withText(android.view.View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            android.view.View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // the dial pad's digits find a person by his mobile, whose row calls him
    @Test
    public void theDialPadFindsAPersonByTheTypedDigitsAndCallsHim() throws Exception {
        syncedTab();
        // index is passed as the string 0, not an int.
        PhoneDialerActivity dialer = Robolectric.buildActivity(PhoneDialerActivity.class,
                new Intent(host.app, PhoneDialerActivity.class).putExtra("index", "0")).setup().get();
        android.widget.GridView keys = first(dialer, android.widget.GridView.class);
        for (char digit : "00003".toCharArray()) {
            // The pad puts 1 to 9 at positions 0 to 8 and 0 at position 10, so '3' maps to '3' -
            // '1' = 2 and '0' maps to 10.
            int at = digit == '0' ? 10 : digit - '1';
            keys.performItemClick(null, at, at);
        }
        ListView list = first(dialer, ListView.class);
        // The typed 00003 must match exactly one person, 王五, whose mobile is 13800000003.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王五", ((cn.com.quarelor.ldbook.model.TelepSearchContact) list.getAdapter().getItem(0)).nnameString);
        list.performItemClick(null, 0, 0);
        // Tapping the row calls at once, with no confirm dialog unlike the detail screen.
        Intent call = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", call.getDataString());
    }

    // the export lists the address book, whose chosen people go into the phone's contacts
    @Test
    public void theExportWritesTheChosenPeopleOfTheAddressBookIntoThePhone() throws Exception {
        syncedTab();
        ImportContactIndexActivity index = Robolectric.buildActivity(ImportContactIndexActivity.class).setup().get();
        // The first ListView on the index lists ContactVersionModel rows, and the synced book
        // comes first.
        ListView books = first(index, ListView.class);
        assertEquals("示例机构通讯录", ((ContactVersionModel) books.getAdapter().getItem(0)).getVnumber());
        books.performItemClick(null, 0, 0);
        // Clicking the book starts the chooser with contact_type 1, and the test builds it from
        // that intent.
        Intent chosen = shadowOf(index).getNextStartedActivity();
        assertEquals(1, chosen.getIntExtra("contact_type", 0));
        SecondDepartActivity choose = Robolectric.buildActivity(SecondDepartActivity.class, chosen).setup().get();
        ListView list = (ListView) choose.findViewById(android.R.id.list);
        host.waitFor("everyone", () -> labels(list).contains("李四"));
        click(list, "李四");
        // btn_1 and the confirm dialog start the import, which ends once the importsuccess toast
        // shows.
        choose.findViewById(R.id.btn_1).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.waitFor("the import", () -> choose.getString(R.string.importsuccess).equals(ShadowToast.getTextOfLatestToast()));
        // The shadow content resolver records the ContentProviderOperations applied to the
        // contacts authority; their joined text must hold the chosen person and his number and not
        // the unchosen one.
        List<android.content.ContentProviderOperation> written = shadowOf(host.app.getContentResolver())
                .getContentProviderOperations(android.provider.ContactsContract.AUTHORITY);
        assertTrue(written.toString(), written.toString().contains("李四") && written.toString().contains("13800000002"));
        assertFalse(written.toString().contains("王五"));
    }

    // the article's column picker returns the chosen departments
    @Test
    public void theColumnPickerOfAnArticleReturnsTheChosenDepartments() throws Exception {
        syncedTab();
        // FileSetActivity gets a title plus empty texts and an empty ParagraphModel list as its
        // extras.
        Intent intent = new Intent(host.app, FileSetActivity.class).putExtra("msgTitle", "通知").putExtra("introduction", "")
                .putExtra("musicid", "").putExtra("msgContentStr", "").putExtra("fileMap", new ArrayList<cn.com.quarelor.ldbook.model.ParagraphModel>());
        FileSetActivity set = Robolectric.buildActivity(FileSetActivity.class, intent).setup().get();
        set.findViewById(R.id.fileset_lunt).performClick();
        // fileset_lunt starts the column picker for a result, so the intent is taken from the
        // for-result queue.
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        DepartmentActivity columns = Robolectric.buildActivity(DepartmentActivity.class, pick).setup().get();
        android.view.View decor = columns.getWindow().getDecorView();
        ListView list = first(columns, ListView.class);
        // Rows are found through labelsOf by column name, since the picker's items are
        // DepartmentModel.
        list.performItemClick(null, labelsOf(list).indexOf("信息中心"), 0);
        list.performItemClick(null, labelsOf(list).indexOf("网络科"), 0);
        withText(decor, "确定").performClick();
        // columnId joins the chosen ids with commas and must read d21,d20 after clicking 信息中心 and
        // then 网络科.
        assertEquals("d21,d20", shadowOf(columns).getResultIntent().getStringExtra("columnId"));
        host.pump();
        // After pump the article screen must show 已选择.
        assertEquals("已选择", ((TextView) withText(set.getWindow().getDecorView(), "已选择")).getText().toString());
    }

    /**
     * Unlike labels, casts every item to DepartmentModel and reads its column name, so any other
     * item type fails the cast and a null adapter throws.
     */
    private static List<String> labelsOf(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((cn.com.quarelor.ldbook.model.DepartmentModel) list.getAdapter().getItem(i)).getColumnName());
        }
        return names;
    }

    // the contacts tab's segment bar switches its lists
    @Test
    public void theSegmentBarOfTheContactsTabSwitchesToTheOnlineList() throws Exception {
        Fragment tab = syncedTab();
        cn.com.quarelor.ldbook.widget.ContactsTabBar bar = (cn.com.quarelor.ldbook.widget.ContactsTabBar)
                tab.getView().findViewById(R.id.ll_segment_bar);
        // The bar holds three buttons with the first selected; the third carries online_str.
        assertEquals(3, bar.getChildCount());
        assertTrue(bar.getChildAt(0).isSelected());
        assertEquals(tab.getString(R.string.online_str), ((Button) bar.getChildAt(2)).getText().toString());
        bar.getChildAt(2).performClick();
        // Clicking the third selects it alone and swaps list_company out for list_online.
        assertTrue(bar.getChildAt(2).isSelected() && !bar.getChildAt(0).isSelected());
        assertEquals(android.view.View.VISIBLE, tab.getView().findViewById(R.id.list_online).getVisibility());
        assertEquals(android.view.View.GONE, tab.getView().findViewById(R.id.list_company).getVisibility());
    }

    // the text editor (a BaseFragment) hands its text back to the article
    @Test
    public void theTextEditorHandsTheTitleBackToTheArticle() throws Exception {
        syncedTab();
        // ReleaseFragment opens in an ArbitraryFragmentActivity, and its addTitleView starts a
        // second one holding the text editor.
        FragmentUtil.navigateToInNewFragment(main, cn.com.quarelor.ldbook.adapter.fragment.ReleaseFragment.class, null);
        ArbitraryFragmentActivity release = Robolectric.buildActivity(ArbitraryFragmentActivity.class,
                next(ArbitraryFragmentActivity.class)).setup().get();
        release.findViewById(R.id.addTitleView).performClick();
        ArbitraryFragmentActivity edit = Robolectric.buildActivity(ArbitraryFragmentActivity.class,
                next(ArbitraryFragmentActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.editText)).setText("  春游  ");
        edit.findViewById(R.id.input_version).performClick();
        host.pump();
        assertTrue(edit.isFinishing());
        assertEquals("春游", ((TextView) release.findViewById(R.id.addTitleView)).getText().toString());
    }

    @Test
    public void myProfileShowsTheAccountAndSendsAChangeRequestToTheConfiguredServer() throws Exception {
        syncedTab();
        // PersonInfoActivity shows the account's name; btn_modify starts EditInfoFragment in an
        // ArbitraryFragmentActivity.
        PersonInfoActivity me = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        assertEquals("张三", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        me.findViewById(R.id.btn_modify).performClick();
        Intent edit = next(ArbitraryFragmentActivity.class);
        assertEquals(EditInfoFragment.class.getName(), edit.getStringExtra(ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME));
        ArbitraryFragmentActivity screen = Robolectric.buildActivity(ArbitraryFragmentActivity.class, edit).setup().get();
        Fragment form = screen.getSupportFragmentManager().findFragmentById(R.id.frame);
        ((EditText) form.getView().findViewById(R.id.editText)).setText("电话改为13900000000");
        // Submitting stores the request's content in the backend's infoChanges list, after which
        // the screen closes and the toast shows.
        form.getView().findViewById(R.id.btn_submit).performClick();
        host.waitFor("the request", () -> !host.backend.data.list("infoChanges").isEmpty());
        JsonObject change = host.backend.data.list("infoChanges").get(0).getAsJsonObject();
        assertEquals("电话改为13900000000", change.get("content").getAsString());
        host.waitFor("the screen to close", screen::isFinishing);
        assertEquals("上传数据成功", ShadowToast.getTextOfLatestToast());
    }
}
