/*
 * Binds LoginActivity's login form views to its fields. bind looks up each view by id in the given
 * source, casts it to the field's type and stores it on the target. unbind sets the same ten
 * fields back to null.
 */
package cn.com.quarelor.ldbook;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.util.CountDownTextView;
import cn.com.quarelor.ntrsj.R;

public class LoginActivity$$ViewBinder<T extends cn.com.quarelor.ldbook.LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: the description string, such as "field 'nameText'", names the field
   * in the error raised when the id is missing from source or the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.username, "field 'nameText'");
    target.nameText = (EditText) finder.castView(view, R.id.username, "field 'nameText'");
    view = (View) finder.findRequiredView(source, R.id.password, "field 'passText'");
    target.passText = (EditText) finder.castView(view, R.id.password, "field 'passText'");
    view = (View) finder.findRequiredView(source, R.id.check_savepwd, "field 'cb_savepwd'");
    target.cb_savepwd = (CheckBox) finder.castView(view, R.id.check_savepwd, "field 'cb_savepwd'");
    view = (View) finder.findRequiredView(source, R.id.image_wenan, "field 'iamgeWenan'");
    target.iamgeWenan = (ImageView) finder.castView(view, R.id.image_wenan, "field 'iamgeWenan'");
    view = (View) finder.findRequiredView(source, R.id.but_login, "field 'btn_login'");
    target.btn_login = (Button) finder.castView(view, R.id.but_login, "field 'btn_login'");
    view = (View) finder.findRequiredView(source, R.id.but_yk, "field 'but_yk'");
    target.but_yk = (Button) finder.castView(view, R.id.but_yk, "field 'but_yk'");
    // The code_time id must resolve to the app's CountDownTextView rather than a plain TextView,
    // or the cast fails.
    view = (View) finder.findRequiredView(source, R.id.code_time, "field 'code_time'");
    target.code_time = (CountDownTextView) finder.castView(view, R.id.code_time, "field 'code_time'");
    view = (View) finder.findRequiredView(source, R.id.code, "field 'codeET'");
    target.codeET = (EditText) finder.castView(view, R.id.code, "field 'codeET'");
    view = (View) finder.findRequiredView(source, R.id.text_forget, "field 'ForgetTV'");
    target.ForgetTV = (TextView) finder.castView(view, R.id.text_forget, "field 'ForgetTV'");
    view = (View) finder.findRequiredView(source, R.id.text_first, "field 'FirstTV'");
    target.FirstTV = (TextView) finder.castView(view, R.id.text_first, "field 'FirstTV'");
  }

  /**
   * Clears every field that bind set, so the target stops holding the views; the fields must not
   * be used again until bind runs once more.
   */
  @Override public void unbind(T target) {
    target.nameText = null;
    target.passText = null;
    target.cb_savepwd = null;
    target.iamgeWenan = null;
    target.btn_login = null;
    target.but_yk = null;
    target.code_time = null;
    target.codeET = null;
    target.ForgetTV = null;
    target.FirstTV = null;
  }
}
