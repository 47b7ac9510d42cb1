/*
 * Binds the four TextViews of an OrderItemCellView to its fields after inflation, and clears them
 * in reset. findRequiredView throws with the quoted field description when an id is absent.
 * castView assigns each found view as the field's declared TextView type.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class OrderItemCellView$$ViewInjector<T extends OrderItemCellView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.text, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.price, "field 'priceView'");
    target.priceView = finder.castView(view, R.id.price, "field 'priceView'");
    view = finder.findRequiredView(source, R.id.quantity, "field 'quantityView'");
    target.quantityView = finder.castView(view, R.id.quantity, "field 'quantityView'");
    view = finder.findRequiredView(source, R.id.subTotal, "field 'subTotalView'");
    target.subTotalView = finder.castView(view, R.id.subTotal, "field 'subTotalView'");
  }

  @Override public void reset(T target) {
    target.nameView = null;
    target.priceView = null;
    target.quantityView = null;
    target.subTotalView = null;
  }
}
