/*
 * Fills an activity's title bar from its ConfigureTitleBar items. attach first builds any missing
 * child views, then looks up the left button, the title and the right button by id and applies
 * each item. A null item hides its view, and a left item without a listener gets a back broadcast
 * instead. The last bar and owner are kept weakly so that refresh can repeat attach until
 * releaseReference clears them.
 */
package cn.com.quarelor.ldbook.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;

/**
 * Fills the title bar of a ConfigureTitleBar activity. The bar view (oa.R.id.action_bar) holds a
 * left button (word.R.id.btn_left), a title TextView (R.id.title) and a right button
 * (word.R.id.btn_right); when the bar is an empty ViewGroup these three are created in code.
 * A left item without listener sends the local broadcast BACK_ACTION, which BaseActivity answers
 * with finish(). Registered by MyApp as the system service SERVICE_NAME.
 */
public class ActionBarService {

    public static final String SERVICE_NAME = "cn.com.quarelor.im.action_bar_service";
    public static final String BACK_ACTION = "cn.com.quarelor.im.action_bar_back_click";

    private static ActionBarService fallback;

    private final Context mContext;
    private WeakReference<View> barRef;
    private WeakReference<ConfigureTitleBar> ownerRef;

    public ActionBarService(Context context) {
        // The application context is kept so the service never holds an activity; the back
        // broadcast is sent on it.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Prefers the instance MyApp registered as a system service. Only when that lookup fails is a
     * single fallback created, lazily under the class lock.
     */
    public static ActionBarService getInstance() {
        MyApp app = MyApp.getInstance();
        if (app != null) {
            Object service = app.getSystemService(SERVICE_NAME);
            if (service instanceof ActionBarService) {
                return (ActionBarService) service;
            }
        }
        synchronized (ActionBarService.class) {
            if (fallback == null) {
                fallback = new ActionBarService(app != null ? app : MyApp.getContext());
            }
            return fallback;
        }
    }

    public void attach(ConfigureTitleBar owner, View actionBar) {
        if (owner == null || actionBar == null) {
            return;
        }
        // Each attach replaces the remembered pair; the weak references let a finished activity
        // and its views be collected.
        barRef = new WeakReference<View>(actionBar);
        ownerRef = new WeakReference<ConfigureTitleBar>(owner);
        // Children must exist before the id lookups below, or an empty bar would yield only nulls.
        ensureChildren(actionBar);

        View left = actionBar.findViewById(cn.com.quarelor.word.R.id.btn_left);
        View title = actionBar.findViewById(cn.com.quarelor.ntrsj.R.id.title);
        View right = actionBar.findViewById(cn.com.quarelor.word.R.id.btn_right);

        BarItem leftItem = owner.getLeft();
        // A null left item hides the button and clears its click handler.
        applyItem(left, leftItem, true);
        if (title instanceof TextView) {
            String text = owner.getBarTitle();
            title.setVisibility(View.VISIBLE);
            ((TextView) title).setText(text == null ? "" : text);
        }
        applyItem(right, owner.getRight(), false);
    }

    /**
     * Re-reads the items of the activity last attached, for activities whose items depend on
     * state that changed after attach.
     */
    public void refresh() {
        View bar = barRef == null ? null : barRef.get();
        ConfigureTitleBar owner = ownerRef == null ? null : ownerRef.get();
        if (bar != null && owner != null) {
            // Does nothing once either reference has been collected or released.
            attach(owner, bar);
        }
    }

    /**
     * After this call, refresh is a no-op until the next attach.
     */
    public void releaseReference() {
        barRef = null;
        ownerRef = null;
    }

    private void applyItem(View view, final BarItem item, boolean isLeft) {
        if (view == null) {
            return;
        }
        if (item == null) {
            view.setOnClickListener(null);
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        // An ImageView shows the drawable, and the item title serves only as its content
        // description.
        if (view instanceof ImageView) {
            if (item.drawable != 0) {
                ((ImageView) view).setImageResource(item.drawable);
            }
            view.setContentDescription(item.title);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // With no title, the drawable becomes the whole background. With a title, it sits left
            // of the text, and a drawable of 0 shows none. The built right Button takes this
            // branch.
            if (TextUtils.isEmpty(item.title)) {
                textView.setText("");
                if (item.drawable != 0) {
                    textView.setBackgroundResource(item.drawable);
                }
            } else {
                textView.setText(item.title);
                textView.setCompoundDrawablesWithIntrinsicBounds(item.drawable, 0, 0, 0);
            }
        }
        if (item.listener != null) {
            view.setOnClickListener(item.listener);
        } else if (isLeft) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BACK_ACTION));
                }
            });
        } else {
            view.setOnClickListener(null);
        }
    }

    /**
     * Builds left button, title and right button inside an empty bar container.
     */
    private void ensureChildren(View actionBar) {
        if (!(actionBar instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) actionBar;
        // Builds only into a container with no children. A bar that already has other children but
        // no btn_left gets nothing built, so its lookups return null and applyItem skips them.
        if (group.getChildCount() > 0
                || group.findViewById(cn.com.quarelor.word.R.id.btn_left) != null) {
            return;
        }
        Context context = group.getContext();
        int barHeight = context.getResources().getDimensionPixelSize(cn.com.quarelor.oa.R.dimen.oa_actionbar_height);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        FrameLayout frame;
        // A FrameLayout bar is used directly; any other ViewGroup gets a full-size FrameLayout
        // child to position the views.
        if (group instanceof FrameLayout) {
            frame = (FrameLayout) group;
        } else {
            frame = new FrameLayout(context);
            group.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        ImageView left = new ImageView(context);
        left.setId(cn.com.quarelor.word.R.id.btn_left);
        left.setScaleType(ImageView.ScaleType.CENTER);
        left.setBackgroundResource(cn.com.quarelor.ntrsj.R.drawable.actionbar_btn);
        // The left button is a square as wide as the bar is tall, anchored to the start edge.
        frame.addView(left, new FrameLayout.LayoutParams(barHeight, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        TextView title = new TextView(context);
        title.setId(cn.com.quarelor.ntrsj.R.id.title);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The margins match the button width on both sides, so a long centered title ellipsizes
        // before it runs under a button. With a bar height of 144 px, the title keeps 144 px clear
        // on each side.
        titleParams.leftMargin = barHeight;
        titleParams.rightMargin = barHeight;
        frame.addView(title, titleParams);

        Button right = new Button(context);
        right.setId(cn.com.quarelor.word.R.id.btn_right);
        right.setTextColor(0xFFFFFFFF);
        right.setPadding(padding, 0, padding, 0);
        // TextView's and View's minimum widths both apply, so both are set to keep the right
        // button at least bar-height wide.
        right.setMinWidth(barHeight);
        right.setMinimumWidth(barHeight);
        right.setBackgroundResource(cn.com.quarelor.ntrsj.R.drawable.actionbar_btn);
        // Hidden until applyItem receives a non-null right item.
        right.setVisibility(View.GONE);
        frame.addView(right, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }
}
