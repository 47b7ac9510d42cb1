/*
 * Lists the restaurant's takeout orders, requested with "DESC", in a pull-to-refresh list and
 * shows an empty-state panel when none come back. A request starts when the pager shows this page,
 * on a pull, or on a RefreshTakeoutsEvent, each using the restaurant id current at that moment.
 * When the current restaurant has pickup places, each response is re-sorted by the orders' natural
 * ordering and a sticky-header decoration is attached. Otherwise the decoration is removed and the
 * server's order is kept. Views, adapter and decoration are created once in initView and shared by
 * the callbacks, so setListener depends on initView having run.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.adapter.TakeOutListAdapter;
import velbeto.fandine.adapter.TakeOutNewestAdapter;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.RefreshTakeoutsEvent;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Restaurant;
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

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TakeoutNewestFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout ll_noorder;
    /**
     * Declared with the base adapter type. initView always assigns a TakeOutNewestAdapter, which
     * the decoration needs.
     */
    private TakeOutListAdapter takeOutListAdapter;
    /**
     * Reloaded from AuthService on every response and read only inside that response handler.
     */
    private Restaurant restaurant;

    /**
     * Built once in initView, then attached or detached on each response depending on the current
     * restaurant.
     */
    private StickyRecyclerHeadersDecoration itemDecoration;

    @Override
    protected int getLayoutId() {
        return R.layout.framelayout_takeout_newest;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ll_noorder = (LinearLayout) mRootView.findViewById(R.id.ll_noorder);
        TextView tv_noorder_title = (TextView) mRootView.findViewById(R.id.tv_noorder_title);
        tv_noorder_title.setText(R.string.no_orders);
        TextView tv_noorder_message = (TextView) mRootView.findViewById(R.id.tv_noorder_message);
        tv_noorder_message.setText(R.string.no_take_outs_message);

        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        // The listener is registered on the activity's app bar here and removed in onDestroyView,
        // so each view creation adds it once.
        appBarLayout.addOnOffsetChangedListener(this);

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);

        takeOutListAdapter = new TakeOutNewestAdapter(recyclerView);
        recyclerView.setAdapter(takeOutListAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The decoration is built here but not attached. The cast is needed because its
        // constructor takes a StickyRecyclerHeadersAdapter while the field's declared type is the
        // base adapter.
        itemDecoration = new StickyRecyclerHeadersDecoration((TakeOutNewestAdapter) takeOutListAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the pager shows this page a new request is sent. A response that arrives
        // before initView stops at the null adapter check.
        if (isVisibleToUser) {
            getAllTakeouts(AuthService.getInstance().getUser().getCurrent_restaurant_id());
        }
    }

    private void getAllTakeouts(String restaurantId) {
        if (TextUtils.isEmpty(restaurantId)) {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        // Work runs on the io scheduler and results arrive on the main thread, so the callbacks
        // may change views directly.
        HttpClient.getInstance().messageApiService.getTakeOutList(restaurantId, "DESC")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TakeOutOrder>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure shows the error and stops the spinner but leaves the current
                        // rows and decoration as they were.
                        Utils.showErrorHint(e);
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onNext(List<TakeOutOrder> takeOutOrders) {
                        // The spinner is stopped before the adapter check, so a pull always ends.
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (takeOutListAdapter == null) return;
                        // Group orders under sticky pickup place headers only when the current restaurant has pickup places
                        restaurant = AuthService.getInstance().getCurrentRestaurant();
                        // Removing it unconditionally first means the re-add below never attaches
                        // it twice. It also means a restaurant without pickup places is left with
                        // no stale headers.
                        recyclerView.removeItemDecoration(itemDecoration);
                        if (takeOutOrders != null && !takeOutOrders.isEmpty()) {
                            // Reached only with a non-empty list, and needs getCurrentRestaurant
                            // to return a restaurant here. For example, a restaurant whose pickup
                            // place list is null or empty keeps the server's order with no
                            // headers.
                            if (restaurant.getPickup_places() != null && restaurant.getPickup_places().size() > 0) {

                                // Sorts the response list in place by TakeOutOrder's natural
                                // order, replacing the order the server sent.
                                Collections.sort(takeOutOrders);
                                recyclerView.addItemDecoration(itemDecoration);
                            }
                            takeOutListAdapter.setData(takeOutOrders);

                            // Cached header views are dropped after new data so headers match the
                            // reordered rows; itemDecoration is added only under this same
                            // condition.
                            if (restaurant.getPickup_places() != null && restaurant.getPickup_places().size() > 0) {
                                itemDecoration.invalidateHeaders();
                            }
                            ll_noorder.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            // A null or empty response clears the adapter with a new empty list
                            // and shows the panel. The decoration was already removed above.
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
        // request starts, whatever its outcome.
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
        // The bus subscription lasts from onCreate to onDestroy, which is longer than the view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // A detached fragment has no activity, so removal is skipped in that case. Otherwise it
        // runs before super.onDestroyView.
        if (getActivity() != null) {
            AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
            if (appBarLayout != null) {
                appBarLayout.removeOnOffsetChangedListener(this);
            }
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshTakeoutsEvent event) {
        // TakeoutUrgentFragment subscribes to the same event type, so one post reloads both
        // takeout pages.
        getAllTakeouts(AuthService.getInstance().getUser().getCurrent_restaurant_id());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePrinterConnectEvent(PrinterConnectEvent event) {
        // Rebinds every row on any printer status other than CONNECTING, without fetching again.
        if (takeOutListAdapter != null && event.getStatus() != PrinterConnectEvent.CONNECTING) {
            L.i("receivePrinterConnectEvent: code(" + event.getStatus() + ")");
            takeOutListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Swipe refresh is enabled only at offset 0, with the app bar fully expanded. Any negative
        // offset, such as -48 while partly collapsed, disables it.
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }
}
