/*
 * Binds LogInFragment's three text views to its forgot-password, sign-up and log-in handlers. Each
 * view is looked up as required, so inject fails if the layout lacks any of the three ids. Each
 * listener is debouncing, so a rapid second tap is dropped.
 */
package velbeto.fandine.fragments.auth;

import velbeto.fandine.R;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LogInFragment$$ViewInjector<T extends LogInFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_login_textview_forgot_password, "method 'onForgotPassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onForgotPassword();
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_login_textview_sign_up, "method 'onSignupClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSignupClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_login_textview_login, "method 'onLoginClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onLoginClick(p0);
        }
      });
  }

  /**
   * Nothing needs clearing here, because inject only sets listeners and assigns no fields of the
   * target.
   */
  @Override public void reset(T target) {
  }
}
