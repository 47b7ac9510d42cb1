/*
 * Binds the left menu fragment's views and click handlers. inject looks up four views in the given
 * source by ID and stores two of them in the fragment's package-visible fields. It gives each of
 * the four a DebouncingOnClickListener that forwards taps to the matching fragment method. reset
 * clears only the two stored fields and leaves the listeners on the views.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LeftMenuFragment$$ViewInjector<T extends velbeto.fandine.fragments.LeftMenuFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when the ID is absent, so all four
        // views must exist under the source.
        view = (View) finder.findRequiredView(source, R.id.cell_left_menu_assign_table, "field 'mAssignTableView' and method 'onAssignTableClick'");
        target.mAssignTableView = (LinearLayout) finder.castView(view, R.id.cell_left_menu_assign_table, "field 'mAssignTableView'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                  View p0
                ) {
                  target.onAssignTableClick(p0);
                }
            });
        view = (View) finder.findRequiredView(source, R.id.cell_left_menu_qr, "field 'mLinearLayoutQR' and method 'onQRClick'");
        target.mLinearLayoutQR = (LinearLayout) finder.castView(view, R.id.cell_left_menu_qr, "field 'mLinearLayoutQR'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                  View p0
                ) {
                  target.onQRClick(p0);
                }
            });
        // The notification and logout views are wired only to methods, so no field is assigned for
        // them and reset has nothing to clear.
        view = (View) finder.findRequiredView(source, R.id.cell_left_menu_notification, "method 'onClickNotificationSetting'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                  View p0
                ) {
                  target.onClickNotificationSetting();
                }
            });
        view = (View) finder.findRequiredView(source, R.id.cell_left_menu_logout, "method 'onLogoutClick'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                  View p0
                ) {
                  target.onLogoutClick(p0);
                }
            });
    }

    @Override public void reset(T target) {
        target.mAssignTableView = null;
        target.mLinearLayoutQR = null;
    }
}
