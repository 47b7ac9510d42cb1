/*
 * Lists the restaurant's takeout orders in a pull-to-refresh list and replaces it with an
 * empty-state panel when the response has none. A load starts when the pager shows this page, on a
 * pull, or on a RefreshTakeoutsEvent, the same event TakeoutNewestFragment reloads on. Each load
 * reads the restaurant id current at that moment. Views and the adapter are created once in
 * initView and shared by the response callback, the refresh listener and the app bar listener, so
 * setListener depends on initView having run. Orders are shown in the order the server returns
 * them, with no extra sorting or headers.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.adapter.TakeOutListAdapter;
import velbeto.fandine.adapter.TakeOutUrgentAdapter;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.RefreshTakeoutsEvent;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.TakeOutOrder;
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

/**
 * Takeout list requested with "ASC" order.
 */
public class TakeoutUrgentFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout ll_noorder;
    /**
     * Declared with the base adapter type. initView assigns a TakeOutUrgentAdapter.
     */
    private TakeOutListAdapter takeOutListAdapter;



    @Override
    protected int getLayoutId() {
        return R.layout.framelayout_takeout_urgent;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ll_noorder = (LinearLayout) mRootView.findViewById(R.id.ll_noorder);
        TextView tv_noorder_title = (TextView) mRootView.findViewById(R.id.tv_noorder_title);
        tv_noorder_title.setText(R.string.no_orders);
        TextView tv_noorder_message = (TextView) mRootView.findViewById(R.id.tv_noorder_message);
        tv_noorder_message.setText(R.string.no_take_outs_message);

        // The listener is attached to the activity's app bar and is removed in onDestroyView.
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);

        takeOutListAdapter = new TakeOutUrgentAdapter(recyclerView);
        recyclerView.setAdapter(takeOutListAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the pager shows this page. A response that arrives before initView
        // returns at the null adapter check.
        if (isVisibleToUser) {
            getAllTakeouts(AuthService.getInstance().getUser().getCurrent_restaurant_id());
        }
    }

    private void getAllTakeouts(String restaurantId) {
        // With no restaurant id nothing is requested and the spinner is turned off whether or not
        // it was running, so the list keeps its previous contents.
        if (TextUtils.isEmpty(restaurantId)) {
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Requests run on the io scheduler and callbacks run on the main thread, which lets onNext
        // change visibility directly.
        HttpClient.getInstance().messageApiService.getTakeOutList(restaurantId, "ASC")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TakeOutOrder>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are shown and the spinner is stopped, leaving the last loaded
                        // rows in place.
                        Utils.showErrorHint(e);
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onNext(List<TakeOutOrder> takeOutOrders) {
                        // The spinner is stopped before the adapter check, so a pull always ends
                        // even when the response is dropped.
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (takeOutListAdapter == null) return;
                        // For example, an empty list from the server clears the adapter with a new
                        // empty list and swaps recyclerView for ll_noorder. A null response is
                        // handled the same way.
                        if (takeOutOrders != null && !takeOutOrders.isEmpty()) {
                            takeOutListAdapter.setData(takeOutOrders);
                            ll_noorder.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            takeOutListAdapter.setData(new ArrayList<TakeOutOrder>());
                            ll_noorder.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected void setListener() {
        // Each pull reloads with the current restaurant id and calls autoPrint right after the
        // request starts, not after it returns.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String current_restaurant_id = AuthService.getInstance().getUser().getCurrent_restaurant_id();
                getAllTakeouts(current_restaurant_id);
                PrinterService.create().autoPrint();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, so events are still received between
        // onDestroyView and onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the addOnOffsetChangedListener call in initView, giving one removal per
        // registration.
        super.onDestroyView();
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshTakeoutsEvent event) {
        getAllTakeouts(AuthService.getInstance().getUser().getCurrent_restaurant_id());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePrinterConnectEvent(PrinterConnectEvent event) {
        // Rebinds all rows on every printer status other than CONNECTING. No new request is made.
        if (takeOutListAdapter != null && event.getStatus() != PrinterConnectEvent.CONNECTING) {
            L.i("receivePrinterConnectEvent: code(" + event.getStatus() + ")");
            takeOutListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Swipe refresh is enabled only while the app bar sits at offset 0, fully expanded. Any
        // negative offset disables it.
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }
}
