package cn.com.quarelor.oa.write.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.fragment.UploadReadDetailFragment;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.loader.FileDownloadTool;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.models.CommentModel;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.models.ZipModel;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.UploadDataUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.OfficeListWindow;
import cn.com.quarelor.oa.widgets.PdfFilePopupWindow;
import cn.com.quarelor.oa.widgets.SelectDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.util.TrueManager;

import com.artifex.mupdfdemo.MuPDFCore;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.apache.cordova.core.CDAActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示pdf
 */
@SuppressLint("NewApi")
public class SimplePdfActivity extends BaseActivity {


    /**
     * pdf
     */
    private SplitePdf mSplitePdf;

    /**
     * Page adapter over mSplitePdf; it is rebuilt after every change to the page set or
     * orientation, closed in directBack and dropped in onDestroy.
     */
    private MuPDFPageAdapter adapter;

    /**
     * Set by directBack so that a detail response arriving after the user has left is ignored in
     * postDataJson's success callback instead of rebuilding views on a closing screen.
     */
    private boolean finishFlag; // 是否要finish了

    /**
     * Local copy of the current PDF, named from the last URL segment; downLoad must set it before
     * initPdf runs, because doOpenPDF checks its name for the .trueSeal suffix.
     */
    private File downloadFile; // 下载完毕的真文件

    /**
     * Assigned in postDataJson and handed to pdfFileWindow.initPdfModel in the form branch of
     * downLoad(JSONArray); it stays null on the meeting path, which does not call postDataJson.
     */
    private TextView downLoadingView;

