/*
 * Builds a padded, faintly shaded vertical card with two white text lines: a kind label picked
 * from the attachment's file type, and below it the file name or, when that is empty, the
 * attachment's time. The card also carries the attachment as its view tag, so a shared click
 * listener can read it from the clicked view.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.util.DisplayUtil;

/**
 * One attachment (recording, video or picture) of a page in the attachment strip: its kind, name
 * and time. A tap hands the widget to the listener; the attachment is the widget's tag.
 */
public class RecordWidget extends LinearLayout {

    /**
     * Returned by getAttach; the same object is stored as the view tag.
     */
    private final MoveAttach attach;

    public RecordWidget(Context context, MoveAttach attach, View.OnClickListener listener) {
        super(context);
        this.attach = attach;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Six dip, converted once and reused for the padding on every side and for the left and
        // right margins.
        int padding = DisplayUtil.convertDIP2PX(6);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0x22000000);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, 0, padding, 0);
        setLayoutParams(params);

        TextView kind = new TextView(context);
        kind.setTextColor(Color.WHITE);
        kind.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // kindLabel never returns null, so a null file type still shows the generic label.
        kind.setText(kindLabel(attach.getFiletype()));
        addView(kind);

        TextView name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        name.setSingleLine(true);
        // Cutting the text in the middle keeps both the start of a long name and its extension
        // visible within the 120 dip cap.
        name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        name.setMaxWidth(DisplayUtil.convertDIP2PX(120));
        name.setText(TextUtils.isEmpty(attach.getFilename()) ? attach.getTime() : attach.getFilename());
        addView(name);

        setTag(attach);
        setOnClickListener(listener);
    }

    /**
     * Lower-cases the type and tests it in order: recording, then video, then picture, and the
     * first match wins. For example, "audio/mp4" gives the recording label, because "audio"
     * matches before the mp4 test is reached. Null or unmatched types get the generic label.
     */
    private static String kindLabel(String type) {
        if (type == null) {
            return "附件";
        }
        String t = type.toLowerCase();
        if (t.contains("audio") || t.contains("record") || t.endsWith("amr") || t.endsWith("mp3")) {
            return "录音";
        } else if (t.contains("video") || t.endsWith("mp4")) {
            return "视频";
        } else if (t.contains("image") || t.contains("pic") || t.endsWith("jpg") || t.endsWith("png")) {
            return "图片";
        }
        return "附件";
    }

    public MoveAttach getAttach() {
        return attach;
    }
}
