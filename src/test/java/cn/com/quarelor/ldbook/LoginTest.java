package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.ImApi;
import cn.com.quarelor.Host;
import cn.com.quarelor.ntrsj.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Host host;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Asks for an SMS code for the name and types in what the phone received. */
    private void enterCode(String username) throws Exception {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        login.findViewById(R.id.code_time).performClick();
        host.waitFor("the SMS code", () -> smsFor(username) != null);
        host.waitFor("the code's reply", () -> !"-1".equals(login.code_s));
        ((EditText) login.findViewById(R.id.code)).setText(smsFor(username));
    }

    private String smsFor(String phone) {
        synchronized (host.backend.data) {
            for (JsonElement element : host.backend.data.list("sms")) {
                JsonObject sms = element.getAsJsonObject();
                if (phone.equals(sms.get("phone").getAsString())) {
                    return sms.get("code").getAsString();
                }
            }
        }
        return null;
    }

    @Test
    public void passwordLoginSavesTheAccountOpensTheMainScreenAndLogsTheSocketIn() throws Exception {
        enterCode("zhangsan");
        ((EditText) login.findViewById(R.id.password)).setText("abc12345");
        login.findViewById(R.id.but_login).performClick();

        host.waitFor("the main screen", () -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && MainTabActivity.class.getName().equals(next.getComponent().getClassName());
        });
        SharedPreferences prefs = login.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        assertEquals("u1001", prefs.getString("uid", ""));
        assertEquals("u1001", MyApp.getInstance().getAccount().getUserid());
        assertTrue(login.isFinishing());

        host.waitFor("the socket's login", () -> !host.backend.chat.sessionsOf("u1001").isEmpty());
        host.waitFor("the lists asked for after login",
                () -> host.backend.chat.received.contains(ImApi.GetRecentChatMsg3));
        assertTrue(MyApp.getInstance().isConnected());
    }
}
