/*
 * Binds the avatar, check-in icon, name and message views of a RestaurantCellView to its fields,
 * and nulls them in reset. findRequiredView throws with the quoted field description if any id is
 * absent. castView stores each view as the field's declared ImageView or TextView type, so
 * changing an element's class in the layout must be matched by the field type.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class RestaurantCellView$$ViewInjector<T extends RestaurantCellView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'restaurantAvatar'");
    target.restaurantAvatar = finder.castView(view, R.id.avatar, "field 'restaurantAvatar'");
    view = finder.findRequiredView(source, R.id.checkin, "field 'actionCheckin'");
    target.actionCheckin = finder.castView(view, R.id.checkin, "field 'actionCheckin'");
    view = finder.findRequiredView(source, R.id.name, "field 'restaurantName'");
    target.restaurantName = finder.castView(view, R.id.name, "field 'restaurantName'");
    view = finder.findRequiredView(source, R.id.message, "field 'restaurantMessage'");
    target.restaurantMessage = finder.castView(view, R.id.message, "field 'restaurantMessage'");
  }

  @Override public void reset(T target) {
    target.restaurantAvatar = null;
    target.actionCheckin = null;
    target.restaurantName = null;
    target.restaurantMessage = null;
  }
}
