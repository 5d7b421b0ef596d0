/*
 * Adds setGifText to TextView: it turns smiley codes in the text into image spans, adds clickable
 * web, phone and e-mail links, and sets a movement method so those links respond to taps.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.quarelor.ldbook.util.Smilies;

/**
 * A message text view that shows smiley codes ("/微笑") as their animated images and makes links
 * clickable.
 */
public class TextViewEx extends TextView {

    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGifText(String text) {
        if (text == null) {
            text = "";
        }
        setText(Smilies.toSpannable(text, getContext(), this));
        Linkify.addLinks(this, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
        // Without the link movement method the link spans would show but not react to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
