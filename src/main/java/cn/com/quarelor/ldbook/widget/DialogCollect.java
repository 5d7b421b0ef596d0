/*
 * Builds each dialog as a vertical stack of text rows in a white panel 280dp wide: the private
 * constructor creates the panel, then a public constructor appends a title and button rows in
 * order. Button listeners report the choice through the static C.CONTACT_VERSION_OPERATE_TYPE and
 * then dismiss. The use button also rewrites the current flag of every stored version sharing the
 * model's vcid before it sets the value.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.util.C;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * Small dialogs of the contact-book version screen. Type 10: actions on one version, "使用此版本"
 * (makes it the current one of its company, C.CONTACT_VERSION_OPERATE_TYPE = 1) or "更新此版本"
 * (C.CONTACT_VERSION_OPERATE_TYPE = 2). Type 2: a message with an OK button. Type 11: asks
 * whether to fetch the contact book now (C.CONTACT_VERSION_OPERATE_TYPE = 2 on OK). The caller
 * reads C.CONTACT_VERSION_OPERATE_TYPE when the dialog is dismissed.
 */
public class DialogCollect extends Dialog {

    private final LinearLayout body;

    public DialogCollect(Context context, int theme, int type, final ContactVersionModel model) {
        this(context, theme);
        addTitle(model != null ? model.getVnumber() : "通讯录版本");
        addButton("使用此版本", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useVersion(model);
                // Set only after useVersion has saved the rows, so whoever reads it on dismiss
                // finds the new current version already stored.
                C.CONTACT_VERSION_OPERATE_TYPE = 1;
                dismiss();
            }
        });
        addButton("更新此版本", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C.CONTACT_VERSION_OPERATE_TYPE = 2;
                dismiss();
            }
        });
        addCancel("取消");
    }

    public DialogCollect(Context context, int theme, int type, String msg) {
        this(context, theme);
        addTitle(msg);
        addCancel("确定");
    }

    public DialogCollect(Context context, int theme, int type) {
        this(context, theme);
        addTitle("本机还没有通讯录，是否立即获取？");
        addButton("获取通讯录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C.CONTACT_VERSION_OPERATE_TYPE = 2;
                dismiss();
            }
        });
        addCancel("取消");
    }

    /**
     * Creates the empty panel that the public constructors then fill, so rows appear top to bottom
     * in the order they are added.
     */
    private DialogCollect(Context context, int theme) {
        super(context, theme);
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        body.setPadding(pad, pad, pad, pad);
        setContentView(body, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(true);
    }

    /**
     * Rounds to the nearest pixel: at density 1.33, 12dp gives 15.96 + 0.5 = 16.46, cast to 16,
     * where plain truncation would give 15.
     */
    private int dp(int v) {
        return (int) (v * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private void addTitle(String text) {
        TextView title = new TextView(getContext());
        title.setText(text);
        title.setTextSize(16);
        title.setTextColor(Color.parseColor("#222222"));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dp(8), 0, dp(12));
        body.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addButton(String text, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(Color.parseColor("#2F7FE0"));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        body.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
    }

    /**
     * Cancel, like a tap outside the dialog, only dismisses, so the shared flag keeps whatever
     * value it held before.
     */
    private void addCancel(String text) {
        addButton(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Makes the given version the only current one among the versions that share its vcid; each
     * such row is saved one by one, and a null model changes nothing.
     */
    private static void useVersion(ContactVersionModel model) {
        if (model == null) {
            return;
        }
        List<ContactVersionModel> all = new Select().from(ContactVersionModel.class)
                .where("vcid=?", model.getVcid()).execute();
        for (ContactVersionModel m : all) {
            // With versions A, B and C under one vcid and B chosen, B ends with vcurrent 1 and A
            // and C with 0, whatever they held before.
            m.setVcurrent(m.getVid() == model.getVid() ? 1 : 0);
            m.save();
        }
    }
}
