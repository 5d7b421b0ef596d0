/*
 * Drives the IM socket of a logged-in app against the test backend held by Host. setUp logs u1001
 * in and waits until the app reports a connected socket, so every test starts from a live session,
 * and tearDown stops the host. Each test acts on one side, either the app (checkSocket, logout) or
 * the backend (closing a session, a second terminal logging in, disabling or deleting the
 * account). It then waits with host.waitFor until the app's flags, the LOGIN_PREFERENCE
 * preferences or the server's session list show the outcome.
 */
package cn.com.quarelor.ldbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;

import backend.ChatServer;
import backend.ImApi;
import cn.com.quarelor.Host;
import cn.com.quarelor.ldbook.push.PushSDK;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The IM socket service after a login: heartbeat, reconnect, logout, and the server ending it. */
@RunWith(RobolectricTestRunner.class)
public class ImSocketTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.logIn("zhangsan", "abc12345");
        // Without this wait a test could run before the socket's own login and find no session for
        // u1001 to act on.
        host.waitFor("the socket's login", () -> MyApp.getInstance().isConnected());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private SharedPreferences prefs() {
        // The app keeps its login state in this file; the kick tests read its isKick flag here.
        return host.app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
    }

    @Test
    public void aCheckSendsAHeartbeatAndLogoutEndsTheSession() throws Exception {
        PushSDK.getInstance().checkSocket();
        // received holds the commands the chat server took in, so this proves the heartbeat
        // reached the server, not only that checkSocket ran.
        host.waitFor("the heartbeat", () -> host.backend.chat.received.contains(ImApi.HeartBeat));

        PushSDK.getInstance().logout(host.app);
        // The logout is judged from the server: u1001 is left with no open session, and the exit
        // command is among those received.
        host.waitFor("the session's end", () -> host.backend.chat.sessionsOf("u1001").isEmpty());
        assertTrue(host.backend.chat.received.contains(ImApi.UserExitForIos));
    }

    @Test
    public void aDroppedConnectionIsBuiltAgain() throws Exception {
        // The first session object is kept so the reconnect can be told apart by identity: a
        // non-empty list whose first session is not this one, plus a connected app, means the
        // socket was built again.
        ChatServer.Session first = host.backend.chat.sessionsOf("u1001").get(0);
        first.close();
        // The explicit limit of 20000 is the only one set in this file; the other waits use
        // waitFor's default.
        host.waitFor("the reconnect", 20000, () -> {
            java.util.List<ChatServer.Session> now = host.backend.chat.sessionsOf("u1001");
            return !now.isEmpty() && now.get(0) != first && MyApp.getInstance().isConnected();
        });
    }

    @Test
    public void aLoginFromAnotherPhoneKicksThisOneOut() throws Exception {
        // otherPhone opens a second terminal for u1001; try-with-resources closes it once the kick
        // has been seen.
        try (Socket other = host.otherPhone("u1001")) {
            // A kick counts only when three things hold together: isKick set in the preferences,
            // the app marked logged out, and its socket down.
            host.waitFor("the kick", () -> prefs().getBoolean("isKick", false) && MyApp.getInstance().isLoginOut()
                    && !MyApp.getInstance().isConnected());
        }
        // the kick notice: its OK ends the session on the login screen
        host.clearStarted();
        DialogActivity notice = Robolectric.buildActivity(DialogActivity.class,
                new Intent().putExtra("model", "kicked")).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertTrue(Host.started(notice, LoginActivity.class));
        // getBoolean's default of true makes this pass only when the key is present and false, so
        // the OK must have written false, not removed the key.
        assertFalse(prefs().getBoolean("isKick", true));
    }

    @Test
    public void aDisabledAccountIsLoggedOut() throws Exception {
        // Only the backend changes; the app is expected to react with the same three signs as a
        // kick.
        ImApi.setDisabled(host.backend, "u1001", true);
        host.waitFor("the logout", () -> prefs().getBoolean("isKick", false) && MyApp.getInstance().isLoginOut()
                && !MyApp.getInstance().isConnected());
    }

    @Test
    public void aDeletedAccountIsFlaggedButTheSocketStays() throws Exception {
        // Deletion only sets the flags; the two assertions after the wait pin down that the app's
        // socket and u1001's server session both stay open.
        ImApi.deleteUser(host.backend, "u1001");
        host.waitFor("the flags", () -> prefs().getBoolean("isKick", false) && MyApp.getInstance().isLoginOut());
        assertTrue(MyApp.getInstance().isConnected());
        assertFalse(host.backend.chat.sessionsOf("u1001").isEmpty());
    }
}
