package cn.com.quarelor.ldbook.gesturelock.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.gesturelock.LockPatternView;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.BaseActivity;

import java.util.List;

/**
 * 设置手势密码: the pattern is drawn twice; when both agree it is saved as LOGIN_PREFERENCE
 * "lock_key" (LockPatternView.patternToString), which GestureLockFragment unlocks against.
 */
public class GestureLockSetupFragment extends Fragment implements LockPatternView.OnPatternListener {

    private static final int MIN_CELLS = 4;

    private LockPatternView lockPatternView;
    private TextView tipView;
    private List<LockPatternView.Cell> firstPattern;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gesture_lock_setup_layout, container, false);
        String title = getArguments() != null ? getArguments().getString("title") : null;
        if (title == null) {
            title = getString(R.string.gesture_setup_title);
        }
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).changeTitle(title);
        }
        tipView = (TextView) view.findViewById(R.id.gesture_tip);
        lockPatternView = (LockPatternView) view.findViewById(R.id.gesture_lock);
        lockPatternView.setOnPatternListener(this);
        tipView.setText(R.string.gesture_draw_new);
        return view;
    }

    @Override
    public void onPatternStart() {
        tipView.setTextColor(getResources().getColor(R.color.text_dark));
        tipView.setText(R.string.gesture_release_done);
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (firstPattern == null) {
            if (pattern.size() < MIN_CELLS) {
                showError(getString(R.string.gesture_too_short, MIN_CELLS));
                return;
            }
            firstPattern = pattern;
            lockPatternView.clearPattern();
            tipView.setTextColor(getResources().getColor(R.color.text_dark));
            tipView.setText(R.string.gesture_draw_again);
            return;
        }
        if (!pattern.equals(firstPattern)) {
            firstPattern = null;
            showError(getString(R.string.gesture_not_match));
            return;
        }
        SharedPreferences loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE",
                Context.MODE_PRIVATE);
        loginshare.edit().putString("lock_key", LockPatternView.patternToString(pattern)).commit();
        Toast.makeText(getActivity(), R.string.gesture_set_success, Toast.LENGTH_SHORT).show();
        close();
    }

    private void showError(String text) {
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        tipView.setTextColor(getResources().getColor(R.color.red));
        tipView.setText(text);
    }

    private void close() {
        FragmentActivity activity = getActivity();
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (activity != null) {
            activity.finish();
        }
    }
}
