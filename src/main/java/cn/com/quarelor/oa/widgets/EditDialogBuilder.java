/*
 * Wraps a themed Dialog that holds a title, a column of labelled text fields and two buttons.
 * addET appends one row per call and tracks its EditText, so hideSoft can close the keyboard for
 * every field. The cancel button hides the keyboard and dismisses. The OK button set by
 * setOKListener hides the keyboard and calls the listener but leaves dismissing to the caller
 * through dismiss().
 */
package cn.com.quarelor.oa.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Constant;

import java.util.ArrayList;
import java.util.List;

public class EditDialogBuilder {
    private Context mContext;
    private LinearLayout rootView;
    private View parentPanel;
    private LayoutInflater inflater;
    private List<EditText> ets;
    /**
     * Created once in the constructor. Every button handler and rows added later all act on this
     * same dialog.
     */
    private final Dialog mD;


    public EditDialogBuilder(Context mContext) {
        this.mContext = mContext;
        mD = new Dialog(mContext, R.style.oa_IgDialog);
        mD.setContentView(R.layout.oa_edit_dialog);
        parentPanel = mD.findViewById(R.id.parentPanel);
        rootView = (LinearLayout) mD.findViewById(R.id.root);
        ets = new ArrayList<>();
        inflater = LayoutInflater.from(mContext);
        parentPanel.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoft();
                mD.dismiss();
            }
        });
    }

    /**
     * Closes the soft keyboard using the field's window token, which exists only while the dialog
     * is attached.
     */
    private void hidesoftinput(EditText et) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    public void hideSoft() {
        for (EditText editText : ets) {
            hidesoftinput(editText);
        }
    }


    public void dismiss() {
        mD.dismiss();
    }


    public void show() {
        mD.show();
    }

    /**
     * Each call adds a row below the earlier ones. The optional listener goes to the row's add
     * button, and the returned EditText lets the caller read the value later.
     */
    public EditText addET(String title, final String[] personalComments, View.OnClickListener listener) {
        View view = inflater.inflate(R.layout.oa_edit_item, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        if (listener != null)
            view.findViewById(R.id.add).setOnClickListener(listener);
        rootView.addView(view);
        final EditText et = (EditText) view.findViewById(R.id.edit);
        // The quick-comment link appears only when there are entries to choose from. Tapping it
        // opens a list dialog of those entries.
        if (personalComments != null && personalComments.length > 0) {
            TextView comment = (TextView) view.findViewById(R.id.comment);
            comment.setVisibility(View.VISIBLE);
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new cn.com.quarelor.oa.widgets.TwDialogBuilder(mContext)
                            .setTitle("常用意见").setItems(personalComments, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With RD_IDS set to 1, the chosen entry replaces the text; otherwise
                            // it is appended. Either way the cursor moves to the end.
                            if (Constant.getValue("RD_IDS", 0) == 1) {
                                et.setText(personalComments[which]);
                                et.setSelection(et.getText().length());
                            }else{
                                et.setText(et.getText().toString()+personalComments[which]);
                                et.setSelection(et.getText().length());
                            }
                        }
                    }).create().show();
                }
            });
        }
        ets.add(et);
        return et;
    }

    /**
     * listener must be non-null, since the click handler calls it without checking.
     */
    public void setOKListener(String dialogTitle, final View.OnClickListener listener) {
        ((TextView) parentPanel.findViewById(R.id.alertTitle)).setText(dialogTitle);
        parentPanel.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoft();
                listener.onClick(view);
            }
        });
    }
}
