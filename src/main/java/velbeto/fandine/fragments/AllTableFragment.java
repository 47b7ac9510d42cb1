/*
 * Shows every table of the current restaurant in a list and marks which ones have active orders. A
 * refresh starts when the page becomes visible or on a pull-down. It first fetches the latest
 * active tables, then fetches all tables and merges each one with its active entries through
 * CombineTableWithActiveFunc1 before handing the list to the adapter. If the active-table call
 * fails, the table list is still loaded with no active entries. Active-table updates posted on the
 * event bus are merged into copies of the shown rows on a background task, which onDestroy
 * cancels.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.adapter.TableAdapter;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.api.model.AllTablesResponse;
import velbeto.fandine.event.RefreshActiveTablesEvent;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.ActiveTable;
import velbeto.fandine.model.Table;
import velbeto.fandine.utils.Utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fragment that represents list of all tables
 */

public class AllTableFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Holds the rows on screen; its data is both the result of a full refresh and the input that
     * refreshActiveTables copies and merges into.
     */
    private TableAdapter tableAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Latest background merge started by refreshActiveTables, kept so onDestroy can cancel it;
     * each new event replaces the reference, so only the last task can be cancelled.
     */
    private CreateNewTableListTask createNewTableListTask;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The app bar belongs to the host activity, not to this fragment's view, so the listener
        // added here has to be removed again in onDestroyView.
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);

        tableAdapter = new TableAdapter(recyclerView);
        recyclerView.setAdapter(tableAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The visibility hint can arrive before initView has run, which is why the refresh path checks
     * the adapter and the refresh layout for null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            String restaurant_id = AuthService.getInstance().getUser().getCurrent_restaurant_id();
            getActiveTables(restaurant_id);
        }
    }

    private void getActiveTables(String restaurant_id) {

        // With no restaurant id there is nothing to load, so the spinner of a pull-down refresh is
        // stopped at once.
        if (TextUtils.isEmpty(restaurant_id)) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        // Final so the anonymous observer can fill it; it is then passed to the second request as
        // the active entries to merge.
        final List<ActiveTable> loadedActiveTables = new ArrayList<>();

        HttpClient.getInstance().messageApiService
                .getLatestActiveTable(restaurant_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ActiveTable>>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // A failed active-table call does not block the list: all tables are still
                        // loaded against an empty active list, so no table shows an order.
                        Utils.showErrorHint(e);
                        loadedActiveTables.clear();
                        loadAndProcessAllTables(loadedActiveTables, restaurant_id);
                    }

                    @Override
                    public void onNext(List<ActiveTable> activeTables) {
                        loadedActiveTables.clear();
                        loadedActiveTables.addAll(activeTables);
                        loadAndProcessAllTables(loadedActiveTables, restaurant_id);
                    }
                });
    }

    /**
     * Second step of every refresh; it is only reached from the callbacks of the active-table
     * request.
     */
    private void loadAndProcessAllTables(final List<ActiveTable> loadedActiveTables, String restaurant_id) {
        // Because observeOn comes before flatMap, splitting the response into single tables and
        // the merge in CombineTableWithActiveFunc1 both run on the main thread, one table at a
        // time.
        HttpClient.getInstance().restaurantApiService
                .getAllTables(restaurant_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<AllTablesResponse, Observable<Table>>() {
                    @Override
                    public Observable<Table> call(AllTablesResponse allTablesResponse) {
                        return Observable.from(allTablesResponse.getTables());
                    }
                })
                .map(new CombineTableWithActiveFunc1(loadedActiveTables))
                .subscribe(new Observer<Table>() {
                    // A field of this observer instance, so each refresh collects into a fresh
                    // list and the adapter gets the whole result only on completion.
                    List<Table> processedTables = new ArrayList<>();
                    @Override
                    public void onCompleted() {
                        // Rows are replaced only after every table has been merged; on error the
                        // adapter keeps its previous data and only the spinner is stopped.
                        if (tableAdapter != null) {
                            tableAdapter.setData(processedTables);
                        }

                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.showErrorHint(e);
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onNext(Table table) {
                        processedTables.add(table);
                    }
                });
    }

    @Override
    protected void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The restaurant id is read at refresh time, so a switched restaurant takes effect
                // on the next pull-down.
                String restaurant_id = AuthService.getInstance().getUser().getCurrent_restaurant_id();
                getActiveTables(restaurant_id);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.framelayout_alltable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so events can arrive while the view is gone or
        // not yet built.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // The activity's app bar outlives this view, so the listener is removed before the view is
        // torn down.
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
        // cancel(false) lets a running doInBackground finish, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so the merged rows never reach a destroyed fragment.
        if (createNewTableListTask != null
                && !createNewTableListTask.isCancelled()
                && createNewTableListTask.getStatus() == AsyncTask.Status.RUNNING) {
            createNewTableListTask.cancel(false);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where AsyncTask.execute has to be
     * called and adapter data can be read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshActiveTablesEvent event) {
        refreshActiveTables(event.getActiveTables());
    }

    /**
     * In case there are new active tables comes
     * CreateNewTableListTask will refresh tableAdapter data
     * @param activeTables new active tables
     */
    public void refreshActiveTables(List<ActiveTable> activeTables) {
        // Nothing is merged until a full load has filled the adapter, and a null list from the
        // event is ignored.
        if (tableAdapter.getData() != null
                && !tableAdapter.getData().isEmpty()
                && activeTables != null) {
            createNewTableListTask = new CreateNewTableListTask(tableAdapter.getData());
            createNewTableListTask.execute(activeTables);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh is enabled only while the app bar is fully expanded, that is at offset
        // 0.
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    /**
     * AsyncTAsk that fetch for new active tables that will be added to allTable tableAdapter
     */
    private class CreateNewTableListTask extends AsyncTask<List<ActiveTable>, Object, List<Table>> {
        /**
         * Rows the adapter held when the task was created; they are only read here to make clones.
         */
        private List<Table> tableList;

        private CreateNewTableListTask(List<Table> tableList) {
            this.tableList = tableList;
        }

        @Override
        protected List<Table> doInBackground(List<ActiveTable>... params) {
            // Only the first list passed to execute is used.
            List<ActiveTable> activeTables = params[0];

            // The merge below works on copies, so the rows shown do not change under the main
            // thread before setData runs.
            List<Table> newTables = new ArrayList<>();
            for (Table table : tableList) {
                newTables.add(table.clone());
            }
            mergeActiveTablesIntoTables(activeTables, newTables);

            return newTables;
        }

        /**
         * Nothing is reordered; each table takes its matching active entries in list order.
         */
        private void mergeActiveTablesIntoTables(List<ActiveTable> activeTables, List<Table> tables) {
            // For each table, scans every active entry not yet claimed by an earlier table.
            // Example: one table with entries ONLINE_PAID then code null ends with two avatars,
            // sharing set to true and an unpaid count of 1, because only the null-code entry is
            // counted.
            for (int i = 0, length = tables.size(); i < length; i++) {
                Table table = tables.get(i);
                boolean validOrder = false;
                // Matches are collected and removed after the inner loop, because removing during
                // the index loop would shift the list and skip entries.
                List<ActiveTable> sameTable = new ArrayList<>();
                for (int j = 0; j < activeTables.size(); j++) {
                    ActiveTable activeTable = activeTables.get(j);
                    if (table.getTableId().equals(activeTable.getTable_id())) {
                        sameTable.add(activeTables.get(j));
                        // The first match fills the table's order fields; each later match for the
                        // same table only adds its avatar and flags the table as shared.
                        if (validOrder) {
                            table.getConsumer_avatar_path().add(activeTable.getConsumer_avatar_path());
                            table.setTableSharing(true);
                        } else {
                            // Avatars and the unpaid count restart with this first match, so
                            // those of an earlier merge are dropped.
                            table.setConsumer_avatar_path(new ArrayList<String>());
                            table.setUnpaidOrderCount(0);
                            table.getConsumer_avatar_path().add(activeTable.getConsumer_avatar_path());
                            table.setConsumer_disp_name(activeTable.getConsumer_disp_name());
                            table.setCode(activeTable.getCode());
                            table.setMessage(activeTable.getMessage());
                            table.setOrder_id(activeTable.getOrder_id());
                            table.setUpdate_time(activeTable.getUpdate_time());
                            table.setTableSharing(false);
                            validOrder = true;
                        }

                        // A null code is mapped to the empty string so the switch cannot throw; it
                        // then falls to the default and counts as unpaid, as does every code not
                        // listed.
                        switch (activeTable.getCode() == null ? "" : activeTable.getCode()) {
                            case "OFFLINE_PAID":
                            case "ONLINE_PAID":
                            case "CHECK_OUT":
                            case "CANCEL_ORDER":
                                break;
                            default:
                                table.setUnpaidOrderCount(table.getUnpaidOrderCount() + 1);
                                break;
                        }
                    }
                }
                // This removes entries from the list the event carried, so afterwards that list
                // holds only entries that matched no table.
                activeTables.removeAll(sameTable);
            }
        }

        @Override
        protected void onPostExecute(List<Table> tables) {
            // Swaps in the merged clones and stops any refresh spinner.
            if (tableAdapter != null) {
                tableAdapter.setData(tables);
            }

            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Merge step of a full refresh, applied to each table from the server. It follows the same
     * first-match and sharing rules as mergeActiveTablesIntoTables, but the unpaid count is not
     * reset at the first match and the active list is left unchanged.
     */
    private class CombineTableWithActiveFunc1 implements Func1<Table, Table> {
        List<ActiveTable> loadedActiveTables;

        private CombineTableWithActiveFunc1(List<ActiveTable> loadedActiveTables) {
            this.loadedActiveTables = loadedActiveTables;
        }

        @Override
        public Table call(Table table) {
            // Tells whether this table has already taken its first matching active entry.
            boolean validOrder = false;
            for (ActiveTable activeTable : loadedActiveTables) {
                if (table.getTableId().equals(activeTable.getTable_id())) {
                    if (validOrder) {
                        table.getConsumer_avatar_path().add(activeTable.getConsumer_avatar_path());
                        table.setTableSharing(true);
                    } else {
                        table.setConsumer_avatar_path(new ArrayList<String>());
                        table.getConsumer_avatar_path().add(activeTable.getConsumer_avatar_path());
                        table.setConsumer_disp_name(activeTable.getConsumer_disp_name());
                        table.setCode(activeTable.getCode());
                        table.setMessage(activeTable.getMessage());
                        table.setOrder_id(activeTable.getOrder_id());
                        table.setUpdate_time(activeTable.getUpdate_time());
                        table.setTableSharing(false);
                        validOrder = true;
                    }

                    // Unpaid entries are added to the count the table already carried when it was
                    // fetched.
                    switch (activeTable.getCode() == null ? "" : activeTable.getCode()) {
                        case "OFFLINE_PAID":
                        case "ONLINE_PAID":
                        case "CHECK_OUT":
                        case "CANCEL_ORDER":
                            break;
                        default:
                            table.setUnpaidOrderCount(table.getUnpaidOrderCount() + 1);
                            break;
                    }
                }
            }

            return table;
        }
    }
}
