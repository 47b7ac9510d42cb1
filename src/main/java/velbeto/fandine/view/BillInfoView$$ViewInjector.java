/*
 * Binds the twelve TextView fields of BillInfoView from an inflated layout and clears them again.
 * ButterKnife.inject on a BillInfoView dispatches to inject, which looks up each field's view by
 * its resource id in source, casts it to the field's type and assigns it directly. This direct
 * assignment is why the target fields are package-private rather than private. reset undoes the
 * binding by nulling the same twelve fields, so the target stops holding the views.
 */
package velbeto.fandine.view;

import velbeto.fandine.R;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class BillInfoView$$ViewInjector<T extends BillInfoView> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each findRequiredView call fails, with the quoted
    // field description in its message, when the id is absent from source, so a layout missing any
    // of these ids breaks injection instead of leaving a field null.
    View view;
    view = finder.findRequiredView(source, R.id.subTotal, "field 'subTotalView'");
    target.subTotalView = finder.castView(view, R.id.subTotal, "field 'subTotalView'");
    view = finder.findRequiredView(source, R.id.firstTimeDiscount, "field 'firstTimeDiscountView'");
    target.firstTimeDiscountView = finder.castView(view, R.id.firstTimeDiscount, "field 'firstTimeDiscountView'");
    view = finder.findRequiredView(source, R.id.firstTimeDiscountValue, "field 'firstTimeDiscountValueView'");
    target.firstTimeDiscountValueView = finder.castView(view, R.id.firstTimeDiscountValue, "field 'firstTimeDiscountValueView'");
    view = finder.findRequiredView(source, R.id.afterDiscount, "field 'afterDiscountView'");
    target.afterDiscountView = finder.castView(view, R.id.afterDiscount, "field 'afterDiscountView'");
    view = finder.findRequiredView(source, R.id.tax, "field 'taxView'");
    target.taxView = finder.castView(view, R.id.tax, "field 'taxView'");
    view = finder.findRequiredView(source, R.id.afterTax, "field 'afterTaxView'");
    target.afterTaxView = finder.castView(view, R.id.afterTax, "field 'afterTaxView'");
    view = finder.findRequiredView(source, R.id.labelTip, "field 'tipLabelView'");
    target.tipLabelView = finder.castView(view, R.id.labelTip, "field 'tipLabelView'");
    view = finder.findRequiredView(source, R.id.tip, "field 'tipView'");
    target.tipView = finder.castView(view, R.id.tip, "field 'tipView'");
    view = finder.findRequiredView(source, R.id.blueDollar, "field 'blueDollarView'");
    target.blueDollarView = finder.castView(view, R.id.blueDollar, "field 'blueDollarView'");
    view = finder.findRequiredView(source, R.id.goldDollar, "field 'goldDollarView'");
    target.goldDollarView = finder.castView(view, R.id.goldDollar, "field 'goldDollarView'");
    view = finder.findRequiredView(source, R.id.additionalSaving, "field 'additionalSavingView'");
    target.additionalSavingView = finder.castView(view, R.id.additionalSaving, "field 'additionalSavingView'");
    view = finder.findRequiredView(source, R.id.total, "field 'totalView'");
    target.totalView = finder.castView(view, R.id.total, "field 'totalView'");
  }

  /**
   * Must name the same fields as inject; any field left out here would keep its view after reset.
   */
  @Override
  public void reset(T target) {
    target.subTotalView = null;
    target.firstTimeDiscountView = null;
    target.firstTimeDiscountValueView = null;
    target.afterDiscountView = null;
    target.taxView = null;
    target.afterTaxView = null;
    target.tipLabelView = null;
    target.tipView = null;
    target.blueDollarView = null;
    target.goldDollarView = null;
    target.additionalSavingView = null;
    target.totalView = null;
  }
}
