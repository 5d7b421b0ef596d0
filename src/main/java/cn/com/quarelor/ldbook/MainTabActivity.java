package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.loopj.android.http.AsyncHttpClient;

import cn.com.quarelor.oa.models.FinishMainTabEvent;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The main screen that every login path opens.
 */
public class MainTabActivity extends FragmentActivity {
    /** Set by screens that leave the app for the camera or a picker, so no lock check runs on return. */
    public static boolean KEEPFLAG = false;
    /** Set while a video is being recorded. */
    public static boolean ISRECORDING = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public AsyncHttpClient getHttpClient() {
        return MyApp.getInstance().getHttpClient();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(FinishMainTabEvent event) {
        finish();
    }
}
