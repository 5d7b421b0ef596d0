/*
 * Base of the workflow document screens. onCreate takes the FileObject from the intent and hands
 * it to the ToolBox singleton. It wires the reader inside the magnifier group back to this
 * activity, binds the tool tabs and workflow buttons, registers two receivers, and then calls
 * prepare() and prepareToolBar() in that order. Workflow actions build their request from
 * workflowJson(), which reads the handler map stored under callHashId, and treat a reply
 * containing "success" as done; handleFinish() then deletes the local copy, broadcasts a list
 * refresh and closes. Page shapes live in a ToolBox cache keyed by getHashId(), and onDestroy
 * drops that cache.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.CommentModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.PdfFilePopupWindow;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.BigMoveListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.PageChangeListener;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.TextTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.view.BigerView;
import cn.com.quarelor.word.view.MagnifiterViewGroup;
import cn.com.quarelor.word.view.MuPDFReaderView;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the document screens (annotate, view, hand-sign): it holds the reader and its tool bar,
 * the open document (fileObj, extra "fileobj"), the page label, the attachment strip, and answers
 * the reader's questions about the document (AttachListener) and its editing chrome
 * (CombineListener). Subclasses load the document in prepare() and decide what saving means.
 */
public abstract class BaseActivity extends FragmentActivity implements AttachListener, CombineListener,
        NativeComponentAddInterf, PageChangeListener, BigMoveListener {

    /**
     * Media request codes: onActivityResult reads the picked file from cameraPath for the camera
     * and from the returned Uri for the others, and the code also chooses the type ("image",
     * "video", otherwise "audio").
     */
    protected static final int REQUEST_RECORD = 3101;
    protected static final int REQUEST_VIDEO = 3102;
    protected static final int REQUEST_GALLERY = 3103;
    protected static final int REQUEST_CAMERA = 3104;

    /**
     * Main-thread Handler, shared with the reader through getHandler(); onDestroy removes every
     * pending callback and message so none runs after the screen is gone.
     */
    protected Handler handler = new Handler();
    /**
     * Never null after onCreate, because a missing extra is replaced by an empty FileObject. The
     * same object goes to ToolBox, to every upload and to SelectPersonActivity.
     */
    protected FileObject fileObj;
    /**
     * When true, the edit bar does not toggle, form cells cannot be edited, media cannot be
     * removed, and the attachment and form-edit buttons stay hidden.
     */
    protected boolean viewFlag;
    /**
     * Taken from the "model" extra only when it is a TaskModel; otherwise it stays 0. The reader
     * reads it through getTaskType().
     */
    protected int taskType;
    /**
     * Key passed to MyApplication.getCurrentHandler for the workflow ids (process, instance, form,
     * item, node) and for the user names. It is "" when the intent has no "hashId".
     */
    protected String callHashId = "";
    /**
     * Page data sent with each save or next step and copied to C.trueJson before
     * SelectPersonActivity opens; getTrueString() never hands out null.
     */
    protected JSONObject trueJson = new JSONObject();
    protected String empListString = "";

    protected MagnifiterViewGroup magnifiterViewGroup;
    /**
     * The reader taken from magnifiterViewGroup in onCreate. It reports page changes, combine
     * events and magnifier moves back to this activity.
     */
    protected MuPDFReaderView readerView;
    protected View mTopEditBar;
    protected View slideBar;
    protected TextView pageTextView;
    protected ViewGroup recordLayout;
    /**
     * Id of the tab the user last chose, starting at the read tab. Each tab and zoom click updates
     * it, and the reader asks for it through currentTabId().
     */
    private int currentTab = R.id.read;

    /** Request codes of the person pickers (CDAActivity). */
    protected static final int REQUEST_COMMON = 3207;
    /**
     * Picker result codes: onActivityResult sends both to sendToPersons, circulate to
     * HAND_ROUND_URL and send to SEND_URL.
     */
    protected static final int REQUEST_CIRCULATE = 3208;
    protected static final int REQUEST_SEND = 3011;

    /** Waits while the document downloads and opens. */
    protected Dialog downLoadDialog;
    /** Waits while a request runs. */
    protected Dialog opendDialog;
    /** The detail reply of the document (truepaper, trueform, pdfurl, flags). */
    protected String detailInfoJson = "";
    /** Form template and form data of a flexible form (JSON arrays as text). */
    protected String trueform = "";
    protected String trueFormData = "";
    /** The document is a flexible form: page 0 is the form. */
    protected boolean trueFormFlag;
    protected int currentPageIndex;
    protected int formPages = 1;
    protected int alreadyCopy;
    protected PdfFilePopupWindow pdfFileWindow;
    protected TextView tempSaveButton;
    protected TextView isFavBtn;
    protected TextView button2;
    protected TextView button3;
    protected TextView turnNeedBtn;
    protected EditText editText;
    protected BigerView biggerView;
    /** The form cell being signed in the magnifier, and the one to reopen after rotation. */
    protected TrueFormShape.EditRect signEdit;
    protected TrueFormShape.EditRect editRect;
    protected View currentButton;
    protected String curNodeRtTyp = "";
    protected String firstIndent = "";
    protected String isSend = "";
    protected String ischildWf = "";
    protected String canNotSign = "";
    protected String extension = "";
    protected String bljgPDFUrl = "";
    protected String isremind = "";
    protected int advice_state;
    /** The circulate picker is limited to the item (ifcy). */
    protected boolean startCY;
    /**
     * Set by handleFinish just before the screen closes.
     */
    protected boolean exitFlag;
    /**
     * Set when media or an attachment is added or removed; cleared only when a temporary save
     * answers "success".
     */
    protected boolean isEdited;
    protected Bundle taskBundle = new Bundle();
    protected List<CommentModel> commentsList;
    protected String[] firstComments;
    protected String[] secondComments;
    protected String firstDeptId = "";
    protected String secondDeptId = "";
    /**
     * Last path segment of the name given to setFileName, never null.
     */
    private String fileName = "";
    private String uploadFJ = "";
    private String processUrl = "";
    private String recyleUrl = "";
    private String lastStep = "";
    private String hiddenNode = "";
    /**
     * Output file of the camera, set in doTakePhoto before the camera starts. The camera returns
     * no Uri when EXTRA_OUTPUT is given, so onActivityResult takes the path from here.
     */
    private String cameraPath;
    /** The form cell that takes the picture, recording or video being picked. */
    private TrueFormShape.EditRect mediaCell;
    /** MyApplication.exit() closes every document screen. */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this screen only; cleanup runs in onDestroy as usual.
            finish();
        }
    };
    /** The chat picked in ForwardActivity for this document (sendType "OA"). */
    private final BroadcastReceiver forwardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no "chatType" extra the ids count as users (0).
            forward(intent.getStringArrayListExtra("ids"), intent.getIntExtra("chatType", 0));
        }
    };

    /**
     * Order matters: the ToolBox is filled before any view uses it, listeners and dialogs exist
     * before prepare() loads the document, and prepareToolBar() runs last, when the document is
     * known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_true_activity);
        // The caller passes the document as a Serializable; a fresh FileObject keeps later calls
        // such as fileObj.getMode() from failing when it is absent.
        fileObj = (FileObject) getIntent().getSerializableExtra("fileobj");
        if (fileObj == null) {
            fileObj = new FileObject();
        }
        ToolBox.getInstance().setFileObject(fileObj);
        ToolBox.getInstance().setUserId(MyOAApp.getInstance().getAccount().getUserId());
        callHashId = getIntent().getStringExtra("hashId") == null ? "" : getIntent().getStringExtra("hashId");
        // instanceof is false for a null or foreign extra, so taskType then keeps its default 0.
        if (getIntent().getSerializableExtra("model") instanceof cn.com.quarelor.oa.models.TaskModel) {
            taskType = ((cn.com.quarelor.oa.models.TaskModel) getIntent().getSerializableExtra("model")).getType();
        }
        magnifiterViewGroup = (MagnifiterViewGroup) findViewById(R.id.magnifiterViewGroup);
        // The reader lives inside the magnifier group so the magnifier can follow the page being
        // shown.
        readerView = magnifiterViewGroup.getReaderView();
        readerView.setCombineListener(this);
        readerView.setPageChangeListener(this);
        readerView.setBigerRearListener(this);
        mTopEditBar = findViewById(R.id.top_edit_bar);
        slideBar = findViewById(R.id.slideBar);
        pageTextView = (TextView) findViewById(R.id.page_num);
        recordLayout = (ViewGroup) findViewById(R.id.record_layout);
        tempSaveButton = (TextView) findViewById(R.id.btn_temp_save);
        isFavBtn = (TextView) findViewById(R.id.fav_btn);
        button2 = (TextView) findViewById(R.id.button2);
        button3 = (TextView) findViewById(R.id.button3);
        turnNeedBtn = (TextView) findViewById(R.id.turn_need);
        editText = (EditText) findViewById(R.id.edit_text);
        biggerView = magnifiterViewGroup.getBigerView();
        // Screen size and font go into MyApplication before the views draw anything.
        initScreen();
        // The loading dialog can be cancelled by the user. The sending dialog cannot, so only the
        // request callbacks close it.
        downLoadDialog = new TwDialogBuilder(this).setTitle(R.string.word_reminder)
                .setMessage(R.string.oa_loading_document).setRotate().setCancelable(true).create();
        opendDialog = new TwDialogBuilder(this).setTitle(R.string.word_reminder)
                .setMessage(R.string.oa_sending).setRotate().setCancelable(false).create();
        bindTools();
        bindWorkflowButtons();
        // Triggered by MyApplication.exit(), which closes every open document screen at once.
        registerReceiver(exitReceiver, new IntentFilter("cn.com.quarelor.word.exit"));
        // Only this app may send the forward broadcast: RECEIVER_NOT_EXPORTED from API 33 on, below
        // it the signature permission that only this app holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(forwardReceiver, new IntentFilter("cn.com.quarelor.word.forward"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(forwardReceiver, new IntentFilter("cn.com.quarelor.word.forward"),
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Both hooks are empty here and filled in by subclasses.
        registerScreenOff();
        prepare();
        prepareToolBar();
    }

    /**
     * Binds back, the mode tabs, undo, save and "more"; each view is optional, so a layout without
     * one is skipped.
     */
    private void bindTools() {
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
        bindTab(R.id.read, C.Mode.Viewing, null);
        bindTab(R.id.normal_edit, C.Mode.Drawing, ToolBox.ToolName.LINE);
        bindTab(R.id.earse, C.Mode.Drawing, ToolBox.ToolName.ERASER);
        bindTab(R.id.input_edit, C.Mode.Drawing, ToolBox.ToolName.TEXT);
        bindTab(R.id.edit_move, C.Mode.Drawing, ToolBox.ToolName.RECT);
        View undo = findViewById(R.id.undo);
        if (undo != null) {
            undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An undone move of a shape takes precedence; only when there was none does
                    // the reader undo the last drawing step.
                    if (!readerView.undoMove()) {
                        readerView.undo();
                    }
                    // The undo button is enabled again only if the reader still has steps to undo.
                    refershUndoRedo(false);
                }
            });
        }
        // The save button is looked up again by id rather than taken from the field; combine()
        // runs first so pending input is part of what saveTrue() sends.
        View button2 = findViewById(R.id.button2);
        if (button2 != null) {
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    combine();
                    saveTrue();
                }
            });
        }
        View more = findViewById(R.id.more);
        if (more != null) {
            addMoreListener(more);
        }
    }

    /**
     * A tab sets the reader mode and, for drawing tabs, the tool. The read tab passes null and
     * leaves the current tool unchanged.
     */
    private void bindTab(final int id, final C.Mode mode, final ToolBox.ToolName tool) {
        View view = findViewById(id);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending input such as an open text box is merged into the page before the mode
                // changes.
                combine();
                currentTab = id;
                if (tool != null) {
                    ToolBox.getInstance().changeTool(tool);
                }
                readerView.changeViewModel(mode);
            }
        });
    }

    /** Loads the document. */
    public abstract void prepare();

    /** Saves or submits the document; by default it goes on to the next workflow step. */
    public void saveTrue() {
        // Subclasses override this to save differently; the default opens the next-step selection.
        nextStep();
    }

    /** Shows the save button and the tools that fit the document. */
    public void showSaveBtn() {
        View button2 = findViewById(R.id.button2);
        if (button2 != null) {
            button2.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the attachments of the page (counted from 1) in the attachment strip. */
    public void showAttach(int page) {
    }

    protected void addMoreListener(View more) {
    }

    /**
     * Forwards the document to the chosen users (chatType 0) or groups (chatType 1): its PDF, named
     * after the title, goes to each chat as a file message.
     */
    protected void forward(final ArrayList<String> ids, final int chatType) {
        // Nothing is uploaded without a recipient.
        if (ids.isEmpty()) {
            LogUtil.showToast("请选择人员！");
            return;
        }
        // The local PDF of the document is what gets sent; with no temp file or a missing file the
        // forward stops before any dialog shows.
        final File source = fileObj == null || fileObj.getTempFile() == null ? null : new File(fileObj.getTempFile());
        if (source == null || !source.exists()) {
            LogUtil.showToast(getString(R.string.word_forward_fail));
            return;
        }
        // Example: title "Report" gives "Report.pdf"; an empty title keeps the temp file's own
        // name.
        final String title = TextUtils.isEmpty(fileObj.getFileTitle()) ? source.getName() : fileObj.getFileTitle() + ".pdf";
        opendDialog.show();
        // Copying and uploading run on the shared executor, off the UI thread; only the final
        // toast and the dialog dismissal go back through runOnUiThread.
        cn.com.quarelor.ldbook.MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                try {
                    // The copy carries the title as its file name, so the uploaded file is named
                    // after the document.
                    File copy = new File(FileUtil.getTempDir(), title);
                    FileUtil.copyFile(source, copy);
                    answer = cn.com.quarelor.ldbook.loader.FileUploadManager.getInstance().uploadNow(copy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An upload counts as done only if the reply contains "||". Otherwise no message
                // is sent and the failure toast shows.
                final boolean ok = answer != null && answer.contains("||");
                if (ok) {
                    String preview = cn.com.quarelor.ldbook.model.MessagePojo.preview(
                            cn.com.quarelor.ldbook.model.MessagePojo.TYPE_FILE, answer);
                    for (String id : ids) {
                        String name = "";
                        // Only groups need a name, read from the local channel table by "cid"; an
                        // unknown group is sent with "".
                        if (chatType == 1) {
                            cn.com.quarelor.ldbook.model.ChannelPojo channel = new com.activeandroid.query.Select()
                                    .from(cn.com.quarelor.ldbook.model.ChannelPojo.class).where("cid = ?", id).executeSingle();
                            name = channel == null ? "" : channel.getChannelName();
                        }
                        cn.com.quarelor.ldbook.loader.ChatSender.sendNew(id, name, chatType,
                                cn.com.quarelor.ldbook.web.Method.MessageType.MessageType_File, answer, preview);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        opendDialog.dismiss();
                        LogUtil.showToast(getString(ok ? R.string.word_forward_success : R.string.word_forward_fail));
                    }
                });
            }
        });
    }

    protected void onBack() {
        combine();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pending cell is taken and cleared first, even when the result is cancelled, so a
        // later unrelated result cannot land in an old cell.
        TrueFormShape.EditRect cell = mediaCell;
        mediaCell = null;
        if (resultCode != RESULT_OK) {
            return;
        }
        // Person pickers return "data"; an empty result sends nothing.
        if (requestCode == REQUEST_COMMON || requestCode == REQUEST_CIRCULATE || requestCode == REQUEST_SEND) {
            String result = data == null ? null : data.getStringExtra("data");
            if (TextUtils.isEmpty(result)) {
                return;
            }
            if (requestCode == REQUEST_COMMON) {
                commonResult(result);
            } else {
                sendToPersons(requestCode == REQUEST_CIRCULATE ? ApiUtil.getInstance().HAND_ROUND_URL()
                        : ApiUtil.getInstance().SEND_URL(), result);
            }
            return;
        }
        String path = null;
        String type = null;
        // Camera results come from cameraPath; all other media come from the Uri in the result,
        // resolved to a file path.
        if (requestCode == REQUEST_CAMERA) {
            path = cameraPath;
            type = "image";
        } else if (data != null && data.getData() != null) {
            path = FileUtil.getAbsoluteImagePath(this, data.getData());
            type = requestCode == REQUEST_GALLERY ? "image" : (requestCode == REQUEST_VIDEO ? "video" : "audio");
        }
        // Nothing is added if the path could not be resolved or the file is gone.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        // Media for a form cell goes into that cell. A picture must decode first, and is passed
        // with the type name "img".
        if (cell != null) {
            if ("image".equals(type) && DisplayUtil.decodeFile(path) == null) {
                return;
            }
            readerView.addMedia("image".equals(type) ? "img" : type, path, cell, getCommentName());
            isEdited = true;
            return;
        }
        // Without a cell the file becomes a page attachment, stored both in the page shapes and in
        // the shape cache's attachment list marked "newfile".
        ShapesHistory history = readerView.getCurrentShapes();
        if (history != null) {
            File file = new File(path);
            // The current time in milliseconds serves as the attachment id.
            MoveAttach attach = new MoveAttach(String.valueOf(System.currentTimeMillis()), path, file.getName(), type,
                    DisplayUtil.getCurrentDate());
            history.addShape(attach);
            try {
                ToolBox.getInstance().getShapeCache(getHashId()).getAttachs()
                        .add(new cn.com.quarelor.word.shapes.AttachObject(attach.obj2Json().put("newfile", "true")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The displayed index is 0-based and showAttach takes the page counted from 1, so
            // index 0 refreshes page 1.
            showAttach(readerView.getDisplayedViewIndex() + 1);
        }
    }

    protected void toRecord() {
        startForMedia(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_RECORD);
    }

    protected void toVideo() {
        startForMedia(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
    }

    protected void doPickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startForMedia(intent, REQUEST_GALLERY);
    }

    protected void doTakePhoto() {
        // The path is fixed before the camera starts because the result arrives in
        // onActivityResult.
        cameraPath = FileUtil.tempTruePicPath() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        startForMedia(intent, REQUEST_CAMERA);
    }

    /**
     * With no app to handle the intent, startActivityForResult throws; the user sees the not-found
     * toast instead of a crash.
     */
    private void startForMedia(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Toast.makeText(this, R.string.oa_file_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens or removes an attachment of the page; the view's tag is the attachment. */
    protected void showAttachDialog(final ShapesHistory history, View view) {
        // The tag is cast to MoveAttach without a check; a null tag just returns.
        final MoveAttach attach = (MoveAttach) view.getTag();
        if (attach == null) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(attach.getFilename())
                .setItems(new String[]{getString(R.string.oa_ok), getString(R.string.oa_cancel)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the first item opens the file; the second item and the
                                // negative button only close the dialog.
                                if (which == 0) {
                                    openAttach(attach);
                                }
                            }
                        }).setNegativeButton(R.string.oa_cancel, null).create().show();
    }

    private void openAttach(MoveAttach attach) {
        File file = new File(attach.getFilepath());
        if (!file.exists()) {
            Toast.makeText(this, R.string.oa_file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        String mime = attach.getFiletype() == null ? "*/*" : attach.getFiletype() + "/*";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mime);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.oa_file_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    // ------------------------------------------------------------ workflow document

    private void initScreen() {
        // Values are set only when absent, so the first screen to start decides them for the whole
        // application.
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (MyApplication.getPointF() == null) {
            MyApplication.setPointF(new android.graphics.PointF(metrics.widthPixels, metrics.heightPixels));
        }
        if (MyApplication.getScreenPointF() == null) {
            MyApplication.setScreenPointF(new android.graphics.PointF(metrics.widthPixels, metrics.heightPixels));
        }
        if (MyApplication.getFontFace() == null) {
            try {
                // A font that fails to load is logged and the screen continues with no font set.
                MyApplication.setFontFace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindWorkflowButtons() {
        if (tempSaveButton != null) {
            tempSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // true: the sending dialog and the result toast are shown.
                    tempSave(true);
                }
            });
        }
        View zoom = findViewById(R.id.zoom_edit);
        if (zoom != null) {
            zoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both zoom buttons go through onClick(View), which tells them apart by id.
                    BaseActivity.this.onClick(v);
                }
            });
        }
        View zoomClick = findViewById(R.id.zoom_edit_click);
        if (zoomClick != null) {
            zoomClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.this.onClick(v);
                }
            });
        }
        View handWrite = findViewById(R.id.edit_hand_write);
        if (handWrite != null) {
            handWrite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hand writing and keyboard set tool and mode directly, without calling
                    // combine() first the way bindTab does.
                    currentTab = R.id.edit_hand_write;
                    ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
                    readerView.changeViewModel(C.Mode.Drawing);
                }
            });
        }
        View keyboard = findViewById(R.id.edit_keyboard);
        if (keyboard != null) {
            keyboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentTab = R.id.edit_keyboard;
                    ToolBox.getInstance().changeTool(ToolBox.ToolName.TEXT);
                    readerView.changeViewModel(C.Mode.Drawing);
                }
            });
        }
        View redo = findViewById(R.id.redo);
        if (redo != null) {
            redo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShapesHistory history = readerView.getCurrentShapes();
                    // The page is redrawn only when reDo() reports that a step was redone.
                    if (history != null && history.reDo()) {
                        readerView.refersh();
                    }
                    refershUndoRedo(false);
                }
            });
        }
        View formEdit = findViewById(R.id.form_edit);
        if (formEdit != null) {
            formEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Form editing works on page fields, so pending input is merged first.
                    combine();
                    currentTab = R.id.form_edit;
                    readerView.changeViewModel(C.Mode.FORM_EDIT);
                }
            });
        }
    }

    /** Listens for the screen going off; the document screens register their receiver here. */
    public void registerScreenOff() {
    }

    /** Arranges the tool bar once the document is known. */
    public void prepareToolBar() {
    }

    /** Adds a blank page to the document. */
    public void addNewFile() {
        // Only merges pending input and marks the document changed; subclasses add the page
        // itself.
        combine();
        MyApplication.setChanged(true);
    }

    /** The back key first closes an open editor or the magnifier; true when it did. */
    protected boolean filterBack() {
        // Checks run from innermost to outermost: text input, then the magnifier, then any drawing
        // mode; only one is closed per back press.
        if (editText != null && editText.getVisibility() == View.VISIBLE) {
            combine();
            editText.setVisibility(View.GONE);
            return true;
        }
        View big = findViewById(R.id.bigedit_layout);
        if (big != null && big.getVisibility() == View.VISIBLE) {
            big.setVisibility(View.GONE);
            // A simulated click on the read tab runs its bindTab listener, which merges input and
            // switches to Viewing.
            findViewById(R.id.read).performClick();
            return true;
        }
        if (readerView != null && readerView.getMode() != C.Mode.Viewing) {
            findViewById(R.id.read).performClick();
            return true;
        }
        return false;
    }

    /** Clicks of the zoom buttons: opens the magnifier writing area (Big mode). */
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Other ids are ignored, so subclasses can route more buttons here and handle them in an
        // override.
        if (id == R.id.zoom_edit || id == R.id.zoom_edit_click) {
            combine();
            currentTab = id;
            // The magnifier is prepared before its layout becomes visible and Big mode starts.
            initMagnifiter();
            View big = findViewById(R.id.bigedit_layout);
            if (big != null) {
                big.setVisibility(View.VISIBLE);
            }
            ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
            readerView.changeViewModel(C.Mode.Big);
        }
    }

    /** Prepares the magnifier over the page shown. */
    protected void initMagnifiter() {
        // The BigerView is fetched again because the group may have replaced it.
        biggerView = magnifiterViewGroup.getBigerView();
        magnifiterViewGroup.initView(fileObj.getMode());
    }

    /** Reopens the signing of the form cell kept in editRect (after rotation). */
    protected void formSignEdit() {
        if (editRect == null) {
            return;
        }
        // editRect is cleared before the dialog opens, so one saved cell is reopened only once.
        signEdit = editRect;
        editRect = null;
        showEditForm(signEdit);
    }

    /** The status bar height in pixels. */
    public int getStatusBarheight() {
        // The system dimension is looked up by name; a 0 id means the platform has none, and the
        // height is then 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** The HTTP client; requests are tagged with the activity so onDestroy can cancel them. */
    public OkHttpUtils getHttpClient() {
        return OkHttpUtils.getInstance();
    }

    /** The key under which map holds value, or "" when none does. */
    public String getKey(HashMap<String, String> map, String value) {
        // Linear scan in the HashMap's own order, so when several keys share the value, which one
        // is returned is not defined. A null value never matches, because null entries are skipped
        // and equals(null) is false.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /** The file name of the document (the last part of its url, or its id). */
    public void setFileName(String name) {
        if (name == null) {
            name = "";
        }
        // Example: "docs/2/report.pdf" gives "report.pdf"; with no "/" lastIndexOf is -1, so the
        // whole name is kept.
        fileName = name.substring(name.lastIndexOf("/") + 1);
    }

    public String getFileName() {
        return fileName;
    }

    /** "1" when attachments may be added to the document. */
    public void setUploadFJ(String uploadFJ) {
        this.uploadFJ = uploadFJ == null ? "" : uploadFJ;
        View accessory = findViewById(R.id.accessory);
        // The button is only shown here, never hidden; view mode keeps it hidden.
        if (accessory != null && "1".equals(this.uploadFJ) && !viewFlag) {
            accessory.setVisibility(View.VISIBLE);
        }
    }

    /** The page showing the flow of the document; view_process opens it. */
    public void setProcessUrl(String url) {
        processUrl = url == null ? "" : url;
        View view = findViewById(R.id.view_process);
        if (view == null) {
            return;
        }
        // An empty url hides the button so no empty page can be opened.
        if (TextUtils.isEmpty(processUrl)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // WebActivity is named by class name, with the url and title as extras.
                intent.setClassName(getPackageName(), "cn.com.quarelor.oa.activity.WebActivity");
                intent.putExtra("url", processUrl);
                intent.putExtra("title", getString(R.string.word_process));
                startActivity(intent);
            }
        });
    }

    public void setRecyleUrl(String url) {
        recyleUrl = url == null ? "" : url;
    }

    public void setLastStep(String lastStep) {
        this.lastStep = lastStep == null ? "" : lastStep;
    }

    public void setHiddenNode(String hiddenNode) {
        this.hiddenNode = hiddenNode == null ? "" : hiddenNode;
    }

    /** Shows the form-edit tool of a flexible form. */
    public void showFormEditButton() {
        View form = findViewById(R.id.form_edit);
        // The form-edit tool also requires the ToolBox submit flag, so the step must allow
        // submitting.
        if (form != null && !viewFlag && ToolBox.getInstance().getSubmitFlag()) {
            form.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the circulate button; it opens the person picker (request 3208). */
    public void showUploadRead() {
        View view = findViewById(R.id.upload_read);
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, org.apache.cordova.core.CDAActivity.class);
                Bundle bundle = new Bundle();
                // itemId is read from the workflow handler when the button is tapped, so it
                // reflects the handler at that time.
                String itemId = MyApplication.getCurrentHandler(callHashId).get("itemId");
                // The user id fills the url's format slot; "&itemId=" is added only when startCY
                // is set and the handler has an item id. The pick comes back as REQUEST_CIRCULATE.
                bundle.putString("url", String.format(ApiUtil.getInstance().DEPARTMENT_ALL_URL(),
                        MyOAApp.getInstance().getAccount().getUserId())
                        + (startCY && itemId != null ? "&itemId=" + itemId : ""));
                bundle.putString("title", "请选择传阅人");
                bundle.putString("flag", "1");
                // The SMS option is offered when the app setting is 1 and ticked in advance when
                // the ToolBox sms value is "1".
                bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);
                bundle.putBoolean("SMS_CHECK", "1".equals(ToolBox.getInstance().getSms()));
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CIRCULATE);
            }
        });
    }

    /** The name written under opinions: the entrusting user's name when acting for one. */
    public String getCommentName() {
        // The handler name takes precedence over the account's real name.
        Map<String, String> handler = MyApplication.getCurrentHandler(callHashId);
        String name = handler.get("username");
        if (TextUtils.isEmpty(name)) {
            name = MyOAApp.getInstance().getAccount().getRealName();
        }
        String entrust = handler.get("entrustUserName");
        if (!TextUtils.isEmpty(entrust)) {
            // Example: user "A" acting for "B" gives "B（A代）".
            name = entrust + "（" + name + "代）";
        }
        return name == null ? "" : name;
    }

    /** The form data of a flexible form as a JSON array (text); otherwise trueform with the values entered. */
    public String getFormData() {
        // Native forms are answered from trueform filled with component values; only flexible
        // forms take the branch below.
        if (!trueFormFlag) {
            return nativeFormData();
        }
        String msg = "[]";
        try {
            // A flexible form lives on page 0, so only that page's history holds its shape.
            ShapesHistory history = ToolBox.getInstance().getShapeCache(getHashId()).get(0);
            if (history != null && history.getTrueFormShape() != null) {
                StringWriter sw = new StringWriter();
                // The Jackson generator opens and closes the array while the shape writes its
                // elements. The result is "[]" when page 0 has no form or writing fails.
                JsonGenerator g = new JsonFactory().createJsonGenerator(sw);
                g.writeStartArray();
                history.getTrueFormShape().trueFormDataJson(g);
                g.writeEndArray();
                g.close();
                sw.close();
                msg = sw.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /** The fields of trueform with the values entered on the pages shown. */
    private String nativeFormData() {
        // An empty template is returned as it is.
        if (TextUtils.isEmpty(trueform)) {
            return trueform;
        }
        try {
            JSONArray fields = new JSONArray(trueform);
            // Every page's components are matched to template fields by id; a field with no
            // matching component keeps its template value, and when several components share an
            // id, the one visited last wins.
            for (ShapesHistory history : ToolBox.getInstance().getShapeCache(getHashId()).findAll().values()) {
                for (NativeComponent component : history == null ? new ArrayList<NativeComponent>()
                        : history.getComponentShapes()) {
                    for (int i = 0; i < fields.length(); i++) {
                        JSONObject field = fields.optJSONObject(i);
                        if (field != null && component.getId() != null && component.getId().equals(field.optString("id"))) {
                            field.put("value", component.getValue());
                        }
                    }
                }
            }
            return fields.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or write failure falls back to the unfilled template.
            return trueform;
        }
    }

    /** The ids of the workflow step, as every workflow request sends them. */
    protected JSONObject workflowJson() throws Exception {
        // Every workflow request starts from this object; a missing handler key yields a null
        // value here.
        Map<String, String> handler = MyApplication.getCurrentHandler(callHashId);
        JSONObject json = new JSONObject();
        json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        json.put("processId", handler.get("processesid"));
        json.put("instanceId", handler.get("instanceId"));
        json.put("formId", handler.get("formId"));
        json.put("workFlowId", handler.get("workflowId"));
        json.put("itemId", handler.get("itemId"));
        json.put("nodeId", handler.get("nodeId"));
        return json;
    }

    /** Saves the page data of the document on the server without sending it on. */
    protected void tempSave(final boolean showTip) {
        combine();
        try {
            JSONObject json = workflowJson();
            // operate "0" marks a temporary save, as opposed to sending on.
            json.put("operate", "0");
            cn.com.quarelor.oa.tools.UploadDataUtil.uploadData(this, ApiUtil.getInstance().SAVE_ELEMENT_URL(),
                    fileObj, false, json, new cn.com.quarelor.oa.tools.UploadDataUtil.UploadListener() {
                        @Override
                        public void uploadBegin() {
                            // A screen that is finishing cannot show a dialog, so the check keeps
                            // the upload from showing one there.
                            if (showTip && !isFinishing()) {
                                opendDialog.show();
                            }
                        }

                        @Override
                        public void uploadFinish(String result) {
                            if (opendDialog.isShowing()) {
                                opendDialog.dismiss();
                            }
                            // Success is decided by the reply containing "success"; only then are
                            // the local edit flags cleared.
                            boolean saved = result != null && result.contains("success");
                            if (saved) {
                                isEdited = false;
                                MyApplication.setChanged(false);
                            }
                            if (showTip) {
                                LogUtil.showToast(saved ? "暂存成功" : "暂存失败");
                            }
                        }
                    }, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes on to the next step: the step list (nodeInfoList/childList of the detail, or the
     * eligible node) is handed to SelectPersonActivity with the document.
     */
    protected void nextStep() {
        combine();
        // SelectPersonActivity reads page and form data through these static fields, so they must
        // be set before it starts.
        C.trueJson = trueJson;
        C.trueform = getFormData();
        String allData = null;
        try {
            JSONObject detail = new JSONObject(TextUtils.isEmpty(detailInfoJson) ? "{}" : detailInfoJson);
            // When the detail already lists the next nodes, no request is needed; a missing
            // childList becomes an empty array.
            if (detail.has("nodeInfoList")) {
                JSONObject data = new JSONObject();
                data.put("nodeInfoList", detail.getJSONArray("nodeInfoList"));
                data.put("childList", detail.optJSONArray("childList") == null ? new JSONArray()
                        : detail.getJSONArray("childList"));
                allData = data.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (allData != null) {
            startSelectPerson(allData);
            return;
        }
        try {
            // Otherwise the server is asked for the eligible node, with the page data uploaded
            // alongside.
            cn.com.quarelor.oa.tools.UploadDataUtil.uploadData(this, ApiUtil.getInstance().ELIGIBLE_NODE_URL(), fileObj,
                    false, workflowJson(), new cn.com.quarelor.oa.tools.UploadDataUtil.UploadListener() {
                        @Override
                        public void uploadBegin() {
                            opendDialog.show();
                        }

                        @Override
                        public void uploadFinish(String result) {
                            opendDialog.dismiss();
                            try {
                                JSONObject obj = new JSONObject(result);
                                // The reply is put into one shape: a single node {"id":"n2"}
                                // becomes {"nodeInfoList":[{"id":"n2"}],"childList":[]}, and a
                                // reply that has nodeInfoList only gets an empty childList.
                                // Unparseable replies show a toast.
                                if (!obj.has("nodeInfoList")) {
                                    JSONObject data = new JSONObject();
                                    data.put("nodeInfoList", new JSONArray().put(obj));
                                    data.put("childList", new JSONArray());
                                    obj = data;
                                } else if (!obj.has("childList")) {
                                    obj.put("childList", new JSONArray());
                                }
                                startSelectPerson(obj.toString());
                            } catch (Exception e) {
                                LogUtil.showToast(getString(R.string.word_data_parse_fail));
                            }
                        }
                    }, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSelectPerson(String allData) {
        Intent intent = new Intent(this, SelectPersonActivity.class);
        // Above 100 * 1024 = 102400 characters the data is written to a temp file instead of the
        // intent, keeping the Intent small; SelectPersonActivity must then read it from there.
        if (allData.length() > 100 * 1024) {
            cn.com.quarelor.oa.tools.FileUtil.saveTempTrueFile(allData);
        } else {
            intent.putExtra("all_data", allData);
        }
        // Both keys travel: callHashId for the workflow handler and getHashId() for this screen's
        // shape cache.
        intent.putExtra("hashId", callHashId);
        intent.putExtra("hashCode", getHashId());
        intent.putExtra("tocyids", "");
        intent.putExtra("ischildWf", ischildWf);
        intent.putExtra("trueFormFlag", trueFormFlag);
        intent.putExtra("fileobj", fileObj);
        intent.putExtra("fromType", getIntent().getStringExtra("fromType"));
        startActivity(intent);
    }

    /** Sends an opinion on a circulated document. */
    protected void uploadComment(String text) {
        // An empty opinion sends nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject json = workflowJson();
            json.put("comment", text);
            json.put("userName", getCommentName());
            postWorkflow(ApiUtil.getInstance().SAVE_COMMENT_URL(), json, "提交成功", "提交失败", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends the document back with the given reason. */
    protected void toGetBackGC(String text) {
        try {
            JSONObject json = workflowJson();
            json.put("comment", text);
            // Success closes the screen through handleFinish, the same as a submitted opinion.
            postWorkflow(ApiUtil.getInstance().RECYCLE_TASK_URL_GC(), json, "退回成功", "退回失败", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Ends the follow-up of a supervised result. */
    protected void finishStep(String dpSuperviseId) {
        opendDialog.show();
        // The supervision id fills the url's format slot; success is again a reply containing
        // "success".
        OkHttpUtils.get().url(String.format(ApiUtil.getInstance().DO_FINISH_URL(), dpSuperviseId)).build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        opendDialog.dismiss();
                        if (result != null && result.contains("success")) {
                            LogUtil.showToast("已完成");
                            handleFinish();
                        } else {
                            LogUtil.showToast(getString(R.string.oa_send_fail));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        opendDialog.dismiss();
                        LogUtil.showToast(getString(R.string.oa_server_err));
                    }
                });
    }

    /**
     * Shared POST of the JSON body. The reply must contain "success"; close decides whether the
     * screen then finishes. A failed connection always shows the server error.
     */
    private void postWorkflow(String url, JSONObject json, final String ok, final String fail, final boolean close) {
        opendDialog.show();
        OkHttpUtils.postString().url(url).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                opendDialog.dismiss();
                if (result != null && result.contains("success")) {
                    LogUtil.showToast(ok);
                    if (close) {
                        handleFinish();
                    }
                } else {
                    LogUtil.showToast(fail);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                opendDialog.dismiss();
                LogUtil.showToast(getString(R.string.oa_server_err));
            }
        });
    }

    /**
     * Sends the document to the persons picked (result "ids|names#sms", ids and names joined by
     * ";" or ",") through url: circulate (3208) or send (3011).
     */
    private void sendToPersons(String url, String result) {
        String sms = "0";
        String people = result;
        // The last '#' splits off the SMS flag. Example: "u1;u2|A;B#1" gives sms "1", ids "u1;u2"
        // and names "A;B".
        int hash = result.lastIndexOf('#');
        if (hash >= 0) {
            sms = result.substring(hash + 1);
            people = result.substring(0, hash);
        }
        String ids = people;
        String names = "";
        // Without '|' the whole text counts as ids and the names stay "".
        int bar = people.indexOf('|');
        if (bar >= 0) {
            ids = people.substring(0, bar);
            names = people.substring(bar + 1);
        }
        if (TextUtils.isEmpty(ids)) {
            LogUtil.showToast("请选择人员！");
            return;
        }
        try {
            JSONObject json = workflowJson();
            json.put("userIds", ids);
            json.put("userNames", names);
            // An empty flag after '#' is sent as "0".
            json.put("isSmsRemind", TextUtils.isEmpty(sms) ? "0" : sms);
            // false: the screen stays open after sending so more actions can follow.
            postWorkflow(url, json, getString(R.string.oa_send_success), getString(R.string.oa_send_fail), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** What the picker of request 3207 returned (subclasses decide what it is for). */
    protected void commonResult(String userid) {
    }

    /** The document has been dealt with: the task lists refresh and the screen closes. */
    protected void handleFinish() {
        exitFlag = true;
        MyApplication.setChanged(false);
        // The local copy of the document, its folder and the ".true" file beside it, is deleted
        // once the document is handled.
        if (fileObj != null && fileObj.getFolderId() != null) {
            FileUtil.deleteFile(new File(cn.com.quarelor.word.util.TrueManager.getBasePath(), fileObj.getFolderId()));
            new File(cn.com.quarelor.word.util.TrueManager.getBasePath(), fileObj.getFolderId() + ".true").delete();
        }
        // One refresh goes system-wide, the other local, so both the task list and the web page
        // reload.
        sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST"));
        finish();
    }

    /** Removes an attachment from the page it belongs to. */
    public void deleteAttach(cn.com.quarelor.word.shapes.AttachObject attach) {
        // Works on the page shown only; with no page or no attachment nothing changes.
        ShapesHistory history = readerView == null ? null : readerView.getCurrentShapes();
        if (history == null || attach == null) {
            return;
        }
        ToolBox.getInstance().getShapeCache(getHashId()).getAttachs().remove(attach);
        // The loop runs over a copy because removeAttach changes the live list. Every shape with
        // the same file path is removed.
        for (MoveAttach moveAttach : new ArrayList<MoveAttach>(history.getAttachShapes())) {
            if (moveAttach.getFilepath() != null && moveAttach.getFilepath().equals(attach.getFilepath())) {
                history.removeAttach(moveAttach);
            }
        }
        isEdited = true;
        // The strip is rebuilt for the page shown, counted from 1.
        showAttach(readerView.getDisplayedViewIndex() + 1);
    }

    /** Opens the attachment picked in the attachment list. */
    public void attachSetected(cn.com.quarelor.word.shapes.AttachObject attach) {
        if (attach == null || TextUtils.isEmpty(attach.getFilepath())) {
            return;
        }
        File file = new File(attach.getFilepath());
        if (file.exists()) {
            // Opened by the app's own helper with the stored name; a missing file only shows a
            // toast.
            cn.com.quarelor.oa.tools.FileUtil.openFile(this, attach.getFilename(), file);
        } else {
            Toast.makeText(this, R.string.oa_file_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    /** The recording being played has stopped. */
    public void recordStop() {
        if (recordLayout != null) {
            recordLayout.setVisibility(View.GONE);
        }
    }

    public BaseActivity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate and must be unregistered here.
        unregisterReceiver(exitReceiver);
        unregisterReceiver(forwardReceiver);
        if (readerView != null) {
            readerView.close();
        }
        // Drops the page shapes of this screen, which are stored under getHashId().
        ToolBox.getInstance().removeShapeCache(getHashId());
        handler.removeCallbacksAndMessages(null);
    }

    // ------------------------------------------------------------ AttachListener

    @Override
    public String getHashId() {
        // The identity hash of this screen as text keys its shape cache, so two open screens never
        // share shapes.
        return String.valueOf(hashCode());
    }

    @Override
    public String getCallHashId() {
        return callHashId;
    }

    @Override
    public ReaderViewListener getReadListener() {
        return readerView;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public JSONObject getTrueString() {
        // A new empty object is returned if trueJson was set to null.
        return trueJson == null ? new JSONObject() : trueJson;
    }

    @Override
    public String getFormString() {
        return trueform;
    }

    @Override
    public String getFormDataString() {
        return trueFormData;
    }

    @Override
    public int getTaskType() {
        return taskType;
    }

    @Override
    public String getEmpListString() {
        return empListString;
    }

    @Override
    public int currentPage() {
        // 0-based index of the page shown; 0 before the reader exists.
        return readerView == null ? 0 : readerView.getDisplayedViewIndex();
    }

    @Override
    public void addInitMoveImage() {
    }

    // ------------------------------------------------------------ PageChangeListener

    @Override
    public void change(int page) {
        // The label reads "page/count", e.g. "3/10"; it is skipped until the reader has an
        // adapter.
        if (pageTextView != null && readerView.getAdapter() != null) {
            pageTextView.setText(page + "/" + readerView.getAdapter().getCount());
        }
        showAttach(page);
        // Undo is re-checked for the new page, since each page keeps its own history.
        refershUndoRedo(false);
    }

    // ------------------------------------------------------------ BigMoveListener

    @Override
    public void readyMove() {
    }

    @Override
    public void move(int top, int left) {
        // The magnifier follows each move step to the reader's new position.
        magnifiterViewGroup.getBigerView().endMove(top, left);
    }

    @Override
    public void endMove(int top, int left) {
        magnifiterViewGroup.getBigerView().endMove(top, left);
    }

    @Override
    public void scrollY(int dy) {
        // Vertical scrolling realigns the magnifier with the reader's top and the left edge of the
        // page shown, or 0 when no page is shown.
        magnifiterViewGroup.getBigerView().endMove(readerView.getMtop(),
                readerView.hadDisplayedView() ? readerView.getDisplayedView().getLeft() : 0);
    }

    // ------------------------------------------------------------ CombineListener

    @Override
    public boolean isShowing() {
        return false;
    }

    /**
     * Empty here; subclasses merge open input into the page. Tab changes, saving and leaving all
     * call it first.
     */
    @Override
    public void combine() {
    }

    @Override
    public boolean showImage() {
        return false;
    }

    @Override
    public void showMoveView(MoveImage image) {
    }

    /** Asks for the text of a new text box and puts it on the page at the box. */
    @Override
    public void showText(final int x, final int y, final int width, final int height, final float[] orginXY, String text) {
        // The dialog's own EditText, not the field editText.
        final android.widget.EditText editText = new android.widget.EditText(this);
        editText.setText(text);
        new AlertDialog.Builder(this).setView(editText)
                .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = editText.getText().toString();
                        if (!TextUtils.isEmpty(value)) {
                            // The box width is turned into page units by dividing by the scale,
                            // with at least 100. Example: 300 px at scale 2 gives 150; 120 px at
                            // scale 2 gives 100.
                            float scale = readerView.getScale();
                            MoveText moveText = TextTool.setText(value, orginXY[0], orginXY[1], false,
                                    (int) Math.max(width / scale, 100), 0, "", "", 0, 0);
                            readerView.drawText(moveText);
                        }
                    }
                }).setNegativeButton(R.string.oa_cancel, null).create().show();
    }

    /**
     * Both buttons return the text to the reader; OK with the edited wording, cancel unchanged.
     */
    @Override
    public void showEidtText(final MoveText text, int left, int top, boolean comment) {
        final android.widget.EditText editText = new android.widget.EditText(this);
        editText.setText(text.getText());
        new AlertDialog.Builder(this).setView(editText)
                .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        text.setText(editText.getText().toString());
                        readerView.drawText(text);
                    }
                }).setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        readerView.drawText(text);
                    }
                }).create().show();
    }

    /** A writable cell of a flexible form was tapped: a picture, recording or video goes into it. */
    @Override
    public void showEditForm(final TrueFormShape.EditRect rect) {
        // Only writable cells, and never in view mode, accept media.
        if (rect == null || !rect.isWrite() || viewFlag) {
            return;
        }
        new TwDialogBuilder(this).setTitle(R.string.word_form).setItems(new String[]{getString(R.string.oa_picture),
                getString(R.string.oa_audio), getString(R.string.oa_video)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cell is kept before the picker starts; onActivityResult takes it and places
                // the result in that cell.
                mediaCell = rect;
                if (which == 0) {
                    doPickPhotoFromGallery();
                } else if (which == 1) {
                    toRecord();
                } else {
                    toVideo();
                }
            }
        }).create().show();
    }

    @Override
    public void hideEditForm() {
    }

    /** A picture, recording or video in a form cell was tapped: it opens, and one added here can be taken out. */
    @Override
    public void showMediaForm(final SignDrawShape shape, final TrueFormShape.EditRect rect) {
        // Only media added in this session (isNowFlag) can be removed, and not in view mode;
        // otherwise the list has just "open".
        final boolean removable = shape.isNowFlag() && !viewFlag;
        String[] items = removable ? new String[]{getString(R.string.open), getString(R.string.oa_delete)}
                : new String[]{getString(R.string.open)};
        new TwDialogBuilder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1 && removable) {
                    // The media is dropped from the ToolBox list and from the cell, so neither is
                    // kept.
                    ToolBox.getInstance().getMedias().remove(shape.getId());
                    readerView.removeMedia(shape, rect);
                    isEdited = true;
                    return;
                }
                File file = new File(shape.getFilePath());
                if (file.exists()) {
                    cn.com.quarelor.oa.tools.FileUtil.openFile(BaseActivity.this, file.getName(), file);
                } else {
                    Toast.makeText(BaseActivity.this, R.string.oa_file_not_exist, Toast.LENGTH_SHORT).show();
                }
            }
        }).create().show();
    }

    @Override
    public int currentTabId() {
        return currentTab;
    }

    @Override
    public boolean isClickInput() {
        return false;
    }

    @Override
    public void viewClick(float x, float y) {
    }

    @Override
    public void showBar() {
        if (mTopEditBar != null && !viewFlag) {
            // Each call toggles the edit bar, which stays hidden in view mode.
            mTopEditBar.setVisibility(mTopEditBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void refershUndoRedo(boolean isClear) {
        View undo = findViewById(R.id.undo);
        // The reader decides if undo is possible; without a page shown the button is left as it
        // is.
        if (undo != null && readerView != null && readerView.hadDisplayedView()) {
            undo.setEnabled(!readerView.disenableUndo());
        }
    }

    @Override
    public void showEditWindow(float x, float y, RectF selectedContentRect) {
    }

    @Override
    public void dismissEditWindow() {
    }

    @Override
    public void showPasteWindow(float ox, float oy, float x, float y) {
    }

    @Override
    public void dismissPasteWindow() {
    }

    @Override
    public void removeCheck(int cmd) {
    }

    // ------------------------------------------------------------ NativeComponentAddInterf

    @Override
    public void showEditDialog(NativeComponent component) {
    }

    @Override
    public View getParentView() {
        // The window's root view serves as the parent for component pop-ups.
        return getWindow().getDecorView();
    }

    @Override
    public void valueFormat(NativeComponent component) {
    }

    @Override
    public void formatVerify(NativeComponent component) {
    }
}