    /**
     * Attached to the attachment counter only after a PdfFilePopupWindow exists;
     * downLoad(JSONArray) creates that window only for a form or for more than one file.
     */
    private final View.OnClickListener showFileList = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pdfFileWindow.show(view);
        }
    };

    /**
     * Built by handleOffice_Tz from the detail's attachment list and read by showOfficeList when
     * the accessory button is tapped.
     */
    private ZipModel zipModel;
    OfficeListWindow officeListWindow;

    /**
     * Set in downLoad(JSONArray) from the first file's docGuid suffix and passed to
     * SplitePdf.appendPdf; it stays null when neither suffix matches or the key is absent.
     */
    private String typeName; // 正文还是附件

    /**
     * Registered in registerScreenOff and unregistered in onDestroy; the null check there covers
     * the case where registration never happened.
     */
    private LogOffBroadCast logOffReceiver;

    /**
     * Both come from the receive-detail response. canSend picks button3's next-step action for
     * type 25 ("1" or "2" open the type picker, "3" calls nextStep, "0" hides the button);
     * changeType is the preset type used when canSend is "2". Until the response arrives canSend
     * is "", so a tap does nothing.
     */
    private String canSend = "";
    private String changeType = "";

    /**
     * Set from copyPdfPath in handleResult; showCopyBtn offers the copy action only when it is
     * non-empty, and copyForm downloads it.
     */
    private String copyPdf;

    /**
     * Created lazily on the first next-step tap and reused afterwards, so later taps show the same
     * picker and the text view it returned.
     */
    private SelectDialogBuilder selectBuilder;

    /**
     * Text view returned by the picker; its trimmed text is looked up in typesCommentMap when the
     * user confirms.
     */
    private TextView txtCommentView;

    /**
     * Labels offered in the type picker. Each must also be a key of typesCommentMap, otherwise the
     * picked label maps to null and the confirm step shows a failure toast.
     */
    private String[] typeComments = {"收文", "通知", "通政办传", "苏政办传"};

    /**
     * Maps each picker label to the type code placed in the change-type URL, for example the
     * second label maps to "2".
     */
    private HashMap<String, String> typesCommentMap = new HashMap<String, String>() {{
        put("收文", "1");
        put("通知", "2");
        put("通政办传", "3");
        put("苏政办传", "4");
    }};

    /**
     * 阅批、传阅详情、传阅、提交按钮的点击处理
     */
    private View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The same view ids mean different actions per task type. For types 11 and 26, button4
            // or comment opens the comment dialog, button5 or upload_read_detail shows circulation
            // details, button6 or upload_read opens the recipient tree, and button3 sends a fixed
            // comment. For type 12 there is no comment button, so button4 and button5 shift to
            // details and circulate.
            if (taskType == 11 || taskType == 26) {
                if (view.getId() == R.id.button4 || view.getId() == R.id.comment) {
                    final TwDialogBuilder commentBuilder = new TwDialogBuilder(getActivity());
                    final EditText commentEdit = commentBuilder.setEditView("请输入意见");
                    commentBuilder.setTitle("").setPositiveButton("提交", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty or whitespace-only comment is rejected with a toast and
                            // nothing is uploaded; otherwise the trimmed text is what gets sent.
                            if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                                Utils.showToast("意见不能为空", getActivity());
                            } else {
                                commentBuilder.create().dismiss();
                                uploadComment(commentEdit.getText().toString().trim());
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    commentEdit.setLines(4);
                    commentBuilder.create().show();
                } else if (view.getId() == R.id.button5 || view.getId() == R.id.upload_read_detail) {
                    cyDetail();
                } else if (view.getId() == R.id.button6 || view.getId() == R.id.upload_read) {
                    showUploadRead11();
                } else if (view.getId() == R.id.button3) {
                    // The submit button sends a fixed one-character comment meaning "read" without
                    // opening a dialog.
                    uploadComment("阅");
                }
            } else if (taskType == 12) {
                if (view.getId() == R.id.button4 || view.getId() == R.id.upload_read_detail) {
                    cyDetail();
                } else if (view.getId() == R.id.button5 || view.getId() == R.id.upload_read) {
                    showUploadRead11();
                }
            }
        }
    };

    /**
     * Comment button used when the action menu is off; it opens a SignEditWindow instead of the
     * TwDialogBuilder dialog.
     */
    private View commentView;

    /**
     * Read from the "model" intent extra in prepare; the transfer, recall, receive, supervise and
     * PDF-forward actions take ids, status and title from it.
     */
    private TaskModel taskModel;

    /**
     * Only ACTION_SCREEN_OFF is in the filter, so through this registration LogOffBroadCast
     * receives only screen-off events and runs its save-and-leave branch.
     */
    @Override
    public void registerScreenOff() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        logOffReceiver = new LogOffBroadCast();
        registerReceiver(logOffReceiver, screenFilter);
    }

    @Override
    public void prepare() {
        // taskModel is read first because postDataJson and the handlers it installs dereference
        // it.
        taskModel = (TaskModel) getIntent().getSerializableExtra("model");

        magnifiterViewGroup.initView(fileObj.getMode());
        // The download dialog is dismissed later, in downLoad, in the form branch of
        // downLoad(JSONArray), or one second after the PDF opens in initPdf.
        downLoadDialog.show();
        // A non-empty "meeting" entry skips the server detail request: the detail JSON is read
        // from a file named after the folder id with a .true suffix under TrueManager's base path,
        // and the PDF URL comes from the "pdf" entry.
        if (MyApplication.getCurrentHandler(callHashId).containsKey("meeting")
                && !TextUtils.isEmpty(MyApplication.getCurrentHandler(callHashId).get("meeting"))) {
            try {
                setUploadFJ("1");

                File tempSaveFile = new File(TrueManager.getBasePath(), fileObj.getFolderId() + ".true");
                JSONObject obj = new JSONObject();
                String result = "";
                // When the saved file is missing, result stays empty, obj stays an empty
                // JSONObject, and trueJson becomes an empty object below.
                if (tempSaveFile.exists()) {
                    result = FileUtil.readStringFromFile(tempSaveFile.getAbsolutePath());
                }
                detailInfoJson = result;
                if (!TextUtils.isEmpty(result)) {
                    obj = new JSONObject(detailInfoJson);
                }
                if (obj.has("truepaper")) {
                    try {
                        trueJson = obj.getJSONObject("truepaper");
                    } catch (Exception e1) {
                        trueJson = new JSONObject();
                    }
                } else {
                    trueJson = new JSONObject();
                }
                // Without a "pdf" entry downLoad receives an empty string and ends in readError,
                // closing the screen.
                downLoad(MyApplication.getCurrentHandler(callHashId).containsKey("pdf") ? MyApplication
                        .getCurrentHandler(callHashId).get("pdf") : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            postDataJson();
        }
        findViewById(R.id.select).setVisibility(View.GONE);//移除自由批注选择框
        findViewById(R.id.add_new).setVisibility(View.GONE); //移除新建
        // Only the exact string "1" hides the temporary-save button; any other value or a missing
        // key keeps it.
        if (MyApplication.getCurrentHandler(callHashId).containsKey("hideTempSave") && "1".equals(MyApplication
                .getCurrentHandler(callHashId).get("hideTempSave"))) {
            tempSaveButton.setVisibility(View.GONE);
        }
        // Feature switches are int settings read with a default of 0, so a missing key leaves the
        // feature off; here a value of 1 turns the shared button into a mail-forward action.
        if (Constant.getValue("MAIL_FORWARD", 0) == 1) {
            TextView btn = (TextView) findViewById(R.id.commonBtn);
            btn.setText("转发");
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    common4();
                }
            });
        }
        // Voice input is offered only for taskType 0; a HIDE_SIGN of 1 below hides it again with
        // every other signing tool.
        if (Constant.getValue("INPUT_VOICE", 0) == 1 && taskType == 0) {
            findViewById(R.id.input_voice).setVisibility(View.VISIBLE);
        }
        if (Constant.getValue("HIDE_SIGN", 0) == 1) {
            findViewById(R.id.read).setVisibility(View.GONE);
            findViewById(R.id.normal_edit).setVisibility(View.GONE);
            findViewById(R.id.input_edit).setVisibility(View.GONE);
            findViewById(R.id.input_voice).setVisibility(View.GONE);
            findViewById(R.id.zoom_edit).setVisibility(View.GONE);
            findViewById(R.id.showSign).setVisibility(View.GONE);
            findViewById(R.id.earse).setVisibility(View.GONE);
            findViewById(R.id.forward).setVisibility(View.GONE);
            findViewById(R.id.edit_hand_write).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns true, so the key is consumed even when filterBack reports that
        // something else handled it; other keys go to the base class.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!filterBack()) {
                // The annotations are saved first only when the handler map's notUpload entry is
                // exactly "false" and temporary saving is enabled.
                if ("false".equals(MyApplication.getCurrentHandler(callHashId).get("notUpload")) && 1 == Constant
                        .TEMP_SAVE()) {
                    tempSave(true);
                }
                onBack();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onBack() {
        // The save prompt is considered only for taskType 0 with BACK_DIALOG on and exitFlag
        // unset, and appears only when something was changed; its neutral cancel button has no
        // listener, so the screen stays open.
        if (Constant.getValue("BACK_DIALOG", 0) == 1 && taskType == 0 && !exitFlag) {
            if (!MyApplication.isChanged() && !isEdited) {
                directBack();
            } else {
                new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage("是否需要保存")
                        .setPositiveButton("保存", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tempSave(true);
                                directBack();
                            }
                        }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        directBack();
                    }
                }).setNeutralButton(R.string.oa_cancel, null).create().show();
            }
        } else {
            directBack();
        }
    }

    /**
     * 直接回退
     */
    private void directBack() {
        // Releases the reader view, page adapter and file popup before finish; finishFlag is set
        // so a detail response that arrives afterwards is dropped.
        super.onBack();
        finishFlag = true;
        if (readerView != null) {
            readerView.close();
        }
        if (adapter != null) {
            adapter.close();
        }
        if (pdfFileWindow != null) {
            pdfFileWindow.clean();
        }
        // Types 0 and 26 broadcast the list refresh unless DONT_REFERSH is 1; type 11 broadcasts
        // it whatever that switch says.
        if (Constant.getValue("DONT_REFERSH", 0) != 1 && (taskType == 0 || taskType == 26)) {
            Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
            sendBroadcast(intent);
        }
        if (taskType == 11) {
            Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * Overrides the base toolbar setup with no action; this screen configures its buttons in
     * prepare, postDataJson and handleResult instead.
     */
    @Override
    public void prepareToolBar() {

    }

    /**
     * 真式处理
     */
    private void getTrueData(String id, final String pdfPath) {
        // getHttpClient is called before each request here although its result is unused;
        // onDestroy calls cancelTag(this) on the same client.
        getHttpClient();
        // Fetches annotation data for a view-only document on the pdfpath path. An unparsable body
        // leaves an empty trueJson but the PDF is still downloaded, while a network failure closes
        // the screen through readError.
        OkHttpUtils.get().url(String.format(ApiUtil.getInstance().DOWNLOAD_DATA_URL_NEW(), id)).build().execute(
                new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        try {
                            trueJson = new JSONObject(content);
                        } catch (Exception e) {
                            trueJson = new JSONObject();
                        }
                        downLoad(pdfPath);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        readError();
                    }
                });
    }

    /**
     * 显示传阅组织树
     */
    private void showUploadRead11() {
        Intent intent = new Intent(this, CDAActivity.class);
        Bundle bundle = new Bundle();
        // itemId is added to the org-tree URL only when startCY is set. The result comes back
        // under REQUEST_CIRCULATE.
        bundle.putString("url", String.format(ApiUtil.getInstance().DEPARTMENT_ALL_URL(), MyOAApp.getInstance
                ().getAccount().getUserId()) + (
                startCY ? "&itemId=" + MyApplication.getCurrentHandler(callHashId).get("itemId") : ""));
        // The picker title asks the user to choose the recipient; flag "1" is passed through
        // unchanged to the picker page.
        bundle.putString("title", "请选择转交人");
        bundle.putString("flag", "1");
        // SMS offers the SMS reminder option when it is enabled globally; SMS_CHECK pre-ticks it
        // when the server default stored through ToolBox.setSms in handleResult is "1".
        bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);
        bundle.putBoolean("SMS_CHECK", "1".equals(ToolBox.getInstance().getSms()));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CIRCULATE);
    }

    /**
     * 传阅详情
     */
    private void cyDetail() {
        // Opens the circulation detail fragment in a new activity for the instanceId held in the
        // handler map.
        Bundle bundle = new Bundle();
        bundle.putString("instanceId", MyApplication.getCurrentHandler(callHashId).get("instanceId"));
        FragmentUtil.navigateToInNewActivity(this, UploadReadDetailFragment.class, bundle);
    }

    /**
     * 发送请求 post
     */
    private void postDataJson() {
        // The handler map holds the request ids for this document; a non-empty pdfpath takes
        // precedence over every other loading route and switches the screen to view-only.
        Map<String, String> handlePerson = MyApplication.getCurrentHandler(callHashId);
        downLoadingView = (TextView) findViewById(R.id.attach_loading);
        if (!TextUtils.isEmpty(handlePerson.get("pdfpath"))) {
            viewFlag = true;
            findViewById(R.id.actionBar).setVisibility(View.GONE);
            findViewById(R.id.slideBar).setVisibility(View.GONE);
            findViewById(R.id.form_edit).setVisibility(View.GONE);
            tempSaveButton.setVisibility(View.GONE);
            getTrueData(handlePerson.get("id"), handlePerson.get("pdfpath"));
        } else {
            // With UPLOAD_READ on, the circulate action is shown for types 0, 1, 11, 12 and 26
            // before any detail is loaded.
            if (Constant.getValue("UPLOAD_READ", 0) == 1
                    && (taskType == 0 || taskType == 1 || taskType == 11 || taskType == 12 || taskType == 26)) {
                showUploadRead();
            }
            // The return button appears for taskType 0 when isBack is "1"; its label is replaced
            // when the configured app name contains a particular marker.
            if (taskType == 0 && "1".equals(handlePerson.get("isBack"))) {
                TextView tv =(TextView)findViewById(R.id.todo_back);
                if(Constant.getValue("APP_NAME").contains("连云港")){
                    tv.setText("退回");
                }
                tv.setVisibility(View.VISIBLE);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGetBackDialog();
                    }
                });
            }
            // Type 15 is view-only: viewFlag is set and both toolbars are hidden, then loading
            // continues through the last branch below.
            if (taskType == 15) {
                viewFlag = true;
                findViewById(R.id.actionBar).setVisibility(View.GONE);
                findViewById(R.id.slideBar).setVisibility(View.GONE);
            }
            // Type 16 turns button3 into a text-only finish button; clearing the compound
            // drawables and padding leaves the label alone, and the tap sends the supervise id
            // from taskModel.
            if (taskType == 16) {
                findViewById(R.id.slideBar).setVisibility(View.GONE);
                button3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                button3.setPadding(0, 0, 0, 0);
                button3.setVisibility(View.VISIBLE);
                button3.setText("完成");
                button3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishStep(taskModel.getDpSuperviseId());
                    }
                });
            }
            // These types load a receive detail. For type 25 with RDZW on, button3 becomes a
            // next-step button whose action depends on canSend from the response; otherwise the
            // action bar is hidden.
            if (taskType == 8 || taskType == 9 || taskType == 24 || taskType == 25 || taskType == 35 || taskType == 36) {
                viewFlag = true;
                if(taskType ==  25 && Constant.getValue("RDZW",0) == 1){
                    button3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    button3.setPadding(0, 0, 0, 0);
                    button3.setVisibility(View.VISIBLE);
                    button3.setText("下一步");
                    button3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if("1".equals(canSend) || "2".equals(canSend)){
                                getTypeNextStep();
                            }else if("3".equals(canSend)){
                                nextStep();
                            }
                        }
                    });
                }else{
                    findViewById(R.id.actionBar).setVisibility(View.GONE);
                }
                // With FORWARD_DOCUMENTS on, the forward button replaces the favourite and sign
                // buttons; otherwise the slide bar is hidden.
                if (Constant.getValue("FORWARD_DOCUMENTS", 0) == 1) {
                    showForward();
                    isFavBtn.setVisibility(View.GONE);
                    findViewById(R.id.showSign).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.slideBar).setVisibility(View.GONE);
                }
                findViewById(R.id.form_edit).setVisibility(View.GONE);
                tempSaveButton.setVisibility(View.GONE);
                // Both branches of the ternary pass the folder id.
                requestRecvDetail(taskType == 35 ? fileObj.getFolderId() : fileObj.getFolderId());
            } else if (taskType == 2 || taskType == 10 || taskType == 13 || taskType == 20 || taskType == 21) {
                viewFlag = true;
                isFavBtn.setVisibility(View.GONE);
                findViewById(R.id.slideBar).setVisibility(View.GONE);
                findViewById(R.id.form_edit).setVisibility(View.GONE);
                tempSaveButton.setVisibility(View.GONE);
                requestRecvDetail(handlePerson.get("receiveId"));
                TextView btn = (TextView) findViewById(R.id.button2);
                btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                btn.setPadding(0, 0, 0, 0);
                findViewById(R.id.forward).setVisibility(View.GONE);
                findViewById(R.id.showSign).setVisibility(View.GONE);
                findViewById(R.id.view_process).setVisibility(View.GONE);
                // Type 2 labels button2 as the receive action, handled by handleSubmit.
                if (taskType == 2) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setText("收取");
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            handleSubmit();
                        }
                    });
                } else if (taskType == 10) {
                    // Transfer is offered only when jrdb is "0" and a form id exists; forwarding
                    // the loaded PDF through button3 is offered for every type-10 task.
                    if("0".equals(taskModel.getJrdb()) && !TextUtils.isEmpty(taskModel.getFormId())) {
                        btn.setVisibility(View.VISIBLE);
                        btn.setText("转办");
                        btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                handleSubmit();
                            }
                        });
                    }
                    final TextView btn3 = (TextView) findViewById(R.id.button3);
                    btn3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    btn3.setPadding(0, 0, 0, 0);
                    btn3.setVisibility(View.VISIBLE);
                    btn3.setText("转发");
                    btn3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // mSplitePdf is null until a PDF has been opened, so a tap before
                            // loading does nothing; findCore(0) gives the first document, whose
                            // file is copied and forwarded.
                            if (mSplitePdf != null) {
                                try {
                                    forwardPdf(mSplitePdf.findCore(0).core.getFile());
                                } catch (Exception e) {
                                    Utils.showToast("转发失败", getActivity());
                                }
                            }
                        }
                    });
                } else if (taskType == 21 && Constant.getValue("SHARE_OUTER", 0) == 1) {
                    // Sharing is offered for type 21 only when SHARE_OUTER is 1; types 13 and 20,
                    // and type 21 without that switch, hide the action bar.
                    btn.setVisibility(View.VISIBLE);
                    btn.setText("分享");
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            shareOuter();
                        }
                    });

                } else {
                    findViewById(R.id.actionBar).setVisibility(View.GONE);
                }
            } else if (taskType == 14) {
                // Type 14 is view-only and loads a work detail by instanceId instead of the
                // receive detail.
                viewFlag = true;
                findViewById(R.id.actionBar).setVisibility(View.GONE);
                findViewById(R.id.slideBar).setVisibility(View.GONE);
                findViewById(R.id.form_edit).setVisibility(View.GONE);
                tempSaveButton.setVisibility(View.GONE);
                requestWorkDetail(handlePerson.get("instanceId"));
            } else {
                // All remaining task types land here; types 11 and 12 hide the favourite button
                // because they use circulation buttons instead.
                if (taskType == 11 || taskType == 12) {
                    isFavBtn.setVisibility(View.GONE);
                }

                // The comment and circulation buttons are added for types 11 and 26 unless
                // HIDE_COMMENT_UPLOAD is set; ACTION_MENU chooses between the full button set and
                // a single comment button.
                if ((taskType == 11  || taskType == 26) && Constant.getValue("HIDE_COMMENT_UPLOAD", 0) == 0) {
                    if (Constant.getValue("ACTION_MENU", 0) == 1) {
                        TextView but1;
                        TextView but2;
                        TextView but3;
                        // btn_mode in the oa_preference file chooses where the buttons live:
                        // non-zero uses the top-bar slots button4 to button6 with icons, zero uses
                        // the side buttons with two-line labels. moreListener recognises both id
                        // sets.
                        boolean top = this.getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("btn_mode", 0) != 0;
                        if (top) {
                            but1 = (TextView) findViewById(R.id.button4);
                            but1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cy_view, 0, 0);
                            but1.setText("阅批");
                        } else {
                            but1 = (TextView) findViewById(R.id.comment);
                            but1.setText("阅批\n意见");
                        }
                        but1.setVisibility(View.VISIBLE);

                        but1.setOnClickListener(moreListener);

                        if (top) {
                            but2 = (TextView) findViewById(R.id.button5);
                            but2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cy_detail, 0, 0);
                            but2.setText("详情");
                        } else {
                            but2 = (TextView) findViewById(R.id.upload_read_detail);
                            but2.setText("传阅\n详情");
                        }
                        but2.setVisibility(View.VISIBLE);


                        but2.setOnClickListener(moreListener);
                        if (top) {
                            but3 = (TextView) findViewById(R.id.button6);
                            but3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cy_send, 0, 0);
                        } else {
                            but3 = (TextView) findViewById(R.id.upload_read);
                        }
                        but3.setText("传阅");
                        but3.setVisibility(View.VISIBLE);
                        but3.setOnClickListener(moreListener);

                        // button3 is the submit slot; through moreListener it sends the fixed
                        // "read" comment for types 11 and 26.
                        TextView submitBtn = (TextView) findViewById(R.id.button3);
                        submitBtn.setVisibility(View.VISIBLE);
                        submitBtn.setOnClickListener(moreListener);
                        // mTopEditBar may be null depending on the layout, so it is shown only
                        // when present.
                        if (mTopEditBar != null) {
                            mTopEditBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        commentView = findViewById(R.id.comment);
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCommentDialog();
                            }
                        });
                    }
                }

                // Type 12 gets only details and circulate, which moreListener maps from
                // button4/button5 or the side ids.
                if (taskType == 12 && Constant.getValue("ACTION_MENU", 0) == 1) {
                    TextView but2 ;
                    TextView but3 ;
                    boolean top = this.getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("btn_mode", 0) != 0;

                    if (top) {
                        but2 = (TextView) findViewById(R.id.button4);
                        but2.setText("详情");
                        but2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cy_send, 0, 0);
                    } else {
                        but2 = (TextView) findViewById(R.id.upload_read_detail);
                        but2.setText("传阅\n详情");
                    }
                    but2.setVisibility(View.VISIBLE);
                    but2.setOnClickListener(moreListener);

                    if (top) {
                        but3 = (TextView) findViewById(R.id.button5);
                        but3.setText("传阅");
                        but3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cy_detail, 0, 0);
                    } else {
                        but3 = (TextView) findViewById(R.id.upload_read);
                        but3.setText("传阅");
                    }

                    but3.setVisibility(View.VISIBLE);
                    but3.setOnClickListener(moreListener);

                    if (mTopEditBar != null) {
                        mTopEditBar.setVisibility(View.VISIBLE);
                    }
                }


                String processId = fileObj.getFolderId();
                // needLoadData "true" means this detail has not been consumed yet; it is flipped
                // to "false" and the text kept under needLoadDataResult. A childResult goes
                // through handleResult, a parentResult outside process view gets a reduced parse
                // here, and otherwise the detail is requested from the server.
                if ("true".equals(handlePerson.get("needLoadData"))) {
                    if (handlePerson.containsKey("childResult")) {
                        MyApplication.setHandlerPerson(callHashId, "needLoadData", "false");
                        MyApplication.setHandlerPerson(callHashId, "needLoadDataResult", handlePerson.get
                                ("childResult"));
                        try {
                            detailInfoJson = handlePerson.get("childResult");
                            handleResult();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            readError();
                        }
                    } else if (handlePerson.containsKey("parentResult") && !handlePerson.containsKey("isProcess")) {
                        MyApplication.setHandlerPerson(callHashId, "needLoadData", "false");
                        MyApplication.setHandlerPerson(callHashId, "needLoadDataResult", handlePerson.get
                                ("parentResult"));
                        try {
                            detailInfoJson = handlePerson.get("parentResult");
                            // truepaper may arrive as a nested object or as a string holding JSON;
                            // the string form is parsed as the fallback.
                            JSONObject obj = new JSONObject(detailInfoJson);
                            try {
                                trueJson = obj.getJSONObject("truepaper");
                            } catch (Exception e1) {
                                trueJson = new JSONObject(obj.getString("truepaper"));
                            }
                            if ("[null]".equals(trueJson) || "[]".equals(trueJson) || trueJson == null || "null"
                                    .equals(trueJson)) {
                                trueJson = new JSONObject();
                            }
                            // candeal decides through ToolBox whether submission is allowed;
                            // initPdf makes the screen view-only when it is not.
                            if (obj.has("candeal")) {
                                ToolBox.getInstance().setSubmit(obj.getString("candeal"));
                            }
                            // In this reduced path trueform, processUrl, needFj and pdfurl are
                            // required; a missing key throws JSONException and closes the screen
                            // through readError.
                            trueform = obj.getJSONArray("trueform").toString();
                            getPersonalComments(obj.isNull("personalComment") ? null : obj.getJSONArray
                                    ("personalComment"));
                            setProcessUrl(obj.getString("processUrl"));
                            setUploadFJ(obj.getString("needFj"));
                            setRecyleUrl(obj.has("recycleUrl") ? obj.getString("recycleUrl") : "");
                            setLastStep(obj.has("lastStep") ? obj.getString("lastStep") : "");
                            downLoad(obj.getString("pdfurl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            readError();
                        }
                    } else {
                        JSONObject resuletResult = new JSONObject();
                        try {
                            resuletResult.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                            resuletResult.put("workflowId", handlePerson.get("workflowId"));
                            resuletResult.put("nodeId", handlePerson.get("nodeId"));
                            resuletResult.put("processId", processId);
                            resuletResult.put("instanceId", handlePerson.get("instanceId"));
                            resuletResult.put("formId", handlePerson.get("formId"));
                            resuletResult.put("mtype", String.valueOf(taskType));
                            resuletResult.put("extend", handlePerson.containsKey("extend") ? handlePerson.get("extend")
                                    : "");
                            // isfavourite is normalised to "1" or "0" so the request always
                            // carries one of the two.
                            if (handlePerson.containsKey("isfavourite") && "1".equals(handlePerson.get("isfavourite"))) {
                                resuletResult.put("isfavourite", "1");
                            } else {
                                resuletResult.put("isfavourite", "0");
                            }
                            resuletResult.put("nowProcessId", handlePerson.get("nowProcessId"));
                            resuletResult.put("cirStatues", handlePerson.get("cirStatues"));
                            resuletResult.put("dpSuperviseId", taskModel.getDpSuperviseId());

                            String url = ApiUtil.getInstance().DOWNLOAD_DATA_URL();
                            // A message_type of "2" adds the isps flag to the URL, and after a
                            // successful response the list refresh is broadcast as well.
                            if ("2".equals(getIntent().getStringExtra("message_type"))) {
                                url = (url += "?isps=1");
                            }
                            getHttpClient();
                            OkHttpUtils.postString().content(resuletResult.toString()).url(url).build().execute
                                    (new MyAsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String result) {
                                    super.onSuccess(result);
                                    // finishFlag is set by directBack, so a response that arrives
                                    // after the user left does not rebuild the screen.
                                    if (!finishFlag) {
                                        if ("2".equals(getIntent().getStringExtra("message_type"))) {
                                            Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                                            sendBroadcast(intent);
                                        }
                                        MyApplication.setHandlerPerson(callHashId, "needLoadData", "false");
                                        MyApplication.setHandlerPerson(callHashId, "needLoadDataResult", result);
                                        try {
                                            detailInfoJson = result;
                                            handleResult();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            readError();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable throwable) {
                                    super.onFailure(throwable);
                                    throwable.printStackTrace();
                                    readError();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            readError();
                        }
                    }
                }
            }
        }
    }

    private void getTypeNextStep() {
        // canSend "2" pre-fills the picker with the text getKey returns for changeType and
        // typesCommentMap; canSend "1" starts with a prompt label instead.
        if (selectBuilder == null) {
            selectBuilder = new SelectDialogBuilder(this);
            String initialText = "2".equals(canSend) ? getKey(typesCommentMap, changeType) : "请选择类型";
            txtCommentView = selectBuilder.addET("类型选择", initialText, "类型选择", typeComments);
            selectBuilder.setOKListener("收文类型", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is looked up as typed; the untouched prompt text is not a key, so
                    // confirming without choosing gives null and a failure toast. Choosing the
                    // second label sends type "2".
                    String sumbitstr = typesCommentMap.get(txtCommentView.getText().toString().trim());
                    if (sumbitstr == null) {
                        Utils.showToast(getString(R.string.oa_send_fail), getActivity());
                        return;
                    }
                    String isSend = "";
                    // isSend becomes "1" when canSend is "2" and "0" when it is "1"; any other
                    // canSend leaves it empty.
                    if ("2".equals(canSend)) {
                        isSend = "1";
                    } else if ("1".equals(canSend)) {
                        isSend = "0";
                    }
                    typeNextStep(fileObj.getFolderId(),sumbitstr, isSend);
                }
            });
        }
        selectBuilder.show();
    }

    private void typeNextStep(String folderId, String type, String isSend) {
        // Only the exact body "success" counts as done; it refreshes the list and closes the
        // screen, and anything else, or an error, shows the send-failure toast.
        opendDialog.show();
        getHttpClient();
        OkHttpUtils.get().url(String.format(ApiUtil.getInstance().COMMENT_CHANGE_TYPE_URL(),folderId,type,isSend)).build().execute(
                new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onError(Call call, Exception e) {
                        opendDialog.dismiss();
                        LogUtil.showToast(getString(R.string.oa_send_fail));
                    }

                    @Override
                    public void onResponse(String response) {
                        opendDialog.dismiss();
                        if("success".equals(response)){
                            Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                            sendBroadcast(intent);
                            finish();
                        }else{
                            LogUtil.showToast(getString(R.string.oa_send_fail));
                        }
                    }
                });
    }

    /**
     * 分享到外部
     */
    private void shareOuter() {
        // renameTo moves the downloaded file into the temp directory under the document title
        // rather than copying it; if the move fails nothing is shared.
        File shareFile = new File(FileUtil.getTempDir(), fileObj.getFileTitle());
        if (new File(fileObj.getTempFile()).renameTo(shareFile)) {
            FileUtil.shareFile(this, shareFile);
        }
    }

    private void showCommentDialog() {
        // The text from the sign window is uploaded as a comment as it arrives; this path has no
        // emptiness check of its own.
        SignEditWindow ew = new SignEditWindow(getActivity(), "", null, false, false);
        ew.hideDragBtn();
        ew.create(new SignEditWindow.SignCallBack() {
            @Override
            public void callBack(String text, int flag) {
                uploadComment(text);
            }

            @Override
            public void cancel() {
            }
        }).show();
    }

    @Override
    public void addNewFile() {
        // After the base handling a blank content page is appended and shown; count minus one is
        // the index of the page just added.
        super.addNewFile();
        adapter.addItem(new FileObject.ContentPage());
        int total = adapter.getCount();
        readerView.setDisplayedViewIndex(total - 1);
    }

    /**
     * 填写退回意见
     */
    private void showGetBackDialog() {
        SignEditWindow ew = new SignEditWindow(getActivity(), "", null, false, false);
        ew.hideDragBtn();
        ew.create(new SignEditWindow.SignCallBack() {
            @Override
            public void callBack(String text, int flag) {
                // An empty reason is refused with a toast; otherwise toGetBackGC sends it.
                if(!TextUtils.isEmpty(text)) {
                    toGetBackGC(text);
                }else{
                    LogUtil.showToast("请填写退回意见！");
                }
            }

            @Override
            public void cancel() {
            }
        }).show();
    }

    private void requestWorkDetail(String id) {
        getHttpClient();
        OkHttpUtils.get().url(String.format(ApiUtil.getInstance().WORK_DETAIL_URL(), id)).build().execute(
                new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String s) {
                        try {
                            // ToolBox's form flag is cleared before parsing, so this detail mode
                            // is not shown as a form; trueJson is left as it was when truepaper is
                            // absent or empty.
                            ToolBox.getInstance().setTrueFormFlag(false);
                            JSONObject obj = new JSONObject(s);
                            String pdfUrl = obj.getString("pdfurl");
                            if (obj.has("truepaper") && !TextUtils.isEmpty(obj.getString("truepaper"))) {
                                try {
                                    trueJson = obj.getJSONObject("truepaper");
                                } catch (Exception e) {
                                    try {
                                        trueJson = new JSONObject(obj.getString("truepaper"));
                                    } catch (Exception e1) {
                                        trueJson = new JSONObject();
                                    }
                                }
                            }
                            // pdfurl must hold a JSON array; a plain URL string throws here and
                            // the screen closes through readError.
                            JSONArray array = new JSONArray(pdfUrl);
                            downLoad(array);
                        } catch (Exception e) {
                            readError();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        readError();
                    }
                });
    }


    /**
     * 收文详情
     */
    private void requestRecvDetail(String id) {
        // INNER_DOCUMENTS switches between two detail endpoints; with RDZW on, the user id is
        // appended with "&" after the formatted URL.
        final String url = String.format(Constant.getValue("INNER_DOCUMENTS", 0) == 1 ? ApiUtil
                .getInstance().DOWNLOAD_DATA_URL_GC() : ApiUtil.getInstance().RECV_DETAIL_URL(), id);
        String reqUrl = Constant.getValue("RDZW", 0) == 1 ? (url + "&userId=" + MyOAApp
                .getInstance().getAccount().getUserId()) : url;
        getHttpClient();
        OkHttpUtils.get().url(reqUrl).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String s) {
                try {
                    ToolBox.getInstance().setTrueFormFlag(false);
                    JSONObject obj = new JSONObject(s);
                    String pdfUrl = obj.getString("pdfurl");
                    // showForward's non-zero SHARE_MOD branch builds its file list from
                    // detailInfoJson, so when the forward button is already visible it is rebuilt
                    // here once the detail text is stored.
                    if (Constant.getValue("FORWARD_DOCUMENTS", 0) == 1 && Constant.getValue("SHARE_MOD", 0) != 0
                            && findViewById(R.id.forward).getVisibility() == View.VISIBLE) {
                        detailInfoJson = s;
                        showForward();
                    }
                    canSend = obj.optString("canSend");
                    changeType = obj.optString("changeType");
                    // For type 25 with RDZW on, canSend "0" hides the next-step button and any
                    // other value shows it.
                    if(taskType ==  25 && Constant.getValue("RDZW",0) == 1){
                        button3.setVisibility(canSend.equals("0") ? View
                                .GONE : View.VISIBLE);
                    }
                    if (obj.has("truepaper") && !TextUtils.isEmpty(obj.getString("truepaper"))) {
                        try {
                            trueJson = obj.getJSONObject("truepaper");
                        } catch (Exception e) {
                            try {
                                trueJson = new JSONObject(obj.getString("truepaper"));
                            } catch (Exception e1) {
                                trueJson = new JSONObject();
                            }
                        }
                    }
                    // The suggested first and second comments come back as arrays or null through
                    // parseComment; missing keys also give null.
                    firstComments = parseComment(obj.optJSONArray("firstComment"));
                    secondComments = parseComment(obj.optJSONArray("secondComment"));
                    firstDeptId = obj.optString("firstdept");
                    secondDeptId = obj.optString("seconddept");
                    // The file list drives downLoad(JSONArray), which opens the first file or, for
                    // a form, hands all files to the popup window.
                    JSONArray array = new JSONArray(pdfUrl);
                    downLoad(array);
                } catch (Exception e) {
                    readError();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                readError();
            }
        });
    }

    /**
     * Returns null for a missing or empty array, otherwise each element's "value" string in order.
     * A JSONException midway still returns the array with the remaining slots null, for example
     * three elements whose second lacks "value" give the first value, null, null.
     */
    private String [] parseComment(JSONArray array){
        String [] comments = null;
        if (array != null && array.length() > 0) {
            try {
                comments = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    comments[i] = array.getJSONObject(i).getString("value");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return comments;
    }

    /**
     * 下载并解析
     */
    private void downLoad(String pdfUrl) {
        // With SOCKET_PK on, the file name is the document's combined id rather than its URL.
        if (Constant.getValue("SOCKET_PK", 0) == 1) {
            setFileName(fileObj.getAllId());
        } else {
            setFileName(pdfUrl);
        }
        // An empty URL closes the screen with the read-failure toast.
        if (TextUtils.isEmpty(pdfUrl)) {
            downLoadDialog.dismiss();
            readError();
        } else {
            downLoadDialog.dismiss();
            // The local name is the text after the last slash, so ".../files/abc.pdf" becomes
            // abc.pdf under the base path; a URL without a slash keeps its whole text, because
            // lastIndexOf returns -1 and the substring starts at 0.
            String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1, pdfUrl.length());
            downloadFile = new File(FileUtil.getBasePath(), fileName);

            // Otherwise a file already on disk is reused without any download.
            if (downloadFile.exists() && Constant.getValue("LOAD_NETWORD", 0) == 1) {  //文件已经存在并且开启了，每次重新下载
                downloadFile.delete();
            }
            if (!downloadFile.exists()) {
                FileItem fileItem = new FileItem();
                fileItem.setPath(pdfUrl);
                fileItem.setFileType(2);
                // downloadFinish checks downloadFile itself, so a finish that did not produce that
                // file closes the screen with the read-failure toast.
                new TwDownloadDialogBuilder(this).setFinishListener(new DownloadCallback() {
                    @Override
                    public void downloadFinish(FileItem fileItem) {
                        if(downloadFile!=null && downloadFile.exists()){
                            fileObj.setTempFile(downloadFile.getAbsolutePath());
                            initPdf();
                        }else{
                            finish();
                            readError();
                        }
                    }

                    @Override
                    public void downloadFail(FileItem fileItem) {
                        // A failed or cancelled download closes the screen without a message.
                        finish();
                    }

                    @Override
                    public void cancelDownload() {
                        finish();
                    }
                }).setTitle(R.string.oa_downloading).setData(fileItem).create().show();
            } else {
                fileObj.setTempFile(downloadFile.getAbsolutePath());
                initPdf();
            }
        }
    }

    /**
     * 下载并解析
     */
    private void downLoad(JSONArray pdfArray) throws JSONException {
        // An empty file list closes the screen.
        if (pdfArray.length() == 0) {
            readError();
        } else {
            // With SOCKET_PK on, the name comes from the combined id, otherwise from the first
            // entry's pdfPath.
            if (Constant.getValue("SOCKET_PK", 0) == 1) {
                setFileName(fileObj.getAllId());
            } else {
                setFileName(pdfArray.getJSONObject(0).getString("pdfPath"));
            }

            /**
             * 只要是真式编辑表单多页显示
             * */
            if ((trueFormFlag && pdfArray.length() > 0) || (!trueFormFlag && pdfArray.length() > 1)) {
                // The file popup is needed for a form with at least one file, or for more than one
                // file. In form mode every entry is listed; otherwise the first entry is the main
                // text opened directly, so the list starts at 1 and the counter shows length minus
                // one, for example three entries give a counter of 2.
                pdfFileWindow = new PdfFilePopupWindow(this, handler, new PdfFilePopupWindow.PdfRefershListener() {
                    @Override
                    public void refersh(int count) {
                        // Called as the popup appends more files: the page count grows,
                        // currentPageIndex moves from 0 to 1, and both numbers drop the hidden
                        // start pages, so startPage 1, index 1 and five pages read "0/4".
                        // Exceptions during the refresh are ignored.
                        try {
                            if (adapter != null) {
                                adapter.appendPage(count);
                                readerView.refersh();
                                if (currentPageIndex == 0) {
                                    currentPageIndex = 1;
                                }
                                pageTextView.setText((currentPageIndex - ToolBox.getInstance().getStartPage()) + "/" +(adapter.getCount() - ToolBox.getInstance().getStartPage()));
                                if (ToolBox.getInstance().getStartPage() != 0) {
                                    readerView.setDisplayedViewIndex(ToolBox.getInstance().getStartPage());
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void jumpPage(int start) {
                        // Jumps the reader to the first page of the file chosen in the popup.
                        readerView.setDisplayedViewIndex(start);
                    }
                });
                pdfFileWindow.bindData(trueFormFlag ? 0 : 1, pdfArray);
                TextView picNumText = (TextView) findViewById(R.id.attach_file_num);
                picNumText.setText(trueFormFlag ? String.valueOf(pdfArray.length()) : String.valueOf(pdfArray
                        .length() - 1));
                picNumText.setVisibility(View.VISIBLE);
            }

            // Outside form mode only the first entry is downloaded here; the popup lists the
            // others.
            if (!trueFormFlag) {
                JSONObject jsonObject = pdfArray.getJSONObject(0);
                if (jsonObject.has("docGuid")) {
                    String doc = jsonObject.getString("docGuid");
                    // The docGuid suffix marks the entry as main text or attachment; the label is
                    // passed into SplitePdf.appendPdf by doOpenPDF.
                    if (doc.endsWith("attzw")) {
                        typeName = "正文";
                    } else if (doc.endsWith("fj")) {
                        typeName = "附件";
                    }
                }
                downLoad(jsonObject.getString("pdfPath"));
            } else {
                // In form mode there is no single download: an empty SplitePdf is set up and given
                // to the popup window, whose refersh callback appends the pages.
                downLoadDialog.dismiss();
                mSplitePdf = new SplitePdf();
                mSplitePdf.setmStart(1);
                adapter = new MuPDFPageAdapter(SimplePdfActivity.this, mSplitePdf);
                if (trueFormFlag) {
                    adapter.setHasForm();
                    readerView.setFormFlag(trueFormFlag);
                    showFormEditButton();
                }
                // The page label starts at 1 and subtracts the hidden start pages from the total.
                pageTextView.setText("1/" + (adapter.getCount() - ToolBox.getInstance().getStartPage()));
                readerView.setAdapter(adapter);
                if (pdfFileWindow != null) {
                    pdfFileWindow.setSplitePdf(mSplitePdf);
                    pdfFileWindow.initPdfModel(downLoadingView);
                    findViewById(R.id.attach_file_num).setOnClickListener(showFileList);
                }
            }
        }
    }

    /**
     * 初始化pdf，.true文件先解析出pdf
     */
    private void initPdf() {
        // Parsing and MuPDF opening run in doInBackground; views are touched only in onPostExecute
        // on the UI thread.
        AsyncTask<Object, Void, Boolean> loadTask = new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                String pdfPath = fileObj.getTempFile();
                // A .true download is first converted to a PDF whose name is resolved under
                // FileUtil.getBasePath() and stored as the new temp file.
                if (pdfPath.toLowerCase().endsWith(".true")) {
                    try {
                        pdfPath = WordTool.parseTrueFile(new File(pdfPath).getName(), pdfPath);
                    } catch (Exception e) {
                        readError();
                        e.printStackTrace();
                    }
                    fileObj.setTempFile(FileUtil.getBasePath() + "/" + pdfPath);
                }
                return doOpenPDF();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onDestroy nulls readerView, so a task that finishes after the screen closed does
                // nothing.
                if (readerView == null) {
                    return;
                }
                // A failed open shows the read-failure toast and closes the screen.
                if (!result) {
                    Toast.makeText(SimplePdfActivity.this, getString(R.string.oa_read_true_fail), Toast.LENGTH_SHORT)
                            .show();
                    finish();
                    downLoadDialog.dismiss();
                } else {
                    // When the server's candeal setting does not allow submission, the screen is
                    // switched to view-only before the pages are shown.
                    if (!ToolBox.getInstance().getSubmitFlag()) {
                        viewFlag = true;
                        findViewById(R.id.actionBar).setVisibility(View.GONE);
                        findViewById(R.id.slideBar).setVisibility(View.GONE);
                        findViewById(R.id.form_edit).setVisibility(View.GONE);
                        tempSaveButton.setVisibility(View.GONE);
                    }
                    // The adapter wraps the SplitePdf built in doOpenPDF; the form flag must be
                    // set on both adapter and reader view before setAdapter.
                    adapter = new MuPDFPageAdapter(SimplePdfActivity.this, mSplitePdf);
                    if (trueFormFlag) {
                        adapter.setHasForm();
                        readerView.setFormFlag(trueFormFlag);
                        showFormEditButton();
                    }
                    if (currentPageIndex == 0) {
                        currentPageIndex = 1;
                    }
                    pageTextView.setText("1/" + (adapter.getCount() - ToolBox.getInstance()
                            .getStartPage()));
                    readerView.setAdapter(adapter);
                    if (pdfFileWindow != null) {
                        pdfFileWindow.setSplitePdf(mSplitePdf);
                        pdfFileWindow.initPdfModel();
                        findViewById(R.id.attach_file_num).setOnClickListener(showFileList);
                    }
                    // The dialog is dismissed one second after the pages are set, and a failure to
                    // dismiss is ignored.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                downLoadDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }, 1000);
                }

            }
        };
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void forward() {
        // Forwarding is offered when HANDLE_FORWARD is 1 outside process view. When the configured
        // app name contains a particular marker, it is also withheld for entrusted tasks, those
        // with an entrustUserName; FORWARD_NAME replaces the label.
        if (Constant.HANDLE_FORWARD() == 1
                && !"true".equals(MyApplication.getCurrentHandler(callHashId).get("isProcess"))) {
            if (!Constant.APP().contains("市委") || TextUtils.isEmpty
                    (MyApplication.getCurrentHandler(callHashId).get("entrustUserName"))) {
                if (!TextUtils.isEmpty(Constant.getValue("FORWARD_NAME"))) {
                    ((TextView) findViewById(R.id.forward)).setText(Constant.getValue("FORWARD_NAME"));
                }
                showForward();
            }
        }
    }

    public void showForward() {
        findViewById(R.id.forward).setVisibility(View.VISIBLE);
        // SHARE_MOD 0 gives the forward button a single action; any other value gives a two-item
        // menu of contacts or sharing a file.
        if (Constant.getValue("SHARE_MOD", 0) == 0) {
            findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // SHARE_BY_GROUPING chooses the chat contact picker over the generic forward
                    // screen.
                    if (Constant.getValue("SHARE_BY_GROUPING", 0) == 1) {
                        shareToIM();
                    } else {
                        Intent intent = new Intent();
                        intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.ForwardActivity");
                        intent.putExtra("model", "forward");
                        intent.putExtra("checked", false);
                        intent.putExtra("sendType", "OA");
                        startActivity(intent);
                    }
                }
            });
        } else {
            final String[] items = {"通讯", "其他"};
            try {
                // The file names come from the pdfurl array inside detailInfoJson; if that is
                // missing or unparsable the exception is caught and no new click handler is
                // attached.
                String pdfUrlJson = new JSONObject(detailInfoJson).getString("pdfurl");
                final JSONArray jsonArray = new JSONArray(pdfUrlJson);
                final String[] names = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    names[i] = jsonArray.getJSONObject(i).getString("name");
                }
                findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new TwDialogBuilder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        if (Constant.getValue("SHARE_BY_GROUPING", 0) == 1) {
                                            shareToIM();
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setClassName(getPackageName(),
                                                    "cn.com.quarelor.ldbook.ForwardActivity");
                                            intent.putExtra("model", "forward");
                                            intent.putExtra("checked", false);
                                            intent.putExtra("sendType", "OA");
                                            startActivity(intent);
                                        }
                                        break;
                                    case 1:
                                        // With several files the user chooses which one to share;
                                        // with one file it is shared directly.
                                        if (names.length > 1) {
                                            new TwDialogBuilder(getActivity()).setItems(names,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                shareFile(names[which],
                                                                        jsonArray.getJSONObject(which)
                                                                                .getString("pdfPath"));
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).create().show();
                                        } else {
                                            try {
                                                shareFile(names[0], jsonArray.getJSONObject(0).getString("pdfPath"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                }
                            }
                        }).create().show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void shareFile(String name, String path) {
        // WATER_PRINT swaps the file for its watermarked sibling, so "a/b.pdf" becomes
        // "a/b_waterPrint.pdf".
        if (Constant.getValue("WATER_PRINT", 0) == 1) {
            path = path.substring(0, path.lastIndexOf(".")) + "_waterPrint.pdf";
        }
        String fileName = path;
        String end = fileName.substring(fileName.lastIndexOf("."), fileName.length());
        // The cached copy is named by the MD5 of the path plus the lowercase extension; it is
        // deleted first so the share uses a fresh download.
        final File existFile = new File(FileUtil.getTurePath(), Md5.encode(fileName) + end.toLowerCase());
        if (existFile.exists()) {
            existFile.delete();
        }
        FileItem fileItem = new FileItem();
        fileItem.setPath(path);
        fileItem.setName(name);
        fileItem.setFileType(3);
        new TwDownloadDialogBuilder(getActivity()).setFinishListener(new DownloadCallback() {
            @Override
            public void downloadFinish(FileItem fileItem) {
                // The file at existFile's path is moved to a PDF named after the display name
                // without its extension in the app's file folder, replacing any older one, and
                // shared under the display name.
                File newFile = new File(cn.com.quarelor.oa.tools.FileUtil.getFileFolder(), fileItem.getName().substring(0,
                        fileItem.getName().lastIndexOf(".")) + ".pdf");
                if (newFile.exists()) {
                    newFile.delete();
                }
                existFile.renameTo(newFile);
                cn.com.quarelor.oa.tools.FileUtil.shareFile(getActivity(), fileItem.getName(), newFile);
            }
        }).setTitle(R.string.oa_downloading).setData(fileItem).create().show();
    }

    private boolean doOpenPDF() {
        // Builds mSplitePdf from the downloaded file and reports whether it opened; any exception
        // is caught and reported as false, which onPostExecute turns into a toast and finish.
        boolean opened = false;
        try {
            mSplitePdf = new SplitePdf();
            SplitePdf.PdfModel model = new SplitePdf.PdfModel();
            // A .trueSeal file is unpacked by WordTool.parseTrueSealFile into a sibling PDF plus
            // JSON for appendPdf; if the parser returns null, false is reported.
            if (downloadFile.getName().endsWith(".trueSeal")) {
                File trueSealFile = new File(FileUtil.getBasePath(),
                        downloadFile.getName().replace(".trueSeal", "") + ".pdf");
                JSONObject jsonObject = WordTool.parseTrueSealFile(downloadFile, trueSealFile);
                if (jsonObject != null) {
                    String pdfPath = trueSealFile.getAbsolutePath();
                    MuPDFCore core = new MuPDFCore(SimplePdfActivity.this, pdfPath);
                    model.core = core;
                    if (trueFormFlag) {
                        model.startPage = 1;
                    } else {
                        model.startPage = 0;
                    }
                    mSplitePdf.appendPdf(core, jsonObject, typeName, "");
                    opened = true;
                }
            } else {
                // Any other file is opened from fileObj's temp path, which initPdf may have
                // replaced with the PDF parsed from a .true file.
                MuPDFCore core = new MuPDFCore(SimplePdfActivity.this, fileObj.getTempFile());
                model.core = core;
                if (trueFormFlag) {
                    model.startPage = 1;
                } else {
                    model.startPage = 0;
                }
                mSplitePdf.appendPdf(core, typeName, "");
                opened = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opened;
    }

    /**
     * 读取文件出错
     */
    private void readError() {
        // Posted to the UI thread because it is also called from doInBackground and from network
        // callbacks.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(SimplePdfActivity.this, getString(R.string.oa_read_true_fail), Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Nulling readerView makes a pending initPdf callback return early; pending HTTP calls are
        // cancelled through the shared client.
        super.onDestroy();
        adapter = null;
        downloadFile = null;
        readerView = null;
        getHttpClient().cancelTag(this);
        if (logOffReceiver != null) {
            unregisterReceiver(logOffReceiver);
            logOffReceiver = null;
        }
        mSplitePdf = null;
        // The form flag is shared by every pad; a closed form leaves no form page to the next one.
        ToolBox.getInstance().setTrueFormFlag(false);
    }

    /**
     * 解析个人常用批注
     *
     * @param comments
     */
    private void getPersonalComments(JSONArray comments) {
        // The list embedded in the detail is used when non-empty, taking cmnt_id and value from
        // each item; otherwise the user's comments are fetched from the server.
        if (comments != null && comments.length() > 0) {
            try {
                commentsList = new ArrayList<CommentModel>();
                for (int i = 0; i < comments.length(); i++) {
                    commentsList.add(new CommentModel(comments.getJSONObject(i).optString("cmnt_id"),
                            comments.getJSONObject(i).optString("value")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject resuletResult = new JSONObject();
            try {
                resuletResult.put("userId", MyApplication.getCurrentHandler(callHashId).get("userid"));
                getHttpClient();
                OkHttpUtils.postString().content(resuletResult.toString()).url(ApiUtil.getInstance().PERSON_COMMENT_DATA_URL()).build().execute(new MyJsonHttpResponseHandler() {

                    @Override
                    public void onResponse(String data) {
                        try {
                            JSONArray result = new JSONArray(data);
                            // The server replies with a plain array of strings, stored with empty
                            // ids; parse errors and failures leave commentsList as it was.
                            if (result != null && result.length() > 0) {
                                try {
                                    commentsList = new ArrayList<CommentModel>();
                                    for (int i = 0; i < result.length(); i++) {
                                        commentsList.add(new CommentModel("", result.getString(i)));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        return;
                    }

                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pending typed text is merged into the page before the views are rebuilt.
        if (editText != null && editText.getVisibility() == View.VISIBLE) {
            combine();
        }
        boolean bigFlag = false;
        float lastX = 0;
        int tempTop = readerView.getMtop();
        if (biggerView != null && biggerView.getVisibility() == View.VISIBLE) {
            if (signEdit != null) {
                // lastX is the magnifier's left edge minus the signed form's scaled left edge,
                // used to restore the form signing view.
                lastX = biggerView.getLeft() - signEdit.getRect().left * signEdit.getScale();
            }
            bigFlag = true;
        }
        // A form in Big mode remembers the id of the form field being signed, or null, then
        // switches back to read mode before rebuilding.
        if (readerView.isFormFlag() && readerView.getMode() == C.Mode.Big) {
            if (signEdit != null) {
                readerView.setTmpSignId(signEdit.getForm().getId());
            } else {
                readerView.setTmpSignId(null);
            }
            findViewById(R.id.read).performClick();
        }
        readerView.initView();
        // Both scales are relative to a 1024-pixel reference width: an old width of 1536 gives 1.5
        // and a new width of 1024 gives 1.0, so a magnifier at x 300 is reopened at 200.
        float originScale = MyApplication.getPointF().x / 1024.0F;
        float targetScale = Utils.getScreenWidth(this) / 1024.0F;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            C.BigHeight = C.BIG_DEFAULT_HEIGHT;
            Shape.FACTOR = 5.0F;
        } else {
            // In landscape the available height excludes the status bar and the title bar.
            PointF point = new PointF(Utils.getScreenWidth(this), MyApplication.getDispalyMetrics().heightPixels
                    - getStatusBarheight() - DisplayUtil.convertDIP2PX(C.TitleBeight));
            // heightTrue is the page height for the screen width at a 1448:1024 page ratio; mScale
            // compares it with the available height and is inverted when the page is shorter, so
            // it is at least 1. Width 2048 and height 1400 give mScale about 2.07 and FACTOR about
            // 2.42.
            float heightTrue = 1448 * point.x / 1024;
            float mScale = (1448 * point.x) / (1024 * point.y);
            if (heightTrue < point.y) {
                mScale = 1 / mScale;
            }
            // The magnifier height is scaled by the same width ratio as the shapes.
            C.BigHeight = (int) (C.BIG_DEFAULT_HEIGHT / originScale * targetScale);
            Shape.FACTOR = 5.0F / mScale;
        }
        if (adapter != null) {
            adapter.reset();
        }
        // Each cached page history is rescaled from the old to the new width, and a form shape is
        // reset so it is recomputed.
        if (ToolBox.getInstance().getShapeCache(getHashId()) != null) {
            Map<String, ShapesHistory> map = ToolBox.getInstance().getShapeCache(getHashId()).findAll();
            for (ShapesHistory history : map.values()) {
                history.resetScale(originScale, targetScale);
                if (history.getTrueFormShape() != null) {
                    history.getTrueFormShape().reset();
                }
            }
        }
        // A new adapter is needed because the old one was reset; the form flag must be set again
        // before notifying.
        adapter = new MuPDFPageAdapter(SimplePdfActivity.this, mSplitePdf);
        readerView.setAdapter(adapter);
        if (trueFormFlag) {
            adapter.setHasForm();
        }
        adapter.notifyDataSetChanged();

        // For a form that had the magnifier open, two chained 800 ms delays first reopen
        // handwriting and then restore the form signing editor, giving the reader view time to lay
        // out.
        if (readerView.isFormFlag() && bigFlag && signEdit != null) {
            //如果是单点或者小手写框进行横竖屏则恢复之前状态，延迟统一处理
            editRect = signEdit;
            final int scaledLastX = (int) (lastX / originScale * targetScale);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.edit_hand_write).performClick();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            formSignEdit();
                        }
                    }, 800);
                }
            }, 800);
        } else if (bigFlag) {
            // The magnifier position and the reader's top offset are scaled by the width ratio
            // before the magnifier is hidden.
            float tempX = biggerView.getX(), tempY = biggerView.getY();
            System.out.println("temp1: " + tempX + " : " + tempY + " : " + tempTop);
            tempX = tempX / originScale * targetScale;
            tempY = tempY / originScale * targetScale;
            tempTop = (int) (tempTop / originScale * targetScale);
            System.out.println("temp2: " + tempX + " : " + tempY + " : " + tempTop);
            findViewById(R.id.bigedit_layout).setVisibility(View.GONE);

            final int tempXInt = (int) tempX, tempYInt = (int) tempY;
            // After a second the magnifier is rebuilt and zoom editing reopened from read mode; a
            // further second later the magnifier is laid out and moved to the reader's new top.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initMagnifiter();
                    currentButton = findViewById(R.id.read);
                    onClick(findViewById(R.id.zoom_edit));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            biggerView.requestLayout();
                            biggerView.endMove(readerView.getMtop(), 0);
                        }
                    }, 1000);
                }
            }, 1000);
        }
    }

    private class LogOffBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A screen-off event saves annotations with tempSave(false), removes the isProcess
            // entry and goes back; any action other than screen on, off or user present finishes
            // the screen.
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                tempSave(false);
                MyApplication.getCurrentHandler(callHashId).remove("isProcess");
                onBack();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            } else {
                finish();
            }
        }
    }

    /**
     * 解析附件列表
     */
    private void handleOffice_Tz(JSONObject jsonObject) {
        try {
            // The argument is the outer attList object, which itself holds an "attList" entry as
            // text that is parsed here.
            String jsonArray = jsonObject.getString("attList");
            final JSONArray array = new JSONArray(jsonArray);
            zipModel = new ZipModel();
            zipModel.parse(array, "zip");
            // The accessory button appears only when files were parsed, the raw text contains
            // "zip", and the layout has the view.
            if (!zipModel.getFiles().isEmpty() && jsonArray.contains("zip") && findViewById(R.id.accessory) != null) {
                findViewById(R.id.accessory).setVisibility(View.VISIBLE);
                findViewById(R.id.accessory).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showOfficeList();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示附件文件列表
     */
    private void showOfficeList() {
        officeListWindow = new OfficeListWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttachObject tag = (AttachObject) view.getTag();
            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a list entry opens that attachment through readFile.
                AttachObject model = (AttachObject) adapterView.getAdapter().getItem(position);
                readFile(model);
            }
        });
        officeListWindow.bindData(zipModel);
        officeListWindow.show();
    }


    /**
     * 读取附件
     * */
    private void readFile(final AttachObject model) {
        FileItem fileItem = new FileItem();
        String url = model.getFilepath();
        fileItem.setPath(url);
        fileItem.setName(model.getFilename());
        fileItem.setFileType(1);
        // The cache name is the last segment of the attachment URL inside the mail folder; zip
        // files are unzipped and other files opened under their display name.
        final String name = fileItem.getPath().substring(fileItem.getPath().lastIndexOf("/") + 1, fileItem.getPath()
                .length());
        File file = new File(cn.com.quarelor.oa.tools.FileUtil.getMailFolder(), name);
        if (file.exists()) {
            if (file.getName().toLowerCase().endsWith(".zip")) {
                cn.com.quarelor.oa.tools.FileUtil.unzipFile(this, file);
            } else {
                cn.com.quarelor.oa.tools.FileUtil.openFile(getActivity(), fileItem.getName(), file);
            }
        } else {
            // A file not yet cached is downloaded first and then handled the same way.
            new TwDownloadDialogBuilder(getActivity()).setFinishListener(new DownloadCallback() {
                @Override
                public void downloadFinish(FileItem fileItem) {
                    File file = new File(cn.com.quarelor.oa.tools.FileUtil.getMailFolder(), name);
                    if (file.getName().toLowerCase().endsWith(".zip")) {
                        cn.com.quarelor.oa.tools.FileUtil.unzipFile(SimplePdfActivity.this, file);
                    } else {
                        cn.com.quarelor.oa.tools.FileUtil.openFile(getActivity(), fileItem.getName(), file);
                    }
                }
            }).setTitle(R.string.oa_downloading).setData(fileItem).create().show();
        }
    }


    /**
     * 初始化固定按钮
     * */
    private void showCommonBtn(final JSONObject jsonObject) throws JSONException {
        final TextView btn = (TextView) findViewById(R.id.commonBtn);
        View.OnClickListener listener = null;
        // cmd "1" with taskType 0 offers follow, "3" with taskType 0 offers unfollow, and "2" with
        // taskType 1 offers reissue. For other combinations the listener stays null, which clears
        // any earlier handler without changing visibility.
        final String type = jsonObject.getString("cmd");
        if ("1".equals(type) && taskType == 0) {
            btn.setVisibility(View.VISIBLE);
            btn.setText("关注提醒");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    common1(Integer.parseInt(type));
                }
            };
        } else if ("2".equals(type) && taskType == 1) {
            btn.setVisibility(View.VISIBLE);
            btn.setText("补发");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        common2(jsonObject.getJSONObject("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } else if ("3".equals(type) && taskType == 0) {
            btn.setVisibility(View.VISIBLE);
            btn.setText("取消关注");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    common1(Integer.parseInt(type));
                }
            };
        }
        btn.setOnClickListener(listener);
    }

    /**
     * 关注
     * */
    private void common1(final int type) {
        final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder)
                .setMessage("请求服务器中...").setRotate().setCancelable(false)
                .create();
        opendDialog.show();

        getHttpClient();
        // type is sent as the follow action code, 1 to follow and 3 to unfollow; any response
        // containing "success" counts.
        OkHttpUtils.get().url(String.format(ApiUtil.getInstance().TASK_FOLLOW_URL(),
                MyApplication.getCurrentHandler(callHashId).get("instanceId"), MyOAApp.getInstance()
                        .getAccount().getUserId(), type)).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                opendDialog.dismiss();
                if (s.contains("success")) {
                    final TextView btn = (TextView) findViewById(R.id.commonBtn);
                    // After success the button flips to the opposite action, so following shows
                    // unfollow, whose tap calls this method with 3.
                    if (type == 1) {
                        Utils.showToast("已关注", getActivity());
                        btn.setText("取消关注");
                        btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                common1(3);
                            }
                        });
                    } else {
                        Utils.showToast("已取消关注", getActivity());
                        btn.setText("关注提醒");
                        btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                common1(1);
                            }
                        });
                    }
                } else {
                    Utils.showToast("设置失败", getActivity());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                opendDialog.dismiss();
                Utils.showToast(getString(R.string.oa_server_err), getActivity());
            }
        });

    }

    /**
     * currentCommonType is set by common2, common4 or shareToIM just before the picker opens with
     * REQUEST_COMMON. It decides how the chosen users are handled in commonResult.
     */
    private int currentCommonType = 0;
    @Override
    protected void commonResult(String userid) {
        // In cases 4 and 5 userid is parsed as a JSON array of objects with "id" and "name"; case
        // 2 sends the text unchanged as the userId parameter with nowProcessId as processId.
        if (currentCommonType == 2) { // 补发
            final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder)
                    .setMessage("请求服务器中...").setRotate().setCancelable(false)
                    .create();
            opendDialog.show();
            getHttpClient();
            OkHttpUtils.post().url(ApiUtil.getInstance().TASK_REISSUE_URL()).addParams("processId",
                    MyApplication.getCurrentHandler(callHashId).get("nowProcessId")).addParams
                    ("userId", userid).build().execute(new MyAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    opendDialog.dismiss();
                    // The reissue counts as failed only when the response contains "fail".
                    if (s.contains("fail")) {
                        Utils.showToast("补发失败！", getActivity());
                    } else {
                        Utils.showToast("补发成功！", getActivity());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    opendDialog.dismiss();
                    Utils.showToast(getString(R.string.oa_server_err), getActivity());
                }
            });
        }else if (currentCommonType == 4) { // 转发
            try {
                // The exact text "[]" means nobody was chosen.
                if ("[]".equals(userid)) {
                    Utils.showToast("请选择人员！", getActivity());
                } else {
                    final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder)
                            .setMessage(R.string.word_forwarding).setRotate().setCancelable(false).create();
                    // The forward upload carries the annotations, form data and both hash ids
                    // along with the request body built from the chosen users.
                    UploadDataUtil.uploadData(getActivity(), ApiUtil.getInstance().HANDLE_MAIL_FORWARD_URL(), fileObj, false,
                            getRequestUploadJson(userid), new UploadDataUtil.UploadListener() {
                                @Override
                                public void uploadBegin() {
                                    opendDialog.show();
                                }

                                @Override
                                public void uploadFinish(String result) {
                                    opendDialog.dismiss();
                                    if (result.contains("success")) {
                                        Utils.showToast(getString(R.string.word_forward_success), getActivity());
                                    } else {
                                        Utils.showToast(getString(R.string.word_forward_fail), getActivity());
                                    }
                                }
                            }, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
                }
            } catch (Exception e) {
                Utils.showToast(getString(R.string.word_forward_fail), getActivity());
            }
        } else if (currentCommonType == 5) { // 转发到聊天
            ArrayList<String> list_phone = new ArrayList<String>();
            try {
                // A parse failure leaves the list empty, and it is still passed on to forward.
                list_phone = getUserIds(userid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            forward(list_phone, 0);
        }
    }

    private ArrayList<String> getUserIds(String userid) throws Exception {
        ArrayList<String> useridList = new ArrayList<String>();

        // Each element's "id" is collected in order; a missing id throws to the caller.
        JSONArray array = new JSONArray(userid);
        for (int i = 0; i < array.length(); i++) {
            useridList.add(array.getJSONObject(i).getString("id"));
        }

        return useridList;
    }

    private JSONObject getRequestUploadJson(String userid) throws Exception {
        Map<String, String> handlePerson = MyApplication.getCurrentHandler(callHashId);
        JSONObject resuletResult = new JSONObject();

        resuletResult.put("userId", handlePerson.get("userid"));
        JSONArray array = new JSONArray(userid);
        String userIds = "";
        String userNames = "";
        // Ids and names are joined with a trailing semicolon, so two users a and b give "a;b;" and
        // the names "A;B;".
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            userIds += (item.getString("id") + ";");
            userNames += (item.getString("name") + ";");
        }
        resuletResult.put("userIds", userIds);
        resuletResult.put("userNames", userNames);
        resuletResult.put("processId", handlePerson.get("processesid"));
        resuletResult.put("instanceId", handlePerson.get("instanceId"));
        resuletResult.put("oldformId", handlePerson.get("formId"));
        resuletResult.put("formId", handlePerson.get("formId"));
        resuletResult.put("workFlowId", handlePerson.get("workflowId"));
        resuletResult.put("itemId", handlePerson.get("itemId"));
        resuletResult.put("nodeId", handlePerson.get("nodeId"));
        resuletResult.put("nextNodeId", "");
        resuletResult.put("m_userIds", "");
        resuletResult.put("c_userIds", "");
        // operate "1" with blank next-node and user fields is the forward request; isSmsRemind
        // defaults to "0" when the handler map lacks it.
        resuletResult.put("operate", "1");
        resuletResult.put("isSmsRemind", handlePerson.containsKey("isSmsRemind") ? handlePerson.get("isSmsRemind")
                : "0");
        return resuletResult;
    }

    /**
     * 补发
     * */
    private void common2(JSONObject obj) throws JSONException {
        // The picker URL is built from nextNodeid and routeType in the commonStatus data plus the
        // current user id.
        currentCommonType = 2;
        Intent intent = new Intent(this, CDAActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(
                "url",
                String.format(ApiUtil.getInstance().DEPARTMENT_URL(),
                        obj.getString("nextNodeid"), obj.getString("routeType"), MyOAApp
                                .getInstance().getAccount().getUserId()));
        bundle.putString("title", "请选择转交人");
        bundle.putString("flag", "1");
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_COMMON);
    }

    /**
     * 转发
     * */
    private void common4() {
        // The picker lists mail contacts; its result is handled by the forward branch of
        // commonResult.
        currentCommonType = 4;
        Intent intent = new Intent(this, CDAActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(
                "url",
                String.format(MailConstants.PERSON_MAIL(), MyOAApp
                        .getInstance().getAccount().getUserId()));
        bundle.putString("title", "请选择转交人");
        bundle.putString("flag", "1");
        bundle.putInt("cmd", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_COMMON);
    }

    /**
     * 转发到聊天
     */
    private void shareToIM() {
        // The picker lists contacts for the chat forward; its result is handled by the last branch
        // of commonResult.
        currentCommonType = 5;
        Intent intent = new Intent(this, CDAActivity.class);
        Bundle bundle = new Bundle();
        ApiUtil.getInstance();
        bundle.putString("url", String.format(ApiUtil.PERSON_MAIL(),
                MyOAApp.getInstance().getAccount().getUserId()));
        bundle.putString("title", "请选择联系人");
        bundle.putString("flag", "1");
        bundle.putBoolean("SCHEDULE", true);
        bundle.putInt("cmd", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_COMMON);
    }

    private void downloadMedia(String processid) {
        // Downloads the media data for a form; once it is parsed the reader view is switched to
        // Viewing mode on the UI thread, if it still exists. Failures and progress are ignored.
        FileDownloadTool downloadTool = new FileDownloadTool();
        FileItem item = new FileItem();
        item.setFileType(2);
        item.setPath(String.format(ApiUtil.getInstance().getMediaUrl(), processid));
        downloadTool.setDataSource(item);
        downloadTool.setDownloadListener(new FileDownloadTool.FileDownloadListener() {
            @Override
            public void downloadSuccess(FileItem data) {
                WordTool.parseTrueMediaFile(new File(data.getFilePath()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (readerView != null) {
                            readerView.changeViewModel(C.Mode.Viewing);
                        }
                    }
                });
            }

            @Override
            public void downloadFail(FileItem data) {

            }

            @Override
            public void setProgress(FileItem fileItem, long i) {

            }

            @Override
            public void setFileLength(long fileLength) {

            }
        });
        downloadTool.startDownload();
    }

    /**
     * 复制正文
     */
    private void copyForm() {
        // The copy is appended as another form page: shape histories are shifted by handleTrueData
        // before the views are rebuilt, then alreadyCopy and formPages are incremented and
        // published to ToolBox.
        FileItem fileItem = new FileItem();
        fileItem.setPath(copyPdf);
        fileItem.setFileType(2);
        new TwDownloadDialogBuilder(getActivity()).setFinishListener(new DownloadCallback() {
            @Override
            public void downloadFinish(FileItem fileItem) {
                try {
                    MuPDFCore core = new MuPDFCore(getActivity(), fileItem.getFilePath());
                    if (mSplitePdf != null) {
                        mSplitePdf.appendCopyPdf(core, formPages);
                        // handleTrueData reads the old adapter's page count, so it must run before
                        // the adapter is replaced.
                        handleTrueData();
                        readerView.initView();
                        adapter.reset();
                        adapter = new MuPDFPageAdapter(SimplePdfActivity.this, mSplitePdf);
                        readerView.setAdapter(adapter);
                        if (trueFormFlag) {
                            adapter.setHasForm();
                        }
                        adapter.notifyDataSetChanged();
                        if (currentPageIndex == 0) {
                            currentPageIndex = 1;
                        }
                        pageTextView.setText((currentPageIndex - ToolBox.getInstance().getStartPage()) + "/" +
                                (adapter.getCount() - ToolBox.getInstance().getStartPage()));
                        alreadyCopy++;
                        ToolBox.getInstance().setCopyPages(alreadyCopy);
                        formPages++;
                        ToolBox.getInstance().setFormPages(formPages);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setTitle(R.string.oa_downloading).setData(fileItem).create().show();
    }


    /**
     * Shifts per-page shape histories by one from index formPages on and inserts an empty history
     * at formPages. With formPages 1 and three pages, page 0 stays, old page 1 moves to 2 over a
     * new empty 1, and old page 2 moves to 3.
     */
    private void handleTrueData() {
        ShapeCache cache = new ShapeCache();
        for (int i = 0; i < adapter.getCount(); i++) { //前面多余的shape数量需要对应
            ShapesHistory shapesHistory = ToolBox.getInstance().getShapeCache(getHashId())
                    .get(i);
            // Pages never visited have no history yet, so one is parsed from the true and form
            // data so that it moves with its page.
            if (shapesHistory == null) { //判断处理之前生成的page是否存在
                shapesHistory = TrueManager.shapeHistoryParser(this, getTrueString(),
                        getFormString(), i, getHashId(), taskType, readerView.isFormFlag());
                ToolBox.getInstance().getShapeCache(getHashId()).put(i, shapesHistory);
            }
            if (formPages <= i) { //form区域后移
                ToolBox.getInstance().getShapeCache(getHashId()).remove(i);
                if (i == formPages) {
                    cache.put(i + 1, shapesHistory);
                    shapesHistory = new ShapesHistory();
                    cache.put(i, shapesHistory);
                } else {
                    cache.put(i + 1, shapesHistory);
                }
            } else {
                cache.put(i, shapesHistory);
            }
        }
        // The keys are contiguous from 0, so copying indices 0 to size minus one writes every
        // shifted history back.
        if (!cache.findAll().isEmpty()) {
            for (int i = 0; i < cache.findAll().size(); i++) {
                ToolBox.getInstance().getShapeCache(getHashId()).put(i, cache.get(i));
            }
            cache.destory();
        }
    }

    private void showCopyBtn() {
        // The copy action is offered only for taskType 0 when the detail gave a copyPdfPath.
        if (taskType == 0 && !TextUtils.isEmpty(copyPdf)) {
            TextView btn = (TextView) findViewById(R.id.msg_center);
            btn.setText("复制");
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyForm();
                }
            });
        }
    }

    /**
     * 处理得结果
     *
     * @throws JSONException
     */
    private void handleResult() throws JSONException {
        //撤回
        if(taskModel != null && taskModel.getType() == 1 && "0".equals(taskModel.getStatus()) && "3".equals(taskModel.getIsBack()) && Constant.getValue("RDZW",0) == 0){
            // Recall is offered for type-1 tasks with status "0" and isBack "3" when RDZW is 0;
            // the tap does nothing when the task is marked as force-back.
            TextView tv =(TextView)findViewById(R.id.todo_back);
            tv.setText("撤回");
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!"1".equals(taskModel.getIsForceBack())) {
                        toGetBack();
                    }
                }
            });
        }

        // Applies detailInfoJson to shared state and the toolbar, then loads the PDF. Most keys
        // are checked with has(), but truepaper, processUrl, pdfurl, needFj without ACTION_MENU,
        // and trueform or formPage are read directly, so a missing one throws JSONException to the
        // caller, which calls readError.
        JSONObject obj = new JSONObject(detailInfoJson);
        try {
            trueJson = obj.getJSONObject("truepaper");
        } catch (Exception e) {
            trueJson = new JSONObject(obj.getString("truepaper"));
        }
        if (obj.has("turnNeed")) { // 转要情按钮
            JSONObject needObj = obj.getJSONObject("turnNeed");
            // The turn button appears only with UPLOAD_READ on; checkNeed "0" labels it as not yet
            // turned, any other value as already turned.
            if (needObj.has("isTurnNeed") && needObj.getInt("isTurnNeed") == 1 && Constant.getValue("UPLOAD_READ", 0) == 1) { // 转要情
                turnNeedBtn.setVisibility(View.VISIBLE);
                if (needObj.has("checkNeed") && "0".equals(needObj.getString("checkNeed"))) {
                    turnNeedBtn.setText("转要情");
                } else {
                    turnNeedBtn.setText("已转要情");
                }
            }
        }
        // The current node's remind and end flags are stored in the handler map, empty when
        // absent.
        if (obj.has("nodeInfo_now")) { // 当前节点的属性
            JSONObject nodeObj = obj.getJSONObject("nodeInfo_now");
            MyApplication.getCurrentHandler(callHashId).put("wfn_isremind", nodeObj.has("wfn_isremind") ? nodeObj.getString("wfn_isremind") : "");
            MyApplication.getCurrentHandler(callHashId).put("wfn_isEnd", nodeObj.has("wfn_isEnd") ? nodeObj.getString("wfn_isEnd") : "");        }
        if (obj.has("empList")) {
            empListString = obj.getString("empList");
            ToolBox.getInstance().setEmpList(empListString);
        }
        if (obj.has("curNodeRtTyp")) {
            curNodeRtTyp = obj.getString("curNodeRtTyp");
        }
        // Line spacing, font size, date format and font are stored in ToolBox only when the server
        // gives a non-empty value, so otherwise the previous values stay.
        if (obj.has("verticalSpacing") && !TextUtils.isEmpty(obj.getString("verticalSpacing"))) {
            ToolBox.getInstance().setSpacingmult(Float.parseFloat(obj.getString("verticalSpacing")));
        }
        if (obj.has("fontSize") && !TextUtils.isEmpty(obj.getString("fontSize"))) {
            ToolBox.getInstance().setTextSize(Integer.parseInt(obj.getString("fontSize")));
        }
        if (obj.has("dateFormat") && !TextUtils.isEmpty(obj.getString("dateFormat"))) {
            ToolBox.getInstance().setTextDate(Integer.parseInt(obj.getString("dateFormat")));
        }
        if (obj.has("firstIndent")) {
            firstIndent = obj.getString("firstIndent");
        }
        if (obj.has("font") && !TextUtils.isEmpty(obj.getString("font"))) {
            ToolBox.getInstance().setFont(obj.getString("font"));
        }
        // isSend "1" turns button2 into a send button; tag 27 identifies this action to whatever
        // reads the tag.
        if (obj.has("isSend") && "1".equals(obj.getString("isSend"))) {
            isSend = "1";
            button2.setVisibility(View.VISIBLE);
            button2.setText("发送");
            button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.word_btn_submit, 0, 0);
            button2.setTag(27);
        }
        if (obj.has("ischildWf")) {
            ischildWf = obj.getString("ischildWf");
        }
        if (obj.has("canNotSign")) {
            canNotSign = obj.getString("canNotSign");
        }
        // The typeface is applied after the font may have been updated above.
        ToolBox.getInstance().getTextPaint().setTypeface(MyApplication.getFontFace(ToolBox.getInstance().getFont()));
        // A formPages value that is not an int, or is 0, becomes 1; when the key is absent the
        // previous value is published to ToolBox.
        if (obj.has("formPages")) {
            try {
                formPages = obj.getInt("formPages");
            } catch (Exception e) {
                formPages = 1;
            }
            if (formPages == 0) {
                formPages = 1;
            }
        }
        ToolBox.getInstance().setFormPages(formPages);
        if (obj.has("extension")) {
            extension = obj.getString("extension");
        }
        if (obj.has("copyPdfPath")) {
            copyPdf = obj.getString("copyPdfPath");
        }


        // The handling-result document opens in TrueActivity with an item id made from the MD5 of
        // the current time, so each opening gets its own id.
        if (obj.has("bljgPDFUrl") && !TextUtils.isEmpty(obj.getString("bljgPDFUrl"))) { // 办理结果
            findViewById(R.id.bljg_pdfurl).setVisibility(View.VISIBLE);
            bljgPDFUrl = obj.getString("bljgPDFUrl");
            findViewById(R.id.bljg_pdfurl).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ToolBox.getInstance().setAttach(true);
                    Intent intent = new Intent(getActivity(), TrueActivity.class);
                    FileObject obj = new FileObject();
                    obj.setFileTitle("办理结果");
                    obj.setMode(10);
                    intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
                    intent.putExtra("fileobj", obj);
                    intent.putExtra("type", 5);
                    intent.putExtra("url", bljgPDFUrl);
                    startActivity(intent);
                }
            });
        }
        // An empty advice_state becomes 0.
        if (obj.has("advice_state")) {
            if (TextUtils.isEmpty(obj.getString("advice_state"))) {
                advice_state = 0;
            } else {
                advice_state = Integer.parseInt(obj.getString("advice_state"));
            }
        }
        if (obj.has("candeal")) {
            ToolBox.getInstance().setSubmit(obj.getString("candeal"));
        }
        if (obj.has("isremind")) {
            isremind = obj.getString("isremind");
        }
        // The attachment list is parsed only with SHOW_ACCESSORY on.
        if (obj.has("attList") && Constant.getValue("SHOW_ACCESSORY", 0) == 1) {
            handleOffice_Tz(obj.getJSONObject("attList"));
        }
        if ("[null]".equals(trueJson) || "[]".equals(trueJson) || trueJson == null || "null".equals
                (trueJson)) {
            trueJson = new JSONObject();
        }
        // notShowAttComment "1" empties each page's processes list inside trueJson, which is
        // already set at this point.
        if ("1".equals(obj.optString("notShowAttComment"))) {
            hideProcesses();
        }
        if (obj.has("isDefSms")) {
            ToolBox.getInstance().setSms(obj.getString("isDefSms"));
        }
        // agentSign is stored in taskBundle and in ToolBox as an int; without it the proxy setting
        // is reset to 0.
        if (obj.has("agentSign") && !TextUtils.isEmpty(obj.getString("agentSign"))) {
            taskBundle.putString("agentSign", obj.getString("agentSign"));
            ToolBox.getInstance().setSignProxy(obj.getInt("agentSign"));
        } else {
            ToolBox.getInstance().setSignProxy(0);
        }
        // not_showForm sets how many leading pages are subtracted in every page label; without it
        // the start page resets to 0.
        if (obj.has("not_showForm") && !TextUtils.isEmpty(obj.getString("not_showForm"))) { //表单隐藏页数配置
            ToolBox.getInstance().setStartPage(obj.getInt("not_showForm"));
        } else {
            ToolBox.getInstance().setStartPage(0);
        }

        // The comment signature is the comment name followed by a newline or a space, depending on
        // a marker in the configured app name.
        ToolBox.getInstance().setCommentSign((getCommentName()) + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " "));

        // A flexible form needs a non-empty formPage, otherwise the screen closes before any PDF
        // is loaded; trueformdata becomes the form data and trueFormFlag is set for the download
        // and page setup.
        if (obj.has("isFlexibleForm") && "1".equals(obj.getString("isFlexibleForm"))) { //解析真式表单
            trueform = obj.getString("formPage");
            if (TextUtils.isEmpty(trueform)) {
                readError();
                return;
            }
            trueFormData = obj.getJSONArray("trueformdata").toString();
            trueFormFlag = true;
            // ALL_SIGN 0 hides the free drawing tools; otherwise the handwriting button's label is
            // chosen by markers in the app name.
            if (Constant.getValue("ALL_SIGN", 0) == 0) { // 特殊处理表单的签批
                findViewById(R.id.normal_edit).setVisibility(View.GONE);
                findViewById(R.id.earse).setVisibility(View.GONE);
                findViewById(R.id.undo).setVisibility(View.GONE);
                findViewById(R.id.redo).setVisibility(View.GONE);
                findViewById(R.id.shape).setVisibility(View.GONE);
            } else if (Constant.APP().contains("连云港")) {
                ((TextView) findViewById(R.id.normal_edit)).setText("手写");
            } else if (Constant.APP().contains("通州oa")) {
                ((TextView) findViewById(R.id.normal_edit)).setText("全屏手写");
            } else {
                ((TextView) findViewById(R.id.normal_edit)).setText("手写\n签批");
            }
            findViewById(R.id.input_edit).setVisibility(View.GONE);
            findViewById(R.id.zoom_edit).setVisibility(View.GONE);
            findViewById(R.id.input_voice).setVisibility(View.GONE);
            if (findViewById(R.id.straight) != null) {
                findViewById(R.id.straight).setVisibility(View.GONE);
            }
            ToolBox.getInstance().setTrueFormFlag(true);
        } else {
            // A regular document clears ToolBox's form flag; for type-0 tasks BIGER_MODE and
            // ACTION_MENU decide which zoom button is visible.
            ToolBox.getInstance().setTrueFormFlag(false);
            trueform = obj.getJSONArray("trueform").toString();
            if (taskModel != null && taskModel.getType() == 0) {
                if (Constant.getValue("BIGER_MODE", 0) == 1) {
                    findViewById(R.id.zoom_edit_click).setVisibility(View.VISIBLE);
                    findViewById(R.id.zoom_edit).setVisibility(View.GONE);
                } else {
                    if (Constant.getValue("ACTION_MENU", 0) == 0) {
                        findViewById(R.id.zoom_edit_click).setVisibility(View.GONE);
                        findViewById(R.id.zoom_edit).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.zoom_edit_click).setVisibility(View.GONE);
                        findViewById(R.id.zoom_edit).setVisibility(View.GONE);
                    }
                }
            }
        }

        // isFw "1" for a handler type of "0" turns the shape button into a send action whose
        // recipient picker returns under REQUEST_SEND.
        if (obj.has("isFw") && !TextUtils.isEmpty(obj.getString("isFw")) && "1".equals(obj.getString("isFw")) && "0".equals(MyApplication.getCurrentHandler
                (callHashId).get("type"))) { // 发送
            final Button shape = (Button) findViewById(R.id.shape);
            shape.setVisibility(View.VISIBLE);
            shape.setText("发送");
            shape.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SimplePdfActivity.this, CDAActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putString(
                            "url",
                            String.format(ApiUtil.getInstance().TODO_SEND_URL(), "1", "1", taskModel.getProcessId(),
                                    MyOAApp.getInstance().getAccount().getUserId()));
                    bundle.putString("title", "请选择需要发送的人");
                    bundle.putString("flag", "1");
                    bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);
                    bundle.putBoolean("SMS_CHECK", "1".equals(ToolBox.getInstance().getSms()));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_SEND);
                }
            });
        }

        // invalidLimit "1" turns the straight button into a void action that asks for confirmation
        // before postZwtStraight.
        if (obj.has("invalidLimit") && !TextUtils.isEmpty(obj.getString("invalidLimit")) && "1".equals(obj.getString("invalidLimit"))){ // 作废
            final Button straight = (Button) findViewById(R.id.straight);
            straight.setVisibility(View.VISIBLE);
            straight.setText("作废");
            straight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new TwDialogBuilder(SimplePdfActivity.this).setTitle(R.string.oa_attention)
                            .setMessage(getString(R.string.oa_straight_title))
                            .setPositiveButton(R.string.oa_yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    postZwtStraight();
                                }
                            }).setNegativeButton(R.string.oa_no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
            });
        }
        // overListLimit "1" for a handler type of "1" shows send, void and complete together; this
        // void path calls postStraight, which also sends the user id.
        if (obj.has("overListLimit") && !TextUtils.isEmpty(obj.getString("overListLimit")) && "1".equals(obj.getString("overListLimit")) && "1".equals(MyApplication.getCurrentHandler(callHashId).get("type"))) { // 办结：发送，作废
            final Button shape = (Button) findViewById(R.id.shape);
            shape.setVisibility(View.VISIBLE);
            shape.setText("发送");
            final Button straight = (Button) findViewById(R.id.straight);
            straight.setVisibility(View.VISIBLE);
            straight.setText("作废");
            final Button complete = (Button) findViewById(R.id.msg_center);
            complete.setVisibility(View.VISIBLE);
            complete.setText("办结");
            shape.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SimplePdfActivity.this, CDAActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putString(
                            "url",
                            String.format(ApiUtil.getInstance().TODO_SEND_URL(), "1", "1", taskModel.getProcessId(),
                                    MyOAApp.getInstance().getAccount().getUserId()));
                    bundle.putString("title", "请选择需要发送的人");
                    bundle.putString("flag", "1");
                    bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);
                    bundle.putBoolean("SMS_CHECK", "1".equals(ToolBox.getInstance().getSms()));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_SEND);
                }
            });
            straight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new TwDialogBuilder(SimplePdfActivity.this).setTitle(R.string.oa_attention)
                            .setMessage(getString(R.string.oa_straight_title))
                            .setPositiveButton(R.string.oa_yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    postStraight();
                                }
                            }).setNegativeButton(R.string.oa_no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
            });
            complete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showComplte();
                }
            });
        }

        setLastStep(obj.has("lastStep") ? obj.getString("lastStep") : "");
        setHiddenNode(obj.has("isHiddenNode") ? obj.getString("isHiddenNode") : "");
        // Any addUserSort left from an earlier load is removed before the new value is read.
        ToolBox.getInstance().getShapeCache(getHashId()).getDataMap().remove("addUserSort");
        if (obj.has("addUserSort")) {
            try {
                String userSort = obj.getString("addUserSort");
                if (userSort.length() > 0) {
                    ToolBox.getInstance().getShapeCache(getHashId()).getDataMap().put("addUserSort", userSort);
                    // For type-0 tasks a sign button is added; signButton set to anything but "1"
                    // keeps it hidden.
                    if (taskModel.getType() == 0) {
                        taskBundle.putBoolean("SIGN_BUTTON", true);
                        TextView textView = (TextView) findViewById(R.id.msg_center);
                        textView.setText("签名");
                        if (obj.has("signButton") && !obj.getString("signButton").equals("1")) {
                            textView.setVisibility(View.GONE);
                        } else {
                            textView.setVisibility(View.VISIBLE);
                        }
                        textView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Signing opens keyboard editing, inserts the current time through
                                // the reader view, then returns to read mode.
                                findViewById(R.id.edit_keyboard).performClick();
                                readerView.signTime(Utils.currentTimes());
                                findViewById(R.id.read).performClick();
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }
        if (obj.has("isHiddenNode") && !TextUtils.isEmpty(obj.getString("isHiddenNode"))) {
            ToolBox.getInstance().setIsHiddenNode(obj.getString("isHiddenNode"));
        } else {
            ToolBox.getInstance().setIsHiddenNode("");
        }
        getPersonalComments(obj.isNull("personalComment") ? null : obj.getJSONArray("personalComment"));
        setProcessUrl(obj.getString("processUrl"));

        // needFj is read only when ACTION_MENU is not 1.
        if (Constant.getValue("ACTION_MENU", 0) != 1) {
            setUploadFJ(obj.getString("needFj"));
        }


        setRecyleUrl(obj.has("recycleUrl") ? obj.getString("recycleUrl") : "");


        // Errors while setting up the shared button are ignored.
        if (obj.has("commonStatus")) {
            try {
                showCommonBtn(obj.getJSONObject("commonStatus"));
            } catch (Exception e) {
            }
        }
        showCopyBtn();


        // The forward button is set up unless isHideShare is "true".
        if (!"true".equals(obj.optString("isHideShare"))) {
            forward();
        }


        // ifcy "1" sets startCY, which adds the item id to the circulation tree URL.
        if (obj.has("ifcy") && "1".equals(obj.getString("ifcy"))) {
            startCY = true;
            showUploadRead();
        }


        // isDoInMobile "1" makes the screen view-only and tells the user the step must be handled
        // on a computer.
        if (obj.has("isDoInMobile") && "1".equals(obj.getString("isDoInMobile"))) {
            viewFlag = true;
            findViewById(R.id.actionBar).setVisibility(View.GONE);
            findViewById(R.id.slideBar).setVisibility(View.GONE);
            findViewById(R.id.form_edit).setVisibility(View.GONE);
            tempSaveButton.setVisibility(View.GONE);
            new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder).setMessage("该环节只能在电脑端办理")
                    .setPositiveButton(R.string.word_ok, null).create().show();
        }


        String pdfUrl = obj.getString("pdfurl");
        // An empty pdfurl or "[]" means there is no main text: no download, an empty SplitePdf,
        // and only the form pages are shown.
        if (TextUtils.isEmpty(pdfUrl) || "[]".equals(pdfUrl)) { // 正文为空
            downLoadDialog.dismiss();
            mSplitePdf = new SplitePdf();

            adapter = new MuPDFPageAdapter(this, mSplitePdf);
            if (trueFormFlag) {
                adapter.setHasForm();
                readerView.setFormFlag(trueFormFlag);
                showFormEditButton();
            }
            pageTextView.setText("1/" + (adapter.getCount() - ToolBox.getInstance().getStartPage()));
            readerView.setAdapter(adapter);
            if (Constant.getValue("SOCKET_PK", 0) == 1) {
                setFileName(fileObj.getAllId());
            }
        } else {
            try {
                // pdfurl is parsed as a file array first and falls back to a single URL when it is
                // not an array.
                JSONArray array = new JSONArray(pdfUrl);
                downLoad(array);
            } catch (Exception e) {
                downLoad(pdfUrl);
            }
        }

        // Forms also load their media data, which switches the reader to Viewing mode once parsed.
        if (trueFormFlag) {
            downloadMedia(MyApplication.getCurrentHandler(callHashId).get("instanceId"));
        }

    }

    /**
     * 作废
     */
    private void postZwtStraight() {
        // Sends the instance and workflow ids with an empty allInstanceId; only a result of
        // "success" closes the screen.
        JSONObject object = new JSONObject();
        try {
            object.put("instanceId", MyApplication.getCurrentHandler(callHashId).get("instanceId"));
            object.put("workFlowId", MyApplication.getCurrentHandler(callHashId).get("workflowId"));
            object.put("allInstanceId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().TABLE_INVALIDOFMOBLIE()).content(object.toString()).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (!TextUtils.isEmpty(jsonObject.getString("result")) && jsonObject.getString("result").equals("success")) {
                            // SHOW_TOAST_NONE_DIALOG takes precedence over SHOW_DIALOG; the dialog
                            // variant closes the screen after one second.
                            if (Constant.getValue("SHOW_TOAST_NONE_DIALOG", 0) == 1) {
                                LogUtil.showToast("作废成功");
                                handleFinish();
                            } else if (Constant.getValue("SHOW_DIALOG", 0) == 1) {
                                new TwDialogBuilder(SimplePdfActivity.this).setTitle(R.string.oa_attention).setMessage("已作废，页面将自动关闭").create().show();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleFinish();
                                    }
                                }, 1000);
                            } else {
                                handleFinish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                opendDialog.dismiss();
            }
        });
    }

    /**
     * 作废
     */
    private void postStraight() {
        // Same void request as postZwtStraight but including the current user id.
        JSONObject object = new JSONObject();
        try {
            object.put("instanceId", MyApplication.getCurrentHandler(callHashId).get("instanceId"));
            object.put("workFlowId", MyApplication.getCurrentHandler(callHashId).get("workflowId"));
            object.put("allInstanceId", "");
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().TABLE_INVALIDOFMOBLIE()).content(object.toString()).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (!TextUtils.isEmpty(jsonObject.getString("result")) && jsonObject.getString("result").equals("success")) {
                            if (Constant.getValue("SHOW_TOAST_NONE_DIALOG", 0) == 1) {
                                LogUtil.showToast("作废成功");
                                handleFinish();
                            } else if (Constant.getValue("SHOW_DIALOG", 0) == 1) {
                                new TwDialogBuilder(SimplePdfActivity.this).setTitle(R.string.oa_attention).setMessage("已作废，页面将自动关闭").create().show();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleFinish();
                                    }
                                }, 1000);
                            } else {
                                handleFinish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                opendDialog.dismiss();
            }
        });
    }

    /**
     * The entered text becomes the completion reason; cancelling returns to read mode.
     */
    public void showComplte() {
        SignEditWindow ew = new SignEditWindow(getActivity(), "", null, false, false);
        ew.hideRecordImg();
        ew.hideDragBtn();
        ew.create(new SignEditWindow.SignCallBack() {
            @Override
            public void callBack(String text, int flag) {
                requestComplte(text);
            }

            @Override
            public void cancel() {
                findViewById(R.id.read).performClick();
            }
        }).show();
    }

    private void requestComplte(String text) {
        // The reason is saved first; only a result of "success" goes on to postUploadInfo.
        JSONObject object = new JSONObject();
        try {
            object.put("instanceId", MyApplication.getCurrentHandler(callHashId).get("instanceId"));
            object.put("workFlowId", MyApplication.getCurrentHandler(callHashId).get("workflowId"));
            object.put("overReason", text);
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().TABLE_UPDATEOVERENDREASON()).content(object.toString()).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (!TextUtils.isEmpty(jsonObject.getString("result")) && jsonObject.getString("result").equals("success")) {
                            postUploadInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                opendDialog.dismiss();
            }
        });
    }

    private void postUploadInfo() {
        // Uploads annotations and form data with the end-element request; only the exact result
        // "success" closes the screen.
        UploadDataUtil.uploadData(this, ApiUtil.getInstance().END_ELEMENT_URL(), fileObj, true, getRequestUploadJson(), new UploadDataUtil.UploadListener() {

            @Override
            public void uploadBegin() {
                // With SHOW_DIALOG on, opendDialog is replaced by a new progress dialog before it
                // is shown.
                if (Constant.getValue("SHOW_DIALOG", 0) == 1) {
                    opendDialog = new TwDialogBuilder(SimplePdfActivity.this).setTitle(R.string.word_reminder)
                            .setMessage("正在提交中，请稍等...").setRotate().setCancelable(false).create();
                }
                opendDialog.show();
            }

            @Override
            public void uploadFinish(String result) {
                opendDialog.dismiss();
                if ("success".equals(result)) {
                    if (Constant.getValue("SHOW_TOAST_NONE_DIALOG", 0) == 1) {
                        LogUtil.showToast("提交成功");
                        handleFinish();
                    } else if (Constant.getValue("SHOW_DIALOG", 0) == 1) {
                        new TwDialogBuilder(SimplePdfActivity.this).setTitle(R.string.oa_attention).setMessage("提交成功，页面将自动关闭").create().show();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleFinish();
                            }
                        }, 1000);
                    } else {
                        handleFinish();
                    }
                } else {
                    LogUtil.showToast(getString(R.string.oa_send_fail));
                }
            }
        }, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
    }

    /**
     * Same ids as the forwarding body, without the user and routing fields.
     */
    private JSONObject getRequestUploadJson() {
        Map<String, String> handlePerson = MyApplication.getCurrentHandler(callHashId);
        JSONObject resuletResult = new JSONObject();
        try {
            resuletResult.put("userId", handlePerson.get("userid"));
            resuletResult.put("processId", handlePerson.get("processesid"));
            resuletResult.put("instanceId", handlePerson.get("instanceId"));
            resuletResult.put("oldformId", handlePerson.get("formId"));
            resuletResult.put("formId", handlePerson.get("formId"));
            resuletResult.put("workFlowId", handlePerson.get("workflowId"));
            resuletResult.put("itemId", handlePerson.get("itemId"));
            resuletResult.put("nodeId", handlePerson.get("nodeId"));
        } catch (JSONException e){
            e.printStackTrace();
        }
        return resuletResult;
    }

    private void hideProcesses() {
        JSONArray pagesArray = trueJson.optJSONArray("pages");
        if (pagesArray != null) {
            for (int i = 0; i < pagesArray.length(); i++) {
                JSONObject obj = pagesArray.optJSONObject(i);
                try {
                    obj.put("processes", new JSONArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 撤回
     */
    private void toGetBack() {
        // A recall needs a step index. A response containing "yes" is success, one containing "no"
        // is refusal, and anything else does nothing.
        if(TextUtils.isEmpty(taskModel.getStepIndex())) {
            Utils.showToast("暂且无法撤回", getActivity());
        }else{
        final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder)
                .setMessage(R.string.oa_sending).setRotate().setCancelable(false).create();
        opendDialog.show();
        // The recall URL carries the instance id, step index, current user and task status.
        String url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), taskModel.getInstanceId(),
                taskModel.getStepIndex(), MyOAApp.getInstance().getAccount().getUserId(),taskModel.getStatus());
        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String s) {
                try {
                    opendDialog.dismiss();
                    if (s.contains("yes")) {
                        Utils.showToast("撤回成功", getActivity());
                        Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                        sendBroadcast(intent);
                        finish();
                    } else if (s.contains("no")) {
                        Utils.showToast("无法撤回", getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                try {
                    Utils.showToast("请求服务器失败", getActivity());
                    opendDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        }
    }

    private void handleSubmit() {
        // Type 2 receives the document by posting a one-element array with its ids.
        if (taskType == 2) {
            final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder)
                    .setMessage(R.string.oa_sending).setRotate().setCancelable(false).create();
            opendDialog.show();
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", taskModel.getId());
                obj.put("processId", taskModel.getProcessId());
                obj.put("itemId", taskModel.getItemId());
                obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                JSONArray array = new JSONArray();
                array.put(obj);
                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().TASK_RECV_URL_GC()).content(array.toString()).build().execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String s) {

                        opendDialog.dismiss();
                        // Any response containing "success" refreshes the list and closes the
                        // screen.
                        if (s.contains("success")) {
                            Utils.showToast("收取成功!", getActivity());
                            Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Utils.showToast("收取失败!", getActivity());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        opendDialog.dismiss();
                        Utils.showToast("收取失败，请重试!", getActivity());
                    }
                });
            } catch (Exception e) {
                opendDialog.dismiss();
            }
        } else if (taskType == 10) {
            // Type 10 offers the item list for the transfer; an empty or missing list does
            // nothing.
            if (taskModel.getItemList() == null || taskModel.getItemList().length() == 0) {

            } else {
                try {
                    String[] names = new String[taskModel.getItemList().length()];
                    int[] types = new int[taskModel.getItemList().length()];

                    for (int i = 0; i < names.length; i++) {
                        JSONObject item = taskModel.getItemList().getJSONObject(i);
                        names[i] = item.getString("vc_sxmc");
                        types[i] = item.getInt("vc_xxlx");
                    }

                    new TwDialogBuilder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            try {
                                // The chosen item's id is sent to recvToDo.
                                recvToDo(taskModel.getItemList().getJSONObject(which).getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).create().show();
                } catch (Exception e) {

                }
            }
        }
    }

    private void recvToDo(String itemId) {
        final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder)
                .setMessage(R.string.oa_sending).setRotate().setCancelable(false).create();
        opendDialog.show();
        try {
            // The transfer to the to-do list sends the task id, chosen item id and current user;
            // success refreshes the list and closes the screen.
            JSONObject obj = new JSONObject();
            obj.put("id", taskModel.getId());
            obj.put("itemId", itemId);
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_URL_GC()).content(obj.toString()).build().execute(new MyAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    try {
                        opendDialog.dismiss();
                        if (s.contains("success")) {
                            Utils.showToast("转待办成功!", getActivity());
                            Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Utils.showToast("转待办失败!", getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    opendDialog.dismiss();
                    Utils.showToast("转待办失败，请重试!", getActivity());
                }
            });
        } catch (JSONException e) {
            opendDialog.dismiss();
            Utils.showToast("转待办失败，请重试!", getActivity());
        }
    }

    /**
     * 转发
     *
     * @param file
     */
    private void forwardPdf(String file) throws Exception {
        // The copy is named after the task title in the temp directory, for example "Report.pdf";
        // an existing copy is reused without copying again.
        File targetFile = new File(FileUtil.getTempDir(), taskModel.getTitle() + ".pdf");
        if (!targetFile.exists()) {
            targetFile.createNewFile();
            FileUtil.copyFile(new File(file), targetFile);
        }
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.ForwardActivity");
        intent.putExtra("model", "forward");
        intent.putExtra("checked", false);
        intent.putExtra("pdfurl", targetFile.getAbsolutePath());
        intent.putExtra("filetype", "filemanager");
        startActivity(intent);
    }

}
