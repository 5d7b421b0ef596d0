/*
 * Collects publishing settings for an article whose title, content, introduction, music id and
 * paragraph files arrive as intent extras, then uploads them in one multipart POST. Settings come
 * back from child screens through onActivityResult or through a DepartmentEvent on the EventBus,
 * and one row toggles whether comments are allowed. Tapping the finish row calls upload, which
 * shows the shared static progress dialog and closes the activity on success. The EventBus
 * registration made in onCreate is undone in onDestroy, which also dismisses the dialog.
 */
package cn.com.quarelor.ldbook;

import cn.com.quarelor.oa.tools.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.event.DepartmentEvent;
import cn.com.quarelor.ldbook.model.ParagraphModel;
import cn.com.quarelor.ldbook.util.CustomProgressDialog;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ntrsj.R;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：文件设置
 */

public class FileSetActivity extends BaseActivity implements View.OnClickListener{

    private TextView gkView;
    private TextView wjView;
    private TextView luntTv;
    private ImageView btn_switch;
    private LinearLayout fileset_over;
    private LinearLayout fileset_see;
    private LinearLayout fileset_lunt;
    private LinearLayout fileset_boq;
    private LinearLayout fileset_wenj;
    private LinearLayout fileset_shuoshuo;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int RQUEST_CODE_GK = 1;

    public static final int RQUEST_CODE_LT = 2;

    public static final int RQUEST_CODE_BK = 3;

    public static final int RQUEST_CODE_BQ = 4;



    /**
     * Visibility value from the RQUEST_CODE_GK result screen, with the password that may accompany
     * it.
     */
    private String sfgk = "1";          // 是否公开
    private String password = "";       // 密码


    private String sswj = "";           // 所属文件

    /**
     * Toggles between "1" and "2" in onClick and is sent as the isallowcomment field.
     */
    private String isallowcomment = "1"; // 是否允许说说
    private String msgsource = "1";
    private String isessence = "0";
    private String isover = "0";

    /**
     * Column ids sent as "columnIds"; set either by the RQUEST_CODE_LT result or by a
     * DepartmentEvent, whichever arrives last.
     */
    private String columnId = "";
    private String fbwz = "";
    private String lrids = "";
    private String communityids = "";
    private String merchantids = "";
    private String state = "";

    private String msgTitle = "";
    private String introduction = "";
    private String msgContentStr = "";

    private String isDelete = "1";
    private String musicid = "";

    /**
     * Keyed upload parts built from the paragraph list; LinkedHashMap keeps the list order, and a
     * repeated key keeps its first position but takes the later file.
     */
    private LinkedHashMap<String, File> fileMap = new LinkedHashMap<>();

    private List<ParagraphModel> tempList = new ArrayList<>();

    /**
     * Static, so onDestroy can dismiss whichever dialog showEmpsUpdateDialog created last.
     */
    public static CustomProgressDialog progressDialog = null;

    /**
     * Each call replaces the static reference with a new dialog.
     */
    private void showEmpsUpdateDialog() {
        // 实例化dialog
        progressDialog = CustomProgressDialog.createDialog(this);
        // 显示
        progressDialog.setMessage(getString(R.string.upload_lunt));
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileset_layout);

        // Missing extras leave these fields null, and null values are then put into the upload
        // map.
        msgTitle = getIntent().getStringExtra("msgTitle");
        msgContentStr = getIntent().getStringExtra("msgContentStr");
        introduction = getIntent().getStringExtra("introduction");
        musicid = getIntent().getStringExtra("musicid");
        // The "fileMap" extra holds a serialized list of ParagraphModel, not a map; it is
        // converted into fileMap below.
        tempList = (List<ParagraphModel>) getIntent().getSerializableExtra("fileMap");
        if(tempList != null && tempList.size() > 0){
            for(int i=0;i<tempList.size();i++){
                ParagraphModel model = tempList.get(i);
                fileMap.put(model.getKey(),model.getFile());
            }
        }

