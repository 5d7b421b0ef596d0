/*
 * Starts the login screen under Robolectric from the package's own launch intent, without logging
 * anyone in, and checks that the running application is the instance the app exposes. It then
 * checks that each input, the countdown view, the save-password checkbox and both buttons have the
 * expected widget types. It also checks that the forget-password view exists and that the screen
 * has not finished itself.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.quarelor.ldbook.util.CountDownTextView;
import cn.com.quarelor.ntrsj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheLoginFormWhenNobodyIsLoggedIn() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), MyApp.getInstance());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, postCreate and resume, so a screen that redirected or closed
        // during startup would fail the isFinishing check at the end.
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertTrue(activity.findViewById(R.id.username) instanceof EditText);
        assertTrue(activity.findViewById(R.id.password) instanceof EditText);
        assertTrue(activity.findViewById(R.id.code) instanceof EditText);
        assertTrue(activity.findViewById(R.id.code_time) instanceof CountDownTextView);
        assertTrue(activity.findViewById(R.id.check_savepwd) instanceof CheckBox);
        assertTrue(activity.findViewById(R.id.but_login) instanceof Button);
        assertTrue(activity.findViewById(R.id.but_yk) instanceof Button);
        assertNotNull(activity.findViewById(R.id.text_forget));
        assertTrue(!activity.isFinishing());
    }
}
