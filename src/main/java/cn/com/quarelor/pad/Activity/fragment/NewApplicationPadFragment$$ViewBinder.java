/*
 * Copies the two image views with the ids application_settings and delete_btn from the inflated
 * layout into the fragment's fields on bind, failing if either view is absent, and sets both
 * fields back to null on unbind.
 */
package cn.com.quarelor.pad.Activity.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.quarelor.ntrsj.R;

public class NewApplicationPadFragment$$ViewBinder<T extends NewApplicationPadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.application_settings, "field 'applicationSettings'");
    target.applicationSettings = finder.castView(view, R.id.application_settings, "field 'applicationSettings'");
    view = finder.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn'");
    target.deleteBtn = finder.castView(view, R.id.delete_btn, "field 'deleteBtn'");
  }

  /**
   * Clearing deleteBtn here is what the fragment's event handlers test to tell that its view has
   * gone.
   */
  @Override public void unbind(T target) {
    target.applicationSettings = null;
    target.deleteBtn = null;
  }
}
