/*
 * Binds the list view and its empty view of a RestaurantsFragment from the inflated layout,
 * failing when either required view is missing, and clears both references in reset.
 */
package velbeto.fandine.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class RestaurantsFragment$$ViewInjector<T extends RestaurantsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.emptyView = finder.castView(view, android.R.id.empty, "field 'emptyView'");
  }

  /**
   * Drops both view references so the fragment no longer holds the views.
   */
  @Override public void reset(T target) {
    target.mListView = null;
    target.emptyView = null;
  }
}
