/*
 * Hosts two child pages, active tables and all tables, in a ViewPager with a TabLayout strip above
 * it. initView builds the pager first and only then links the tabs to it. onChanged lets outside
 * code switch the page by index once the view exists.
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

public class TableListBaseFragment extends BaseFragment implements TabChangedListener {

    private TabLayout mTabs;
    private ViewPager mViewPager;
    private BaseFragmentPagerAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tablelistbase;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mTabs = (TabLayout) mRootView.findViewById(R.id.tabs);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter must already
        // be set, as setupViewPager does just above.
        setupViewPager(mViewPager);
        mTabs.setupWithViewPager(mViewPager);
        ViewCompat.setElevation(mTabs, 3);
    }

    @Override
    protected void setListener() {

    }

    /**
     * Pages are added in order, so position 0 is active tables and 1 is all tables; onChanged
     * indices refer to this order. The child fragment manager is used because the pages live
     * inside this fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        Fragment[] fragments = new Fragment[] {
                new ActiveTableFragment(),
                new AllTableFragment()
        };

        mAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager());
        mAdapter.addFragment(fragments[0], FanDineApplication.getAppContext().getString(R.string.active_tables));
        mAdapter.addFragment(fragments[1], FanDineApplication.getAppContext().getString(R.string.all_tables));
        viewPager.setAdapter(mAdapter);
        // A limit of 2 covers both pages, so neither is torn down while the other is shown.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onChanged(int position) {
        // Calls made before initView, when the pager is still null, are ignored.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }
}
