package cn.com.quarelor.oa.write.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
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
import cn.com.quarelor.word.view.MagnifiterViewGroup;
import cn.com.quarelor.word.view.MuPDFReaderView;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of the document screens (annotate, view, hand-sign): it holds the reader and its tool bar,
 * the open document (fileObj, extra "fileobj"), the page label, the attachment strip, and answers
 * the reader's questions about the document (AttachListener) and its editing chrome
 * (CombineListener). Subclasses load the document in prepare() and decide what saving means.
 */
public abstract class BaseActivity extends FragmentActivity implements AttachListener, CombineListener,
        NativeComponentAddInterf, PageChangeListener, BigMoveListener {

    protected static final int REQUEST_RECORD = 3101;
    protected static final int REQUEST_VIDEO = 3102;
    protected static final int REQUEST_GALLERY = 3103;
    protected static final int REQUEST_CAMERA = 3104;

    protected Handler handler = new Handler();
    protected FileObject fileObj;
    protected boolean viewFlag;
    protected int taskType;
    protected String callHashId = "";
    protected JSONObject trueJson = new JSONObject();
    protected String formString = "";
    protected String formDataString = "";
    protected String empListString = "";

    protected MagnifiterViewGroup magnifiterViewGroup;
    protected MuPDFReaderView readerView;
    protected View mTopEditBar;
    protected View slideBar;
    protected TextView pageTextView;
    protected ViewGroup recordLayout;
    private int currentTab = R.id.read;
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_true_activity);
        fileObj = (FileObject) getIntent().getSerializableExtra("fileobj");
        if (fileObj == null) {
            fileObj = new FileObject();
        }
        ToolBox.getInstance().setFileObject(fileObj);
        callHashId = getIntent().getStringExtra("hashId") == null ? "" : getIntent().getStringExtra("hashId");
        magnifiterViewGroup = (MagnifiterViewGroup) findViewById(R.id.magnifiterViewGroup);
        readerView = magnifiterViewGroup.getReaderView();
        readerView.setCombineListener(this);
        readerView.setPageChangeListener(this);
        readerView.setBigerRearListener(this);
        mTopEditBar = findViewById(R.id.top_edit_bar);
        slideBar = findViewById(R.id.slideBar);
        pageTextView = (TextView) findViewById(R.id.page_num);
        recordLayout = (ViewGroup) findViewById(R.id.record_layout);
        bindTools();
        prepare();
    }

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
                    if (!readerView.undoMove()) {
                        readerView.undo();
                    }
                    refershUndoRedo(false);
                }
            });
        }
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

    private void bindTab(final int id, final C.Mode mode, final ToolBox.ToolName tool) {
        View view = findViewById(id);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /** Saves or submits the document. */
    public abstract void saveTrue();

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

    /** Forwards the document to the chosen users (chatType 0) or groups (chatType 1). */
    protected void forward(ArrayList<String> ids, int chatType) {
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
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        String type = null;
        if (requestCode == REQUEST_CAMERA) {
            path = cameraPath;
            type = "image";
        } else if (data != null && data.getData() != null) {
            path = FileUtil.getAbsoluteImagePath(this, data.getData());
            type = requestCode == REQUEST_GALLERY ? "image" : (requestCode == REQUEST_VIDEO ? "video" : "audio");
        }
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        ShapesHistory history = readerView.getCurrentShapes();
        if (history != null) {
            File file = new File(path);
            history.addShape(new MoveAttach(String.valueOf(System.currentTimeMillis()), path, file.getName(), type,
                    DisplayUtil.getCurrentDate()));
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
        cameraPath = FileUtil.tempTruePicPath() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        startForMedia(intent, REQUEST_CAMERA);
    }

    private void startForMedia(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Toast.makeText(this, R.string.oa_file_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens or removes an attachment of the page; the view's tag is the attachment. */
    protected void showAttachDialog(final ShapesHistory history, View view) {
        final MoveAttach attach = (MoveAttach) view.getTag();
        if (attach == null) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(attach.getFilename())
                .setItems(new String[]{getString(R.string.oa_ok), getString(R.string.oa_cancel)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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

    public BaseActivity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (readerView != null) {
            readerView.close();
        }
        ToolBox.getInstance().removeShapeCache(getHashId());
        handler.removeCallbacksAndMessages(null);
    }

    // ------------------------------------------------------------ AttachListener

    @Override
    public String getHashId() {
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
        return trueJson == null ? new JSONObject() : trueJson;
    }

    @Override
    public String getFormString() {
        return formString;
    }

    @Override
    public String getFormDataString() {
        return formDataString;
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
        return readerView == null ? 0 : readerView.getDisplayedViewIndex();
    }

    @Override
    public void addInitMoveImage() {
    }

    // ------------------------------------------------------------ PageChangeListener

    @Override
    public void change(int page) {
        if (pageTextView != null && readerView.getAdapter() != null) {
            pageTextView.setText(page + "/" + readerView.getAdapter().getCount());
        }
        showAttach(page);
        refershUndoRedo(false);
    }

    // ------------------------------------------------------------ BigMoveListener

    @Override
    public void readyMove() {
    }

    @Override
    public void move(int top, int left) {
        magnifiterViewGroup.getBigerView().endMove(top, left);
    }

    @Override
    public void endMove(int top, int left) {
        magnifiterViewGroup.getBigerView().endMove(top, left);
    }

    @Override
    public void scrollY(int dy) {
        magnifiterViewGroup.getBigerView().endMove(readerView.getMtop(), 0);
    }

    // ------------------------------------------------------------ CombineListener

    @Override
    public boolean isShowing() {
        return false;
    }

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
        final android.widget.EditText editText = new android.widget.EditText(this);
        editText.setText(text);
        new AlertDialog.Builder(this).setView(editText)
                .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = editText.getText().toString();
                        if (!TextUtils.isEmpty(value)) {
                            float scale = readerView.getScale();
                            MoveText moveText = TextTool.setText(value, orginXY[0], orginXY[1], false,
                                    (int) Math.max(width / scale, 100), 0, "", "", 0, 0);
                            readerView.drawText(moveText);
                        }
                    }
                }).setNegativeButton(R.string.oa_cancel, null).create().show();
    }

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

    @Override
    public void showEditForm(TrueFormShape.EditRect rect) {
    }

    @Override
    public void hideEditForm() {
    }

    @Override
    public void showMediaForm(SignDrawShape shape, TrueFormShape.EditRect rect) {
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
            mTopEditBar.setVisibility(mTopEditBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void refershUndoRedo(boolean isClear) {
        View undo = findViewById(R.id.undo);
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
        return getWindow().getDecorView();
    }

    @Override
    public void valueFormat(NativeComponent component) {
    }

    @Override
    public void formatVerify(NativeComponent component) {
    }
}
