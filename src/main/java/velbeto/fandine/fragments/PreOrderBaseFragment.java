/*
 * Hosts two tabbed pages of pre-orders, newest first and urgent first, as child fragments in a
 * ViewPager bound to a TabLayout, and onChanged switches the visible page.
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

public class PreOrderBaseFragment extends BaseFragment implements TabChangedListener {

    private BaseFragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_preorderbase;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        TabLayout tabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        // The pager gets its adapter before setupWithViewPager, which builds the tabs from the
        // pager's adapter.
        setupViewPager(mViewPager);
        tabLayout.setupWithViewPager(mViewPager);

        ViewCompat.setElevation(tabLayout, 3);
    }

    @Override
    protected void setListener() {
    }

    private void setupViewPager(ViewPager viewPager) {
        Fragment[] fragments = new Fragment[2];
        fragments[0] = new PreOrderNewestFragment();
        fragments[1] = new PreOrderUrgentFragment();

        // The child fragment manager ties both pages to this fragment's lifecycle.
        mAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager());
        mAdapter.addFragment(fragments[0], FanDineApplication.getAppContext().getString(R.string.newest_first));
        mAdapter.addFragment(fragments[1], FanDineApplication.getAppContext().getString(R.string.urgent_first));

        viewPager.setAdapter(mAdapter);
        // A limit of 2 keeps both pages alive while switching tabs, so neither page is destroyed
        // and rebuilt.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onChanged(int currentPosition) {
        mViewPager.setCurrentItem(currentPosition);
    }

}
