/*
 * Shows the restaurant's pre-orders, requested with the "urgent" argument, in a pull-to-refresh
 * list, and swaps to an empty-state panel when none come back. A load starts when the pager shows
 * this page, on a pull, or when a RefreshPreOrdersEvent is posted. Each of these reads the current
 * restaurant id from AuthService at that moment. Views and the adapter are looked up once in
 * initView and then shared by the response callback, the refresh listener and the app bar
 * listener, so setListener depends on initView having already run. Event bus registration spans
 * onCreate to onDestroy, while the app bar listener spans initView to onDestroyView.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.adapter.PreOderUrgentAdapter;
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

public class PreOrderUrgentFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Empty-state panel. After each successful response, exactly one of it and recyclerView is
     * visible.
     */
    private LinearLayout ll_noorder;
    private PreOderUrgentAdapter preOderListAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.framelayout_preorder_urgent;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ll_noorder = (LinearLayout) mRootView.findViewById(R.id.ll_noorder);
        TextView tv_noorder_title = (TextView) mRootView.findViewById(R.id.tv_noorder_title);
        tv_noorder_title.setText(R.string.no_orders);
        TextView tv_noorder_message = (TextView) mRootView.findViewById(R.id.tv_noorder_message);
        tv_noorder_message.setText(R.string.no_pre_orders_message);

        // The app bar belongs to the host activity, so this listener is added on each initView and
        // removed again in onDestroyView.
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);

        // The adapter receives the RecyclerView as well as being set on it. setData is called with
        // the whole list on each response.
        preOderListAdapter = new PreOderUrgentAdapter(recyclerView);
        recyclerView.setAdapter(preOderListAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the pager marks this page visible, a new request is sent, so returning to the
        // tab reloads it. If this runs before initView, the request still goes out, and the null
        // checks in the callback stop it before it touches views.
        if (isVisibleToUser) {
            getAllPreOrders(AuthService.getInstance().getUser().getCurrent_restaurant_id());
        }
    }

    /**
     * An empty or null restaurant id returns before any request, leaving the list as it was and
     * stopping the refresh spinner.
     */
    private void getAllPreOrders(String restaurantId) {
        if (TextUtils.isEmpty(restaurantId)) {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        // Network work runs on the io scheduler and callbacks run on the main thread, so onNext
        // and onError may change views directly.
        HttpClient.getInstance().messageApiService.getPreOrderList(restaurantId, "urgent")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PreOrder>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is shown and the spinner is stopped. The adapter
                        // and visibility are left untouched, so the previously loaded rows stay on
                        // screen.
                        Utils.showErrorHint(e);
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onNext(List<PreOrder> preOrders) {
                        // The spinner is stopped before the adapter check, so a pull always ends
                        // even when the response is dropped.
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (preOderListAdapter == null) return;
                        // A null or empty response clears the adapter with a new empty list, never
                        // null, and shows the panel. For example, zero pre-orders hides
                        // recyclerView and shows ll_noorder.
                        if (preOrders != null && !preOrders.isEmpty()) {
                            preOderListAdapter.setData(preOrders);
                            ll_noorder.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            preOderListAdapter.setData(new ArrayList<PreOrder>());
                            ll_noorder.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected void setListener() {
        // Each pull reloads with the restaurant id current at that moment. It also calls autoPrint
        // right after the request is started, not after it returns, and whether or not the request
        // succeeds.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String current_restaurant_id = AuthService.getInstance().getUser().getCurrent_restaurant_id();
                getAllPreOrders(current_restaurant_id);
                PrinterService.create().autoPrint();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because registration is removed only in onDestroy, the subscribers below can still be
        // called after onDestroyView while the fragment itself is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Removal runs before super.onDestroyView so the activity's app bar stops calling
        // onOffsetChanged on this fragment. A missing app bar is skipped.
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPreOrders(RefreshPreOrdersEvent event) {
        // Lets other parts of the app force a reload. Delivery happens on the main thread.
        getAllPreOrders(AuthService.getInstance().getUser().getCurrent_restaurant_id());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePrinterConnectEvent(PrinterConnectEvent event) {
        // Every printer status except CONNECTING rebinds all rows with notifyDataSetChanged. The
        // data itself is not fetched again.
        if (preOderListAdapter != null && event.getStatus() != PrinterConnectEvent.CONNECTING) {
            L.i("receivePrinterConnectEvent: code(" + event.getStatus() + ")");
            preOderListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh is enabled only at offset 0, when the app bar is fully expanded. Any
        // negative offset, such as -48 while partly collapsed, disables the swipe gesture.
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }
}
