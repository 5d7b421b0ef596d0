package cn.com.quarelor.ldbook.facelogin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for the face-recognition screen: recognising a face needs a camera and a recognition
 * service, which this build does not have, so no face is ever recognised. It tells the user and
 * closes with RESULT_FIRST_USER and without FaceLoginEvent: LoginActivity (request 1999) takes
 * only RESULT_CANCELED, and CheckGesPwdActivity (request 20004) only FaceLoginEvent, as a
 * recognised face.
 */
public class FaceLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "未能识别人脸", Toast.LENGTH_SHORT).show();
        setResult(RESULT_FIRST_USER);
        finish();
    }
}
