package cn.com.quarelor.ldbook.recog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;

import java.util.Map;

/**
 * Base of a screen with voice input: owns the recognizer for the screen's lifetime.
 * textId is the raw resource describing the dialog; enableOffline asks for offline grammar.
 */
public abstract class ActivityAbstractRecog extends FragmentActivity {

    protected final int textId;
    protected final boolean enableOffline;
    protected MyRecognizer myRecognizer;
    protected boolean running = false;

    public ActivityAbstractRecog(int textId, boolean enableOffline) {
        this.textId = textId;
        this.enableOffline = enableOffline;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        myRecognizer = new MyRecognizer(this, null);
        super.onCreate(savedInstanceState);
    }

    protected abstract Map<String, Object> fetchParams();

    @Override
    protected void onDestroy() {
        if (myRecognizer != null) {
            myRecognizer.release();
        }
        super.onDestroy();
    }
}
