/*
 * Wires ResetPasswordFragment by assigning the phone edit text and the view switcher to the
 * target. Submit clicks go to onClick through a debouncing listener that drops rapid repeat taps.
 * All three views are required, so inject fails if any id is missing from the layout.
 */
package velbeto.fandine.fragments.auth.signin;

import velbeto.fandine.R;

import android.view.View;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ResetPasswordFragment$$ViewInjector<T extends ResetPasswordFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reset_phone, "field 'numberEdit'");
    target.numberEdit = (EditText) finder.castView(view, R.id.reset_phone, "field 'numberEdit'");
    view = finder.findRequiredView(source, R.id.actionLayout, "field 'viewSwitcher'");
    target.viewSwitcher = (ViewSwitcher) finder.castView(view, R.id.actionLayout, "field 'viewSwitcher'");
    view = finder.findRequiredView(source, R.id.submit, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the two assigned fields are cleared, because the submit view was never stored.
   */
  @Override public void reset(T target) {
    target.numberEdit = null;
    target.viewSwitcher = null;
  }
}
