/*
 * Builds and shows a dialog as soon as it is constructed and keeps no state afterwards. The
 * sender's name and avatar come from a local database lookup by id, and the type decides which
 * view carries the caller's click listener; either way the dialog is dismissed before the listener
 * runs, and the close image only dismisses.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ntrsj.R;

/**
 * The opened red packet: sender, greeting, and either the "open" button (type 0, the click runs
 * the grab) or the "see details" line (type 1, the click opens the list).
 */
public class RedBagWindow {

    public RedBagWindow(Activity activity, String text, String senderId, int type,
                        final View.OnClickListener clickListener) {
        final Dialog dialog = new Dialog(activity, R.style.ImageloadingDialogStyle);
        View view = activity.getLayoutInflater().inflate(R.layout.redbag_dialog, null);
        dialog.setContentView(view);
        // When no local record matches senderId, the name and avatar keep the layout's defaults.
        PersonPojo person = new Select().from(PersonPojo.class).where("pid = ?", senderId).executeSingle();
        TextView name = (TextView) view.findViewById(R.id.nameText);
        ImageView avatar = (ImageView) view.findViewById(R.id.txImg);
        if (person != null) {
            name.setText(person.getName());
            AvatarUtil.displayAvatar(person.getIcon(), avatar);
        }
        TextView msg = (TextView) view.findViewById(R.id.msgText);
        TextView msg2 = (TextView) view.findViewById(R.id.msgText2);
        ImageView open = (ImageView) view.findViewById(R.id.openRgImg);
        msg.setText(text);
        // Type 0 shows the open image; any other value is handled like type 1.
        if (type == 0) {
            msg2.setText(R.string.b_redbag_send_you);
            open.setVisibility(View.VISIBLE);
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The clicked view is passed on, so the listener receives the open image here
                    // and the detail text in the other branch.
                    clickListener.onClick(v);
                }
            });
        } else {
            open.setVisibility(View.GONE);
            msg2.setText(R.string.b_redbag_look_detail);
            msg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    clickListener.onClick(v);
                }
            });
        }
        view.findViewById(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
