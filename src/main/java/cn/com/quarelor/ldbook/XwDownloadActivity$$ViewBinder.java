/*
 * Binds the two download image views by id onto XwDownloadActivity's androidDown and iosDown
 * fields, using findRequiredView so a missing view fails binding; unbind clears both fields.
 */
package cn.com.quarelor.ldbook;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.quarelor.ntrsj.R;

public class XwDownloadActivity$$ViewBinder<T extends XwDownloadActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The quoted field description is used in the error reported when the view is absent.
        View android = (View) finder.findRequiredView(source, R.id.android_down, "field 'androidDown'");
        target.androidDown = finder.castView(android,R.id.android_down,"field 'androidDown'");
        View ios = (View) finder.findRequiredView(source, R.id.ios_down, "field 'iosDown'");
        target.iosDown = finder.castView(ios,R.id.ios_down,"field 'iosDown'");


    }

    @Override
    public void unbind(T target) {
        target.androidDown = null;
        target.iosDown = null;
    }
}
