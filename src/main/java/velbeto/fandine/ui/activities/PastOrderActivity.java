/*
 * Shows a paged list of the current restaurant's past orders from the last ten days, with a
 * spinner that filters to all orders, dine-in/pre-order, or takeout/delivery. requestData builds
 * each query from the shared fields page and load_type and subscribes a PastOrderObserver. On the
 * main thread, the observer either replaces the adapter data (page 1) or appends to it (later
 * pages). Pull-to-refresh and a spinner selection reset page to 1, while the endless scroll
 * listener increments it and uses isLoadingMore so only one load-more runs at a time. EventBus
 * delivery events advance the status of matching rows in place.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.adapter.PastOrdersAdapter;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.RefreshOneDeliveryOrderEvent;
import velbeto.fandine.helpers.EndlessRecyclerOnScrollListener;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.PastOrder;
import velbeto.fandine.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PastOrderActivity extends BaseActivity {
    /**
     * Days subtracted from today to build the date sent with every query; if today is the 20th,
     * the date sent is the 10th.
     */
    private static final int QUERY_DAY_LENGTH = 10;
    /**
     * These load_type values equal spinner positions, because onCreate adds the spinner items in
     * this same order.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_DINEIN_PREORDER = 1;
    private static final int TYPE_TAKEOUT_DELIVERY = 2;
    private RecyclerView recyclerView;
    private Spinner spinner;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The 1-based page number is sent to the server, and the observer checks page > 1 to decide
     * between appending and replacing.
     */
    private int page = 1;
    private Toolbar toolbar;
    private PastOrdersAdapter pastOrdersAdapter;
    /**
     * True from onLoadMore until a response or error arrives; it blocks overlapping load-more
     * calls and tells onNext to remove the progress row.
     */
    private boolean isLoadingMore;
    private LinearLayout ll_noorder;
    private int load_type;
    private EndlessRecyclerOnScrollListener onScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            // Returns early while a page is already loading or a pull refresh is running, so page
            // is not advanced twice for one load.
            if (isLoadingMore || swipeRefreshLayout.isRefreshing()) {
                return;
            }
            isLoadingMore = true;
            pastOrdersAdapter.addProgress();
            page++;
            // The request runs 100 ms later on the application's handler instead of directly
            // inside the scroll callback.
            FanDineApplication.getAppContext().getHandler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestData();
                        }
                    }, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets refreshDeliveryStatus receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_past_order);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(null);
        spinner = (Spinner) findViewById(R.id.spinner);
        ll_noorder = (LinearLayout) findViewById(R.id.ll_noorder);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(onScrollListener);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        pastOrdersAdapter = new PastOrdersAdapter(recyclerView);
        recyclerView.setAdapter(pastOrdersAdapter);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Item order fixes the positions that onItemSelected stores in load_type: 0 all, 1
        // dine-in/pre-order, 2 takeout/delivery.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.all_pastorder));
        items.add(getString(R.string.dinein_preorder_pastorder));
        items.add(getString(R.string.takeout_delivery_pastorder));
        ArrayAdapter adapter = new ArrayAdapter
                (this,
                        R.layout.view_text_item,
                        R.id.text1,
                        items);
        adapter.setDropDownViewResource(R.layout.view_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // First load uses the default load_type 0 (all) and page 1.
        requestData();
        // Widens both the selected-item TextView and the spinner by 8dp, then removes itself. If
        // anything throws before the removal, such as getChildAt(0) returning null before a child
        // exists, the listener stays registered and tries again on the next layout pass.
        spinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    ((TextView) spinner.getChildAt(0))
                            .setWidth(spinner
                                    .getChildAt(0)
                                    .getWidth() + FanDineApplication.getPxFromDp(8));
                    spinner.getLayoutParams().width = spinner.getWidth() + FanDineApplication.getPxFromDp(8);
                    spinner
                            .getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                } catch (Exception ignored) {

                }

            }
        });
        // Called last so that the spinner, adapter and swipe layout are already bound when the
        // listeners reference them.
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page and re-attaches the scroll listener, since onNext
                // detaches it when a later page comes back empty. Clearing first keeps the
                // listener from being attached twice.
                page = 1;
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(onScrollListener);
                requestData();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Restyles the selected view shown in the spinner on every selection; a styling
                // failure is only logged and does not block the reload below.
                try {
                    ((TextView) adapterView.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ic_arrow_drop_down_white_18dp, 0);
                    ((TextView) adapterView.getChildAt(0)).setBackgroundResource(android.R.color.transparent);
                    ((TextView) adapterView.getChildAt(0)).setTextColor(ContextCompat.getColor(PastOrderActivity.this, R.color.backgroundWhite));
                    ((TextView) adapterView.getChildAt(0)).setTextSize(19.5f);
                    ((TextView) adapterView.getChildAt(0)).setPadding(0, 0, 0, 0);
                    spinner.requestLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The new filter starts over at page 1, so its results replace the list instead of
                // appending to it.
                load_type = position;
                page = 1;
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(onScrollListener);
                requestData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pastorders, menu);
        // Summary is enabled only while the list has items; the observer calls
        // supportInvalidateOptionsMenu after each response, so this check runs again.
        menu.findItem(R.id.action_summary).setEnabled(pastOrdersAdapter.getItemCount() > 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_summary) {
            startActivity(new Intent(this, SummaryActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every row whose order id matches the event moves one step: PREPARING becomes READY and READY
     * becomes DELIVERING. Any other status is left as is, but the row is still redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDeliveryStatus(RefreshOneDeliveryOrderEvent event) {
        for (int i = 0; i < pastOrdersAdapter.getData().size(); i++) {
            PastOrder order = (PastOrder) pastOrdersAdapter.getData().get(i);
            if (order.getOrder_id().equals(event.getOrder_id())) {
                switch (order.getDelivery_status()) {
                    case "PREPARING":
                        order.setDelivery_status("READY");
                        break;
                    case "READY":
                        order.setDelivery_status("DELIVERING");
                        break;
                }
                pastOrdersAdapter.notifyItemChanged(i);
            }
        }
    }

    private void requestData() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -QUERY_DAY_LENGTH);
        // Formats the date from QUERY_DAY_LENGTH days ago as yyyy-MM-dd using the US locale.
        String checkedDateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime().getTime());
        // "All" uses getAllPastOrders. The other two filters use getPastOrders with a type string
        // chosen from load_type. Both pass a fixed page size of 10.
        if (load_type == TYPE_ALL) {
            HttpClient.getInstance().orderApiService.getAllPastOrders(AuthService.getInstance()
                    .getUser().getCurrent_restaurant_id(), String.valueOf(page), String.valueOf(10), checkedDateStr,
                    true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PastOrderObserver());
        } else {
            HttpClient.getInstance().orderApiService.getPastOrders(AuthService.getInstance()
                    .getUser().getCurrent_restaurant_id(),
                    String.valueOf(page),
                    String.valueOf(10),
                    checkedDateStr,
                    load_type == TYPE_DINEIN_PREORDER ? "DINNER_PREORDER" : "TAKEOUT_DELIVERY",
                    true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PastOrderObserver());
        }
    }

    /**
     * A new instance handles each request and reads and writes the activity's page, isLoadingMore
     * and views.
     */
    class PastOrderObserver implements Observer<List<PastOrder>> {
        private final int requestPage = page;
        private final int requestType = load_type;

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // On failure it shows an error hint, clears the loading flag, stops the refresh
            // spinner and refreshes the menu state.
            Utils.showErrorHint(e);
            if (isLoadingMore && requestType == load_type && requestPage > 1 && requestPage == page) {
                pastOrdersAdapter.removeProgress();
                page--;
            }
            isLoadingMore = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onNext(List<PastOrder> pastOrders) {
            if (requestType != load_type || requestPage > page) {
                return;
            }
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A progress row exists only when the load came from onLoadMore, which sets this flag.
            if (isLoadingMore) {
                pastOrdersAdapter.removeProgress();
            }
            isLoadingMore = false;

            // There are three outcomes. Non-empty data replaces or appends the list. An empty
            // later page means the end of the data, so scrolling stops requesting until a pull
            // refresh re-attaches the listener. An empty first page clears the list and shows the
            // no-order view.
            if (pastOrders != null && !pastOrders.isEmpty()) {
                ll_noorder.setVisibility(View.GONE);
                if (requestPage > 1) {
                    pastOrdersAdapter.addAll(pastOrders);
                } else {
                    pastOrdersAdapter.setData(pastOrders);
                }
            } else if (requestPage > 1) {
                recyclerView.removeOnScrollListener(onScrollListener);
                ll_noorder.setVisibility(View.GONE);
            } else {
                // An empty list rather than null, so getItemCount is 0 and the summary item
                // becomes disabled.
                pastOrdersAdapter.setData(new ArrayList<PastOrder>(1));
                ll_noorder.setVisibility(View.VISIBLE);
            }
            supportInvalidateOptionsMenu();
        }
    }
}