        // Registration lets onUserEvent receive DepartmentEvent on the main thread; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        initView();
    }

    /**
     * Wires the back arrow to finish and routes every settings row to onClick.
     */
    protected void initView() {
        ImageView actionbar_left = (ImageView) findViewById(R.id.actionbar_left);
        TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        actionbar_title.setText("文章设置");
        actionbar_left.setImageResource(R.drawable.back);
        actionbar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gkView = (TextView) findViewById(R.id.gkView);
        wjView = (TextView) findViewById(R.id.wjView);
        luntTv = (TextView) findViewById(R.id.luntTv);

        btn_switch = (ImageView) findViewById(cn.com.quarelor.oa.R.id.btn_switch);

        fileset_over = (LinearLayout) findViewById(R.id.fileset_over);
        fileset_see = (LinearLayout) findViewById(R.id.fileset_see);
        fileset_lunt = (LinearLayout) findViewById(R.id.fileset_lunt);
        fileset_boq = (LinearLayout) findViewById(R.id.fileset_boq);
        fileset_wenj = (LinearLayout) findViewById(R.id.fileset_wenj);
        fileset_shuoshuo = (LinearLayout) findViewById(R.id.fileset_shuoshuo);

        fileset_over.setOnClickListener(this);
        fileset_see.setOnClickListener(this);
        fileset_lunt.setOnClickListener(this);
        fileset_boq.setOnClickListener(this);
        fileset_wenj.setOnClickListener(this);
        fileset_shuoshuo.setOnClickListener(this);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case RQUEST_CODE_GK:
                    if(data != null){
                        sfgk = data.getStringExtra("sfgk");
                        // An empty password in the result keeps the previous one.
                        if(!TextUtils.isEmpty(data.getStringExtra("password"))){
                            password = data.getStringExtra("password");
                        }
                        gkView.setText(data.getStringExtra("name"));
                    }
                    break;
                case RQUEST_CODE_LT:
                    if(data != null){
                        columnId = data.getStringExtra("columnId");
                    }
                    break;
                case RQUEST_CODE_BQ:
                    if(data != null){
                        fbwz = data.getStringExtra("fbwz");
                        lrids = data.getStringExtra("lrids");
                        communityids = data.getStringExtra("communityids");
                        merchantids = data.getStringExtra("merchantids");
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fileset_over:
                upload();
                break;
            case R.id.fileset_see:
                break;
            case R.id.fileset_lunt:
                Intent intent = new Intent(FileSetActivity.this, DepartmentActivity.class);
                // The picked column comes back either as an activity result with RQUEST_CODE_LT or
                // as a DepartmentEvent.
                startActivityForResult(intent,RQUEST_CODE_LT);
                break;
            case R.id.fileset_boq:
                break;
            case R.id.fileset_wenj:
                break;
            case R.id.fileset_shuoshuo:
                // Switch state mirrors the flag: "1" means selected, "2" unselected.
                if(isallowcomment.equals("1")){
                    isallowcomment = "2";
                    btn_switch.setSelected(false);
                }else{
                    isallowcomment = "1";
                    btn_switch.setSelected(true);
                }

                break;
        }
    }

    /**
     * 上传文件
     */
    private void upload(){
        showEmpsUpdateDialog();
        // Callbacks dismiss this captured dialog, not the static field, which onDestroy may
        // already have reset to null.
        final CustomProgressDialog dialog = progressDialog;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Timestamp with second precision, taken at upload time, sent as "release_time".
        String now = sdf.format(new Date());
        // Assumes an account is loaded in MyApp; its id and name identify the author.
        String userId = MyApp.getInstance().getAccount().getUserid();
        String userName = MyApp.getInstance().getAccount().getName();
        Map<String, String> map = new HashMap<>();
        map.put("msg_title", msgTitle);
        map.put("msg_content", msgContentStr);
        map.put("introduction", introduction);
        map.put("userId", userId);
        map.put("userName", userName);
        map.put("isDelete", isDelete);
        map.put("msgsource", msgsource);
        map.put("isallowcomment", isallowcomment);
        map.put("type", "article");
        map.put("musicid", musicid);
        map.put("columnIds", columnId);
        map.put("release_time", now);

        System.out.print(fileMap);
        OkHttpUtils.getInstance();
        // Host comes from Constant "TRUECMS_HOST"; the map becomes form fields and every fileMap
        // entry is attached under "attFiles".
        OkHttpUtils.post()//
                .url(Constant.getValue("TRUECMS_HOST") + "/TrueCMS/activityController/saveMobileActivity.do")//
                .params(map)//
                .files("attFiles", fileMap)
                .build()//
                .execute(new MyJsonHttpResponseHandler() {
                    // Both success callbacks dismiss the dialog, show the same toast and close the
                    // screen.
                    @Override
                    public void onSuccess(JSONObject array) {
                        super.onSuccess(array);
                        dialog.dismiss();
                        ToastUtil.showMessage(FileSetActivity.this,"上传成功！");
                        finish();
                    }

                    @Override
                    public void onResponse(String s) {
                        super.onResponse(s);
                        dialog.dismiss();
                        ToastUtil.showMessage(FileSetActivity.this,"上传成功！");
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        dialog.dismiss();
                        ToastUtil.showMessage(FileSetActivity.this,"上传失败，请重新上传！");
                    }
                });
    }

    /**
     * Runs on the main thread because it updates luntTv.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(DepartmentEvent event) {
        luntTv.setText("已选择");
        columnId = event.getIds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
