/*
 * Loads the picture named by the "file" extra, downsampled, into an ImageCutView. Clicking
 * button2, or any view other than button1, cuts the current selection to a file whose path is
 * derived from the MD5 of the signed-in OA user's id. Every crop by the same user therefore
 * targets the same path.
 */
package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.widget.ImageCutView;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;

/**
 * Crops the picture given as extra "file" into the OA home screen's header picture, stored under
 * the MD5 of the OA user id (FileUtil.getAvatar reads it back). Returns RESULT_OK with the path
 * as "file" when saved; button1 cancels.
 */
public class ImageCropActivity extends Activity implements View.OnClickListener {

    private ImageCutView cutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop);
        cutView = (ImageCutView) findViewById(R.id.icv_imageCutView);
        TextView title = (TextView) findViewById(R.id.more_tool_text_title);
        if (title != null && getIntent().getStringExtra("title") != null) {
            title.setText(getIntent().getStringExtra("title"));
        }
        String imagePath = getIntent().getStringExtra("file");
        // Without a path, the cut view stays empty.
        if (!TextUtils.isEmpty(imagePath)) {
            // The first decode reads only the bounds. The sample size is then chosen from those
            // bounds and the screen's pixel limit, so a large photo is decoded smaller.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = DisplayUtil.computeSampleSize(options, -1,
                    DisplayUtil.getMaxNumOfPixels(this));
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            cutView.setImageBitmap(bitmap);
        }
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button1) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        PersonModel account = MyOAApp.getInstance().getAccount();
        // Without a user id there is no path to save to, so the screen stays open and shows the
        // failure toast.
        if (account == null || TextUtils.isEmpty(account.getUserId())) {
            Toast.makeText(this, R.string.get_path_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        String path = FileUtil.getAvatarPath(Md5.encode(account.getUserId()));
        if (!cutView.cutImageBitmap(path)) {
            Toast.makeText(this, R.string.get_path_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // putExtra returns the launching intent itself. The result therefore carries the original
        // extras, with "file" now holding the saved path.
        setResult(RESULT_OK, getIntent().putExtra("file", path));
        finish();
    }
}
