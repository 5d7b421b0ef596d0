/*
 * Settings page with one switch row for the gesture lock. onCreate builds the adapter with a
 * single SettingItem whose switch shows whether lock_key in LOGIN_PREFERENCE holds a non-empty
 * value. Tapping the switch either removes lock_key to turn the lock off, or opens
 * GestureLockSetupFragment with a title bundle to turn it on. onCreateView sets the activity title
 * and home action and attaches the list to the prepared adapter.
 */
package cn.com.quarelor.ldbook.gesturelock.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.SettingAdapter;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.BaseActivity;
import cn.com.quarelor.oa.widgets.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码设置界面
 */
public class GestureLockSettingFragment extends Fragment {
    private List<SettingItem> items;
    private ListView listView;
    private SettingAdapter adapter;
    private SettingItem gestureLockItem;
    private SharedPreferences loginshare;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SettingAdapter(getActivity(), 0);
        items = new ArrayList<>();
        gestureLockItem = new SettingItem(R.drawable.more_password, getResources().getString(R.string.chg_pwd));
        // Same preference file and key that GestureLockFragment reads for the pattern to check.
        loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        if (gestureLockItem != null) {
            // TextUtils.isEmpty treats null and an empty string alike, so both show the switch as
            // off.
            if (!TextUtils.isEmpty(loginshare.getString("lock_key", null))) {
                gestureLockItem.setSwtich(true);
            } else {
                gestureLockItem.setSwtich(false);
            }
            gestureLockItem.setSwtichListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's selected state serves as the switch state. Turning off
                    // writes the removal with commit, which is synchronous. Turning on only marks
                    // the view selected and navigates; nothing is written on this page.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        SharedPreferences.Editor edit = loginshare.edit();
                        edit.remove("lock_key");
                        edit.commit();
                    } else {
                        v.setSelected(true);
                        Bundle b = new Bundle();
                        b.putString("title", "设置手势密码");
                        FragmentUtil.navigateTo(getFragmentManager(), new
                                GestureLockSetupFragment(), b);
                    }
                }
            });
        }
        // Items are built once in onCreate, so the adapter survives view recreation and
        // onCreateView only reattaches it to a new ListView.
        items.add(gestureLockItem);
        adapter.addItems(items);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout params are not applied
        // against the container.
        View view = inflater.inflate(R.layout.gesture_lock_setting_layout, null);
        ((BaseActivity) getActivity()).changeTitle("设置");
        ((BaseActivity) getActivity()).setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public void performAction(View view) {
                // The home button delegates to the activity's back handling instead of managing
                // the stack itself.
                getActivity().onBackPressed(); // 返回上一个fragment
            }

            @Override
            public String getTitle() {
                return "设置";
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        return view;
    }
}
