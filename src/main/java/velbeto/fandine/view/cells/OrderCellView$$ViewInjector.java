/*
 * Binds the four child views of an OrderCellView to its fields and nulls them again in reset. Each
 * lookup throws with the quoted field description when its id is missing, so layout ids and field
 * bindings must stay in step.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class OrderCellView$$ViewInjector<T extends OrderCellView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    // The generic text id fills the user-name field; other cell injectors in this package bind the
    // same id under their own field names.
    view = finder.findRequiredView(source, R.id.text, "field 'userNameView'");
    target.userNameView = finder.castView(view, R.id.text, "field 'userNameView'");
    view = finder.findRequiredView(source, R.id.time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.subText, "field 'subText'");
    target.subText = finder.castView(view, R.id.subText, "field 'subText'");
  }

  @Override public void reset(T target) {
    target.avatar = null;
    target.userNameView = null;
    target.timeView = null;
    target.subText = null;
  }
}
