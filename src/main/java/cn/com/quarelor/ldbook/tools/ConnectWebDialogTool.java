/*
 * Holds a single static progress dialog: showing a new one first dismisses the old one, and
 * dismissal is skipped when the window can no longer be dismissed.
 */
package cn.com.quarelor.ldbook.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds the one "connecting" progress dialog shown while a server request runs.
 */
public class ConnectWebDialogTool {

    private static ProgressDialog dialog;

    public static void showDialog(Context context, String message) {
        // Dismissing first keeps at most one dialog referenced at any time.
        disMissDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.show();
    }

    public static void disMissDialog() {
        ProgressDialog d = dialog;
        // The field is cleared before any check, so it ends up null even when the dismissal is
        // skipped.
        dialog = null;
        if (d == null || !d.isShowing()) {
            return;
        }
        Context context = d.getContext();
        // A finishing activity is taking its windows down, so dismiss is skipped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            d.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was already detached
        }
    }
}
