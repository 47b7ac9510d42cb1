/*
 * Binds SeatingTableFragment's list view and empty-state text view from a root view. inject looks
 * up android.R.id.list and android.R.id.empty, requires each one to exist and casts it to the
 * field's type. reset sets both fields back to null.
 */
package velbeto.fandine.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SeatingTableFragment$$ViewInjector<T extends velbeto.fandine.fragments.SeatingTableFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (AbsListView) finder.castView(view, android.R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.emptyView = (TextView) finder.castView(view, android.R.id.empty, "field 'emptyView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.emptyView = null;
  }
}
