/*
 * Binds the five child views of a RequestCellView to its fields, including the table-number label,
 * and clears them in reset. Each findRequiredView call throws with the quoted field description
 * when the id is missing from the layout. castView converts the found view to the field's type
 * before it is stored.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class RequestCellView$$ViewInjector<T extends RequestCellView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tableNo, "field 'tableNoView'");
    target.tableNoView = finder.castView(view, R.id.tableNo, "field 'tableNoView'");
    // The avatar id is stored in a field named restaurantAvatar here, while other cells bind the
    // same id under other names.
    view = finder.findRequiredView(source, R.id.avatar, "field 'restaurantAvatar'");
    target.restaurantAvatar = finder.castView(view, R.id.avatar, "field 'restaurantAvatar'");
    view = finder.findRequiredView(source, R.id.text, "field 'userNameView'");
    target.userNameView = finder.castView(view, R.id.text, "field 'userNameView'");
    view = finder.findRequiredView(source, R.id.time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.subText, "field 'subText'");
    target.subText = finder.castView(view, R.id.subText, "field 'subText'");
  }

  @Override public void reset(T target) {
    target.tableNoView = null;
    target.restaurantAvatar = null;
    target.userNameView = null;
    target.timeView = null;
    target.subText = null;
  }
}
