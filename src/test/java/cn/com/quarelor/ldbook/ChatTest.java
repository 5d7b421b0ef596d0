/*
 * Drives the chat screen end to end under Robolectric. Each test logs in through the Host harness,
 * opens a chat by tapping its row in the conversation tab, works the real views, and then checks
 * either the JSON data the backend stored or what the screen shows. Messages are seeded straight
 * into host.backend.data before a chat opens. Checks read the same data back while holding a lock
 * on that object. Helpers find rows by text or by item class, render rows through the adapter to
 * reach their bubbles, and tap tools in the "+" grid by icon. Every activity built through screen
 * is kept in a list, so tearDown can destroy it before the host stops.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import cn.com.quarelor.Host;
import cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen, opened from the conversation list, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Harness holding the application (host.app), the backend with its stored data and request
     * log, and the waitFor, pump and clearStarted helpers the tests rely on; it is built fresh in
     * setUp for each test and stopped in tearDown.
     */
    private Host host;
    /**
     * Main tab screen started by the login; open reads the conversation list from its first tab
     * fragment.
     */
    private MainTabActivity main;
    /** The screens started, destroyed at the end so that none stays subscribed to the app's events. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new ArrayList<>();

    /**
     * Runs before each test: it seeds the server's messages before the login, so the first sync
     * after logging in already finds them.
     */
    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Reports external storage as mounted, so code that checks the storage state before
        // writing recordings, downloads or pictures finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A single running task whose top activity is ChatActivity, so any query of the front task
        // through the activity manager sees the chat screen in front.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(host.app, ChatActivity.class);
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(front));
        long now = System.currentTimeMillis();
        // Ten person messages from u1002 to u1001, one hour back and one second apart: h1 is at
        // now-3600000+1000 and h10 at now-3600000+10000, so the text numbers follow time order and
        // h10 is the newest.
        for (int i = 1; i <= 10; i++) {
            message("h" + i, "u1002", "u1001", null, null, "历史消息" + i, now - 3600000L + i * 1000L);
        }
        // Meeting message with an empty "to" and the key "meeting" set to m4001. It is one second
        // before now, so it is newer than the ten person messages.
        message("mt1", "u1002", "", "meeting", "m4001", "会议纪要已发", now - 1000L);
        // Later checks treat the logged-in account as u1001. The login screen's next started
        // intent is the main tab screen, built through screen so tearDown destroys it.
        LoginActivity login = host.logIn("zhangsan", "abc12345");
        main = screen(MainTabActivity.class, shadowOf(login).getNextStartedActivity());
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy, in that order, for every screen built, including those a test
        // already finished.
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Stopped only after the screens are destroyed, so no screen is still running when the
        // backend goes away.
        host.stop();
    }

    /** A person's, a group's and a meeting's chat open with their newest history; pulling down loads older pages. */
    @Test
    public void chatsOpenWithTheirHistory() throws Exception {
        // The first page is expected to reach back to h3 and to stop before h2, so h2 can only
        // appear through an older page.
        ChatActivity person = open("u1002");
        ListView messages = list(person);
        host.waitFor("the newest page", () -> shows(messages, "历史消息10") && shows(messages, "历史消息3"));
        assertFalse(shows(messages, "历史消息2"));
        ((android.support.v4.widget.SwipeRefreshLayout) person.findViewById(R.id.swipeLayout)).setRefreshing(true);
        // The swipe layout is put into its refreshing state, as a pull-down would leave it, and
        // then the load is called directly instead of performing the gesture.
        person.beginLoad();
        host.waitFor("the older page", () -> shows(messages, "历史消息1"));
        person.finish();

        // A group chat opens its history the same way as a person's chat, through its row in the
        // conversation list.
        ChatActivity group = open("g3001");
        ListView groupMessages = list(group);
        host.waitFor("the group's history", () -> shows(groupMessages, "材料已上传"));
        group.finish();

        // The meeting chat must show mt1, which setUp stored under the meeting key m4001 rather
        // than under a "to" person.
        ChatActivity meeting = open("m4001");
        ListView meetingMessages = list(meeting);
        host.waitFor("the meeting's history", () -> shows(meetingMessages, "会议纪要已发"));
    }

    /** A text goes to the peer through the server; empty, too long, offline and too fast sends are refused. */
    @Test
    public void textIsSentAndItsRefusalsHold() throws Exception {
        ChatActivity chat = open("u1002");
        EditText box = (EditText) chat.findViewById(R.id.msg_box);
        View send = chat.findViewById(R.id.send);
        // With the box empty, the send is refused with a toast.
        send.performClick();
        assertEquals(chat.getString(R.string.enter_sth), ShadowToast.getTextOfLatestToast());
        // Replacing each NUL of a fresh 1001-char array gives a 1001-character text, long enough
        // to be refused as too long.
        box.setText(new String(new char[1001]).replace('\0', '字'));
        send.performClick();
        assertEquals(chat.getString(R.string.enter_sth_maxlen), ShadowToast.getTextOfLatestToast());
        // Goes offline and keeps the previous network so it can be restored. The offline send must
        // leave nothing at the server, which is counted only after the network is back.
        NetworkInfo online = network(null);
        box.setText("断网时");
        send.performClick();
        assertEquals(chat.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        network(online);
        assertEquals(0, stored("断网时"));

        // The accepted send must be stored exactly once at the server and must also show in the
        // list.
        box.setText("你好，李四");
        send.performClick();
        host.waitFor("the text at the server", () -> stored("你好，李四") == 1);
        assertTrue(shows(list(chat), "你好，李四"));
        // Six sends with no pause between them. The test expects the too-fast toast, expects 连发0
        // to 连发4 to be stored, and expects 连发5 not to be, so five of the six get through.
        for (int i = 0; i < 6; i++) {
            box.setText("连发" + i);
            send.performClick();
        }
        assertEquals(chat.getString(R.string.sofast), ShadowToast.getTextOfLatestToast());
        host.waitFor("the sends let through", () -> stored("连发4") == 1);
        assertEquals(0, stored("连发5"));
    }

    /** A recording dragged out is dropped; a held-down one is uploaded, sent as a voice message, downloaded and played. */
    @Test
    public void voiceIsUploadedSentAndPlayed() throws Exception {
        ChatActivity chat = open("u1002");
        chat.getSharedPreferences("auto", Context.MODE_PRIVATE).edit().putInt("autos", 1).commit();
        View record = chat.findViewById(R.id.record_btn);
        // Letting go 40 pixels above the button's top edge counts as dragged out, and the
        // recording file must be gone afterwards.
        File cancelled = hold(chat, record, -40);
        assertFalse(cancelled.exists());
        // Letting go inside the button (y of 6) sends the recording. The stored text then starts
        // with the uploaded path under sound/.
        hold(chat, record, 6);
        host.waitFor("the voice message", () -> stored("sound/") == 1);
        JsonObject sent = find("sound/");
        assertEquals("Sound", sent.get("type").getAsString());
        // The text is split on the literal "||". The first part is the uploaded path, for example
        // sound/x.
        String path = sent.get("text").getAsString().split("\\|\\|")[0];

        ListView messages = list(chat);
        int row = messages.getAdapter().getCount() - 1;
        View view = messages.getAdapter().getView(row, null, messages);
        // The downloaded copy goes into the record directory under the part after the first "/",
        // so sound/x becomes x. Its expected length of 8 is the 8 bytes hold wrote.
        File local = new File(RecordLoader.recordDir(), path.split("/")[1]);
        host.waitFor("the download of the voice", () -> local.length() == 8);
        // Registers a 3000 ms duration for that path. Without a MediaInfo for a data source, the
        // shadow player has nothing to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        view.findViewById(R.id.frame).performClick();
        host.pump();
        // Reads the private voicePlayer of the service by reflection. Playing means the tap on the
        // bubble reached the player.
        assertTrue(((android.media.MediaPlayer) field(MediaPlayService.getInstance(), "voicePlayer")).isPlaying());
    }

    /** Pictures picked from the gallery are uploaded (picture and thumbnail) and then sent as an image message. */
    @Test
    public void picturesAreUploadedThenSent() throws Exception {
        ChatActivity chat = open("u1002");
        tool(chat, R.drawable.image);
        IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // 3040 is the request code the gallery pick is started with.
        assertEquals(3040, pick.requestCode);
        File picture = picture("pic.png");
        // The gallery's answer is an ArrayList under select_result holding one absolute path.
        Intent picked = new Intent().putStringArrayListExtra("select_result",
                new ArrayList<String>(Collections.singletonList(picture.getAbsolutePath())));
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // Rendering the newest row starts the upload, so the image message depends on this bind.
        showNewest(chat);
        host.waitFor("the image message", () -> find("image/") != null);
        JsonObject sent = find("image/");
        assertEquals("Image", sent.get("type").getAsString());
        String[] parts = sent.get("text").getAsString().split("\\|\\|");
        // Two upload paths, both under image/ and different from each other: one for the picture
        // and one for its thumbnail.
        assertTrue(parts[0].startsWith("image/") && parts[1].startsWith("image/") && !parts[0].equals(parts[1]));
    }

    /** An empty file is refused; a file chosen in ChooseFileActivity is uploaded and sent as "path||name||size". */
    @Test
    public void aChosenFileIsUploadedAndSent() throws Exception {
        ChatActivity chat = open("u1002");
        tool(chat, R.drawable.file);
        IntentForResult choose = shadowOf(chat).getNextStartedActivityForResult();
        // The file tool starts ChooseFileActivity for a result; the check is on the component's
        // class name.
        assertEquals(cn.com.quarelor.oa.write.activity.ChooseFileActivity.class.getName(), choose.intent.getComponent().getClassName());
        File empty = new File(host.app.getFilesDir(), "空.txt");
        Files.write(empty.toPath(), new byte[0]);
        // The chooser answers with result code 1 and the path under "path". A zero-byte file must
        // be refused with the empty-file toast.
        shadowOf(chat).receiveResult(choose.intent, 1, new Intent().putExtra("path", empty.getAbsolutePath()));
        assertEquals(chat.getString(R.string.file_empty_err), ShadowToast.getTextOfLatestToast());
        File file = new File(host.app.getFilesDir(), "报告.txt");
        Files.write(file.toPath(), "季度报告".getBytes("UTF-8"));
        shadowOf(chat).receiveResult(choose.intent, 1, new Intent().putExtra("path", file.getAbsolutePath()));
        showNewest(chat);
        host.waitFor("the file message", () -> find("报告.txt") != null);
        JsonObject sent = find("报告.txt");
        assertEquals("File", sent.get("type").getAsString());
        // The text is path||name||size. The name is the file's own name, and the size is its byte
        // length: 12 for the four characters of 季度报告, at three UTF-8 bytes each.
        String[] parts = sent.get("text").getAsString().split("\\|\\|");
        assertEquals("报告.txt", parts[1]);
        assertEquals(String.valueOf(file.length()), parts[2]);
    }

    /** A favourite sticker from the emoji panel is uploaded and sent as a Face message. */
    @Test
    public void aFavouriteStickerIsSent() throws Exception {
        File sticker = picture("sticker.png");
        // Saved for u1001 before the chat opens, so the emoji panel can list it among the
        // favourites. The key, both paths and the 64×48 thumbnail size are set as a stored
        // favourite carries them.
        EmojiFavPojo favourite = new EmojiFavPojo();
        favourite.setUserid("u1001");
        favourite.setKey("fav##fav");
        favourite.setPath(sticker.getAbsolutePath());
        favourite.setThumbPath(sticker.getAbsolutePath());
        favourite.setThumbwidth(64);
        favourite.setThumbheight(48);
        favourite.save();
        ChatActivity chat = open("u1002");
        chat.showEmojClick(chat.findViewById(R.id.msg_box));
        // Lets the panel lay out before the tab at index 1 is tapped to switch pages.
        host.pump();
        ((ViewGroup) chat.findViewById(R.id.emoji_tab)).getChildAt(1).performClick();
        GridView grid = emojiGrid(chat);
        // Scans every cell. If the key appeared twice, the last match would win; if no cell
        // matches, item stays -1.
        int item = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("fav##fav".equals(((Emoji) grid.getAdapter().getItem(i)).key)) {
                item = i;
            }
        }
        grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        showNewest(chat);
        // The sticker is uploaded like a picture, under image/, but the stored message type is
        // Face.
        host.waitFor("the sticker message", () -> find("image/") != null);
        assertEquals("Face", find("image/").get("type").getAsString());
    }

    /** A recorded micro-video and its first frame are uploaded, then sent as "frame||video". */
    @Test
    public void aMicroVideoIsUploadedAndSent() throws Exception {
        ChatActivity chat = open("u1002");
        tool(chat, R.drawable.video_play);
        IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
        // 3035 is the request code the recorder is started with.
        assertEquals(3035, record.requestCode);
        // The chat picks where the recording goes and passes it as video_path. The test checks
        // that its folder exists and then writes eight bytes there in the recorder's place.
        File video = new File(record.intent.getStringExtra("video_path"));
        assertTrue(video.getParentFile().isDirectory());
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The recorder's answer carries the video path and a separate first-frame picture.
        Intent recorded = new Intent().putExtra("TAKE_VIDEO_PATH", video.getAbsolutePath())
                .putExtra("VIDEO_SCREENSHOT", picture("frame.png").getAbsolutePath());
        shadowOf(chat).receiveResult(record.intent, Activity.RESULT_OK, recorded);
        showNewest(chat);
        host.waitFor("the video message", () -> find("video/") != null);
        JsonObject sent = find("video/");
        assertEquals("MicroVideo", sent.get("type").getAsString());
        // Frame first, then video, as image/…||video/…, with no "|" inside either path.
        assertTrue(sent.get("text").getAsString().matches("image/[^|]+\\|\\|video/[^|]+"));
    }

    /** A smiley puts its code into the box, backspace removes the whole code, a plain key is sent at once. */
    @Test
    public void theEmojiPanelTypesAndDeletesCodes() throws Exception {
        ChatActivity chat = open("u1002");
        EditText box = (EditText) chat.findViewById(R.id.msg_box);
        chat.showEmojClick(box);
        // Opening the panel makes the emoji container visible.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emoji).getVisibility());
        GridView grid = emojiGrid(chat);
        box.setText("好");
        // Puts the cursor after the one character, where the smiley code is inserted.
        box.setSelection(1);
        Emoji smiley = (Emoji) grid.getAdapter().getItem(0);
        assertTrue(smiley.key.startsWith("/"));
        // The first cell of the current page holds a smiley whose key starts with "/". Tapping it
        // inserts that key at the cursor.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("好" + smiley.key, box.getText().toString());
        // The last cell of a page is the delete key, recognised by its emoji_del drawable.
        int delete = grid.getAdapter().getCount() - 1;
        assertEquals(R.drawable.emoji_del, ((Emoji) grid.getAdapter().getItem(delete)).value);
        // One delete removes the whole "/…" code, not just its last character, leaving 好.
        grid.performItemClick(grid.getAdapter().getView(delete, null, grid), delete, delete);
        assertEquals("好", box.getText().toString());
        // Collects every "/" key over all pages of group 0 and compares the set with the smiley
        // map's keys. Each smiley must appear on some page, and no page may hold a "/" key outside
        // the map.
        java.util.Set<String> cells = new java.util.HashSet<String>();
        for (int page = 0; page < Smilies.getEmojiGroup(0).getTotal(); page++) {
            for (Emoji cell : Smilies.getEmojiGroup(0).getEmojis(page)) {
                if (cell.key.startsWith("/")) {
                    cells.add(cell.key);
                }
            }
        }
        assertEquals(Smilies.tempSmiliesMap().keySet(), cells);
        // 好 followed by a character outside the basic plane, which takes two UTF-16 chars. The
        // text is therefore 3 chars long, the cursor goes to 3, and one delete must remove both
        // halves.
        box.setText("好\uD83D\uDE00");
        box.setSelection(3);
        grid.performItemClick(grid.getAdapter().getView(delete, null, grid), delete, delete);
        assertEquals("好", box.getText().toString());
        // A key that is not a "/" code, with value 1, is handed straight to the chat's private
        // emoji listener. It is sent at once together with the 好 already in the box, and the box
        // is emptied.
        Emoji plain = new Emoji();
        plain.key = "[赞]";
        plain.value = 1;
        ((EmojiListener) field(chat, "emojiListener")).addEmoji(plain);
        host.waitFor("the key sent with the text", () -> stored("好[赞]") == 1);
        assertEquals("", box.getText().toString());
    }

    /** A smiley code in a received message goes to the GIF decoder for its picture (the host's decoder opens none and the app logs that). */
    @Test
    public void aSmileyInAMessageIsTakenForItsPicture() throws Exception {
        // Stored before the chat opens, so the message is part of the loaded history.
        message("s1", "u1002", "u1001", null, null, "好/微笑", System.currentTimeMillis());
        ChatActivity chat = open("u1002");
        ListView messages = list(chat);
        host.waitFor("the message", () -> shows(messages, "好/微笑"));
        // Clears the log so that only lines from rendering the bubble are counted.
        ShadowLog.clear();
        // Rendering the bubble passes the "/微笑" code to the GIF decoder, whose failure shows up as
        // a GifError line under the app's tag.
        bubble(messages, "好/微笑");
        assertTrue(ShadowLog.getLogsForTag(MyApp.TAG).stream().anyMatch(log -> log.msg.startsWith("GifError")));
    }

    /** With location sharing on, the position fix becomes a map message "lng,lat||map". */
    @Test
    public void theLocationIsSentAsAMap() throws Exception {
        // Turns location sharing on through the shared Constant store. The finally block sets it
        // back to "0", so later tests see it off.
        Constant.putValue("IM_SHARE_LOCATION", "1");
        try {
            ChatActivity chat = open("u1002");
            tool(chat, R.drawable.map_loc);
            com.amap.api.location.AMapLocation fix = new com.amap.api.location.AMapLocation("gps");
            fix.setLatitude(32.0417);
            fix.setLongitude(118.7674);
            // Feeds the fix straight to the chat's location callback, so no location provider is
            // involved.
            chat.onLocationChanged(fix);
            host.waitFor("the map message", () -> find("||map") != null);
            // Longitude comes first: latitude 32.0417 and longitude 118.7674 give
            // "118.7674,32.0417||map", sent with type Image.
            assertEquals("118.7674,32.0417||map", find("||map").get("text").getAsString());
            assertEquals("Image", find("||map").get("type").getAsString());
        } finally {
            Constant.putValue("IM_SHARE_LOCATION", "0");
        }
    }

    /** A video call is refused while the person is offline and requested from the server once they are online. */
    @Test
    public void aCallIsRequestedOnlyFromSomeoneOnline() throws Exception {
        ChatActivity chat = open("u1002");
        tool(chat, R.drawable.media_video);
        // u1002 has no open connection yet, so the tool answers with the not-online toast.
        assertEquals(chat.getString(R.string.not_on_line), ShadowToast.getTextOfLatestToast());
        // A socket opened as another phone of u1002 makes that user online. try-with-resources
        // closes it at the end.
        try (Socket lisi = host.otherPhone("u1002")) {
            // The online cache must hold u1002 before the second tap, or the tool would refuse
            // again.
            host.waitFor("lisi seen online", () -> OnlineCache.getInstance().getCache("u1002") != null);
            tool(chat, R.drawable.media_video);
            // Exactly one call request must be stored, addressed to u1002 and marked as video.
            host.waitFor("the call request", () -> host.backend.data.list("calls").size() == 1);
            JsonObject call = host.backend.data.list("calls").get(0).getAsJsonObject();
            assertEquals("u1002", call.get("to").getAsString());
            assertTrue(call.get("video").getAsBoolean());
        }
    }

    /** The long-press menu offers no SMS, recall or sticker row for a received text; it copies, forwards, shows full screen, collects and recalls a sent text. */
    @Test
    public void theLongPressMenuActsOnAMessage() throws Exception {
        ChatActivity chat = open("u1002");
        host.waitFor("the history", () -> shows(list(chat), "历史消息10"));
        View theirs = menu(list(chat), "历史消息10");
        // Menu rows hidden for a received text.
        for (int row : new int[]{R.id.l3, R.id.l4, R.id.l7}) {
            assertEquals(View.GONE, theirs.findViewById(row).getVisibility());
        }
        // Closes the first menu before anything is sent.
        shadowOf(host.app).getLatestPopupWindow().dismiss();
        ((EditText) chat.findViewById(R.id.msg_box)).setText("周五交材料");
        chat.findViewById(R.id.send).performClick();
        host.waitFor("the text at the server", () -> stored("周五交材料") == 1);
        ListView messages = list(chat);

        // button1 copies: the clipboard's first item must be the message text.
        menu(messages, "周五交材料").findViewById(R.id.button1).performClick();
        assertEquals("周五交材料", ((android.content.ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        // Clears started intents, so the next one read is the forward request.
        host.clearStarted();
        menu(messages, "周五交材料").findViewById(R.id.button2).performClick();
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals("forward", forward.getStringExtra("model"));
        ForwardActivity picker = screen(ForwardActivity.class, forward);
        // The picker's first ListView is its list of chats.
        ListView people = first(picker.getWindow().getDecorView(), ListView.class, null);
        // Picks the person whose copy then shows up as sent to u1003, and confirms in the dialog
        // that follows.
        int wangwu = index(people, "王五");
        people.performItemClick(people.getAdapter().getView(wangwu, null, people), wangwu, wangwu);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("the forwarded text", () -> forwardedTo("u1003", "周五交材料"));

        // button8 shows the text full screen in a new popup, whose R.id.content carries it.
        menu(messages, "周五交材料").findViewById(R.id.button8).performClick();
        PopupWindow full = shadowOf(host.app).getLatestPopupWindow();
        assertEquals("周五交材料", ((TextView) full.getContentView().findViewById(R.id.content)).getText().toString());
        full.dismiss();

        // button9 collects the text, and the backend stores it among "stores" with the same text.
        menu(messages, "周五交材料").findViewById(R.id.button9).performClick();
        host.waitFor("the collected text", () -> {
            synchronized (host.backend.data) {
                return host.backend.data.find("stores", "text", "周五交材料") != null;
            }
        });

        // button4 recalls. The exact copy sent to u1002 must leave the server's messages, and its
        // row must leave the list.
        menu(messages, "周五交材料").findViewById(R.id.button4).performClick();
        host.waitFor("the recall", () -> !forwardedTo("u1002", "周五交材料") && !shows(messages, "周五交材料"));
    }

    /** A received file downloads, opens and tells the sender; an expired one says so; pictures, maps, videos and merged forwards open. */
    @Test
    public void tapsOpenWhatAMessageHolds() throws Exception {
        // Uploads real content so the received file can be downloaded. The server's answer becomes
        // the message text unchanged; the size passed is 18 bytes, six characters at three UTF-8
        // bytes each.
        String file = upload("file", "季度.txt", "第一季度数据".getBytes("UTF-8"));
        // Three bytes under image with an empty name. The answer is reused as the picture part of
        // several messages below.
        String picture = upload("image", "", new byte[]{1, 2, 3});
        long now = System.currentTimeMillis();
        typed("r1", "File", file, now - 5000);
        // Names a path that was never uploaded; tapping it must end in the file_expired toast.
        typed("r2", "File", "file/gone.txt||旧.txt||9", now - 4000);
        // Eight received messages, 5000 to 100 ms old, in time order from r1 to r8, so the article
        // r8 is the newest.
        typed("r3", "Image", picture + "||" + picture, now - 3000);
        typed("r4", "Image", "118.7674,32.0417||map", now - 2000);
        typed("r5", "MicroVideo", picture + "||video/f1.mp4", now - 1000);
        // A merged record is title||count||ids, with the ids joined by ";".
        typed("r6", "Merger", "李四的聊天记录||2||h1;h2", now - 500);
        typed("r7", "Face", picture + "||" + picture, now - 300);
        typed("r8", "Article", "{\"title\":\"一周要闻\"}", now - 100);
        ChatActivity chat = open("u1002");
        ListView messages = list(chat);
        // At least five rows, and the article's title, must show before any tap.
        host.waitFor("the received messages", () -> messages.getAdapter().getCount() >= 5 && shows(messages, "一周要闻"));

        // Clears started intents, so the view intent read below belongs to the file tap.
        host.clearStarted();
        tap(messages, "季度.txt");
        // The download lands in the manager's base directory under the file's own name. The wait
        // also needs the view intent and the 下载文件[季度.txt]成功! text sent back to u1002.
        File local = new File(FileDownloadManager.getInstance().getBaseFile(), "季度.txt");
        host.waitFor("the download", () -> local.exists() && local.length() == "第一季度数据".getBytes().length
                && shadowOf(chat).peekNextStartedActivity() != null && forwardedTo("u1002", "下载文件[季度.txt]成功!"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(chat).getNextStartedActivity().getAction());

        tap(messages, "旧.txt");
        host.waitFor("the expiry", () -> chat.getString(R.string.file_expired).equals(ShadowToast.getTextOfLatestToast()));

        // A tap by item class hits the newest row of exactly that class and must start its viewer:
        // a map opens navigation and a video opens playback.
        tap(messages, MapMsgItem.class);
        assertEquals(NavigationActivity.class.getName(), started(chat));
        tap(messages, VideoMsgItem.class);
        assertEquals(VideoPlaybackActivity.class.getName(), started(chat));
        // An image tap opens the pager, with two big-picture URLs expected in bigurl.
        tap(messages, ImageMsgItem.class);
        Intent pager = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(2, pager.getStringArrayListExtra("bigurl").size());
        tap(messages, cn.com.quarelor.ldbook.model.MergeMsgItem.class);
        assertEquals(MergedDetailsActivity.class.getName(), started(chat));

        // The article row's button1 answers a long press with a popup.
        int article = index(messages, "一周要闻");
        messages.getAdapter().getView(article, null, messages).findViewById(R.id.button1).performLongClick();
        host.pump();
        assertTrue(shadowOf(host.app).getLatestPopupWindow().isShowing());
    }

    /** A file row is bound as its download ends: what the manager read of the download is what the row shows. */
    @Test
    public void aFileRowBindsWhileItsDownloadEnds() throws Exception {
        // A received file that is not downloaded in this test, so the manager's progress map alone
        // tells the row about a download.
        typed("r1", "File", "file/f1.txt||年报.txt||9", System.currentTimeMillis());
        ChatActivity chat = open("u1002");
        ListView messages = list(chat);
        host.waitFor("the file message", () -> shows(messages, "年报.txt"));
        int row = index(messages, "年报.txt");
        // Both containsKey and get remove the entry. The first lookup of a key finds and consumes
        // it, and any later lookup finds nothing, as when a download ends between two reads of the
        // map.
        java.util.Map<String, Long> ending = new java.util.concurrent.ConcurrentHashMap<String, Long>() {
            @Override
            public boolean containsKey(Object key) {
                return remove(key) != null;
            }

            @Override
            public Long get(Object key) {
                return remove(key);
            }
        };
        // The key is the item's create time with "0" appended, so a create time of 123 gives
        // "1230". The value 4 is the progress read at that moment.
        ending.put(((cn.com.quarelor.ldbook.model.FileMsgItem) messages.getAdapter().getItem(row)).getCreateTime() + "0", 4L);
        // Swaps the shared manager's private progress map by reflection. The running map is kept
        // and put back in finally, so later tests get the real one.
        java.lang.reflect.Field progress = FileDownloadManager.class.getDeclaredField("progress");
        progress.setAccessible(true);
        Object running = progress.get(FileDownloadManager.getInstance());
        progress.set(FileDownloadManager.getInstance(), ending);
        try {
            // Binding the row while the entry disappears must leave the cancel text on the
            // download button.
            View bound = messages.getAdapter().getView(row, null, messages);
            assertEquals(chat.getString(R.string.cancel), ((TextView) bound.findViewById(R.id.download)).getText().toString());
        } finally {
            progress.set(FileDownloadManager.getInstance(), running);
        }
    }

    /** In a group "@" picks members who are called in the text sent; the title opens the members, whose result closes the chat. */
    @Test
    public void aGroupChatMentionsAndOpensItsMembers() throws Exception {
        ChatActivity chat = open("g3001");
        EditText box = (EditText) chat.findViewById(R.id.msg_box);
        // Typing "@" alone in a group chat starts the member pick, with request code 3042 and the
        // model atperson.
        box.setText("@");
        IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(3042, pick.requestCode);
        assertEquals("atperson", pick.intent.getStringExtra("model"));
        // The pick answers ids and names in parallel lists. For one person the box gets "@", the
        // name and a space.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("personids", new ArrayList<String>(Arrays.asList("u1002")))
                .putStringArrayListExtra("names", new ArrayList<String>(Arrays.asList("李四"))));
        assertEquals("@李四 ", box.getText().toString());
        box.append("明天九点开会");
        chat.findViewById(R.id.send).performClick();
        host.waitFor("the group message", () -> find("明天九点开会") != null);
        // The sent message carries the group id, and the picked ids in callUsers in the pick's
        // order.
        JsonObject sent = find("明天九点开会");
        assertEquals("g3001", sent.get("group").getAsString());
        assertEquals("u1002", sent.getAsJsonArray("callUsers").get(0).getAsString());

        // The title's right button, from the other R class, opens ChannelMemberActivity for a
        // result.
        chat.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        IntentForResult members = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ChannelMemberActivity.class.getName(), members.intent.getComponent().getClassName());
        // An OK result carrying a pid makes the chat finish with result code 1.
        shadowOf(chat).receiveResult(members.intent, Activity.RESULT_OK, new Intent().putExtra("pid", "g3001"));
        assertTrue(chat.isFinishing());
        assertEquals(1, shadowOf(chat).getResultCode());
    }

    /** A meeting chat shows when the meeting began and lists its files; an uploaded file joins the list with a tip, and its uploader deletes it. */
    @Test
    public void aMeetingChatKeepsItsFiles() throws Exception {
        ChatActivity chat = open("m4001");
        ViewGroup drawer = (ViewGroup) chat.findViewById(R.id.drawerUp);
        // The drawer's first ListView is the meeting's file list; one file is expected at the
        // start.
        ListView files = first(drawer, ListView.class, null);
        host.waitFor("the meeting's files", () -> files.getAdapter().getCount() == 1 && shows(files, "议程.docx"));
        // The drawer's header shows the meeting's name followed by when it began.
        assertTrue(contains(drawer, "周例会  2025-12-0"));
        // The upload button is found by its label.
        first(drawer, Button.class, "上传文件").performClick();
        IntentForResult choose = shadowOf(chat).getNextStartedActivityForResult();
        // 3038 is the request code the meeting's file chooser is started with.
        assertEquals(3038, choose.requestCode);
        File file = new File(host.app.getFilesDir(), "纪要.txt");
        Files.write(file.toPath(), "会议纪要".getBytes("UTF-8"));
        shadowOf(chat).receiveResult(choose.intent, 1, new Intent().putExtra("path", file.getAbsolutePath()));
        host.waitFor("the uploaded file in the list", () -> files.getAdapter().getCount() == 2 && shows(files, "纪要.txt"));
        // The upload also posts a tip whose text holds the file name inside 【】, tied to the
        // meeting by its meeting key.
        host.waitFor("the tip", () -> find("【纪要.txt】") != null);
        assertEquals("m4001", find("【纪要.txt】").get("meeting").getAsString());

        int mine = index(files, "纪要.txt");
        // Calls the list's long-click listener directly, with a null view, on the file this
        // account uploaded. Deleting it leaves one row, one stored meeting file and a recorded
        // file/file_remove request.
        files.getOnItemLongClickListener().onItemLongClick(files, null, mine, mine);
        host.waitFor("the deletion", () -> files.getAdapter().getCount() == 1 && host.backend.data.list("meetingFiles").size() == 1
                && host.backend.requests.contains("file/file_remove"));
    }

    /** Voice input opens the speech dialog and what it recognised fills the text box. */
    @Test
    public void voiceInputFillsTheBox() throws Exception {
        ChatActivity chat = open("u1002");
        tool(chat, R.drawable.yysr);
        IntentForResult speech = shadowOf(chat).getNextStartedActivityForResult();
        // 521 is the request code the speech dialog is started with.
        assertEquals(521, speech.requestCode);
        assertEquals(com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog.class.getName(), speech.intent.getComponent().getClassName());
        // Two recognised results are returned; only the first must end up in the box.
        shadowOf(chat).receiveResult(speech.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("results", new ArrayList<String>(Arrays.asList("下午开会", "下午开"))));
        assertEquals("下午开会", ((EditText) chat.findViewById(R.id.msg_box)).getText().toString());
    }

    /** A person's chat opens the list of files exchanged with that person. */
    @Test
    public void aPersonChatOpensItsFileList() throws Exception {
        ChatActivity chat = open("u1002");
        // Clears started intents, so the file list is the next one read.
        host.clearStarted();
        chat.findViewById(R.id.btn_more).performClick();
        Intent files = shadowOf(chat).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("u1002", files.getStringExtra("targetId"));
    }

    /** While the chat is open, the peer's message and its recall arrive, and the connection tip follows the network. */
    @Test
    public void liveUpdatesReachTheOpenChat() throws Exception {
        ChatActivity chat = open("u1002");
        ListView messages = list(chat);
        host.waitFor("the history", () -> shows(messages, "历史消息10"));
        // Waits for the backend's chat sessions of u1002, so the frames written below go through a
        // live session.
        try (Socket lisi = host.otherPhone("u1002")) {
            host.waitFor("lisi online", () -> !host.backend.chat.sessionsOf("u1002").isEmpty());
            // A font with an empty type name goes with each frame below.
            Method.FontInfo font = new Method.FontInfo();
            font.szFontType = "";
            // A text from u1002 to u1001 with the id m-live-1. The recall below names the same id.
            frame(lisi, SendRequest.UserMessage2("u1001", "u1002", "李四", Method.MessageType.MessageType_Text, "发错了", font, "m-live-1"));
            host.waitFor("the message", () -> shows(messages, "发错了"));
            frame(lisi, SendRequest.RevoCationUserMsg("u1002", "u1001", "m-live-1", Method.ChatType.User_Chat));
            host.waitFor("the recall", () -> !shows(messages, "发错了"));
        }
        // Offline plus the disconnect broadcast must show the error bar with the no-network text;
        // pump lets the broadcast reach the screen.
        NetworkInfo online = network(null);
        chat.sendBroadcast(new Intent("zwtx_action_disconnect"));
        host.pump();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.connecterror).getVisibility());
        assertEquals(chat.getString(R.string.nonet), ((TextView) chat.findViewById(R.id.connecttext)).getText().toString());
        // Back online, the connected broadcast must hide the bar again.
        network(online);
        chat.sendBroadcast(new Intent("zwtx_action_connected"));
        host.pump();
        assertEquals(View.GONE, chat.findViewById(R.id.connecterror).getVisibility());
    }

    /** A group message from another member is acknowledged to the server. */
    @Test
    public void aGroupMessageFromAnotherMemberIsAcknowledged() throws Exception {
        // No chat is opened here, so the acknowledgement comes from the app's own connection.
        try (Socket lisi = host.otherPhone("u1002")) {
            host.waitFor("lisi online", () -> !host.backend.chat.sessionsOf("u1002").isEmpty());
            Method.FontInfo font = new Method.FontInfo();
            font.szFontType = "";
            // An empty StrList goes as the list of mentioned users.
            frame(lisi, SendRequest.GroupMessage3("g3001", "办公室", "u1002", "李四", Method.MessageType.MessageType_Text,
                    "收到", font, "m-group-1", new Method.StrList()));
            // readBy of the stored group message must come to hold u1001. It is read under the
            // data lock as the backend updates it.
            host.waitFor("the acknowledgement", () -> {
                synchronized (host.backend.data) {
                    JsonObject message = host.backend.data.find("messages", "id", "m-group-1");
                    return message != null && message.has("readBy")
                            && message.getAsJsonArray("readBy").toString().contains("\"u1001\"");
                }
            });
        }
    }

    /** The collections opened from a chat name their categories and send the picked item to that chat, which then shows it. */
    @Test
    public void aCollectedItemIsSentIntoTheChat() throws Exception {
        ChatActivity chat = open("u1002");
        host.clearStarted();
        // The collect tool starts ArbitraryFragmentActivity, which is built here so its list
        // loads.
        tool(chat, R.drawable.chat_collect);
        Activity collections = screen(ArbitraryFragmentActivity.class, shadowOf(chat).getNextStartedActivity());
        ListView stores = (ListView) collections.findViewById(R.id.list);
        host.waitFor("the collections", () -> shows(stores, "会议改到三楼会议室"));
        // Each of the six category labels must be a TextView somewhere on the screen; the label is
        // the assertion message.
        for (String category : new String[]{"视频", "音频", "图片", "文件", "文字", "链接"}) {
            assertTrue(category, first(collections.getWindow().getDecorView(), TextView.class, category) != null);
        }
        int row = index(stores, "会议改到三楼会议室");
        // Picking an item asks for confirmation in a dialog, and its positive button sends the
        // item.
        stores.performItemClick(stores.getAdapter().getView(row, null, stores), row, row);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("the item at the server and in the chat", () -> forwardedTo("u1002", "会议改到三楼会议室")
                && shows(list(chat), "会议改到三楼会议室"));
        // After sending, the collections screen must be finishing.
        assertTrue(collections.isFinishing());
    }

    /** A collected file sent into a group is first recorded among the group's files, then posted in the group. */
    @Test
    public void aCollectedFileIsSharedIntoAGroup() throws Exception {
        ChatActivity chat = open("g3001");
        host.clearStarted();
        tool(chat, R.drawable.chat_collect);
        Activity collections = screen(ArbitraryFragmentActivity.class, shadowOf(chat).getNextStartedActivity());
        ListView stores = (ListView) collections.findViewById(R.id.list);
        // The collection entry is found by the file name plan.doc.
        host.waitFor("the collections", () -> shows(stores, "plan.doc"));
        int row = index(stores, "plan.doc");
        stores.performItemClick(stores.getAdapter().getView(row, null, stores), row, row);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The posted text is path||name||size, with the size 20480 taken from the collected entry.
        host.waitFor("the file in the group", () -> find("file/20251206/plan.doc||plan.doc||20480") != null);
        // The share is recorded in groupFiles with the group and the path.
        JsonObject shared = host.backend.data.find("groupFiles", "name", "plan.doc");
        assertEquals("g3001", shared.get("group").getAsString());
        assertEquals("file/20251206/plan.doc", shared.get("path").getAsString());
        assertEquals("g3001", find("plan.doc").get("group").getAsString());
    }

    /** A group red packet is refused beyond the members or the balance, then paid from the balance and posted in the group. */
    @Test
    public void aRedPacketIsSentToTheGroup() throws Exception {
        // Turns red packets on; the finally block turns them off for later tests.
        Constant.putValue("REDBAG", "1");
        try {
            cn.com.quarelor.ldbook.zwhb.RedBagSendActivity send = redPacketSender();
            EditText count = (EditText) send.findViewById(R.id.rgCountEdit);
            EditText amount = (EditText) send.findViewById(R.id.rgAmountEdit);
            View commit = send.findViewById(R.id.btn_commit);
            // Four packets for a group of three members must be refused.
            count.setText("4");
            amount.setText("0.5");
            commit.performClick();
            assertEquals(send.getString(R.string.hbsbndyqrs), ShadowToast.getTextOfLatestToast());
            // Two packets totalling 2, that is 200 cents, must be refused for the balance. The
            // balance is 100 cents here, as the 40 left after paying 60 shows.
            count.setText("2");
            amount.setText("2");
            commit.performClick();
            assertEquals(send.getString(R.string.lqbz), ShadowToast.getTextOfLatestToast());
            // 0.6 is paid as 60 cents, and 100 − 60 leaves 40 in the stored money.
            amount.setText("0.6");
            commit.performClick();
            host.waitFor("the packet paid", () -> send.isFinishing());
            assertEquals(40, host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getInt("money", -1));
            JsonObject packet = host.backend.data.list("packets").get(0).getAsJsonObject();
            assertEquals(60, packet.get("money").getAsInt());
            assertEquals(2, packet.get("count").getAsInt());
            // The posted message's text begins with the packet id and the #!@$# separator, so find
            // matches it by that prefix.
            JsonObject posted = find(packet.get("id").getAsString() + "#!@$#");
            assertEquals("Packet", posted.get("type").getAsString());
            assertEquals("g3001", posted.get("group").getAsString());
        } finally {
            Constant.putValue("REDBAG", "0");
        }
    }

    /** The red packet screen of group g3001, opened from the chat's tools once it counts the group's 3 members. */
    private cn.com.quarelor.ldbook.zwhb.RedBagSendActivity redPacketSender() throws Exception {
        // Opens the group chat and clears started intents, so the packet screen is the next one
        // read.
        ChatActivity chat = open("g3001");
        host.clearStarted();
        tool(chat, R.drawable.icon_redbag);
        cn.com.quarelor.ldbook.zwhb.RedBagSendActivity send = screen(cn.com.quarelor.ldbook.zwhb.RedBagSendActivity.class,
                shadowOf(chat).getNextStartedActivity());
        TextView members = (TextView) send.findViewById(R.id.button2);
        // Waits until the member count on button2 reads 3 before returning the screen.
        host.waitFor("the member count", () -> members.getText().toString().contains("3"));
        return send;
    }

    /** An amount with cents is sent as entered: 0.53 is 53 cents, not 52. */
    @Test
    public void aRedPacketSendsTheCentsEntered() throws Exception {
        Constant.putValue("REDBAG", "1");
        try {
            // One packet of 0.53 must be stored as exactly 53 cents.
            cn.com.quarelor.ldbook.zwhb.RedBagSendActivity send = redPacketSender();
            ((EditText) send.findViewById(R.id.rgCountEdit)).setText("1");
            ((EditText) send.findViewById(R.id.rgAmountEdit)).setText("0.53");
            send.findViewById(R.id.btn_commit).performClick();
            host.waitFor("the packet paid", () -> send.isFinishing());
            assertEquals(53, host.backend.data.list("packets").get(0).getAsJsonObject().get("money").getAsInt());
        } finally {
            Constant.putValue("REDBAG", "0");
        }
    }

    /** A red packet in the group opens from its row, and its grab takes a share into the balance and shows who took what. */
    @Test
    public void aRedPacketIsOpenedAndGrabbed() throws Exception {
        // A packet of 60 cents in 2 shares from u1002, with no grabs yet, stored straight into the
        // backend's packets under the data lock.
        JsonObject packet = new JsonObject();
        packet.addProperty("id", "rp1");
        packet.addProperty("from", "u1002");
        packet.addProperty("group", "g3001");
        packet.addProperty("money", 60);
        packet.addProperty("count", 2);
        packet.addProperty("text", "恭喜发财");
        packet.add("grabs", new JsonArray());
        synchronized (host.backend.data) {
            host.backend.data.list("packets").add(packet);
        }
        // A group message whose text is the packet id, the separator and the greeting. It is then
        // retyped as Packet so its row renders as a packet.
        message("p1", "u1002", "", "group", "g3001", "rp1#!@$#恭喜发财", System.currentTimeMillis());
        host.backend.data.find("messages", "id", "p1").addProperty("type", "Packet");
        ChatActivity chat = open("g3001");
        host.clearStarted();
        tap(list(chat), "恭喜发财");
        // The tap opens a dialog; the wait ends once the dialog's open image exists.
        host.waitFor("the packet", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.openRgImg) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.openRgImg).performClick();
        host.waitFor("who took what", () -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(cn.com.quarelor.ldbook.zwhb.RedBagListActivity.class.getName(), detail.getComponent().getClassName());
        // The grab is read from the very packet object added above, which the backend updates in
        // place. It must be by u1001, with a share from 1 to 59 cents.
        JsonObject grab = packet.getAsJsonArray("grabs").get(0).getAsJsonObject();
        assertEquals("u1001", grab.get("uid").getAsString());
        int share = grab.get("money").getAsInt();
        assertTrue(share >= 1 && share <= 59);
        // Starting from 100 cents, the balance must rise by exactly the share.
        assertEquals(100 + share, host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getInt("money", -1));
        // The detail screen gets the grabs as a Serializable list under "list", with one entry
        // whose amount is the share.
        java.util.List<?> took = (java.util.List<?>) detail.getSerializableExtra("list");
        assertEquals(1, took.size());
        assertEquals(share, ((cn.com.quarelor.ldbook.model.RedBugInfo) took.get(0)).getiPacketMoney());
    }

    /** The forward picker lists the chats as the recent-chat rows show them: the groups, the people and one's own account as "my computer". */
    @Test
    public void theForwardPickerListsTheChats() throws Exception {
        ChatActivity chat = open("u1002");
        host.waitFor("the history", () -> shows(list(chat), "历史消息10"));
        host.clearStarted();
        // button2 of the menu opens the forward picker for the long-pressed message.
        menu(list(chat), "历史消息10").findViewById(R.id.button2).performClick();
        ForwardActivity picker = screen(ForwardActivity.class, shadowOf(chat).getNextStartedActivity());
        ListView chats = first(picker.getWindow().getDecorView(), ListView.class, null);
        // One's own account appears under the mycomputer label, beside the group and the person.
        assertTrue(shows(chats, picker.getString(R.string.mycomputer)));
        assertTrue(shows(chats, "办公室") && shows(chats, "王五"));
    }

    /** Multi-select from the long-press menu forwards the checked messages merged; a merged record opens with its messages. */
    @Test
    public void messagesAreMergedAndForwarded() throws Exception {
        // A stored merged record naming h1 and h2, so tapping it must list both messages.
        typed("mg1", "Merger", "李四的聊天记录||2||h1;h2", System.currentTimeMillis() - 500);
        ChatActivity chat = open("u1002");
        ListView messages = list(chat);
        host.waitFor("the history", () -> shows(messages, "历史消息10"));
        host.clearStarted();
        tap(messages, cn.com.quarelor.ldbook.model.MergeMsgItem.class);
        MergedDetailsActivity record = screen(MergedDetailsActivity.class, shadowOf(chat).getNextStartedActivity());
        ListView merged = first(record.getWindow().getDecorView(), ListView.class, null);
        host.waitFor("the merged messages", () -> shows(merged, "历史消息1") && shows(merged, "历史消息2"));

        // button6 of the h10 menu starts multi-select for a result, with request code 3043.
        menu(messages, "历史消息10").findViewById(R.id.button6).performClick();
        IntentForResult more = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(3043, more.requestCode);
        ChooseMoreActivity choose = screen(ChooseMoreActivity.class, more.intent);
        ListView rows = first(choose.getWindow().getDecorView(), ListView.class, null);
        // Checks h9 as well. The merge button is found by its label.
        int nine = index(rows, "历史消息9");
        rows.performItemClick(rows.getAdapter().getView(nine, null, rows), nine, nine);
        first(choose.getWindow().getDecorView(), Button.class, "合并转发").performClick();
        ForwardActivity picker = screen(ForwardActivity.class, shadowOf(choose).getNextStartedActivity());
        ListView people = first(picker.getWindow().getDecorView(), ListView.class, null);
        int wangwu = index(people, "王五");
        people.performItemClick(people.getAdapter().getView(wangwu, null, people), wangwu, wangwu);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The merged forward to u1003 lists h9 and then h10, with a count of 2.
        host.waitFor("the merged forward", () -> forwardedTo("u1003", "李四的聊天记录||2||h9;h10"));
        assertEquals("Merger", mine("u1003", "李四的聊天记录||2||h9;h10", true).get(0).get("type").getAsString());
    }

    /** A group chat asks for its announcements: a new one from another member pops up, and "more" lists them all. */
    @Test
    public void aGroupChatShowsItsAnnouncements() throws Exception {
        // Adds an image path to the stored announcement gn1, so its row shows a picture.
        synchronized (host.backend.data) {
            host.backend.data.find("groupNotices", "id", "gn1").addProperty("img", "notice/duty.png");
        }
        ChatActivity chat = open("g3001");
        // Each check advances the main looper by 500 ms, so delayed posts that show the popup run
        // while waiting.
        host.waitFor("the announcement popup", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
            return popup != null && popup.isShowing() && contains(popup.getContentView(), "周五大扫除");
        });
        host.clearStarted();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.more_notify).performClick();
        NotifyActivity notices = screen(NotifyActivity.class, shadowOf(chat).getNextStartedActivity());
        ListView list = first(notices.getWindow().getDecorView(), ListView.class, null);
        // Two announcements, the newest first; the second has the image.
        host.waitFor("the announcements", () -> list.getAdapter().getCount() == 2);
        assertTrue(contains(list.getAdapter().getView(0, null, list), "周五大扫除"));
        assertTrue(contains(list.getAdapter().getView(1, null, list), "本周由王五值班"));
        // Tapping the announcement's image opens ImageViewActivity.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imageView1).performClick();
        assertEquals(ImageViewActivity.class.getName(), shadowOf(notices).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers

    private static ListView list(ChatActivity chat) {
        // The chat's message list uses the platform id android.R.id.list.
        return (ListView) chat.findViewById(android.R.id.list);
    }

    private static String started(ChatActivity chat) {
        // Takes the next started intent off the queue, so consecutive calls read consecutive
        // starts.
        return shadowOf(chat).getNextStartedActivity().getComponent().getClassName();
    }

    /** Holds the record button for 3 s, the microphone filling the file, and lets go at height y (< 0 = dragged out). */
    private File hold(ChatActivity chat, View record, int y) throws Exception {
        // Pressing creates the recording file, which is then read from the private recordingView's
        // recordFile.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        File file = (File) field(field(chat, "recordingView"), "recordFile");
        // Eight bytes written in the microphone's place; the voice test later expects a download
        // of the same 8 bytes.
        Files.write(file.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', 1, 2, 3});
        // Idles the main looper for 3 s, so timers started by the press run, as they would during
        // a real hold.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // The move and the release at height y decide between sending and cancelling. The file is
        // returned so the caller can check whether it was deleted.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 2900, MotionEvent.ACTION_MOVE, 6, y, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 6, y, 0));
        return file;
    }

    /** Shows the newest row, as the list does when a message is added: sending what it holds starts there. */
    private static void showNewest(ChatActivity chat) {
        ListView messages = list(chat);
        // Only getView of the last row is called; the row is not attached to the list.
        messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
    }

    /** Sets the device's active network (null = offline); returns the one before. */
    private NetworkInfo network(NetworkInfo info) {
        ConnectivityManager net = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the active network from before, so the caller can restore it after going offline.
        NetworkInfo before = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(info);
        return before;
    }

    /** Sends a request body over another phone's socket. */
    private static void frame(Socket socket, byte[] body) throws IOException {
        java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
        // Length-prefixed framing: a big-endian 4-byte length, then the body, so a 120-byte body
        // goes out as 124 bytes.
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /** A message of the type from lisi to zhangsan, stored at the server. */
    private void typed(String id, String type, String text, long time) {
        // Stores a Text message first, then overwrites its type under the same data lock the other
        // accesses take.
        message(id, "u1002", "u1001", null, null, text, time);
        synchronized (host.backend.data) {
            host.backend.data.find("messages", "id", id).addProperty("type", type);
        }
    }

    /** Uploads bytes to the file server as another phone does; returns its answer "path||name||size". */
    private String upload(String type, String name, byte[] content) throws Exception {
        // The "other" parameter is the name, "||" and the byte length, URL-encoded: 季度.txt with 18
        // bytes becomes 季度.txt||18 before encoding.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(host.backend.baseUrl()
                + "file/postdata?type=" + type + "&other=" + java.net.URLEncoder.encode(name + "||" + content.length, "UTF-8")).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(content);
        // The whole response body is read as UTF-8 and returned unchanged.
        return new String(post.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The bubble of the newest row showing the text (a String) or holding an item of the class. */
    private View bubble(ListView messages, Object key) {
        // Pumps first, so rows added by pending work are counted.
        host.pump();
        // Scans from the last row backwards, so the newest match is returned. A String key matches
        // text anywhere in the row; a Class key matches the item's exact class, not a subclass.
        for (int i = messages.getAdapter().getCount() - 1; i >= 0; i--) {
            View row = messages.getAdapter().getView(i, null, messages);
            if (key instanceof String ? contains(row, (String) key) : messages.getAdapter().getItem(i).getClass() == key) {
                return row.findViewById(R.id.frame);
            }
        }
        // No matching row fails the test with the key in the message.
        throw new AssertionError("no row of " + key);
    }

    private void tap(ListView messages, Object key) {
        // Clicks the row's bubble and pumps, so started activities, toasts and dialogs are in
        // place before the caller checks them.
        bubble(messages, key).performClick();
        host.pump();
    }

    /** Long-presses the row and returns the menu it pops up. */
    private View menu(ListView messages, String text) {
        // Long-presses the bubble and pumps, then returns the content of the most recently created
        // popup.
        bubble(messages, text).performLongClick();
        host.pump();
        return shadowOf(host.app).getLatestPopupWindow().getContentView();
    }

    /** The first view of the type under the view (showing the text, if one is given). */
    private static <T extends View> T first(View view, Class<T> type, String text) {
        // Depth-first and preorder: the view itself is tested before its children. A null text
        // accepts any view of the type.
        if (type.isInstance(view) && (text == null || contains(view, text))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The position of the first row of the list showing the text. */
    private static int index(ListView list, String text) {
        // Each row is rendered fresh through getView with no convertView, so off-screen rows are
        // searched too; -1 means no row shows the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (contains(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** The grid of the emoji page the pager shows. */
    private GridView emojiGrid(ChatActivity chat) throws Exception {
        // Pumps, so the pager's fragments exist before they are searched.
        host.pump();
        int page = ((ViewPager) chat.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment fragment : chat.getSupportFragmentManager().getFragments()) {
            // Fragments can be null in the manager's list. A match needs a GridView view whose
            // private page field equals the pager's current item.
            if (fragment != null && fragment.getView() instanceof GridView
                    && page == (Integer) field(fragment, "page")) {
                return (GridView) fragment.getView();
            }
        }
        throw new AssertionError("no emoji page " + page);
    }

    /** Taps the item of the "+" tool grid whose icon is the drawable. */
    private void tool(ChatActivity chat, int drawable) {
        // Each child of menu_gridView is one page of the tool grid, itself a GridView.
        ViewGroup pages = (ViewGroup) chat.findViewById(R.id.menu_gridView);
        for (int p = 0; p < pages.getChildCount(); p++) {
            GridView grid = (GridView) pages.getChildAt(p);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Matches the BarItem's drawable. The first match is clicked and pumped, and the
                // method returns at once; no match fails the test.
                if (((BarItem) grid.getAdapter().getItem(i)).drawable == drawable) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    host.pump();
                    return;
                }
            }
        }
        throw new AssertionError("no tool " + drawable);
    }

    /** A small PNG picture in the app's files, as a gallery holds one. */
    private File picture(String name) throws Exception {
        File file = new File(host.app.getFilesDir(), name);
        // A 64×48 bitmap filled with one colour, written as PNG, so the picture decodes like a
        // real gallery file.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (java.io.OutputStream out = Files.newOutputStream(file.toPath())) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** How many stored messages from zhangsan contain the text. */
    private int stored(String text) {
        // Counts by substring, so "连发4" would also count a longer text that contains it.
        return mine(null, text, false).size();
    }

    private JsonObject find(String text) {
        // The first match in the server's storage order, or null when there is none.
        java.util.List<JsonObject> found = mine(null, text, false);
        return found.isEmpty() ? null : found.get(0);
    }

    private boolean forwardedTo(String to, String text) {
        // Exact text to the given person, used both for forwarded copies and for texts the app
        // sends back to the sender.
        return !mine(to, text, true).isEmpty();
    }

    /** zhangsan's stored messages (to the person, if given) whose text contains, or is, the text. */
    private java.util.List<JsonObject> mine(String to, String text, boolean exact) {
        // Copies the matches while holding the data lock, so callers can read them after the lock
        // is released.
        java.util.List<JsonObject> found = new ArrayList<JsonObject>();
        synchronized (host.backend.data) {
            for (JsonElement element : host.backend.data.list("messages")) {
                JsonObject message = element.getAsJsonObject();
                String body = message.get("text").getAsString();
                // Only messages from u1001. A null "to" accepts any recipient, and exact picks
                // equals over contains.
                if ("u1001".equals(message.get("from").getAsString()) && (to == null || to.equals(message.get("to").getAsString()))
                        && (exact ? body.equals(text) : body.contains(text))) {
                    found.add(message);
                }
            }
        }
        return found;
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the object's runtime class, so a field declared in a
        // superclass is not found.
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** A text message stored at the server (of a group or meeting when kind is "group" or "meeting"). */
    private void message(String id, String from, String to, String kind, String chat, String text, long time) {
        JsonObject message = new JsonObject();
        // A null kind skips the last pair, so person messages carry no group or meeting key.
        // message(…, "meeting", "m4001", …) adds "meeting":"m4001" instead.
        for (String[] field : new String[][]{{"id", id}, {"from", from}, {"to", to}, {"type", "Text"}, {"text", text}, {kind, chat}}) {
            if (field[0] != null) {
                message.addProperty(field[0], field[1]);
            }
        }
        // Time is a number, and readBy starts empty, so an acknowledgement later adds the reader
        // to it.
        message.addProperty("time", time);
        message.add("readBy", new JsonArray());
        synchronized (host.backend.data) {
            host.backend.data.list("messages").add(message);
        }
    }

    private <T extends android.app.Activity> T screen(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume to visible. The controller is
        // kept so tearDown destroys it.
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Taps the chat's row in the conversation list and starts the chat screen the tap asks for. */
    private ChatActivity open(String pid) throws Exception {
        // The conversation list lives in the first tab's fragment view.
        ListView list = (ListView) ((ConversationFragment) main.getTabFragment(0)).getView()
                .findViewById(R.id.conversation_list);
        // Waits for the row, then clears started intents, so the intent read after the tap is the
        // chat's.
        host.waitFor("the row of " + pid, () -> position(list, pid) >= 0);
        host.clearStarted();
        int position = position(list, pid);
        // Clicks the row, and pumps so the started intent is recorded before it is read.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.pump();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        ChatActivity chat = screen(ChatActivity.class, intent);
        // The chat is returned only once its list holds at least one row.
        host.waitFor("the history of " + pid, () -> list(chat).getAdapter().getCount() > 0);
        return chat;
    }

    private static int position(ListView list, String pid) {
        // The adapter can still be null before the list is filled, which counts as no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Only TalkerRow items are matched, by their pid, so other kinds of rows are skipped.
            if (row instanceof TalkerRow && pid.equals(((TalkerRow) row).getPid())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shows(ListView list, String text) {
        // Same substring rule as index: shows(list, "历史消息1") is also true for a row showing
        // 历史消息10.
        return index(list, text) >= 0;
    }

    private static boolean contains(View view, String text) {
        // Substring test on any TextView, then a depth-first search of the children, stopping at
        // the first hit.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (contains(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
