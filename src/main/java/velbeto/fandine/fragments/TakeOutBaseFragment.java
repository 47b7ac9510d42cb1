/*
 * Hosts two takeout pages in a ViewPager with a TabLayout: newest first at position 0 and urgent
 * first at position 1. Tabs are bound only after the adapter is set, so they take their entries
 * from it. onChanged switches the page by index.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.adapter.BaseFragmentPagerAdapter;
import velbeto.fandine.helpers.TabChangedListener;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;

public class TakeOutBaseFragment extends BaseFragment implements TabChangedListener {

    private ViewPager mViewPager;
    private BaseFragmentPagerAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_takeoutlistbase;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The TabLayout is needed only during setup, so unlike the pager it is kept in a local
        // variable.
        TabLayout mTabs = (TabLayout) mRootView.findViewById(R.id.tabs);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        setupViewPager(mViewPager);
        mTabs.setupWithViewPager(mViewPager);
        ViewCompat.setElevation(mTabs, 3);
    }

    @Override
    protected void setListener() {

    }

    /**
     * Page fragments are created fresh on each call and handed to the child fragment manager. The
     * order of addFragment calls fixes the tab indices.
     */
    private void setupViewPager(ViewPager viewPager) {
        Fragment[] fragments = new Fragment[] {
                new TakeoutNewestFragment(),
                new TakeoutUrgentFragment()
        };

        mAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager());
        mAdapter.addFragment(fragments[0],  FanDineApplication.getAppContext().getString(R.string.newest_first));
        mAdapter.addFragment(fragments[1], FanDineApplication.getAppContext().getString(R.string.urgent_first));
        viewPager.setAdapter(mAdapter);
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onChanged(int position) {
        // mViewPager is assigned only in initView, so this expects the view to have been created.
        mViewPager.setCurrentItem(position);
    }
}
