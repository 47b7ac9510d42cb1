/*
 * Wires CreateNewPasswordFragment's views. It assigns the submit text view and the three edit
 * texts to the target's fields. Submit clicks go to onSubmit through a debouncing listener that
 * ignores rapid repeat taps. Every view is required, so inject fails if the layout is missing any
 * of the four ids.
 */
package velbeto.fandine.fragments.auth.signin;

import velbeto.fandine.R;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class CreateNewPasswordFragment$$ViewInjector<T extends CreateNewPasswordFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The submit view serves as both a field and the click source, so one lookup feeds both.
    view = finder.findRequiredView(source, R.id.fragment_create_password_textview_submit, "field 'mTextViewSubmit' and method 'onSubmit'");
    target.mTextViewSubmit = (TextView) finder.castView(view, R.id.fragment_create_password_textview_submit, "field 'mTextViewSubmit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSubmit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.password, "field 'passwordView'");
    target.passwordView = (EditText) finder.castView(view, R.id.password, "field 'passwordView'");
    view = finder.findRequiredView(source, R.id.retypePassword, "field 'retypePasswordView'");
    target.retypePasswordView = (EditText) finder.castView(view, R.id.retypePassword, "field 'retypePasswordView'");
    view = finder.findRequiredView(source, R.id.verificationCode, "field 'verificationCodeView'");
    target.verificationCodeView = (EditText) finder.castView(view, R.id.verificationCode, "field 'verificationCodeView'");
  }

  /**
   * Clears all four fields set by inject, so the fragment keeps no references to an old view
   * hierarchy.
   */
  @Override public void reset(T target) {
    target.mTextViewSubmit = null;
    target.passwordView = null;
    target.retypePasswordView = null;
    target.verificationCodeView = null;
  }
}
