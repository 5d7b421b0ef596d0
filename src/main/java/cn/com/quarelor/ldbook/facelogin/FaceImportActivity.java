package cn.com.quarelor.ldbook.facelogin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;

/**
 * Stand-in for the face enrolment screen: capturing and registering a face needs a camera and a
 * recognition service, which this build does not have. It stores what the face login reads
 * (NameKeyStorage FACE_ID, here the current user's id, and FACE_LOGIN_NAME / FACE_PASSWORD, the
 * name and password of the last login), tells the user, and closes. The face check itself,
 * FaceLoginActivity, recognises no face in this build.
 */
public class FaceImportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NameKeyStorage nks = new NameKeyStorage(this);
        nks.putString("FACE_ID", MyApp.getInstance().getAccount().getUserid());
        nks.putString("FACE_LOGIN_NAME", nks.getString("un"));
        nks.putString("FACE_PASSWORD", nks.getString("pd"));
        Toast.makeText(this, "人脸录入成功", Toast.LENGTH_SHORT).show();
        finish();
    }
}
