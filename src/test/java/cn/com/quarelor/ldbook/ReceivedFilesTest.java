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

/** B27: the files and pictures others sent, listed by kind (a JVM of its own: see pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class ReceivedFilesTest {
    private Host host;
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        LoginActivity login = host.logIn("zhangsan", "abc12345");
        main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        host.waitFor("the groups and people", () -> channel("g3001") != null
                && new Select().from(PersonPojo.class).where("pid=?", "u1003").executeSingle() != null);
        host.clearStarted();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void receivedFilesAreListedByKind() throws Exception {
        try (Socket lisi = host.otherPhone("u1002")) {
            host.waitFor("lisi online", () -> !host.backend.chat.sessionsOf("u1002").isEmpty());
            Method.FontInfo font = new Method.FontInfo();
            font.szFontType = "";
            send(lisi, SendRequest.UserMessage2("u1001", "u1002", "李四", Method.MessageType.MessageType_File,
                    "file/20251206/report.pdf||report.pdf||1024", font, "f-1"));
            send(lisi, SendRequest.UserMessage2("u1001", "u1002", "李四", Method.MessageType.MessageType_Image,
                    "img/s.png||img/b.png", font, "f-2"));
            host.waitFor("both stored", () -> host.backend.data.find("messages", "id", "f-2") != null);
        }
        FromFileActivity screen = Robolectric.buildActivity(FromFileActivity.class).setup().get();
        android.support.v7.widget.RecyclerView files = (android.support.v7.widget.RecyclerView) screen.findViewById(R.id.rv_files);
        host.waitFor("the files", () -> files.getAdapter() != null && files.getAdapter().getItemCount() == 2);
        screen.findViewById(R.id.file_txt).performClick();
        assertEquals(1, files.getAdapter().getItemCount());
        screen.findViewById(R.id.file_image).performClick();
        assertEquals(1, files.getAdapter().getItemCount());
    }

    private static void send(Socket socket, byte[] body) throws java.io.IOException {
        java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    private static ChannelPojo channel(String gid) {
        return new Select().from(ChannelPojo.class).where("cid=?", gid).executeSingle();
    }
}
