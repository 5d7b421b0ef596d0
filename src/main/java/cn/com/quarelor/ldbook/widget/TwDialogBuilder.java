package cn.com.quarelor.ldbook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * App dialog builder on android.app.AlertDialog. Besides title, message, list items and two
 * buttons it offers: setRotate() (spinner beside the message, for waits), showProgress()
 * (horizontal 0-100 bar, see getProgressBar()), setStateMessage() (long scrollable text, e.g. the
 * statement shown on first launch) and setEditView() (one input field, returned to the caller).
 */
public class TwDialogBuilder {

    private final Context mContext;
    private final AlertDialog.Builder builder;

    private CharSequence message;
    private CharSequence stateMessage;
    private boolean rotate;
    private boolean progress;
    private ProgressBar progressBar;
    private EditText editText;
    private boolean hasItems;

    public TwDialogBuilder(Context context) {
        this.mContext = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public Context getContext() {
        return mContext;
    }

    public TwDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public TwDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public TwDialogBuilder setMessage(int messageId) {
        this.message = mContext.getText(messageId);
        return this;
    }

    public TwDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public TwDialogBuilder setStateMessage(int messageId) {
        this.stateMessage = mContext.getText(messageId);
        return this;
    }

    public TwDialogBuilder setStateMessage(CharSequence message) {
        this.stateMessage = message;
        return this;
    }

    /**
     * Shows an indeterminate spinner in front of the message.
     */
    public TwDialogBuilder setRotate() {
        this.rotate = true;
        return this;
    }

    /**
     * Shows a horizontal progress bar (max 100) under the message.
     */
    public TwDialogBuilder showProgress() {
        this.progress = true;
        if (progressBar == null) {
            progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            progressBar.setIndeterminate(false);
        }
        return this;
    }

    public ProgressBar getProgressBar() {
        if (progressBar == null) {
            showProgress();
        }
        return progressBar;
    }

    public TwDialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public TwDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return this;
    }

    public TwDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public TwDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public TwDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public TwDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public TwDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(textId, listener);
        return this;
    }

    public TwDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
        hasItems = true;
        return this;
    }

    public TwDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        builder.setItems(itemsId, listener);
        hasItems = true;
        return this;
    }

    /**
     * Adds a single-line input with the given hint and returns it.
     */
    public EditText setEditView(String hint) {
        if (editText == null) {
            editText = new EditText(mContext);
            editText.setSingleLine(true);
        }
        editText.setHint(hint);
        return editText;
    }

    /**
     * Input with a hint and an initial text.
     */
    public EditText setEditView(String hint, String text) {
        EditText edit = setEditView(hint);
        edit.setText(text);
        if (text != null) {
            edit.setSelection(text.length());
        }
        return edit;
    }

    public AlertDialog create() {
        View content = buildContent();
        if (content != null) {
            builder.setView(content);
        } else if (!TextUtils.isEmpty(message) && !hasItems) {
            builder.setMessage(message);
        }
        return builder.create();
    }

    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    private View buildContent() {
        if (!rotate && !progress && stateMessage == null && editText == null) {
            return null;
        }
        int padding = dp(20);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, dp(12), padding, dp(4));

        if (rotate) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ProgressBar spinner = new ProgressBar(mContext);
            spinner.setIndeterminate(true);
            row.addView(spinner, new LinearLayout.LayoutParams(dp(36), dp(36)));
            if (!TextUtils.isEmpty(message)) {
                TextView text = messageView(message);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                params.leftMargin = dp(16);
                row.addView(text, params);
            }
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (!TextUtils.isEmpty(message) && !hasItems) {
            root.addView(messageView(message), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (stateMessage != null) {
            ScrollView scroll = new ScrollView(mContext);
            TextView text = messageView(stateMessage);
            text.setMovementMethod(ScrollingMovementMethod.getInstance());
            scroll.addView(text);
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Math.min(dp(320), mContext.getResources().getDisplayMetrics().heightPixels / 2)));
        }

        if (progress) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(12);
            detach(progressBar);
            root.addView(progressBar, params);
        }

        if (editText != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(8);
            detach(editText);
            root.addView(editText, params);
        }
        return root;
    }

    private TextView messageView(CharSequence text) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
