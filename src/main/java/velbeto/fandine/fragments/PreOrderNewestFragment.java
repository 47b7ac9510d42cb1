/*
 * Lists the current restaurant's pre-orders, requested with the "newest" sort argument, and swaps
 * in an empty-state panel when none come back. A load runs when the page becomes visible to the
 * user, on pull-to-refresh and on each RefreshPreOrdersEvent, and each one reads the restaurant id
 * from the signed-in user. The fragment is registered on EventBus from onCreate to onDestroy, and
 * it listens to the activity's app bar from initView to onDestroyView. The app bar offset decides
 * whether pull-to-refresh is allowed, and printer connection events other than connecting redraw
 * the rows.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.adapter.PreOderNewestAdapter;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.RefreshPreOrdersEvent;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.PreOrder;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.service.printer.event.PrinterConnectEvent;
import velbeto.fandine.utils.L;
import velbeto.fandine.utils.Utils;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PreOrderNewestFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PreOderNewestAdapter preOderListAdapter;

    private LinearLayout ll_noorder;

    @Override
    protected int getLayoutId() {
        return R.layout.framelayout_preorder_newest;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        ll_noorder = (LinearLayout) mRootView.findViewById(R.id.ll_noorder);
        ((TextView) mRootView.findViewById(R.id.tv_noorder_title)).setText(R.string.no_orders);
        ((TextView) mRootView.findViewById(R.id.tv_noorder_message)).setText(R.string.no_pre_orders_message);

        ((AppBarLayout) getActivity().findViewById(R.id.appbar)).addOnOffsetChangedListener(this);

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        preOderListAdapter = new PreOderNewestAdapter(recyclerView);
        recyclerView.setAdapter(preOderListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            String restaurantId = AuthService.getInstance().getUser().getCurrent_restaurant_id();
            getAllPreOrders(restaurantId);
        }
    }

    /**
     * Runs the request on an I/O thread and delivers the result on the main thread, where the
     * views are updated. Both success and error stop the refresh spinner.
     */
    private void getAllPreOrders(String restaurantId) {
        // Nothing is requested when no restaurant is selected, and any refresh spinner stops.
        if (TextUtils.isEmpty(restaurantId)) {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        //noinspection ConstantConditions
        HttpClient.getInstance().messageApiService.getPreOrderList(restaurantId, "newest")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PreOrder>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.showErrorHint(e);
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onNext(List<PreOrder> preOrders) {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // The spinner is stopped first, so a missing adapter drops the result
                        // without leaving the spinner running.
                        if (preOderListAdapter == null) return;
                        // A null or empty result clears the adapter with an empty list and shows
                        // the empty-state panel in place of the list.
                        if (preOrders != null && !preOrders.isEmpty()) {
                            preOderListAdapter.setData(preOrders);
                            ll_noorder.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            preOderListAdapter.setData(new ArrayList<>());
                            ll_noorder.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String restaurantId = AuthService.getInstance().getUser().getCurrent_restaurant_id();
                getAllPreOrders(restaurantId);
                // Pull-to-refresh also asks PrinterService.create() to auto-print, besides
                // reloading the list.
                PrinterService.create().autoPrint();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the subscriber methods below receive events for
        // the fragment's whole life, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        ((AppBarLayout) getActivity().findViewById(R.id.appbar)).removeOnOffsetChangedListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPreOrders(RefreshPreOrdersEvent event) {
        String restaurantId = AuthService.getInstance().getUser().getCurrent_restaurant_id();
        getAllPreOrders(restaurantId);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePrinterConnectEvent(PrinterConnectEvent event) {
        // Connecting states are skipped, and any other printer status rebinds every row.
        if (preOderListAdapter != null && event.getStatus() != PrinterConnectEvent.CONNECTING) {
            L.i("receivePrinterConnectEvent: code(" + event.getStatus() + ")");
            preOderListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pull-to-refresh is enabled only while the vertical offset is 0 and disabled at any other
     * offset.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        //AppbarLayout左右滑动以及下拉刷新控制
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }
}
