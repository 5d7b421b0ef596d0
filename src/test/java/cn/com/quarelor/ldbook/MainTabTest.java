/*
 * Tests the main tab screen that follows a login. setUp logs u1001 in through Host, takes the
 * intent the login screen started and builds MainTabActivity from it, so every test begins on a
 * live main screen. Tests check the tabs against the TAB configuration, find conversation rows by
 * pid through the list adapter, tap rows and check which activity each tap starts. They push
 * messages into the app from a second socket opened for u1002, writing frames of a length followed
 * by a body. Helpers at the end walk adapters and view trees to find rows, text and the settings
 * list.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.net.Socket;

import backend.ChatApi;
import cn.com.quarelor.Host;
import cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after a login: its tabs, the conversation list, arriving messages and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
    private Host host;
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        LoginActivity login = host.logIn("zhangsan", "abc12345");
        Intent intent = shadowOf(login).getNextStartedActivity();
        main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theTabsOfTheConfigurationShowTheirContent() throws Exception {
        // One bar child is expected per TAB entry, in the same order, each titled and backed by
        // the fragment class that entry names.
        JSONArray tabs = new JSONArray(Constant.getValue("TAB").toString());
        LinearLayout bar = (LinearLayout) main.findViewById(R.id.main_tab_bar);
        assertEquals(tabs.length(), bar.getChildCount());
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject item = tabs.getJSONObject(i);
            View tab = bar.getChildAt(i);
            assertEquals(item.getString("title"), ((TextView) tab.findViewById(R.id.main_tab_title)).getText().toString());
            tab.performClick();
            // pump lets the fragment change from the click run before visibility is checked.
            host.pump();
            Fragment shown = main.getTabFragment(i);
            assertEquals(item.getString("itemFragment"), shown.getClass().getName());
            assertTrue(shown.isVisible());
            assertTrue(tab.isSelected());
            // The inner loop demands that exactly one tab, the one clicked, has a visible
            // fragment.
            for (int j = 0; j < tabs.length(); j++) {
                assertEquals(i == j, main.getTabFragment(j).isVisible());
            }
        }
    }

    @Test
    public void theConversationListShowsRecentChatsAndOpensThem() throws Exception {
        ListView list = conversationList();
        host.waitFor("the recent chats", () -> row(list, "g3001") != null && row(list, "u1002") != null
                && row(list, ChatApi.SYSTEM_CHAT) != null && row(list, ChatApi.FOLLOW_CHAT) != null);
        assertEquals("办公室", row(list, "g3001").getName());
        // getIsRead holds a number, not a flag: this file expects 1 for these rows after login, 2
        // right after a new message arrives, and 0 once the chat is opened.
        assertEquals(1, row(list, "g3001").getIsRead());
        assertEquals("李四", row(list, "u1002").getName());
        assertEquals(1, row(list, "u1002").getIsRead());
        assertEquals(4, row(list, ChatApi.FOLLOW_CHAT).getRowType());
        TextView badge = (TextView) ((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(0)
                .findViewById(R.id.main_tab_badge);
        // The badge on the first tab and the stored shortcutbadger count must agree, at 4.
        assertEquals("4", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(4, cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils.getInt(host.app, "shortcutbadger", 0));

        host.clearStarted();
        tap(list, "u1002");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u1002", ((TalkerRow) chat.getSerializableExtra("user")).getPid());
        // Opening u1002's chat sets its row to 0 and takes the badge from 4 to 3, one unread row
        // fewer.
        host.waitFor("the chat read", () -> row(list, "u1002").getIsRead() == 0 && "3".equals(badge.getText().toString()));

        tap(list, ChatApi.SYSTEM_CHAT);
        assertEquals(SystemNotificaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(list, ChatApi.FOLLOW_CHAT);
        assertEquals(FollowTipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The delete button sits inside the row's view, so the row for g3001 is built through the
        // adapter to reach it; removal must show both in the list and as RemoveRecentChatMsg at
        // the server.
        ListAdapter adapter = list.getAdapter();
        View groupRow = adapter.getView(position(list, "g3001"), null, list);
        groupRow.findViewById(R.id.delete_btn).performClick();
        host.waitFor("the group's removal", () -> row(list, "g3001") == null
                && host.backend.chat.received.contains(ChatApi.RemoveRecentChatMsg));
    }

    @Test
    public void aMessageOverTcpReachesTheListAndTheOpenChat() throws Exception {
        ListView list = conversationList();
        host.waitFor("the recent chats", () -> row(list, "u1002") != null);
        // A second socket logs in as u1002; try-with-resources closes it at the end of the block.
        try (Socket lisi = host.otherPhone("u1002")) {
            host.waitFor("lisi online", () -> !host.backend.chat.sessionsOf("u1002").isEmpty());
            send(lisi, "下午三点到会议室", "m-test-1");
            host.waitFor("the message in the list", () -> row(list, "u1002").getLastMsg().contains("下午三点到会议室")
                    && row(list, "u1002").getIsRead() == 2);

            host.clearStarted();
            tap(list, "u1002");
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The chat screen is built from the intent the tap started; its messages are in the
            // list with id android.R.id.list.
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
            ListView messages = (ListView) chat.findViewById(android.R.id.list);
            send(lisi, "带上材料", "m-test-2");
            host.waitFor("the message in the chat", () -> shows(messages, "带上材料"));
            // While the chat is open, the second message does not raise the row's count above 0.
            assertEquals(0, row(list, "u1002").getIsRead());
        }
    }

    @Test
    public void aGroupMessageForAGroupNotStoredHereReachesTheList() throws Exception {
        ListView list = conversationList();
        host.waitFor("the recent chats", () -> row(list, "g3001") != null);
        // Removing the stored group row makes the message arrive for a group this phone no longer
        // holds.
        new Delete().from(ChannelPojo.class).where("cid=?", "g3001").execute();
        try (Socket lisi = host.otherPhone("u1002")) {
            host.waitFor("lisi online", () -> !host.backend.chat.sessionsOf("u1002").isEmpty());
            Method.FontInfo font = new Method.FontInfo();
            font.szFontType = "";
            byte[] body = RequestTCPMessage.GroupMessage3("g3001", "办公室", "u1002", "李四",
                    Method.MessageType.MessageType_Text, "明早九点集合", font, "m-test-3", new Method.StrList());
            DataOutputStream out = new DataOutputStream(lisi.getOutputStream());
            // Each frame is a four-byte big-endian length from writeInt followed by that many body
            // bytes, the same framing send uses.
            out.writeInt(body.length);
            out.write(body);
            out.flush();
            host.waitFor("the message in the list", () -> row(list, "g3001").getLastMsg().contains("明早九点集合"));
        }
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        LinearLayout bar = (LinearLayout) main.findViewById(R.id.main_tab_bar);
        // The settings screen is taken to be the last tab.
        int setting = bar.getChildCount() - 1;
        bar.getChildAt(setting).performClick();
        host.pump();
        ListView items = find((ViewGroup) main.getTabFragment(setting).getView());
        // The logout button is the first child of the view built for the adapter's last item.
        View footer = items.getAdapter().getView(items.getAdapter().getCount() - 1, null, items);
        Button logout = (Button) ((ViewGroup) footer).getChildAt(0);
        assertEquals(main.getString(R.string.exist_login), logout.getText().toString());
        assertNotNull(logout);
        host.clearStarted();
        logout.performClick();
        host.pump();
        // After logout the main screen finishes, LoginActivity is started and the app is marked
        // logged out; the server side is checked last, once u1001's session is gone.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MyApp.getInstance().isLoginOut());
        host.waitFor("the session's end", () -> host.backend.chat.sessionsOf("u1001").isEmpty());
    }

    private ListView conversationList() {
        // The conversation list lives in tab 0, which must be a ConversationFragment.
        Fragment tab = main.getTabFragment(0);
        assertTrue(tab instanceof ConversationFragment);
        return (ListView) tab.getView().findViewById(R.id.conversation_list);
    }

    private static int position(ListView list, String pid) {
        ListAdapter adapter = list.getAdapter();
        // Linear scan over the adapter; null items are skipped and -1 is returned when no row has
        // the pid.
        for (int i = 0; i < adapter.getCount(); i++) {
            TalkerRow row = (TalkerRow) adapter.getItem(i);
            if (row != null && pid.equals(row.getPid())) {
                return i;
            }
        }
        return -1;
    }

    private static TalkerRow row(ListView list, String pid) {
        int position = position(list, pid);
        // A position of -1 becomes null, which the wait conditions use to mean the row is not
        // there yet.
        return position < 0 ? null : (TalkerRow) list.getAdapter().getItem(position);
    }

    private void tap(ListView list, String pid) {
        int position = position(list, pid);
        // Each tap builds the row's view and passes its position as both position and id, then
        // pumps so the click's effects run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.pump();
    }

    /** Sends a text from lisi to zhangsan over lisi's own socket, as the app's UserMessage2 does. */
    private static void send(Socket socket, String text, String msgId) throws Exception {
        Method.FontInfo font = new Method.FontInfo();
        font.szFontType = "";
        byte[] body = SendRequest.UserMessage2("u1001", "u1002", "李四", Method.MessageType.MessageType_Text,
                text, font, msgId);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // The length prefix comes first so the receiver knows how many body bytes follow.
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    private static boolean shows(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item is built anew with no view to reuse, and its whole view tree is searched.
            View view = adapter.getView(i, null, list);
            if (view != null && contains(view, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(View view, String text) {
        // Matches any TextView whose text contains the string, searching children depth-first.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ListView find(ViewGroup group) {
        // Returns the first ListView among the group's descendants, depth-first; the group itself
        // is not checked.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = find((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
