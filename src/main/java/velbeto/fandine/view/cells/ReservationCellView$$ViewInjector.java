/*
 * Binds the avatar, name, time and date views of a ReservationCellView to its fields, and nulls
 * them in reset. A missing id makes findRequiredView throw with the quoted field description, so
 * the inflated cell_reservation layout must define every id used here.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ReservationCellView$$ViewInjector<T extends ReservationCellView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.text, "field 'userNameView'");
    target.userNameView = finder.castView(view, R.id.text, "field 'userNameView'");
    view = finder.findRequiredView(source, R.id.time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.date, "field 'dateView'");
    target.dateView = finder.castView(view, R.id.date, "field 'dateView'");
  }

  @Override public void reset(T target) {
    target.avatarView = null;
    target.userNameView = null;
    target.timeView = null;
    target.dateView = null;
  }
}
