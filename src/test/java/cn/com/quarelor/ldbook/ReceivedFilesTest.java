/*
 * Robolectric tests that log the test account in against the local `Host` backend and then drive
 * three areas: the received-file list, the on-disk file manager and the avatar crop screen. Each
 * test either pushes chat messages from a second simulated phone over a raw socket or writes files
 * under `FileUtil.getBasePath()`. It then builds the screen, clicks its views, and checks the UI,
 * the intents it started, and what the backend and the local database hold. Helpers walk the view
 * tree to find a `ListView` or a bound `RecyclerView` row, pop a row's long-press menu, and frame
 * a message as a length-prefixed packet. `setUp` waits for the synced groups and people before a
 * test starts, and `tearDown` stops the host after each one.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

/** The file manager, the files and pictures others sent, the image crop (a JVM of its own: see pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class ReceivedFilesTest {
    /**
     * Made new in `setUp`; it supplies the application, the backend data and the polling
     * `waitFor`/`pump` helpers that every test uses.
     */
    private Host host;
    /**
     * Built from the intent that the login screen started, so the main tab screen is running while
     * each test drives other screens.
     */
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // `logIn` returns the login activity; the intent it recorded as its next started activity
        // is what builds the main screen below.
        LoginActivity login = host.logIn("zhangsan", "abc12345");
        main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Polls until the local tables hold channel g3001 and person u1003, so the post-login sync
        // has written both before any test needs groups or people.
        host.waitFor("the groups and people", () -> channel("g3001") != null
                && new Select().from(PersonPojo.class).where("pid=?", "u1003").executeSingle() != null);
        // Drops the intents recorded during login, so each later `getNextStartedActivity` returns
        // only an intent the test itself caused.
        host.clearStarted();
    }

    @After
    public void tearDown() {
        // Stops the host after each test.
        host.stop();
    }

    @Test
    public void receivedFilesAreListedByKind() throws Exception {
        // The second phone is connected as u1002 and is closed once both messages are stored,
        // before any screen is built.
        try (Socket lisi = host.otherPhone("u1002")) {
            // Waits for the backend to show a chat session for u1002, so the messages below go out
            // on a logged-in connection.
            host.waitFor("lisi online", () -> !host.backend.chat.sessionsOf("u1002").isEmpty());
            Method.FontInfo font = new Method.FontInfo();
            font.szFontType = "";
            // A file message's text is the server path, display name and size joined by `||`; the
            // last argument is the message id that the wait below looks up.
            send(lisi, SendRequest.UserMessage2("u1001", "u1002", "李四", Method.MessageType.MessageType_File,
                    "file/20251206/report.pdf||report.pdf||1024", font, "f-1"));
            // An image message's text is two image paths joined by `||`; the second one is the
            // path that the picture-viewer check in the last test expects.
            send(lisi, SendRequest.UserMessage2("u1001", "u1002", "李四", Method.MessageType.MessageType_Image,
                    "img/s.png||img/b.png", font, "f-2"));
            // Only the later id, f-2, is awaited, which relies on the two messages being handled
            // in the order they were written to the one socket.
            host.waitFor("both stored", () -> host.backend.data.find("messages", "id", "f-2") != null);
        }
        FromFileActivity screen = Robolectric.buildActivity(FromFileActivity.class).setup().get();
        android.support.v7.widget.RecyclerView files = (android.support.v7.widget.RecyclerView) screen.findViewById(R.id.rv_files);
        // The adapter may be attached asynchronously, so this polls until it exists and holds both
        // entries: one file and one image.
        host.waitFor("the files", () -> files.getAdapter() != null && files.getAdapter().getItemCount() == 2);
        // The three tab labels are joined with `|` into one string, so a single assert checks all
        // three and their order.
        assertEquals("全部|文档|图片", ((TextView) screen.findViewById(R.id.file_all)).getText() + "|"
                + ((TextView) screen.findViewById(R.id.file_txt)).getText() + "|" + ((TextView) screen.findViewById(R.id.file_image)).getText());
        // The document filter keeps only the PDF and the image filter keeps only the picture, so
        // each leaves exactly one of the two entries.
        screen.findViewById(R.id.file_txt).performClick();
        assertEquals(1, files.getAdapter().getItemCount());
        screen.findViewById(R.id.file_image).performClick();
        assertEquals(1, files.getAdapter().getItemCount());
    }

    @Test
    public void theFileManagerOpensForwardsDeletesAndClears() throws Exception {
        // The stored name carries a numeric prefix before the underscore; the row shows the name
        // without it (`1700_plan.txt` becomes `plan.txt`), while opening and forwarding use the
        // full name.
        java.io.File files = new java.io.File(cn.com.quarelor.ldbook.util.FileUtil.getBasePath(), "files");
        files.mkdirs();
        java.nio.file.Files.write(new java.io.File(files, "1700_plan.txt").toPath(), "季度计划".getBytes("UTF-8"));
        java.io.File logs = new java.io.File(cn.com.quarelor.ldbook.util.FileUtil.getBasePath(), "logs");
        logs.mkdirs();
        // A second file in the `logs` folder; the manager counts it too, and it is the one that
        // the clear-all step must remove.
        java.nio.file.Files.write(new java.io.File(logs, "run.log").toPath(), "log".getBytes("UTF-8"));
        FileManagerActivity screen = Robolectric.buildActivity(FileManagerActivity.class).setup().visible().get();
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(android.R.id.list);
        // Two entries are expected, one for each file written above.
        assertEquals(2, list.getAdapter().getCount());
        // The order of the two entries is not fixed, so the position of the plan file is worked
        // out from its item before rows are built.
        int plan = ((cn.com.quarelor.ldbook.model.FileMsgItem) list.getAdapter().getItem(0)).getFileName().equals("1700_plan.txt") ? 0 : 1;
        // `getView` builds the row for that position directly, so its name view can be read
        // without a layout pass.
        android.view.View row = list.getAdapter().getView(plan, null, list);
        assertEquals("plan.txt", ((TextView) row.findViewById(R.id.tri_text_name)).getText().toString());

        // Tapping the time text of the row opens the file with `ACTION_VIEW`, and the URI path
        // ends with the full on-disk name.
        row.findViewById(R.id.tri_text_time).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString(), open.getData().getPath().endsWith("/files/1700_plan.txt"));

        // `button1` of the long-press menu forwards the file; the intent it starts is marked with
        // `filetype` set to `filemanager`.
        menu(screen, list, plan).findViewById(R.id.button1).performClick();
        Intent forward = shadowOf(screen).getNextStartedActivity();
        assertEquals("filemanager", forward.getStringExtra("filetype"));
        ForwardActivity picker = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
        android.widget.ListView people = list(picker.getWindow().getDecorView());
        // Builds each row of the people picker and clicks any whose second child shows the
        // recipient's name.
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            android.view.ViewGroup line = (android.view.ViewGroup) people.getAdapter().getView(i, null, people);
            if ("李四".equals(((TextView) line.getChildAt(1)).getText().toString())) {
                people.performItemClick(line, i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        // Polls until the backend holds a message to u1002 whose text contains the on-disk file
        // name; its type is then checked as `File`.
        host.waitFor("the forwarded file", () -> host.backend.data.find("messages", "to", "u1002") != null
                && host.backend.data.find("messages", "to", "u1002").get("text").getAsString().contains("1700_plan.txt"));
        assertEquals("File", host.backend.data.find("messages", "to", "u1002").get("type").getAsString());

        // `button4` of the menu deletes the file from disk and from the list, leaving one entry
        // (the log file).
        menu(screen, list, plan).findViewById(R.id.button4).performClick();
        assertFalse(new java.io.File(files, "1700_plan.txt").exists());
        assertEquals(1, list.getAdapter().getCount());
        // The right title button clears everything after a confirmation; the log file is removed
        // and the `status` view becomes visible.
        screen.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertFalse(new java.io.File(logs, "run.log").exists());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.status).getVisibility());
    }

    /**
     * Depth-first search that returns the first `ListView` in the tree, or null; the loop
     * condition stops at views that are not `ViewGroup`s.
     */
    private static android.widget.ListView list(android.view.View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = list(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theCropUploadsTheAvatarOrHandsTheFileBack() throws Exception {
        // A 64×48 solid-colour JPEG in the cache directory; the crop screen reads its path from
        // the `file` extra.
        java.io.File picture = new java.io.File(host.app.getCacheDir(), "pick.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(host.app, ImageCropActivity.class).putExtra("file", picture.getPath());
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().visible().get();
        // Without the `model` extra, confirming the crop uploads the avatar and the screen
        // finishes once the upload is done, hence the wait.
        crop.findViewById(R.id.button2).performClick();
        host.waitFor("the avatar upload", crop::isFinishing);
        // The result code is 1, and the returned icon URL is then checked in three places: the
        // login preferences, the backend account and the local person row.
        assertEquals(1, shadowOf(crop).getResultCode());
        String icon = host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getString("icon", "");
        assertTrue(icon, icon.startsWith(host.backend.baseUrl() + "picpath/"));
        assertEquals(icon, host.backend.data.find("accounts", "uid", "u1001").get("icon").getAsString());
        assertEquals(icon, new Select().from(PersonPojo.class).where("pid=?", "u1001").<PersonPojo>executeSingle().getIcon());
        // `createMyAvatar` gives the local avatar path for u1001; the served file must have the
        // same byte length as that local file.
        java.io.File avatar = new java.io.File(cn.com.quarelor.ldbook.util.FileUtil.createMyAvatar("u1001"));
        try (java.io.InputStream served = new java.net.URL(icon).openStream()) {
            assertEquals(avatar.length(), served.readAllBytes().length);
        }

        // A copy of the same intent with `model` set to true: the screen finishes at once, without
        // uploading, and hands the cropped file's path back in its result.
        ImageCropActivity pick = Robolectric.buildActivity(ImageCropActivity.class,
                new Intent(intent).putExtra("model", true)).setup().visible().get();
        pick.findViewById(R.id.button2).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(avatar.getPath(), shadowOf(pick).getResultIntent().getStringExtra("file"));
    }

    /** Long-presses a row of the list and returns the menu it pops up. */
    private android.view.View menu(Activity screen, android.widget.ListView list, int position) {
        // Pumps first so the list has laid out its children; the child index is the adapter
        // position minus the first visible position; the menu is the application's latest popup
        // window.
        host.pump();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        return shadowOf(host.app).getLatestPopupWindow().getContentView();
    }

    /**
     * Frames a packet as a 4-byte big-endian length (`DataOutputStream.writeInt`) followed by the
     * body, then flushes so it leaves at once.
     */
    private static void send(Socket socket, byte[] body) throws java.io.IOException {
        java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /**
     * Returns null until the sync has written the channel with that id.
     */
    private static ChannelPojo channel(String gid) {
        return new Select().from(ChannelPojo.class).where("cid=?", gid).executeSingle();
    }

    @Test
    public void aTappedReceivedFileIsDownloadedAndOpenedAndAPictureIsShown() throws Exception {
        // Uploads text to the backend's `postdata` endpoint with the name and size URL-encoded as
        // `name||size`; the response body is the stored path, which becomes the file message's
        // text.
        java.net.HttpURLConnection upload = (java.net.HttpURLConnection) new java.net.URL(host.backend.baseUrl()
                + "file/postdata?type=file&other=" + java.net.URLEncoder.encode("plan.txt||12", "UTF-8")).openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write("季度计划".getBytes("UTF-8"));
        String path = new String(upload.getInputStream().readAllBytes(), "UTF-8");
        try (Socket lisi = host.otherPhone("u1002")) {
            host.waitFor("lisi online", () -> !host.backend.chat.sessionsOf("u1002").isEmpty());
            Method.FontInfo font = new Method.FontInfo();
            font.szFontType = "";
            send(lisi, SendRequest.UserMessage2("u1001", "u1002", "李四", Method.MessageType.MessageType_File, path, font, "f-3"));
            send(lisi, SendRequest.UserMessage2("u1001", "u1002", "李四", Method.MessageType.MessageType_Image,
                    "img/s.png||img/b.png", font, "f-4"));
            host.waitFor("both stored", () -> host.backend.data.find("messages", "id", "f-4") != null);
        }
        FromFileActivity screen = Robolectric.buildActivity(FromFileActivity.class).setup().get();
        android.support.v7.widget.RecyclerView files = (android.support.v7.widget.RecyclerView) screen.findViewById(R.id.rv_files);
        host.waitFor("the files", () -> files.getAdapter() != null && files.getAdapter().getItemCount() == 2);
        row(files, "plan.txt").performClick();
        // Downloading happens off the main thread, so this polls for an intent recorded on the
        // application rather than on the screen.
        host.waitFor("the file opened", () -> shadowOf(host.app).peekNextStartedActivity() != null);
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The opened file keeps the upload's display name and holds exactly the uploaded UTF-8
        // bytes.
        java.io.File got = new java.io.File(open.getData().getPath());
        assertEquals("plan.txt", got.getName());
        assertEquals("季度计划", new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));

        // The image row shows the second path of the image message; tapping it opens the picture
        // viewer with `avatar` set to the file base URL plus `postdata/` plus that path.
        row(files, "img/b.png").performClick();
        Intent picture = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(MyApp.getInstance().getFileBaseUrl(0) + "postdata/img/b.png", picture.getStringExtra("avatar"));
    }

    /** The row of the received-file list showing that name, as the list binds it. */
    private static android.view.View row(android.support.v7.widget.RecyclerView list, String name) {
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            if (withText(holder.itemView, name)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first, exact match on a `TextView`'s text; stops at the first hit.
     */
    private static boolean withText(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (withText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
