/*
 * Binds the waiting-list fragment's views and its add button from an inflated layout. The refresh
 * layout, list, empty text and button are required, while the tab title is optional. The button
 * also gets a click listener that forwards to the fragment's onClickNewButton. reset nulls all
 * five fields.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.view.TabIndicatorView;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class WaitingsFragment$$ViewInjector<T extends WaitingsFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.refresh_view, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.refresh_view, "field 'mRefreshLayout'");
        view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
        target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
        view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        target.emptyView = finder.castView(view, android.R.id.empty, "field 'emptyView'");
        // findOptionalView returns null when the layout has no tab title, so tabTitleView may be
        // null and the fragment checks for that before use.
        view = finder.findOptionalView(source, R.id.tab_title, null);
        target.tabTitleView = finder.castView(view, R.id.tab_title, "field 'tabTitleView'");
        // The description names both the field and the method, since a missing button breaks both
        // bindings.
        view = finder.findRequiredView(source, R.id.fragmentBtnNew, "field 'btnAddNew' and method 'onClickNewButton'");
        target.btnAddNew = view;
        // ButterKnife's DebouncingOnClickListener filters out rapid repeated clicks before calling
        // doClick.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                  android.view.View p0
                ) {
                    // The target is captured from inject, so clicks after reset still call into
                    // that fragment.
                    target.onClickNewButton(p0);
                }
            });
    }

    @Override public void reset(T target) {
        target.mRefreshLayout = null;
        target.mListView = null;
        target.emptyView = null;
        target.tabTitleView = null;
        target.btnAddNew = null;
    }
}
