/*
 * Binds TableAssignmentFragment's swipe-refresh container, list view and empty-state text view
 * from a root view. inject requires each id to be present in the source and casts the view to the
 * field's type, in the order listed. reset sets all three fields back to null, so the fragment no
 * longer holds any of these views.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class TableAssignmentFragment$$ViewInjector<T extends velbeto.fandine.fragments.TableAssignmentFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refresh_view, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.refresh_view, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, android.R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.emptyView = (TextView) finder.castView(view, android.R.id.empty, "field 'emptyView'");
  }

  @Override public void reset(T target) {
    target.mRefreshLayout = null;
    target.mListView = null;
    target.emptyView = null;
  }
}
