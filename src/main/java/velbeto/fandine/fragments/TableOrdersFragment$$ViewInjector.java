/*
 * Binds the fragment's view fields from an inflated layout. inject looks up the refresh layout,
 * the list and the empty text by id, casts each one to its field's type and stores it, and reset
 * clears the same three fields.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class TableOrdersFragment$$ViewInjector<T extends TableOrdersFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // ButterKnife's findRequiredView fails with the quoted description when the id is absent
        // from the layout, and castView fails when the view has the wrong type.
        view = finder.findRequiredView(source, R.id.refresh_view, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.refresh_view, "field 'mRefreshLayout'");
        view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
        target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
        view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        target.emptyView = finder.castView(view, android.R.id.empty, "field 'emptyView'");
    }

    @Override public void reset(T target) {
        target.mRefreshLayout = null;
        target.mListView = null;
        target.emptyView = null;
    }
}
