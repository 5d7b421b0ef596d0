/*
 * Builds a one-shot dialog that shows a file's title and a progress line, starts FileDownloadTool
 * from the dialog's show listener, and turns the result into a single DownloadCallback call.
 * Success and failure come in through the tool's listener, are posted to the main looper and
 * handled by finishWith. The Cancel button cancels the dialog, and the dialog's cancel listener
 * runs cancel(). The shared finished flag lets only the first of these outcomes act and is never
 * reset, so each builder handles one download.
 */
package cn.com.quarelor.oa.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.loader.FileDownloadTool;
import cn.com.quarelor.oa.models.FileItem;

/**
 * Dialog that downloads one FileItem with FileDownloadTool while showing a LineProgress. The
 * download starts when the dialog is shown. Success and failure close the dialog; Cancel or Back
 * stops the transfer. The callback runs on the UI thread after the dialog is closed.
 */
public class TwDownloadDialogBuilder {

    private Context mContext;
    private String title;
    private FileItem data;
    private DownloadCallback callback;
    private Dialog dialog;
    private LineProgress progressView;
    private FileDownloadTool downloadTool;
    /**
     * The total size from setFileLength. It stays 0 until the tool reports a length, and every
     * progress update is drawn against it.
     */
    private long fileLength;
    /**
     * Set by whichever of finishWith or cancel runs first; after that, both return at once.
     */
    private boolean finished;
    /**
     * Bound to the main looper so that finishWith, which dismisses the dialog, runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public TwDownloadDialogBuilder(Context context) {
        this.mContext = context;
    }

    public TwDownloadDialogBuilder setTitle(int resId) {
        this.title = mContext.getString(resId);
        return this;
    }

    public TwDownloadDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TwDownloadDialogBuilder setData(FileItem data) {
        this.data = data;
        return this;
    }

    public TwDownloadDialogBuilder setFinishListener(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    public Dialog create() {
        // Built only once, so setTitle calls made after this are not shown. setData still decides
        // what is downloaded if it is called before the dialog is shown.
        if (dialog != null) {
            return dialog;
        }
        int padding = dp(16);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView titleView = new TextView(mContext);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The file's title is used before its name; when it has neither, no name line is added.
        if (data != null && (data.getTitle() != null || data.getName() != null)) {
            TextView nameView = new TextView(mContext);
            nameView.setText(data.getTitle() != null ? data.getTitle() : data.getName());
            nameView.setTextColor(Color.DKGRAY);
            nameView.setPadding(0, padding / 2, 0, 0);
            root.addView(nameView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        progressView = new LineProgress(mContext);
        progressView.setUpload(false);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.topMargin = padding;
        root.addView(progressView, progressParams);

        Button cancelButton = new Button(mContext);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        root.addView(cancelButton, buttonParams);

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Outside taps do nothing, so a running download can only be cancelled through Cancel or
        // Back.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Width is four fifths of the screen width; e.g. a 1080 px wide screen gives 864 px.
            window.setLayout(mContext.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cancel() rather than dismiss() so that the cancel listener fires and stops
                // the transfer.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancel();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The guard at the top of startDownload keeps a second show from starting another
                // download.
                startDownload();
            }
        });
        return dialog;
    }

    private void startDownload() {
        if (downloadTool != null) {
            return;
        }
        // With no file there is nothing to fetch, so failure is reported at once.
        if (data == null) {
            finishWith(false);
            return;
        }
        downloadTool = new FileDownloadTool();
        downloadTool.setDataSource(data);
        downloadTool.setDownloadListener(new FileDownloadTool.FileDownloadListener() {
            @Override
            public void downloadFail(FileItem fileMsgItem) {
                // Posted so that finishWith runs on the main looper, whatever thread the tool
                // calls this from.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishWith(false);
                    }
                });
            }

            @Override
            public void downloadSuccess(FileItem fileMsgItem) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishWith(true);
                    }
                });
            }

            @Override
            public void setProgress(FileItem fileMsgItem, long pos) {
                // Progress is drawn against the last reported length; e.g. pos 512 after a length
                // of 2048 passes (512, 2048). Updates that arrive before any length pass a total
                // of 0.
                progressView.setProgress(pos, fileLength);
                progressView.validate();
            }

            @Override
            public void setFileLength(long length) {
                fileLength = length;
                progressView.setTotalSize(length);
                progressView.validate();
            }
        });
        downloadTool.startDownload();
    }

    private void finishWith(boolean success) {
        if (finished) {
            return;
        }
        finished = true;
        // Unlike cancel, dismiss does not fire the cancel listener, so cancel() is not reached
        // from here; the finished flag would stop it anyway.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (callback == null) {
            return;
        }
        if (success) {
            // The callback receives the same FileItem that was given to setData.
            callback.downloadFinish(data);
        } else {
            callback.downloadFail(data);
        }
    }

    /**
     * Reached only through the dialog's cancel listener. It stops the tool if one was started and
     * calls the callback's cancelDownload, not downloadFail.
     */
    private void cancel() {
        if (finished) {
            return;
        }
        finished = true;
        if (downloadTool != null) {
            downloadTool.cancelDownload();
        }
        if (callback != null) {
            callback.cancelDownload();
        }
    }

    /**
     * E.g. dp(16) at density 2 is 32 px, which makes the root's bottom padding 16 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
