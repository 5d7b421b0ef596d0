/*
 * Builds a white panel 280dp wide with a question above a row of two equal buttons; Cancel only
 * dismisses, while the update button first rewrites the stored versions with the given vid and
 * then dismisses. The rewrite sets each row's counter and type, saves it, hands vtype to the app
 * object and sends a broadcast so listening screens can reload.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.ContactVersionModel;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * Asks whether to update one contact-book version (vid, of type vtype). On OK the version's
 * update counter is reset, so the next contacts sync downloads it again, and the contacts
 * screens are told to refresh.
 */
public class DialogUpdate extends Dialog {

    public DialogUpdate(Context context, int theme, final int vtype, final String vid) {
        super(context, theme);
        // Sizes below are dp times this density, cast down: at density 1.5, 12dp becomes 18
        // pixels, and at 1.33 it becomes 15.
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        body.setPadding((int) (12 * d), (int) (12 * d), (int) (12 * d), (int) (12 * d));

        TextView message = new TextView(context);
        message.setText("是否更新该通讯录版本？");
        message.setTextSize(16);
        message.setTextColor(Color.parseColor("#222222"));
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, (int) (8 * d), 0, (int) (12 * d));
        body.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = button(context, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView ok = button(context, "更新");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update(vtype, vid);
                dismiss();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row into two equal halves, Cancel on
        // the left.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, (int) (44 * d), 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, (int) (44 * d), 1));
        body.addView(buttons);
        setContentView(body, new ViewGroup.LayoutParams((int) (280 * d), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(Color.parseColor("#2F7FE0"));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Every row matching vid gets vutimes 0 and the passed vtype; if no row matches, the app
     * setting and the broadcast still happen.
     */
    private void update(int vtype, String vid) {
        List<ContactVersionModel> versions = new Select().from(ContactVersionModel.class)
                .where("vid=?", vid).execute();
        for (ContactVersionModel model : versions) {
            model.setVutimes(0);
            model.setVtype(vtype);
            model.save();
        }
        MyApp.getInstance().setVersionType(vtype);
        // Sent after all rows are saved, so receivers that reload from the table see the new
        // values.
        getContext().sendBroadcast(new Intent("zwtx_action_refersh_department"));
    }
}
