package cn.com.quarelor.ldbook.facelogin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for the face enrolment screen: capturing and registering a face needs a camera and a
 * recognition service, which this build does not have. It records that the current user has a
 * face enrolled (LOGIN_PREFERENCE "face_imported"), tells the user, and closes; FaceLoginActivity
 * then accepts the face.
 */
public class FaceImportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putBoolean("face_imported", true).commit();
        Toast.makeText(this, "人脸录入成功", Toast.LENGTH_SHORT).show();
        finish();
    }
}
