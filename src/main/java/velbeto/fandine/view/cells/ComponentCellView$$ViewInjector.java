/*
 * Copies the views of an inflated cell layout into the fields of a ComponentCellView and wires the
 * plus icon's click to that cell. inject looks up each view by id inside source, checks it against
 * the field's type and assigns it, so the layout must already be inflated into source. reset nulls
 * the same seven fields.
 */
package velbeto.fandine.view.cells;

import velbeto.fandine.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ComponentCellView$$ViewInjector<T extends ComponentCellView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the description string, when the id is absent from source;
    // castView then fails in the same way if the found view is not the field's type.
    view = (View) finder.findRequiredView(source, R.id.cell_dine_gallery_image, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, R.id.cell_dine_gallery_image, "field 'imageView'");
    view = (View) finder.findRequiredView(source, R.id.cell_dine_gallery_cost, "field 'textViewCost'");
    target.textViewCost = (TextView) finder.castView(view, R.id.cell_dine_gallery_cost, "field 'textViewCost'");
    view = (View) finder.findRequiredView(source, R.id.cell_dine_gallery_left_top_text, "field 'textViewLeftTop'");
    target.textViewLeftTop = (TextView) finder.castView(view, R.id.cell_dine_gallery_left_top_text, "field 'textViewLeftTop'");
    view = (View) finder.findRequiredView(source, R.id.cell_dine_galley_image_title, "field 'textViewImageTitle'");
    target.textViewImageTitle = (TextView) finder.castView(view, R.id.cell_dine_galley_image_title, "field 'textViewImageTitle'");
    view = (View) finder.findRequiredView(source, R.id.cell_dine_galley_image_title2, "field 'textViewImageTitle2'");
    target.textViewImageTitle2 = (TextView) finder.castView(view, R.id.cell_dine_galley_image_title2, "field 'textViewImageTitle2'");
    // This description names both a field and a method because this single view is stored in
    // imageViewBottomPlus and also receives the click handler.
    view = (View) finder.findRequiredView(source, R.id.cell_dine_gallery_bottom_plus, "field 'imageViewBottomPlus' and method 'onPlusClick'");
    target.imageViewBottomPlus = (ImageView) finder.castView(view, R.id.cell_dine_gallery_bottom_plus, "field 'imageViewBottomPlus'");
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // on the plus icon reaches onPlusClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPlusClick(view);
      }
    });
    // The view under R.id.choices must be a RecyclerView or the cast fails.
    view = (View) finder.findRequiredView(source, R.id.choices, "field 'choicesStub'");
    target.choicesStub = (RecyclerView) finder.castView(view, R.id.choices, "field 'choicesStub'");
  }

  /**
   * Only the field references are cleared; the click listener set on the plus view in inject stays
   * attached to that view.
   */
  @Override public void reset(T target) {
    target.imageView = null;
    target.textViewCost = null;
    target.textViewLeftTop = null;
    target.textViewImageTitle = null;
    target.textViewImageTitle2 = null;
    target.imageViewBottomPlus = null;
    target.choicesStub = null;
  }
}
