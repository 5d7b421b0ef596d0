package cn.com.quarelor.ldbook.facelogin;

import android.app.Activity;
import android.os.Bundle;

import cn.com.quarelor.ldbook.event.FaceLoginEvent;

import de.greenrobot.event.EventBus;

/**
 * Stand-in for the face-recognition screen: recognising a face needs a camera and a recognition
 * service, which this build does not have. It accepts the stored face at once: it posts
 * FaceLoginEvent and finishes without a result, which is what LoginActivity (request 1999) and
 * CheckGesPwdActivity (request 20004) take as a recognised face.
 */
public class FaceLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().post(new FaceLoginEvent());
        finish();
    }
}
