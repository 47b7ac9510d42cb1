/*
 * Binds the six child views of a MenuItemCellView to its fields once the cell's layout is
 * inflated, and wires the plus button to the cell's click handler. inject finds each id in the
 * source, casts the view to the field's type and assigns it. reset nulls the same six fields, so
 * the cell keeps no view references after it is unbound. The fields are assigned directly, which
 * works because the cell declares them package-private in this same package.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MenuItemCellView$$ViewInjector<T extends MenuItemCellView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception whose message includes the quoted description when the
    // id is absent from the inflated layout. A renamed layout id therefore fails here, at
    // injection, rather than later as a null field.
    view = finder.findRequiredView(source, R.id.cell_dine_gallery_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.cell_dine_gallery_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.cell_dine_gallery_cost, "field 'textViewCost'");
    target.textViewCost = finder.castView(view, R.id.cell_dine_gallery_cost, "field 'textViewCost'");
    view = finder.findRequiredView(source, R.id.cell_dine_gallery_left_top_text, "field 'textViewLeftTop'");
    target.textViewLeftTop = finder.castView(view, R.id.cell_dine_gallery_left_top_text, "field 'textViewLeftTop'");
    view = finder.findRequiredView(source, R.id.cell_dine_galley_image_title, "field 'textViewImageTitle'");
    target.textViewImageTitle = finder.castView(view, R.id.cell_dine_galley_image_title, "field 'textViewImageTitle'");
    view = finder.findRequiredView(source, R.id.cell_dine_galley_image_title2, "field 'textViewImageTitle2'");
    target.textViewImageTitle2 = finder.castView(view, R.id.cell_dine_galley_image_title2, "field 'textViewImageTitle2'");
    // One lookup serves both the field and the click binding, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.cell_dine_gallery_bottom_plus, "field 'imageViewBottomPlus' and method 'onPlusClick'");
    target.imageViewBottomPlus = finder.castView(view, R.id.cell_dine_gallery_bottom_plus, "field 'imageViewBottomPlus'");
    // The debouncing listener ignores clicks that come in quick succession. A fast double tap on
    // the plus button therefore runs onPlusClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPlusClick(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.imageView = null;
    target.textViewCost = null;
    target.textViewLeftTop = null;
    target.textViewImageTitle = null;
    target.textViewImageTitle2 = null;
    target.imageViewBottomPlus = null;
  }
}
