/*
 * Lists the orders of one table that are not closed, reading them through a cursor loader over the
 * local order content URI and showing them as rows. The table id and name come from the arguments
 * bundle. The loader starts in onCreate, and its results only swap the adapter's cursor. Pulling
 * to refresh asks the web service for the table's orders and stops the spinner when the reply or
 * error arrives. Tapping a row opens the order's detail screen, and attach and detach are
 * announced as posted interaction events.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.activities.OrderDetailActivity;
import velbeto.fandine.basis.model.order.Order;
import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.model.OrderInfo;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.view.cells.TextsArrowView;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;

public class TableOrdersFragment extends Fragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    public static final String ARG_TABLE_ID = "tableId";
    public static final String ARG_TABLE_NAME = "tableName";
    public final static String ACTION_ATTACHED = "TableOrdersFragment.ACTION_ATTACHED";
    public final static String ACTION_DETACHED = "TableOrdersFragment.ACTION_DETACHED";
    static final int LOADER_MAIN = 0;
    /**
     * Shared by every instance, and used as the loader's query target.
     */
    static Uri uri = FDDataContracts.getContentUri("corder");
    String mTableId;
    String mTableName;
    @InjectView(R.id.refresh_view)
    SwipeRefreshLayout mRefreshLayout;
    @InjectView(android.R.id.list)
    AbsListView mListView;
    @InjectView(android.R.id.empty)
    TextView emptyView;
    private TablesAdaptor mAdapter;

    public TableOrdersFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments should carry ARG_TABLE_ID and ARG_TABLE_NAME; without them both fields stay null.
     */
    public static TableOrdersFragment newInstance(Bundle args) {
        TableOrdersFragment fragment = new TableOrdersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTableId = getArguments().getString(ARG_TABLE_ID);
            mTableName = getArguments().getString(ARG_TABLE_NAME);
        }

        // The adapter must exist before initLoader, because a loader that already holds data can
        // report it at once to onLoadFinished, which uses mAdapter. It starts with no cursor.
        mAdapter = new TablesAdaptor(getActivity(), null, true);
        getLoaderManager().initLoader(LOADER_MAIN, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Injection must come before the lines below, since they use the injected fields.
        ButterKnife.inject(this, view);

        mRefreshLayout.setOnRefreshListener(this);
        mListView.setAdapter(mAdapter);
        emptyView.setText(R.string.listview_no_data);
        // The list shows emptyView in place of rows while the adapter has no items.
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Posted on every attach, paired with the detach event below, so listeners can follow
        // whether this fragment is on screen.
        new FragmentInteractionEvent(ACTION_ATTACHED).post();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        new FragmentInteractionEvent(ACTION_DETACHED).post();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row is a TextsArrowView, and getData returns the OrderInfo that bindView passed to
        // bind for that row.
        OrderInfo data = (OrderInfo) ((TextsArrowView) view).getData();
        OrderDetailActivity.start(getActivity(), data.getOrderId(), mTableName);
    }

    public void setEmptyText(CharSequence emptyText) {
        // The instanceof test also fails on null, so before injection the call does nothing.
        if (emptyView instanceof TextView) {
            emptyView.setText(emptyText);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_MAIN:
                // Selects rows for this table whose status is not CLOSED. For example, with
                // mTableId "7" the arguments become {"7", "CLOSED"}.
                String selection = "tableId=? and status<>?";
                loader = new CursorLoader(getActivity(), uri, null, selection,
                        new String[]{mTableId, "CLOSED"}, null);
                break;
        }
        // Any id other than LOADER_MAIN gets a null loader.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the cursor it replaces.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapter from reading a cursor the loader is about to
        // close.
        mAdapter.changeCursor(null);
    }


    @Override
    public void onRefresh() {
        // The response body is not used; success and failure both just end the refresh spinner.
        WebService.getInstance().requestAllOrderAtTable(mTableId, new ResponseReceiver<Order[]>() {
            @Override
            public void onReceive(Order[] response) {
                // The reply can arrive after the fragment has left its activity, so the view is
                // touched only while it is still added.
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

    /**
     * Turns each order row into a TextsArrowView that shows the user name, with its sub-text
     * hidden.
     */
    public static class TablesAdaptor extends CursorAdapter {
        public TablesAdaptor(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = View.inflate(context, R.layout.cell_texts_arrow, null);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The parsed OrderInfo is stored on the view through bind, which is what onItemClick
            // reads back.
            OrderInfo data = OrderInfo.fromCursor(cursor);
            TextsArrowView arrowView = (TextsArrowView) view;
            arrowView.bind(data);
            arrowView.setText(data.getUserName());
            arrowView.setSubTextVisibility(View.GONE);
        }
    }
}
