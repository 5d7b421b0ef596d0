/*
 * Binds the RecyclerView with id rv_files into the target's rvFiles field, failing with the quoted
 * field description if the view is absent, and sets the field back to null on unbind.
 */
package cn.com.quarelor.ldbook;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cn.com.quarelor.ntrsj.R;

public class FromFileActivity$$ViewBinder<T extends FromFileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_files, "field 'rvFiles'");
    target.rvFiles = finder.castView(view, R.id.rv_files, "field 'rvFiles'");
  }

  @Override public void unbind(T target) {
    target.rvFiles = null;
  }
}
