/*
 * Binds the six view fields of an order detail fragment to their layout views and connects the add
 * button to its click handler; reset sets those fields back to null. Each lookup goes through the
 * Finder, which requires the view to exist and casts it to the field's type, and which uses the
 * quoted description in its error text.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.view.BillInfoView;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class OrderDetailFragment$$ViewInjector<T extends OrderDetailFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.itemlist, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.itemlist, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.tableName, "field 'tableNameView'");
    target.tableNameView = finder.castView(view, R.id.tableName, "field 'tableNameView'");
    view = finder.findRequiredView(source, R.id.userName, "field 'userNameView'");
    target.userNameView = finder.castView(view, R.id.userName, "field 'userNameView'");
    view = finder.findRequiredView(source, R.id.refresh_view, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.refresh_view, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.billInfo, "field 'billInfoView'");
    target.billInfoView = finder.castView(view, R.id.billInfo, "field 'billInfoView'");
    view = finder.findRequiredView(source, R.id.status, "field 'statusView'");
    target.statusView = finder.castView(view, R.id.status, "field 'statusView'");
    // The add button is looked up only to attach a listener. No field keeps it, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.addButton, "method 'onAddClick'");
    // DebouncingOnClickListener filters out rapid repeated taps before it calls onAddClick on the
    // captured target.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onAddClick(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.tableNameView = null;
    target.userNameView = null;
    target.mRefreshLayout = null;
    target.billInfoView = null;
    target.statusView = null;
  }
}
