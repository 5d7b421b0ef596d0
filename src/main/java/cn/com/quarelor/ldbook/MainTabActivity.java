package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.adapter.fragment.ChatTab1Fragment;
import cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.OAEvent;
import cn.com.quarelor.ldbook.event.ResolveHuaweiEvent;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.models.FinishMainTabEvent;
import cn.com.quarelor.oa.tools.Constant;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The main screen that every login path opens: one tab per item of the configuration's TAB
 * array (title and icon in the tab bar, the content built by ChatTab1Fragment), an unread badge
 * on the conversation tab, and the opener of chats (ActionUserEvent).
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {
    /** Set by screens that leave the app for the camera or a picker, so no lock check runs on return. */
    public static boolean KEEPFLAG = false;
    /** Set while a video is being recorded. */
    public static boolean ISRECORDING = false;

    private static final String STATE_TAB = "tab";
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;

    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<View> tabViews = new ArrayList<View>();
    private int current = -1;
    private TextView badgeView;
    /** A picture handed over at login (extra imgPath), sent with the first chat that is opened. */
    private String imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        imgPath = getIntent().getStringExtra("imgPath");
        JSONArray tabs = tabConfig();
        LinearLayout bar = (LinearLayout) findViewById(R.id.main_tab_bar);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject item = tabs.optJSONObject(i);
            Fragment fragment = manager.findFragmentByTag(tag(i));
            if (fragment == null) {
                try {
                    fragment = ChatTab1Fragment.newInstance(i);
                } catch (Exception e) {
                    throw new IllegalStateException("tab " + i + " (" + item.optString("itemFragment")
                            + ") can't be built", e);
                }
                transaction.add(R.id.main_tab_content, fragment, tag(i));
            }
            transaction.hide(fragment);
            fragments.add(fragment);
            bar.addView(tabView(bar, i, item));
        }
        transaction.commitNow();
        int start = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_TAB, 0);
        select(start < fragments.size() ? start : 0);
        setUnreadCount(CacheUtils.getInt(this, "shortcutbadger", 0));
        EventBus.getDefault().register(this);
    }

    /** The tab array ChatTab1Fragment reads (TAB, or TAB_FRIEND / TAB_SPECIAL for gctx / lyg). */
    private static JSONArray tabConfig() {
        String key = "TAB";
        String customized = MyApp.getInstance().getCustomizedID();
        if ("gctx".equals(customized) && ChatTab1Fragment.IsFriend()) {
            key = "TAB_FRIEND";
        } else if ("lyg".equals(customized)) {
            SharedPreferences zwtinfo = MyApp.getContext().getSharedPreferences("zwtinfo", Context.MODE_PRIVATE);
            if (zwtinfo.getBoolean("specialPerson", true)) {
                key = "TAB_SPECIAL";
            }
        }
        try {
            return new JSONArray(Constant.getValue(key).toString().trim());
        } catch (JSONException e) {
            throw new IllegalStateException("configuration " + key + " is not a JSON array", e);
        }
    }

    private static String tag(int position) {
        return "main_tab_" + position;
    }

    private View tabView(LinearLayout bar, int position, JSONObject item) {
        View view = LayoutInflater.from(this).inflate(R.layout.main_tab_item, bar, false);
        ((TextView) view.findViewById(R.id.main_tab_title)).setText(item.optString("title"));
        int icon = getResources().getIdentifier(item.optString("icon"), "drawable", getPackageName());
        if (icon != 0) {
            ((ImageView) view.findViewById(R.id.main_tab_icon)).setImageResource(icon);
        }
        if (badgeView == null && ConversationFragment.class.getName().equals(item.optString("itemFragment"))) {
            badgeView = (TextView) view.findViewById(R.id.main_tab_badge);
        }
        view.setTag(position);
        view.setOnClickListener(this);
        tabViews.add(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        select((Integer) v.getTag());
    }

    /** Shows the tab at the position and hides the one shown before. */
    public void select(int position) {
        if (position == current || position < 0 || position >= fragments.size()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments.get(current));
        }
        transaction.show(fragments.get(position));
        transaction.commitNowAllowingStateLoss();
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
        current = position;
    }

    public int getCurrentTab() {
        return current;
    }

    public int getTabCount() {
        return fragments.size();
    }

    public Fragment getTabFragment(int position) {
        return fragments.get(position);
    }

    /**
     * The total unread count of the conversation list: shown on the conversation tab and kept as
     * "shortcutbadger", which MyApp puts on the launcher icon when the app goes to the background.
     */
    public void setUnreadCount(int total) {
        CacheUtils.setInt(this, "shortcutbadger", total);
        if (badgeView == null) {
            return;
        }
        if (total > 0) {
            badgeView.setText(total > 99 ? "99+" : String.valueOf(total));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new OAEvent(1));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB, current);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The loopj client of the session, which ApplicationGridFragment loads the application list with. */
    public AsyncHttpClient getHttpClient() {
        return MyApp.getInstance().getHttpClient();
    }

    /** Opens the chat with a person, group or meeting; a picture from the login goes with the first one. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ActionUserEvent event) {
        if (event.getUser() == null) {
            return;
        }
        String picture = event.getImgPath();
        if (TextUtils.isEmpty(picture)) {
            picture = imgPath;
        }
        imgPath = null;
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("user", event.getUser());
        intent.putExtra("imgPath", picture);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(FinishMainTabEvent event) {
        finish();
    }

    /** The Huawei push client could not connect: the user is offered to resolve it (install HMS). */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(ResolveHuaweiEvent event) {
        HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
        if (availability.isUserResolvableError(event.getErrCode())) {
            TruePushManager.mResolvingError = true;
            availability.resolveError(this, event.getErrCode(), REQUEST_HMS_RESOLVE_ERROR, TruePushManager.getInstance());
        }
    }
}
