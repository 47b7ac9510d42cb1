/*
 * Lists the current restaurant's unfinished orders (active tables) with pull-to-refresh and an
 * empty-state panel. Every load goes through getActiveTables, which fetches on an IO thread and
 * handles the result on the main thread. The result updates the navigation badge count, then shows
 * either the list or the empty panel. Loads start when the fragment becomes visible, on a swipe,
 * or on a RefreshTablesEvent; only the event-driven load re-posts the list as a
 * RefreshActiveTablesEvent. The EventBus registration is paired across onCreate and onDestroy, and
 * the app-bar listener across initView and onDestroyView.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.adapter.ActiveTableAdapter;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.BadgeRefreshEvent;
import velbeto.fandine.event.RefreshActiveTablesEvent;
import velbeto.fandine.event.RefreshTablesEvent;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.ActiveTable;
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
 * Porpuse: 当前未结束的订单
 */
public class ActiveTableFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ActiveTableAdapter activeTableAdapter;
    /**
     * Shown instead of recyclerView when a load returns no tables.
     */
    private LinearLayout ll_noorder;
    private AppBarLayout mAppBarLayout;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The app bar is looked up in the host activity's layout, not in this fragment's root
        // view, so that activity must contain R.id.appbar.
        mAppBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(this);

        ll_noorder = (LinearLayout) mRootView.findViewById(R.id.ll_noorder);
        TextView tv_noorder_title = (TextView) mRootView.findViewById(R.id.tv_noorder_title);
        TextView tv_noorder_message = (TextView) mRootView.findViewById(R.id.tv_noorder_message);
        tv_noorder_title.setText(R.string.no_orders);
        tv_noorder_message.setText(R.string.no_active_tables_message);

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);

        activeTableAdapter = new ActiveTableAdapter(recyclerView);
        recyclerView.setAdapter(activeTableAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the fragment becomes visible, with the push flag false, so no
        // RefreshActiveTablesEvent is posted. The null checks in getActiveTables cover calls that
        // arrive before initView.
        if (isVisibleToUser) {
            String current_restaurant_id = AuthService.getInstance().getUser().getCurrent_restaurant_id();
            getActiveTables(current_restaurant_id, false);
        }
    }

    /*
     Loads the active tables; when triggered by a push, the loaded list is also posted as an event
     */
    private void getActiveTables(String current_restaurant_id, final boolean isFromRefreshPreOrderEvent) {
        // With no current restaurant there is nothing to query, and the refresh spinner is stopped.
        if (TextUtils.isEmpty(current_restaurant_id)) {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Results are observed on the main thread because onNext and onError touch views directly.
        HttpClient.getInstance().messageApiService.getLatestActiveTable(current_restaurant_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ActiveTable>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only shows a hint and stops the spinner; the rows or empty
                        // panel from the last successful load stay on screen.
                        Utils.showErrorHint(e);
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(List<ActiveTable> activeTables) {
                        // The badge is updated before the adapter check, so it still changes when
                        // no view exists yet.
                        sendBadgeNumber(activeTables);
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                        // A null adapter means initView has not run, so the views below are not
                        // available.
                        if (activeTableAdapter == null) return;
                        if (activeTables != null && !activeTables.isEmpty()) {
                            activeTableAdapter.setData(activeTables);
                            ll_noorder.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // Only push-triggered loads with a non-empty result post the event; an
                            // empty result posts nothing.
                            if (isFromRefreshPreOrderEvent) {
                                RefreshActiveTablesEvent refreshActiveTablesEvent = new RefreshActiveTablesEvent();
                                refreshActiveTablesEvent.setActiveTables(activeTables);
                                EventBus.getDefault().post(refreshActiveTablesEvent);
                            }
                        } else {
                            // An empty list replaces the stale rows so the adapter stops showing
                            // old tables.
                            activeTableAdapter.setData(new ArrayList<ActiveTable>());
                            ll_noorder.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    // 向导航栏传输 红色badge number
    private void sendBadgeNumber(List<ActiveTable> activeTables) {
        // Counts tables whose code is not one of the four excluded codes. For example, codes
        // CHECK_OUT, null and an unlisted code give a count of 2.
        int count = 0;
        for (int i = 0, size = activeTables.size(); i < size; i++) {
            ActiveTable activeTable = activeTables.get(i);
            String code = activeTable.getCode();
            // A null code counts like any unknown code.
            switch (code == null ? "" : code) {
                case "OFFLINE_PAID":// 已付款（代表现金和刷卡）
                case "ONLINE_PAID":// 已付款（代表Online的） 不计入badge
                case "CANCEL_ORDER":// 订单被取消 不计入badge
                case "CHECK_OUT":// 已经结账 不计入badge
                    break;
                default:
                    count++;
                    break;
            }
        }
        // The event is posted even when the count is 0, which lets the badge be cleared.
        BadgeRefreshEvent badgeRefreshEvent = new BadgeRefreshEvent(count);
        EventBus.getDefault().post(badgeRefreshEvent);
    }

    @Override
    protected void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads the same way as becoming visible. autoPrint is started right
                // away and does not wait for the load to finish.
                String current_restaurant_id = AuthService.getInstance().getUser().getCurrent_restaurant_id();
                getActiveTables(current_restaurant_id, false);

                // trigger auto print on refresh
                PrinterService.create().autoPrint();

            }
        });
    }

    /*
     -------------Events-------------
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so events can arrive while the view is
        // destroyed; the handlers rely on the null checks in getActiveTables and on
        // activeTableAdapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Detaches from the activity's app bar so that it no longer calls onOffsetChanged after
        // this fragment's view is gone.
        if (mAppBarLayout != null) {
            mAppBarLayout.removeOnOffsetChangedListener(this);
            mAppBarLayout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final RefreshTablesEvent event) {
        String current_restaurant_id = AuthService.getInstance().getUser().getCurrent_restaurant_id();
        // The event's order id is not used; passing true makes a non-empty result be re-posted as
        // a RefreshActiveTablesEvent.
        getActiveTables(current_restaurant_id, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePrinterConnectEvent(PrinterConnectEvent printerConnectEvent) {
        // A CONNECTING status is ignored; any other status redraws every row.
        if (activeTableAdapter != null && printerConnectEvent.getStatus() != PrinterConnectEvent.CONNECTING) {
            L.i("receivePrinterConnectEvent: code(" + printerConnectEvent.getStatus() + ")");
            activeTableAdapter.notifyDataSetChanged();
        }
    }

    /*
     ---------------Override---------------
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Pull-to-refresh works only at offset 0, when the app bar is fully expanded; any other
        // offset turns it off.
        swipeRefreshLayout.setEnabled(i == 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.framelayout_activetable;
    }
}
