/*
 * Lock screen activity that stays up until the user draws the pattern stored under lock_key in
 * LOGIN_PREFERENCE. onCreate decodes the stored string into a cell list and registers itself as
 * the pattern listener. onPatternDetected either finishes on a match or switches the view to the
 * Wrong display. The back key is swallowed, so drawing the pattern is the way out.
 */
package cn.com.quarelor.ldbook.gesturelock.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.com.quarelor.ldbook.gesturelock.LockPatternView;
import cn.com.quarelor.ntrsj.R;

import java.util.List;

/**
 * 解锁手势界面
 */
public class GestureLockFragment extends FragmentActivity implements LockPatternView.OnPatternListener {
    private LockPatternView lockPatternView;
    private List<LockPatternView.Cell> lockPattern;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gesture_lock_layout);
        SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        String lock = loginshare.getString("lock_key",null);
        if (lock == null) {
            // With no stored pattern the screen leaves through the superclass back handling at
            // once; the fields stay null and no pattern listener is registered.
            super.onBackPressed();
        } else {
            lockPattern = LockPatternView.stringToPattern(lock);
            lockPatternView = (LockPatternView) findViewById(R.id.gesture_lock);
            lockPatternView.setOnPatternListener(this);
        }
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // List.equals compares cell by cell in order, so the same cells drawn in another order
        // count as wrong.
        if (pattern.equals(lockPattern)) {
            finish();
        } else {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes BACK, so the user cannot leave without the pattern; other keys
        // go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
