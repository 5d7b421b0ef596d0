/*
 * Runs the app's group, message-search, notice, follow-tip, collection and label flows under
 * Robolectric against the Host's in-process backend, checking each result both on screen and in
 * host.backend.data. setUp logs in with the fixed test account (u1001, as the sent-message and
 * membership assertions show). It then builds MainTabActivity from the intent the login screen
 * started and waits until group g3001 and person u1003 are in the local ActiveAndroid tables. Each
 * test opens a screen, clicks through its dialogs and pickers, calls host.pump(), and polls with
 * host.waitFor until the UI and the backend agree. Every ChannelMemberActivity built by members()
 * is recorded in opened, and tearDown destroys those screens before stopping the host. Tests that
 * change a Constant value restore it in a finally block.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import backend.GroupsApi;
import cn.com.quarelor.Host;
import cn.com.quarelor.ldbook.adapter.fragment.CollectionFragment;
import cn.com.quarelor.ldbook.adapter.fragment.LabelFragment;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.SystemPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups, message search, system notices, collections and files, each from where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * Built fresh for each test in setUp and stopped in tearDown; gives access to the backend
     * data, the chat sessions, the application, pump() and waitFor().
     */
    private Host host;
    /**
     * The tab screen reached after login; collections() and the label test start their fragment
     * hosts from it, and the group list's chat intent is read back from its shadow.
     */
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        LoginActivity login = host.logIn("zhangsan", "abc12345");
        // getNextStartedActivity returns the intent the login screen started; setup() takes the
        // new activity through create, start and resume.
        main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Both the group g3001 and the person u1003 must be stored locally, because members()
        // reads the group's name from the ChannelPojo table and several tests expect u1003 in
        // member lists.
        host.waitFor("the groups and people", () -> channel("g3001") != null
                && new Select().from(PersonPojo.class).where("pid=?", "u1003").executeSingle() != null);
        // Called here and before each tap whose started intent is read, so getNextStartedActivity
        // returns what that tap started rather than something left over from login.
        host.clearStarted();
    }

    /** The member screens a test opened: destroyed after it, so they leave the event bus. */
    private final List<org.robolectric.android.controller.ActivityController<ChannelMemberActivity>> opened =
            new ArrayList<org.robolectric.android.controller.ActivityController<ChannelMemberActivity>>();

    @After
    public void tearDown() {
        // Each screen is destroyed separately, and any RuntimeException is printed and swallowed,
        // so one failing destroy neither skips the remaining screens nor skips host.stop().
        for (org.robolectric.android.controller.ActivityController<ChannelMemberActivity> screen : opened) {
            try {
                screen.destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Stopped only after the screens are destroyed, so they do not outlive the backend they
        // talk to.
        host.stop();
    }

    @Test
    public void theCreatorSeesMembersRenamesAddsAndRemoves() throws Exception {
        ChannelMemberActivity screen = members("g3001");
        GridView grid = (GridView) screen.findViewById(R.id.menu_gridView);
        // Three member pids, followed by two entries with empty pids; the taps below show that the
        // first empty entry starts the add picker and the last one starts the picker in "delete"
        // mode.
        assertEquals(List.of("u1001", "u1002", "u1003", "", ""), pids(grid));
        // The first entry is u1001, with admin value 2; the admin test later expects 1 on a member
        // who has been promoted.
        assertEquals(2, ((PersonPojo) grid.getItemAtPosition(0)).getAdmin());

        // Clicking the name in the title bar opens the rename dialog, which find() searches for
        // its EditText.
        screen.findViewById(cn.com.quarelor.word.R.id.name).performClick();
        AlertDialog rename = dialog();
        ((EditText) find(rename.getWindow().getDecorView(), EditText.class)).setText("综合办公室");
        // The rename is confirmed with the negative button, as the quit, dissolve and
        // exit-approval dialogs are in the tests below.
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump();
        // The new name has to reach both the local ChannelPojo row and the title text before the
        // server copy is checked.
        host.waitFor("the new name", () -> "综合办公室".equals(channel("g3001").getChannelName())
                && "综合办公室".equals(((TextView) screen.findViewById(cn.com.quarelor.word.R.id.name)).getText().toString()));
        assertEquals("综合办公室", group("g3001").get("name").getAsString());

        // Position 3 is the first empty entry after the three members, which is the add tile.
        Intent add = tap(screen, grid, 3);
        assertEquals(ForwardActivity.class.getName(), add.getComponent().getClassName());
        pick(Robolectric.buildActivity(ForwardActivity.class, add).setup().get(), "赵六");
        // Waits for the grid to refresh; the server list is checked only after that.
        host.waitFor("the added member", () -> pids(grid).contains("u1004"));
        assertTrue(members(group("g3001")).contains("u1004"));

        // After the add the pids are u1001, u1002, u1003, u1004, "", "" (six entries), so size() -
        // 1 = 5 is the last tile, which is the delete tile.
        Intent delete = tap(screen, grid, pids(grid).size() - 1);
        assertEquals("delete", delete.getStringExtra("model"));
        pick(Robolectric.buildActivity(ForwardActivity.class, delete).setup().get(), "王五");
        // The removal is confirmed on the server only; the grid is not checked again.
        host.waitFor("the removed member", () -> !members(group("g3001")).contains("u1003"));
    }

    /** The announcement and shared-file rows are labelled and open their lists; the two switches say what they set. */
    @Test
    public void theGroupScreenLabelsItsRows() throws Exception {
        ChannelMemberActivity screen = members("g3001");
        assertEquals("退群审核", text(screen.findViewById(R.id.switch_examine_btn)));
        assertEquals("接收群消息", text(screen.findViewById(R.id.switch_btn)));
        assertTrue(text(screen.findViewById(R.id.mumber_gg)).contains("群公告"));
        screen.findViewById(R.id.mumber_gg).performClick();
        // Each getNextStartedActivity call takes one intent, so the check at the shared-file row
        // reads only the second one started.
        assertEquals(NotifyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(text(screen.findViewById(R.id.mumber_gx)).contains("群共享"));
        screen.findViewById(R.id.mumber_gx).performClick();
        assertEquals(GroupFileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNameOverTenCharactersIsRefusedBeforeSending() throws Exception {
        ChannelMemberActivity screen = members("g3001");
        screen.findViewById(cn.com.quarelor.word.R.id.name).performClick();
        AlertDialog rename = dialog();
        ((EditText) find(rename.getWindow().getDecorView(), EditText.class)).setText("一二三四五六七八九十一");
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Pumped twice before the toast is read.
        host.pump();
        host.pump();
        // The refusal is shown with the app's own groupname_maxlen string.
        assertEquals(screen.getString(R.string.groupname_maxlen), ShadowToast.getTextOfLatestToast());
        // Nothing can be waited for when a request is not sent, so a short sleep gives any request
        // that was sent time to reach the backend before its absence is asserted.
        Thread.sleep(300);
        assertFalse(host.backend.chat.received.contains(GroupsApi.SetGroupName));
        // The group keeps its seeded name, 办公室.
        assertEquals("办公室", group("g3001").get("name").getAsString());
    }

    @Test
    public void theCreatorMakesAnAdminHandsTheGroupOverAndThenQuits() throws Exception {
        ChannelMemberActivity screen = members("g3001");
        GridView grid = (GridView) screen.findViewById(R.id.menu_gridView);
        // Looked up by pid, so the test does not depend on the order of the members.
        int lisi = pids(grid).indexOf("u1002");
        // The long-click listener is called directly with a null view, using the position as the
        // id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, lisi, lisi);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        // After the promotion, u1002 is expected at position 1 with admin value 1, directly after
        // the creator.
        host.waitFor("the new admin", () -> ((PersonPojo) grid.getItemAtPosition(1)).getAdmin() == 1
                && "u1002".equals(((PersonPojo) grid.getItemAtPosition(1)).getPid()));
        assertEquals(List.of("u1002"), list(group("g3001"), "admins"));

        // Set before the screen is opened; the finally block puts back "0" so later tests run with
        // the usual value.
        Constant.putValue("CREATE_GROUP_OTHER", "1");
        try {
            // A new screen is opened after the flag is set; the earlier screen stays in opened and
            // is destroyed in tearDown.
            ChannelMemberActivity again = members("g3001");
            again.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
            host.clearStarted();
            // The right-hand title button shows a popup window; its button6 starts the picker in
            // "transfer" mode.
            shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.button6).performClick();
            Intent transfer = shadowOf(again).getNextStartedActivity();
            assertEquals("transfer", transfer.getStringExtra("model"));
            ForwardActivity picker = Robolectric.buildActivity(ForwardActivity.class, transfer).setup().get();
            android.widget.ListView rows = (android.widget.ListView) find(picker.getWindow().getDecorView(), android.widget.ListView.class);
            // No break here, so every row whose text contains the name is clicked.
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (text(rows.getAdapter().getView(i, null, rows)).contains("李四")) {
                    rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                }
            }
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
            // The local ChannelPojo creator must change before the server's creator field is read.
            host.waitFor("the new owner", () -> "u1002".equals(channel("g3001").getCreateId()));
            assertEquals("u1002", group("g3001").get("creator").getAsString());
        } finally {
            Constant.putValue("CREATE_GROUP_OTHER", "0");
        }

        // Opened again after the transfer; u1001 is now an ordinary member, so the bottom button
        // reads quit instead of dissolve.
        ChannelMemberActivity member = members("g3001");
        assertEquals(member.getString(R.string.quit), text(member.findViewById(R.id.mumber_delete)));
        member.findViewById(R.id.mumber_delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump();
        // The quit is complete once u1001 is gone from the server member list and the local group
        // row has been deleted.
        host.waitFor("the quit", () -> !list(group("g3001"), "members").contains("u1001") && channel("g3001") == null);
    }

    @Test
    public void theCreatorDissolvesTheGroup() throws Exception {
        ChannelMemberActivity screen = members("g3001");
        // For the creator the bottom button reads 解散群 (dissolve).
        assertEquals("解散群", ((TextView) screen.findViewById(R.id.mumber_delete)).getText().toString());
        screen.findViewById(R.id.mumber_delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump();
        // Waits for three things: the server group is gone, the local channel is gone, and the
        // success dialog containing 解散群组成功 is showing.
        host.waitFor("the dissolve", () -> group("g3001") == null && channel("g3001") == null
                && dialog() != null && dialog().isShowing() && text(dialog().getWindow().getDecorView()).contains("解散群组成功"));
        // Confirming the success dialog finishes the screen with result code 1 and the group id in
        // the "pid" extra.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("g3001", shadowOf(screen).getResultIntent().getStringExtra("pid"));
    }

    // exit approval: turning it on asks for approval ("1"), turning it off after confirming frees leaving ("0")
    @Test
    public void theExitApprovalSwitchSendsOneWhenTurnedOnAndZeroWhenTurnedOff() throws Exception {
        // A copy-on-write list, because the handler adds to it on a backend thread while the test
        // thread polls its size.
        List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<String>();
        // The handler is keyed by this number; it reads past the first two strings and records
        // only the third.
        host.backend.chat.on(871185270, (session, in) -> { // SetGroupUserExitState: user, group, limit
            in.ReadString();
            in.ReadString();
            sent.add(in.ReadString());
        });
        // Set before members() opens the screen, and set back to "0" in the finally block.
        Constant.putValue("EXIT_GROUP_EXAMINE", "1");
        try {
            ChannelMemberActivity screen = members("g3001");
            android.widget.CheckBox approval = (android.widget.CheckBox) screen.findViewById(R.id.switch_examine_btn);
            // The first click sends "1" without a dialog; the second click raises a dialog, and
            // its negative button confirms the change that sends "0".
            approval.performClick();
            host.waitFor("the switch turned on", () -> sent.size() == 1);
            approval.performClick();
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            host.waitFor("the switch turned off", () -> sent.size() == 2);
            // Checks the order as well as the values, one entry per change of the switch.
            assertEquals(List.of("1", "0"), sent);
        } finally {
            Constant.putValue("EXIT_GROUP_EXAMINE", "0");
        }
    }

    @Test
    public void aMemberCannotDissolveOrRemoveOthers() throws Exception {
        // A second socket logged in as u1003, an ordinary member; try-with-resources closes it
        // before the server state is checked.
        try (Socket wangwu = host.otherPhone("u1003")) {
            host.waitFor("wangwu online", () -> !host.backend.chat.sessionsOf("u1003").isEmpty());
            Method.StrList lisi = new Method.StrList();
            lisi.add("u1002");
            // Each request is framed by send() and written straight to the socket, so it does not
            // pass through the app's screens.
            send(wangwu, SendRequest.DelGroupMember("u1003", "g3001", lisi));
            send(wangwu, SendRequest.DismissGroup("u1003", "g3001"));
            send(wangwu, SendRequest.SetGroupName("u1003", "g3001", "王五的群", ""));
            // Refused requests leave nothing to wait for, so a fixed pause lets the backend handle
            // all three before the checks.
            Thread.sleep(500);
        }
        // Members and name are unchanged, which shows the backend refused the removal, the
        // dissolve and the rename from a non-creator.
        assertEquals(List.of("u1001", "u1002", "u1003"), list(group("g3001"), "members"));
        assertEquals("办公室", group("g3001").get("name").getAsString());
    }

    @Test
    public void theGroupListCreatesAGroupAndOpensIt() throws Exception {
        GroupListActivity screen = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.group_list);
        host.waitFor("the groups", () -> text(list).contains("办公室"));
        // Besides the group row, the list text includes the app's mygroups string.
        assertTrue(text(list).contains(screen.getString(R.string.mygroups)));

        host.clearStarted();
        screen.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        Intent create = shadowOf(screen).getNextStartedActivity();
        assertEquals("createGroup", create.getStringExtra("model"));
        // u1001 creates the group, and the picker adds u1002 and u1005.
        pick(Robolectric.buildActivity(ForwardActivity.class, create).setup().get(), "李四", "孙七");
        // The new group's default name joins the creator and the picked names with 、 in that
        // order, the same order as the server's member list.
        host.waitFor("the new group", () -> text(list).contains("张三、李四、孙七"));
        JsonObject created = host.backend.data.find("groups", "name", "张三、李四、孙七");
        assertEquals(List.of("u1001", "u1002", "u1005"), list(created, "members"));

        // Stays -1 if no row matches; the loop does not break, so the last matching row is used.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (created.get("id").getAsString().equals(((ChannelPojo) list.getAdapter().getItem(i)).getChannelId())) {
                position = i;
            }
        }
        host.clearStarted();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.pump();
        // The chat intent is read from main's shadow, not from the group list screen's.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        TalkerRow row = (TalkerRow) chat.getSerializableExtra("user");
        assertEquals(created.get("id").getAsString(), row.getPid());
        // Row type 1 marks a group talker, the same value members() uses when it builds its row.
        assertEquals(1, row.getRowType());
    }

    @Test
    public void messageSearchFindsAPersonsAndAGroupsMessages() throws Exception {
        MessageSearchActivity screen = Robolectric.buildActivity(MessageSearchActivity.class).setup().get();
        android.widget.ListView hits = (android.widget.ListView) screen.findViewById(R.id.message_listview);
        EditText text = (EditText) screen.findViewById(cn.com.quarelor.oa.R.id.cit_search);

        host.clearStarted();
        screen.findViewById(R.id.message_person).performClick();
        Intent person = shadowOf(screen).getNextStartedActivity();
        ForwardActivity picker = Robolectric.buildActivity(ForwardActivity.class, person).setup().get();
        android.widget.ListView rows = (android.widget.ListView) find(picker.getWindow().getDecorView(), android.widget.ListView.class);
        // Stops at the first row containing the name, so only one person is picked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (text(rows.getAdapter().getView(i, null, rows)).contains("李四")) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                break;
            }
        }
        // Activities built separately get no result from each other, so the picker's result code
        // and intent are handed to the search screen by hand.
        shadowOf(screen).receiveResult(person, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        text.setText("开会");
        // An Enter key-down on the field starts the search.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Only one message from u1002 matches 开会.
        host.waitFor("the person's hits", () -> hits.getAdapter() != null && hits.getAdapter().getCount() == 1);
        assertTrue(text(hits.getAdapter().getView(0, null, hits)).contains("明天上午开会"));

        host.clearStarted();
        screen.findViewById(R.id.message_group).performClick();
        Intent groups = shadowOf(screen).getNextStartedActivity();
        // The group list is built from the intent the search screen started, so it opens in the
        // mode that returns a choice.
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class, groups).setup().get();
        android.widget.ListView groupRows = (android.widget.ListView) list.findViewById(R.id.group_list);
        host.waitFor("the groups", () -> text(groupRows).contains("办公室"));
        for (int i = 0; i < groupRows.getAdapter().getCount(); i++) {
            if ("g3001".equals(((ChannelPojo) groupRows.getAdapter().getItem(i)).getChannelId())) {
                groupRows.performItemClick(groupRows.getAdapter().getView(i, null, groupRows), i, i);
            }
        }
        // Clicking the row sets a result whose "targets" extra is the group id instead of opening
        // a chat.
        assertEquals("g3001", shadowOf(list).getResultIntent().getStringExtra("targets"));
        shadowOf(screen).receiveResult(groups, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        text.setText("材料");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.waitFor("the group's hits", () -> text(hits).contains("材料已上传"));
        assertEquals(1, hits.getAdapter().getCount());
    }

    @Test
    public void theNoticesBoardPagesOpensAndDeletes() throws Exception {
        // Held while writing, because the backend's own threads read the same data.
        synchronized (host.backend.data) {
            // Adds nb1 to nb20 at times 1765000000000 - i*1000, so nb1 is the newest of them and
            // nb20 the oldest; each text is a JSON string carrying its own action URL.
            for (int i = 1; i <= 20; i++) {
                JsonObject notice = new JsonObject();
                notice.addProperty("id", "nb" + i);
                notice.addProperty("from", "admin");
                notice.addProperty("to", "u1001");
                notice.addProperty("text", "{\"text\":\"第" + i + "条待办\",\"name\":\"待办事项\",\"imageUrl\":\"\",\"type\":2,\"action\":\"http://127.0.0.1/board/" + i + "\"}");
                notice.addProperty("time", 1765000000000L - i * 1000L);
                host.backend.data.list("notices").add(notice);
            }
        }
        SystemNotificaActivity screen = Robolectric.buildActivity(SystemNotificaActivity.class).setup().get();
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.system_listview);
        // The first page holds 15 rows.
        host.waitFor("the first page", () -> rows(list) == 15);
        // The seeded notice n6001 comes first; the two counts (15, then 21 = 20 added + 1 seeded)
        // give a first page of n6001 and nb1 to nb14, followed by nb15 to nb20.
        assertEquals("n6001", ((SystemPojo) list.getAdapter().getItem(0)).getSzMsgID());
        // The screen's private loadListener is read by reflection and called as if the list had
        // scrolled to its end.
        field(screen, "loadListener", DownLoadMoreListView.DownOnLoadMoreListener.class).onLoadMore();
        host.waitFor("the second page", () -> rows(list) == 21);
        // Row 20 is the last of the 21 rows, which is the oldest added notice, nb20.
        assertEquals("nb20", ((SystemPojo) list.getAdapter().getItem(20)).getSzMsgID());

        host.clearStarted();
        // Row 1 is nb1; opening it starts WebViewActivity with that notice's action URL.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/board/1", opened.getStringExtra("url"));
        host.waitFor("the notice read", () -> list(host.backend.data.find("notices", "id", "nb1"), "readBy").contains("u1001"));
        // The local row's read state is 0 after opening, while the server records u1001 in readBy.
        assertEquals(0, ((SystemPojo) list.getAdapter().getItem(1)).getiReadState());

        // Row 2 is nb2; long-click followed by confirm deletes only that notice.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        host.waitFor("one deleted", () -> rows(list) == 20 && host.backend.data.find("notices", "id", "nb2") == null);

        // The right-hand title button switches to edit mode.
        screen.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        // With nb2 gone the rows run n6001, nb1, nb3, nb4, nb5, so positions 3 and 4 select nb4
        // and nb5.
        for (int position : new int[]{3, 4}) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        screen.findViewById(R.id.delete_btn).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        // 18 notices are left, but 15 rows are expected, so the list shows a first page again
        // after this delete.
        host.waitFor("two more deleted", () -> host.backend.data.find("notices", "id", "nb4") == null
                && host.backend.data.find("notices", "id", "nb5") == null && rows(list) == 15);
        // The title button is back to 编辑 after the delete.
        assertEquals("编辑", ((TextView) screen.findViewById(cn.com.quarelor.word.R.id.btn_right)).getText().toString());

        EditText search = (EditText) screen.findViewById(cn.com.quarelor.oa.R.id.cit_search);
        // Matches only nb3: 第13条 does not contain 第3条, because the character before 3 is 1.
        search.setText("第3条");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.waitFor("the match", () -> rows(list) == 1);
        // Loading more while a search is showing must not add rows; the final wait expects zero
        // rows after the match is deleted.
        field(screen, "loadListener", DownLoadMoreListView.DownOnLoadMoreListener.class).onLoadMore();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        host.waitFor("the match deleted, nothing added", () -> host.backend.data.find("notices", "id", "nb3") == null && rows(list) == 0);
    }

    @Test
    public void theFollowTipsComeNewestFirstAndPageByTime() throws Exception {
        // Adds an older tip, f7000, at 1764000000000, behind the seeded f7001.
        synchronized (host.backend.data) {
            JsonObject tip = new JsonObject();
            tip.addProperty("id", "f7000");
            tip.addProperty("from", "u1003");
            tip.addProperty("fromName", "王五");
            tip.addProperty("to", "u1001");
            tip.addProperty("text", "{\"text\":\"王五关注了你\",\"name\":\"王五\",\"imageUrl\":\"\",\"type\":1}");
            tip.addProperty("time", 1764000000000L);
            host.backend.data.list("follows").add(tip);
        }
        FollowTipActivity screen = Robolectric.buildActivity(FollowTipActivity.class).setup().get();
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.system_listview);
        host.waitFor("the tips", () -> rows(list) == 2);
        assertEquals("f7001", ((SystemPojo) list.getAdapter().getItem(0)).getSzMsgID());
        assertEquals("f7000", ((SystemPojo) list.getAdapter().getItem(1)).getSzMsgID());
        // Nothing older than f7000 exists, so loading more shows the no_more_info toast and the
        // two rows stay.
        field(screen, "loadListener", DownLoadMoreListView.DownOnLoadMoreListener.class).onLoadMore();
        host.waitFor("no older tips", () -> screen.getString(R.string.no_more_info).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(list));
    }

    @Test
    public void collectionsBrowseByTypeSearchAndDelete() throws Exception {
        Activity screen = collections(null);
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.list);
        // Three collections, with s8003 in the first row.
        host.waitFor("the collections", () -> rows(list) == 3);
        assertEquals("s8003", ((SimpleMsgItem) list.getAdapter().getItem(0)).getServerId());

        host.clearStarted();
        // The text-type entry opens a second fragment host, which lists only the two text
        // collections.
        screen.findViewById(R.id.textTV).performClick();
        Activity texts = Robolectric.buildActivity(ArbitraryFragmentActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        android.widget.ListView typed = (android.widget.ListView) texts.findViewById(R.id.list);
        host.waitFor("the text collections", () -> rows(typed) == 2);

        EditText search = (EditText) screen.findViewById(cn.com.quarelor.oa.R.id.cit_search);
        search.setText("报告");
        // Fires whatever action the field's imeOptions name, masked to the action bits.
        search.onEditorAction(search.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        host.waitFor("the match", () -> rows(list) == 1);
        assertEquals("s8001", ((SimpleMsgItem) list.getAdapter().getItem(0)).getServerId());

        // The delete button lives in the row's view, so a freshly inflated row from getView is
        // clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_btn).performClick();
        host.waitFor("the delete", () -> rows(list) == 0 && host.backend.data.find("stores", "id", "s8001") == null);
        // The other stored item s8004 must survive the delete of s8001.
        assertTrue(host.backend.data.find("stores", "id", "s8004") != null);
    }

    @Test
    public void aCollectedTextIsSentIntoAChat() throws Exception {
        // Three collections are expected; the first one holds the text checked below.
        Activity screen = sendTheFirstCollectionToLisi(3);
        host.waitFor("the message", () -> host.backend.data.find("messages", "text", "会议改到三楼会议室") != null);
        JsonObject sent = host.backend.data.find("messages", "text", "会议改到三楼会议室");
        // The message goes from u1001 to u1002, the target given in the arguments.
        assertEquals("u1001", sent.get("from").getAsString());
        assertEquals("u1002", sent.get("to").getAsString());
        assertTrue(screen.isFinishing());
    }

    /** Opens the collections to send into the chat with 李四 and, once they list count rows, sends the first. */
    private Activity sendTheFirstCollectionToLisi(int count) throws Exception {
        Bundle args = new Bundle();
        // These arguments put the collection screen in send mode for a one-to-one chat with u1002.
        args.putString("type", "chat");
        args.putString("targetID", "u1002");
        args.putString("name", "李四");
        args.putBoolean("ischannel", false);
        Activity screen = collections(args);
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.list);
        host.waitFor("the collections", () -> rows(list) == count);
        // Clicking a row in send mode asks for confirmation; the positive button sends the item.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        return screen;
    }

    @Test
    public void aCollectedMergedMessageIsSentIntoAChat() throws Exception {
        synchronized (host.backend.data) {
            // A merged-message item; its time makes it the first row, which raises the count from
            // three to four.
            host.backend.data.list("stores").add(com.google.gson.JsonParser.parseString("{\"id\":\"s9003\",\"uid\":\"u1001\",\"showName\":\"李四\",\"type\":\"Merger\","
                    + "\"text\":\"聊天记录||x||m1;m2\",\"time\":1765000900000}").getAsJsonObject());
        }
        // The message is found by the same text as the stored item, so the merged content is sent
        // as it was stored.
        Activity screen = sendTheFirstCollectionToLisi(4);
        host.waitFor("the message", () -> host.backend.data.find("messages", "text", "聊天记录||x||m1;m2") != null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLabelIsMadeFromPickedPeopleEditedAndDeleted() throws Exception {
        FragmentUtil.navigateToInNewFragment(main, LabelFragment.class, null);
        // The label fragment's host is built from the intent main started.
        Activity labels = Robolectric.buildActivity(ArbitraryFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        android.view.ViewGroup rows = (android.view.ViewGroup) labels.findViewById(R.id.bfkjLinearContent);
        labels.findViewById(R.id.add_label).performClick();
        ArbitraryFragmentActivity chooser = Robolectric.buildActivity(ArbitraryFragmentActivity.class,
                shadowOf(labels).getNextStartedActivity()).setup().get();
        android.widget.ListView tree = (android.widget.ListView) chooser.findViewById(cn.com.quarelor.word.R.id.listView);
        host.waitFor("the tree", () -> text(tree).contains("王五"));
        // For each name, every tree node with exactly that name is clicked, with a null view and
        // the id from the adapter.
        for (String name : new String[]{"李四", "王五"}) {
            for (int i = 0; i < tree.getAdapter().getCount(); i++) {
                if (name.equals(((com.melmerel.treeview.utils.Node) tree.getAdapter().getItem(i)).getName())) {
                    tree.performItemClick(null, i, tree.getItemIdAtPosition(i));
                }
            }
        }
        // btn_1 followed by the confirm starts the naming screen from the chooser.
        chooser.findViewById(R.id.btn_1).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        Intent naming = shadowOf(chooser).getNextStartedActivity();
        cn.com.quarelor.ldbook.workgroup.BiaoQianActivity name = Robolectric.buildActivity(
                cn.com.quarelor.ldbook.workgroup.BiaoQianActivity.class, naming).setup().get();
        ((EditText) name.findViewById(R.id.editText)).setText("项目组");
        name.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        // The naming screen's result is handed to the chooser by hand, which then creates the
        // label and finishes.
        shadowOf(chooser).receiveResult(naming, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        // The row shows the label name with its member count in brackets, and the members joined
        // by commas.
        host.waitFor("the new label", () -> text(rows).contains("项目组(2)"));
        assertTrue(text(rows).contains("李四,王五"));
        assertTrue(chooser.isFinishing());

        android.view.View row = rows.getChildAt(0).findViewById(R.id.gkRela);
        row.performClick();
        Intent edit = shadowOf(labels).getNextStartedActivity();
        cn.com.quarelor.ldbook.workgroup.EditBiaoQianActivity2 editor = Robolectric.buildActivity(
                cn.com.quarelor.ldbook.workgroup.EditBiaoQianActivity2.class, edit).setup().get();
        android.widget.ListView members = (android.widget.ListView) find(editor.getWindow().getDecorView(), android.widget.ListView.class);
        // Clicking the first member asks for confirmation; the positive button removes that
        // member.
        members.performItemClick(null, 0, 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        ((android.view.ViewGroup) ((android.view.ViewGroup) members.getParent()).getChildAt(0)).getChildAt(2).performClick();
        shadowOf(labels).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The count drops from 2 to 1 once the editor's result is delivered.
        assertTrue(text(rows).contains("项目组(1)"));

        rows.getChildAt(0).findViewById(R.id.gkRela).performLongClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals(0, rows.getChildCount());
        // The long-press delete also empties the local label table.
        assertEquals(0, new Select().from(cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo.class).execute().size());
    }

    @Test
    public void aMembersQuitTipReachesTheOthersAndTheCreatorsListDropsThem() throws Exception {
        ChannelMemberActivity screen = members("g3001");
        GridView grid = (GridView) screen.findViewById(R.id.menu_gridView);
        try (Socket lisi = host.otherPhone("u1002")) {
            host.waitFor("lisi online", () -> !host.backend.chat.sessionsOf("u1002").isEmpty());
            // The font type is set to an empty string before the message is built.
            Method.FontInfo font = new Method.FontInfo();
            font.szFontType = "";
            Method.StrList self = new Method.StrList();
            self.add("u1002");
            // A tip-type group message with server id tip-1 and an empty StrList, sent from
            // u1002's own socket.
            send(lisi, cn.com.quarelor.ldbook.web.RequestTCPMessage.GroupMessage3("g3001", "办公室", "u1002", "李四",
                    Method.MessageType.MessageType_Tip, "李四退出群组", font, "tip-1", new Method.StrList()));
            // u1002 removes itself, which is how a member quits.
            send(lisi, SendRequest.DelGroupMember("u1002", "g3001", self));
            host.waitFor("the tip", () -> new Select().from(cn.com.quarelor.ldbook.model.MessagePojo.class)
                    .where("server_id=?", "tip-1").executeSingle() != null);
            // The creator's grid reloads without u1002 and keeps u1003.
            host.waitFor("the reloaded members", () -> !pids(grid).contains("u1002") && pids(grid).contains("u1003"));
        }
        cn.com.quarelor.ldbook.model.MessagePojo tip = new Select().from(cn.com.quarelor.ldbook.model.MessagePojo.class)
                .where("server_id=?", "tip-1").executeSingle();
        assertEquals("g3001", tip.getTalker());
        assertTrue(tip.getContent(), tip.getContent().contains("李四退出群组"));
        // u1001's local group is kept; only the leaving member is gone.
        assertTrue(channel("g3001") != null);
    }

    @Test
    public void aCollectedPictureAndFileOpenInTheirViewers() throws Exception {
        // The upload answer is split on "||" (escaped, because split takes a regex), and its first
        // part is used as the stored name.
        String picture = upload("img", "", new byte[]{1, 2, 3, 4}).split("\\|\\|")[0];
        String file = upload("file", "minutes.txt||7", "会议纪要".getBytes("UTF-8")).split("\\|\\|")[0];
        // The file is stored as a full download URL, while the picture is stored by its bare name.
        String fileUrl = host.backend.baseUrl() + "postdata/" + file;
        synchronized (host.backend.data) {
            host.backend.data.list("stores").add(com.google.gson.JsonParser.parseString("{\"id\":\"s9001\",\"uid\":\"u1001\",\"showName\":\"李四\",\"type\":\"Image\","
                    + "\"text\":\"" + picture + "||" + picture + "\",\"time\":1765000900000}").getAsJsonObject());
            // 12 is the file's byte size: 会议纪要 is 4 characters, 3 bytes each in UTF-8.
            host.backend.data.list("stores").add(com.google.gson.JsonParser.parseString("{\"id\":\"s9002\",\"uid\":\"u1001\",\"showName\":\"李四\",\"type\":\"File\","
                    + "\"text\":\"" + fileUrl + "||minutes.txt||12\",\"time\":1765000950000}").getAsJsonObject());
        }
        Activity screen = collections(null);
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.list);
        // Three seeded collections plus the two added here.
        host.waitFor("the collections", () -> rows(list) == 5);

        // The file item s9002 is 50000 ms newer than s9001 and sits in row 0, so row 1 is the
        // picture.
        Intent viewer = tap(screen, list, 1);
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The avatar extra is a URL on the backend; reading it returns the 4 uploaded bytes.
        try (java.io.InputStream in = new java.net.URL(viewer.getStringExtra("avatar")).openStream()) {
            assertEquals(4, in.readAllBytes().length);
        }
        // The viewer only has to start from that intent without throwing.
        Robolectric.buildActivity(ImageViewActivity.class, viewer).setup();

        host.clearStarted();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The file is downloaded before it opens, so the test waits on the application's started
        // activities.
        host.waitFor("the downloaded file opened", () -> shadowOf(host.app).peekNextStartedActivity() != null);
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The download is saved under download/ in external storage with its stored name.
        java.io.File local = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "download/minutes.txt");
        assertEquals("会议纪要", new String(java.nio.file.Files.readAllBytes(local.toPath()), "UTF-8"));
    }

    /** Puts a file on the stand-in's file server as the app's uploads do; returns its answer. */
    private String upload(String type, String other, byte[] content) throws Exception {
        // The other parameter is URL-encoded because it carries "||".
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(host.backend.baseUrl()
                + "file/postdata?type=" + type + "&other=" + java.net.URLEncoder.encode(other, "UTF-8")).openConnection();
        // setDoOutput makes HttpURLConnection send a POST once the body is written.
        post.setDoOutput(true);
        post.getOutputStream().write(content);
        // Reading the response sends the request; try-with-resources closes the stream.
        try (java.io.InputStream in = post.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    // ---- helpers

    private Activity collections(Bundle args) throws InterruptedException {
        // Cleared so the next started activity is the fragment host this call starts.
        host.clearStarted();
        // Null arguments open the plain browsing mode; the chat arguments built above open send
        // mode.
        FragmentUtil.navigateToInNewFragment(main, CollectionFragment.class, args);
        return Robolectric.buildActivity(ArbitraryFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Frames a request as a 4-byte big-endian length followed by the body; the stream is not
     * closed, so the socket stays open for later frames.
     */
    private static void send(Socket socket, byte[] body) throws java.io.IOException {
        java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name, Class<T> type) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Opens the member screen for a group the way a chat row does: a TalkerRow with row type 1 and
     * the group's local name, so the group must already be stored locally.
     */
    private ChannelMemberActivity members(String gid) throws InterruptedException {
        TalkerRow row = new TalkerRow();
        row.setPid(gid);
        row.setName(channel(gid).getChannelName());
        row.setRowType(1);
        org.robolectric.android.controller.ActivityController<ChannelMemberActivity> controller =
                Robolectric.buildActivity(ChannelMemberActivity.class, new Intent().putExtra("user", row)).setup();
        // Recorded so tearDown destroys the screen even if the test fails.
        opened.add(controller);
        ChannelMemberActivity screen = controller.get();
        GridView grid = (GridView) screen.findViewById(R.id.menu_gridView);
        // Returns only once the grid has at least one entry.
        host.waitFor("the members", () -> grid.getAdapter().getCount() > 0);
        return screen;
    }

    /**
     * Casts every grid item to PersonPojo; the add and delete tiles come out as empty pids.
     */
    private static List<String> pids(AdapterView<?> grid) {
        List<String> pids = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            pids.add(((PersonPojo) grid.getAdapter().getItem(i)).getPid());
        }
        return pids;
    }

    /**
     * Clears earlier intents, clicks the row, pumps, and returns what the screen started, or null
     * if it started nothing.
     */
    private Intent tap(Activity screen, AdapterView<?> list, int position) {
        host.clearStarted();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.pump();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Checks the rows of the picker with these names and confirms. */
    private void pick(ForwardActivity picker, String... names) {
        android.widget.ListView list = (android.widget.ListView) find(picker.getWindow().getDecorView(), android.widget.ListView.class);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // There is no break, so a name that appears in several rows checks each of them.
                android.view.View row = list.getAdapter().getView(i, null, list);
                if (text(row).contains(name)) {
                    list.performItemClick(row, i, i);
                }
            }
        }
        // The confirm button is taken as the last child of the first child of the list's parent.
        android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) list.getParent()).getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        host.pump();
    }

    /** The rows of a list, without its header and footer views. */
    private static int rows(android.widget.ListView list) {
        // A ListView that has header or footer views counts them in its adapter, so they are
        // subtracted; with no adapter the count is 0.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static AlertDialog dialog() {
        // Null when no dialog has been shown yet.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Buttons and check boxes are TextViews, so they return their own label.
     */
    private static String text(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // Every adapter row is inflated afresh with getView, so rows off screen count too and the
        // ListView's attached children are ignored.
        if (view instanceof android.widget.ListView && ((android.widget.ListView) view).getAdapter() != null) {
            android.widget.ListView list = (android.widget.ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                all.append(text(list.getAdapter().getView(i, null, list))).append('\n');
            }
        } else if (view instanceof android.view.ViewGroup) {
            // Other view groups are read child by child, recursively, one line per child; a view
            // that is neither a group nor text gives "".
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(text(((android.view.ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return all.toString();
    }

    /**
     * Depth-first, checking the view itself before its children; returns the first match or null.
     */
    private static android.view.View find(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ChannelPojo channel(String gid) {
        // Reads the local database by cid; null once the group has been deleted or quit locally.
        return new Select().from(ChannelPojo.class).where("cid=?", gid).executeSingle();
    }

    private JsonObject group(String gid) {
        // Pumps before reading, and holds the data's lock so the read does not race the backend
        // threads; null when the backend no longer has the group.
        host.pump();
        synchronized (host.backend.data) {
            return host.backend.data.find("groups", "id", gid);
        }
    }

    private static List<String> members(JsonObject group) {
        return list(group, "members");
    }

    /**
     * A null item or a missing field gives an empty list, so a dissolved group reads as having no
     * members.
     */
    private static List<String> list(JsonObject item, String field) {
        List<String> values = new ArrayList<String>();
        if (item != null && item.has(field)) {
            item.getAsJsonArray(field).forEach(value -> values.add(value.getAsString()));
        }
        return values;
    }
}
