/*
 * Lists the active tables the server returns for one table id in a pull-to-refresh list, with the
 * table number shown in the title. The id and number come from the launch intent on a fresh start
 * and from the saved-instance Bundle after recreation; only the id is sent to the server.
 * getAllTables runs on every resume, on each swipe and on each RefreshTablesEvent posted on the
 * EventBus. It cancels any request still in flight, fetches on an IO thread and hands the result
 * to ActiveTableAdapter on the main thread. The request and the EventBus registration are both
 * released in onDestroy.
 */
package velbeto.fandine.ui.activities;

import velbeto.fandine.R;
import velbeto.fandine.adapter.ActiveTableAdapter;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.event.RefreshTablesEvent;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.ActiveTable;
import velbeto.fandine.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShareTableListActivity extends BaseActivity{
    /**
     * Extra keys shared by the launch intent and the saved-instance Bundle, so both reads in
     * onCreate use the same names.
     */
    private static final String TABLEID = "TABLEID";
    private static final String TABLENO = "TABLENO";
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ActiveTableAdapter tableAdapter;
    private String tableId, tableNo;
    /**
     * Holds the request in flight so that a new load or onDestroy can cancel it; it is null until
     * the first load.
     */
    private Subscription tablesSubscription;

    /**
     * Entry point for other screens; both values travel as intent extras and are read back in
     * onCreate.
     */
    public static void launch(Context context, String tableId, String tableNo) {
        Intent intent = new Intent(context, ShareTableListActivity.class);
        intent.putExtra(TABLEID, tableId);
        intent.putExtra(TABLENO, tableNo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null Bundle means a fresh launch, so the values come from the intent; otherwise they
        // come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            tableId = getIntent().getStringExtra(TABLEID);
            tableNo = getIntent().getStringExtra(TABLENO);
        } else {
            tableId = savedInstanceState.getString(TABLEID);
            tableNo = savedInstanceState.getString(TABLENO);
        }
        // Registered here and unregistered in onDestroy, so RefreshTablesEvent posts reach
        // onEventMainThread for the whole life of the activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_sharetable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.table_number, tableNo));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        tableAdapter = new ActiveTableAdapter(recyclerView);
        // Rows omit the table number because the title already shows it.
        tableAdapter.setShowTableNo(false);
        recyclerView.setAdapter(tableAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The restaurant id is read again at each swipe rather than cached, so a change of
                // current restaurant is picked up.
                String restaurantId = AuthService.getInstance().getUser().getCurrent_restaurant_id();
                getAllTables(restaurantId);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TABLEID, tableId);
        outState.putString(TABLENO, tableNo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putString(TABLEID, tableId);
        savedInstanceState.putString(TABLENO, tableNo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate reloads the list each time the screen comes back to
        // the foreground.
        String restaurantId = AuthService.getInstance().getUser().getCurrent_restaurant_id();
        getAllTables(restaurantId);
    }

    private void getAllTables(final String restaurantId) {
        // Without a restaurant id there is nothing to query, so the spinner is stopped to keep a
        // swipe from leaving it running.
        if (TextUtils.isEmpty(restaurantId)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Cancelling the previous request keeps an older response from arriving after a newer one
        // and overwriting the list.
        if (tablesSubscription != null) {
            tablesSubscription.unsubscribe();
        }
        // The network call runs on the IO scheduler, while the callbacks run on the main thread,
        // where the views and the adapter may be touched.
        tablesSubscription = HttpClient.getInstance().messageApiService.getLatestActiveTableByTableId(restaurantId, tableId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ActiveTable>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        Utils.showErrorHint(e);
                    }

                    @Override
                    public void onNext(List<ActiveTable> activeTables) {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // A null or empty response still replaces the adapter data with an empty
                        // list, which clears rows left by an earlier load.
                        if (activeTables == null || activeTables.isEmpty()) {
                            tableAdapter.setData(new ArrayList<ActiveTable>(1));
                        } else {
                            tableAdapter.setData(activeTables);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first stops a late callback from touching the views of a destroyed
        // activity.
        if (tablesSubscription != null) {
            tablesSubscription.unsubscribe();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread, so getAllTables can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshTablesEvent event) {
        String restaurantId = AuthService.getInstance().getUser().getCurrent_restaurant_id();
        getAllTables(restaurantId);
    }
}
