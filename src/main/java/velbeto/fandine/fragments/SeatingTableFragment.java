/*
 * Shows the tables of the checked-in restaurant and lets staff seat one requester at a tapped
 * table. Arguments read in onCreate describe the requester and the arrival or reservation being
 * handled. A cursor loader feeds TablesAdaptor, and tapping a row places an order through
 * WebService. On a non-empty order result the fragment updates local or server state, emits chat
 * messages, closes the progress dialog and posts ACTION_DONE with the table id and name. The
 * dialog field is shared by showProgress, both response callbacks and onDetach.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.IntentData;
import velbeto.fandine.R;
import velbeto.fandine.datastore.DatastoreHelper;
import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.helpers.ChatMessageHelper;
import velbeto.fandine.model.TableInfo;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.services.AuthService;
import velbeto.fandine.view.cells.TableCellView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;

public class SeatingTableFragment extends BaseFragment
        implements
        AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys read in onCreate; every value, the guest count included, is stored and read as
     * a String.
     */
    public static final String ARG_MESSAGE_ID = "messageId";
    public static final String ARG_OBJECT_TYPE = "type";
    public static final String ARG_OBJECT_ID = "objectId";
    public static final String ARG_REQUESTER_ID = "requesterId";
    public static final String ARG_REQUESTER_NAME = "requesterName";
    public static final String ARG_GUESTS_NO = "guestsNo";

    ProgressDialog dialog = null;
    public static final String ACTION_DONE = "SeatingTableFragment.ACTION_DONE";

    /**
     * Values compared against objectType: only TYPE_ARRIVAL seats the user locally, and any other
     * type, reservation included, takes the delete branch in onItemClick.
     */
    public static final String TYPE_RESERVATION = "reservation";
    public static final String TYPE_ARRIVAL = "arrival";
    private TablesAdaptor mAdapter;

    /**
     * Content URI queried by the main loader; it is static, so all instances share it.
     */
    static Uri uri = FDDataContracts.getContentUri("rtable");
    static final int LOADER_MAIN = 0;

    String objectType;
    String objectId;
    String requesterId;
    String requesterName;
    int guestsNo;
    String messageId;

    @InjectView(android.R.id.list) AbsListView mListView;
    @InjectView(android.R.id.empty) TextView emptyView;

    public static SeatingTableFragment newInstance(Bundle extra) {
        SeatingTableFragment fragment = new SeatingTableFragment();
        fragment.setArguments(extra);
        return fragment;
    }

    public SeatingTableFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            objectType = getArguments().getString(ARG_OBJECT_TYPE);
            objectId = getArguments().getString(ARG_OBJECT_ID);
            requesterId = getArguments().getString(ARG_REQUESTER_ID);
            requesterName = getArguments().getString(ARG_REQUESTER_NAME);
            // The guest count arrives as text: "4" gives 4, while null or "" leaves guestsNo at 0,
            // which the next check turns into 1, as it does for "0". Text that is not a number
            // makes parseInt throw NumberFormatException.
            String howMany = getArguments().getString(ARG_GUESTS_NO);
            if (!TextUtils.isEmpty(howMany)) {
                guestsNo = Integer.parseInt(howMany);
            }
            if (guestsNo == 0)
                guestsNo = 1;

            messageId = getArguments().getString(ARG_MESSAGE_ID);
        }
        // Created with no cursor; the loader supplies one in onLoadFinished.
        mAdapter = new TablesAdaptor(getActivity(), null, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seat_guest, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the list fields below are used, because it assigns mListView and
        // emptyView from this view.
        ButterKnife.inject(this, view);

        TextView nameView = (TextView) view.findViewById(R.id.userName);
        TextView guestsNoView = (TextView) view.findViewById(R.id.guestNo);
        nameView.setText(requesterName);
        // Whenever arguments were supplied, guestsNo is at least 1 here, because onCreate replaces
        // 0 with 1.
        guestsNoView.setText(getActivity().getString(R.string.label_guests_no, guestsNo));

        mListView.setAdapter(mAdapter);
        // The list shows the empty view whenever the adapter has no rows, for example before the
        // first cursor arrives or when no table matches the selection.
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(this);

        LoaderManager manager = getLoaderManager();
        // Starts or reconnects the loader; onResume then restarts it, so the table query runs
        // again every time the fragment comes back to the foreground.
        manager.initLoader(LOADER_MAIN, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Closes any open progress dialog while the fragment is still attached to its activity.
        stopDialog();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        getLoaderManager().restartLoader(LOADER_MAIN, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on each row view being a TableCellView, which TablesAdaptor inflates, and on the
        // data bound to it in bindView.
        final TableInfo tableInfo = ((TableCellView)view).getData();
        final WebService restService = WebService.getInstance();

        // The callback runs after the request completes; showProgress at the end of this method
        // opens the dialog that the callback later closes.
        restService.placeOrder(requesterId, requesterName, tableInfo.getTableId(), new ResponseReceiver<String>() {
            @Override
            public void onReceive(String result) {
                // check if order creation is successful.
                if (!TextUtils.isEmpty(result)) {
                    // A non-empty result is taken as the new order's id and passed into every chat
                    // message below. For an arrival, objectId must parse as a long for seatUser;
                    // for any other type, the entry named by objectId is deleted on the server
                    // instead.
                    final DatastoreHelper datastoreHelper = DatastoreHelper.getInstance();
                    // update local database
                    if (TYPE_ARRIVAL.equals(objectType))
                        datastoreHelper.seatUser(requesterId, guestsNo, tableInfo.getTableId(), Long.parseLong(objectId), null);
                    else
                        restService.deleteReservationOrWaitNow(objectId, null);

                    // response to chat
                    ChatService.getInstance().emitMessage(ChatMessageHelper.joinOrderMessage(requesterId,
                            tableInfo.getTableId(), result));
                    // Three chat messages carry the requester, table and order id; a fourth marks
                    // the original request handled, but only when a messageId was passed in.
                    ChatService.getInstance().emitMessage(ChatMessageHelper.tableAssignMessage(requesterId, tableInfo.getTableNo(), requesterName, tableInfo.getTableId(), result));
                    ChatService.getInstance().emitMessage(ChatMessageHelper.createOrderMessage(requesterId, tableInfo.getTableId(), result));
                    if (!TextUtils.isEmpty(messageId)) {
                        ChatService.getInstance().emitMessage(ChatMessageHelper.requestHandledMessage(messageId));
                    }
                    stopDialog();
                    // Listeners receive ACTION_DONE with the chosen table's id and number in the
                    // extras bundle.
                    FragmentInteractionEvent eventDone = new FragmentInteractionEvent(ACTION_DONE);
                    Bundle bundleDone = new Bundle();
                    bundleDone.putString(IntentData.KEY_TABLE_ID, tableInfo.getTableId());
                    bundleDone.putString(IntentData.KEY_TABLE_NAME, tableInfo.getTableNo());
                    eventDone.setExtraData(bundleDone);
                    eventDone.post();

                } else {
                    // Like the error path, this branch checks isAdded, since getActivity
                    // may be null if the fragment was removed meanwhile.
                    if (isAdded()) {
                        stopDialog();
                        Toast.makeText(getActivity(), R.string.msg_failed_assign_tables, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs the base receiver's error handling first, then shows the failure only while
                // the fragment is attached.
                super.onErrorResponse(error);
                if (isAdded()) {
                    stopDialog();
                    Toast.makeText(getActivity(), R.string.msg_failed_place_order, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Called after the request is queued, so the dialog is shown while the response is
        // awaited.
        showProgress();
    }



    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        CursorLoader loader = null;
        switch (loaderID) {
            case LOADER_MAIN:
                // When restaurant info is unknown or the restaurant is not in shared-server mode,
                // only tables where the logged-in user is the server or the busser are listed, so
                // the user id is bound twice. In shared-server mode every table of the checked-in
                // restaurant is listed.
                if (ChatService.getInstance().getRestaurantInfo() == null || !ChatService.getInstance().getRestaurantInfo().isSharedServerMode()) {
                    loader = new CursorLoader(getActivity(), uri, FDDataContracts.TableEntry.PROJECTION,
                            "rtable.restaurantId=? and (serverId=? or busserId=?)",
                            new String[]{ChatService.getInstance().checkedInRestaurantId(), AuthService.getInstance().getUser().getId(), AuthService.getInstance().getUser().getId()}, null);
                } else {
                    loader = new CursorLoader(getActivity(), uri, FDDataContracts.TableEntry.PROJECTION,
                            "rtable.restaurantId=?",
                            new String[]{ChatService.getInstance().checkedInRestaurantId()}, null);
                }
                break;
            default:
                break;
        }
        // Any id other than LOADER_MAIN yields null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor swaps in the new cursor and closes the previous one.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter keeps nothing that the loader is about to close.
        mAdapter.changeCursor(null);
    }

    void showProgress() {
        // A new dialog is created on each call and stored in dialog, where stopDialog finds it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getActivity().getString(R.string.msg_assigning_table));
        dialog.show();
    }

    void stopDialog() {
        // The null check covers a detach that happens before any order was placed.
        if (dialog != null) dialog.cancel();
    }

    /**
     * Maps each cursor row from the rtable query to a TableCellView.
     */
    public static class TablesAdaptor extends CursorAdapter {

        public TablesAdaptor(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The root of layout_cell_table must be a TableCellView, because bindView and
            // onItemClick cast the row view to it.
            View view = View.inflate(context, R.layout.layout_cell_table, null);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TableCellView) view).bind(TableInfo.fromCursor(cursor));
            ((TableCellView) view).update();
        }
    }
}
