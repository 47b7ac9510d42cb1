/*
 * Shows the waiting entries, meaning reservation rows with isReservation 0, for the restaurant the
 * chat service reports as checked in, oldest date first, through a cursor loader. Views are
 * injected in onViewCreated before the loader starts, because its callback and the periodic redraw
 * use mListView. Pulling to refresh fetches the restaurant's entries from the web service and only
 * ends the spinner. While checked in, tapping a row opens a popup whose actions seat the party,
 * remove the entry, or mark the table ready and notify the guest. A button opens the dialog for
 * adding a new entry.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.activities.TablesActivity;
import velbeto.fandine.datastore.DatastoreHelper;
import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.helpers.ChatMessageHelper;
import velbeto.fandine.model.Reservation;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.view.TabIndicatorView;
import velbeto.fandine.view.cells.WaitingCellView;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.volley.VolleyError;

public class WaitingsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    static final int LOADER_MAIN = 0;

    @InjectView(R.id.refresh_view)
    SwipeRefreshLayout mRefreshLayout;
    @InjectView(android.R.id.list)
    AbsListView mListView;
    @InjectView(android.R.id.empty)
    TextView emptyView;
    /**
     * Optional, so tabTitleView stays null in layouts without a tab title.
     */
    @InjectView(R.id.tab_title) @Optional
    TabIndicatorView tabTitleView;
    @InjectView(R.id.fragmentBtnNew)
    View btnAddNew;


    private RequestsAdaptor mAdapter;

    public WaitingsFragment() {
        // Required empty public constructor
    }

    public static WaitingsFragment newInstance(String param1, String param2) {
        WaitingsFragment fragment = new WaitingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

        mAdapter = new RequestsAdaptor(getActivity(), null, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_with_add, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection happens here instead of onCreateView, so the fields are set only after the
        // view exists.
        ButterKnife.inject(this, view);

        if (tabTitleView != null) {
            tabTitleView.setTitle(R.string.label_waitingnow);
        }
        mListView.setEmptyView(emptyView);
        emptyView.setText(R.string.listview_no_data_pull_refresh);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);

        // The loader starts only once the list and adapter are wired, since onLoadFinished calls
        // refreshView, which posts to mListView.
        getLoaderManager().initLoader(LOADER_MAIN, null, this);
    }

    @OnClick(R.id.fragmentBtnNew)
    void onClickNewButton(View view) {
        showAddNewDialog();
    }

    private void showAddNewDialog() {
        // Opened with all-empty inputs, so the dialog starts blank for a new entry.
        AddWaitingDialog dialog = new AddWaitingDialog(getActivity(), null, null, 1, 0L, false);
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader calls onCreateLoader again, so the query picks up the restaurant id that
        // is checked in at resume time, not the one from the first load.
        getLoaderManager().restartLoader(LOADER_MAIN, null, this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing unless the chat service reports a check-in.
        if (ChatService.getInstance().isCheckedIn()) {
            showPopup((WaitingCellView) view);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_MAIN:
                Uri uri = FDDataContracts.getContentUri("reservation");
                String selection = "restaurantId=? and isReservation=0";
                // The restaurant id is read at the moment the loader is created.
                loader = new CursorLoader(getActivity(), uri,
                        null,
                        selection,
                        new String[]{ChatService.getInstance().checkedInRestaurantId()},
                        "date asc");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.changeCursor(data);
        refreshView();
    }

    // Keeps redrawing the list while the fragment is attached so waiting times stay current
    void refreshView() {
        // postDelayed takes milliseconds, so each run comes 60 ms after the one before.
        // invalidateViews makes the list rebind its rows, so bindView calls update on every
        // visible cell. The chain stops itself at the first run after the fragment is no longer
        // added.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    mListView.invalidateViews();
                    refreshView();
                }
            }
        }, 60L);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's cursor before the loader closes it.
        mAdapter.changeCursor(null);
    }


    public void showPopup(WaitingCellView view) {
        final Reservation reservation = view.getData();
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        // A ready table gets the reservation context menu, and any other entry gets the waiting
        // request menu; the switch below handles item ids from both.
        if (reservation.isTableReady()) {
            inflater.inflate(R.menu.menu_reservation_context, popup.getMenu());
        } else {
            inflater.inflate(R.menu.waiting_menu_request, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.waiting_menu_arrive:
                        TablesActivity.startForResult(getActivity(), reservation);
                        break;
                    case R.id.waiting_menu_remove:
                        // The delete is sent without a receiver, so its outcome is not handled
                        // here.
                        WebService.getInstance().deleteReservationOrWaitNow(reservation.getId(), null);
                        break;
                    case R.id.waiting_menu_table_ready:
                        // The entry's date is reset to now as part of marking it ready.
                        reservation.setMetaData("15");
                        reservation.setDate(System.currentTimeMillis());
                        WebService.getInstance().updateReservationOrWaitNow(reservation,
                                new ResponseReceiver<String>() {
                                    @Override
                                    public void onReceive(String response) {
                                        // The local copy is updated only after the server accepts
                                        // the change, and the guest is messaged only when the
                                        // entry has a user id.
                                        DatastoreHelper.getInstance().updateReservation(reservation);
                                        if (!TextUtils.isEmpty(reservation.getUserId())) {
                                            ChatService.getInstance().emitMessage(
                                                    ChatMessageHelper.generalMessage(reservation.getUserId(), "NOTIFY_E_TABLEREADY"));
                                            // The reply may arrive after the fragment has gone, so
                                            // the toast is shown only while it is added.
                                            if (isAdded()) {
                                                Toast.makeText(getActivity(), R.string.msg_table_ready_sent, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });
                        break;
                }
                // Returning true marks every item as handled, including ids matched by no case.
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onRefresh() {
        // The restaurant id is read when the refresh starts; the fetched array is not used here.
        WebService.getInstance().fetchReservationOrWaitNow(ChatService.getInstance().checkedInRestaurantId(),
                new ResponseReceiver<Reservation[]>() {
                    @Override
                    public void onReceive(Reservation[] response) {
                        if (isAdded()) {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    public static class RequestsAdaptor extends CursorAdapter {

        public RequestsAdaptor(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = View.inflate(context, R.layout.layout_cell_waiting, null);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((WaitingCellView) view).bind(waitingFromCursor(cursor));
            ((WaitingCellView) view).update();
        }

        Reservation waitingFromCursor(Cursor cursor) {
            Reservation model = Reservation.fromCursor(cursor);
            return model;
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

}
