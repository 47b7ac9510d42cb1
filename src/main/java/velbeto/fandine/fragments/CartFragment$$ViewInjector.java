/*
 * Binds six views of a CartFragment's inflated layout to its fields by resource id, and sets those
 * fields back to null. ButterKnife.inject in onViewCreated runs inject, and reset drops the view
 * references.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CartFragment$$ViewInjector<T extends CartFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent; the quoted field name appears in that error.
    view = finder.findRequiredView(source, R.id.itemlist, "field 'mListView'");
    // castView casts the found view to the field's declared type, such as ExpandableListView for
    // R.id.itemlist.
    target.mListView = finder.castView(view, R.id.itemlist, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.tableName, "field 'tableNameView'");
    target.tableNameView = finder.castView(view, R.id.tableName, "field 'tableNameView'");
    view = finder.findRequiredView(source, R.id.userName, "field 'userNameView'");
    target.userNameView = finder.castView(view, R.id.userName, "field 'userNameView'");
    view = finder.findRequiredView(source, R.id.refresh_view, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.refresh_view, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.status, "field 'statusView'");
    target.statusView = finder.castView(view, R.id.status, "field 'statusView'");
    view = finder.findRequiredView(source, R.id.total, "field 'totalView'");
    target.totalView = finder.castView(view, R.id.total, "field 'totalView'");
  }

  @Override public void reset(T target) {
    // After reset the fields are null until inject runs again.
    target.mListView = null;
    target.tableNameView = null;
    target.userNameView = null;
    target.mRefreshLayout = null;
    target.statusView = null;
    target.totalView = null;
  }
}
