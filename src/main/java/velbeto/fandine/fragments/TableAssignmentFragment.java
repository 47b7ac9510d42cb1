/*
 * Lists table assignments for the checked-in restaurant and sends edited ones to the server. A
 * cursor loader reads the tableAssignment URI into TableAssignmentAdapter. A content observer,
 * registered from onAttach to onDetach, restarts that loader whenever data under the URI changes.
 * Pull-to-refresh asks SyncController to fetch assignments, and the done menu item uploads only
 * dirty rows through WebService, posting ACTION_DONE when nothing needs sending or the upload
 * succeeds. If the user is not checked in, onCreate posts ACTION_CLOSE instead of starting the
 * loader.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.model.TableAssignment;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.network.SyncController;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.view.cells.TableAssignmentCellView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TableAssignmentFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>,
                   SwipeRefreshLayout.OnRefreshListener {
    public static final int LOADER_MAIN = 0;
    private TableAssignmentAdapter mAdapter;
    /**
     * Observed from onAttach with descendants included, and queried by the main loader.
     */
    Uri uri = FDDataContracts.getContentUri("tableAssignment");

    /**
     * Event actions posted to listeners: DONE after a successful save or when nothing changed,
     * CLOSE when no restaurant is checked in.
     */
    public static final String ACTION_DONE = "TableAssignmentFragment.ACTION_DONE";
    public static final String ACTION_CLOSE = "TableAssignmentFragment.ACTION_CLOSE";
    @InjectView(R.id.refresh_view)
    SwipeRefreshLayout mRefreshLayout;
    @InjectView(android.R.id.list)
    ListView mListView;
    @InjectView(android.R.id.empty)
    TextView emptyView;

    public TableAssignmentFragment() {
        // Required empty public constructor
    }

    /**
     * Callbacks run on the handler of the thread that creates the fragment; any change at or below
     * uri restarts the main loader, so the list reloads.
     */
    ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            getLoaderManager().restartLoader(LOADER_MAIN, null, TableAssignmentFragment.this);
        }
    };
    ProgressDialog dialog;

    public static TableAssignmentFragment newInstance(String param1, String param2) {
        TableAssignmentFragment fragment = new TableAssignmentFragment();
        // Enables the options menu, so onCreateOptionsMenu adds the done action.
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new TableAssignmentAdapter();
        // Without a check-in the fragment shows a message and posts ACTION_CLOSE; the loader is
        // started only when checked in.
        if (!ChatService.getInstance().isCheckedIn()) {
            Toast.makeText(getActivity(), R.string.msg_not_checked_in, Toast.LENGTH_LONG).show();
            new FragmentInteractionEvent(ACTION_CLOSE).post();
        } else {
            LoaderManager manager = getLoaderManager();
            manager.initLoader(LOADER_MAIN, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_table_assignments, container, false);
        ButterKnife.inject(this, view);
        mRefreshLayout.setOnRefreshListener(this);
        // The header is inflated without a parent and added before setAdapter, which ListView
        // requires on older platform versions. It also occupies list position 0, so adapter rows
        // start at list position 1.
        View header = inflater.inflate(R.layout.header_table_assignments, null);
        mListView.addHeaderView(header);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(emptyView);
        // The empty text tells the user to pull down, which triggers onRefresh.
        emptyView.setText(R.string.listview_no_data_pull_refresh);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Passing true also reports changes to URIs below uri; the same observer is unregistered
        // in onDetach.
        getActivity().getContentResolver().registerContentObserver(uri, true, observer);
    }

    @Override
    public void onDetach() {
        stopProgress();
        // Unregistered before super.onDetach, while getActivity still returns the activity.
        getActivity().getContentResolver().unregisterContentObserver(observer);
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        CursorLoader loader = null;
        switch (loaderID) {
            case LOADER_MAIN:
                String[] projection = new String[]{
                        "_id",
                        "tableId",
                        "tableName",
                        "serverId",
                        "serverName",
                        "busserId",
                        "busserName",
                        "restaurantId",
                        "barcode"};
                String selection = "rtable.restaurantId=?";
                String[] selectionArgs = new String[]{ChatService.getInstance().checkedInRestaurantId()};
                // Rows are ordered by serverId, then busserId, both ascending, so assignments for
                // the same server sit together.
                String sortOrder = "serverId,busserId asc";
                // The selection is qualified with the rtable prefix and bound to the checked-in
                // restaurant id.
                loader = new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.notifyDataSetChanged(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.notifyDataSetChanged(null);
    }


    /**
     * Holds TableAssignment objects copied out of the cursor rather than the cursor itself. Rows
     * marked dirty therefore stay in this list until the next reload replaces them.
     */
    static class TableAssignmentAdapter extends BaseAdapter {
        private List<TableAssignment> tableAssignmentList = new ArrayList<>();

        /*
            rebuild the list from the cursor and notify observers
         */
        public void notifyDataSetChanged(Cursor cursor) {
            // A null cursor yields a new empty list; otherwise the existing list is cleared and
            // refilled. For an empty cursor, isAfterLast is true right after moveToFirst, so the
            // loop adds nothing; a cursor with three rows adds three assignments.
            if (cursor == null) {
                tableAssignmentList = new ArrayList<TableAssignment>();
            } else {
                tableAssignmentList.clear();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    tableAssignmentList.add(new TableAssignment().fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            // The base notify makes the list call getView again with the new contents.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tableAssignmentList.size();
        }

        @Override
        public Object getItem(int position) {
            return tableAssignmentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position also serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TableAssignmentCellView view = null;
            // Reuses convertView when the list supplies one; otherwise it inflates a cell whose
            // root must be a TableAssignmentCellView.
            if (convertView == null) {
                view = (TableAssignmentCellView)View.inflate(parent.getContext(), R.layout.cell_table_assignment, null);
            } else {
                view = (TableAssignmentCellView)convertView;
            }
            view.bind((TableAssignment)getItem(position));
            view.update();
            return view;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_table_assignment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_done:
                // update table assignment information to api server
                handled = true;
                // Only assignments marked dirty are sent; with five rows of which two are dirty,
                // for example, the payload holds those two.
                List<TableAssignment> updateList = new ArrayList<TableAssignment>();
                for (TableAssignment assignment : mAdapter.tableAssignmentList) {
                    if (assignment.isDirty()) {
                        updateList.add(assignment);
                    }
                }
                // With no dirty rows, no request is made and ACTION_DONE is posted at once.
                if (updateList.size() > 0) {
                    showProgress(getActivity().getString(R.string.msg_assigning_table));
                    // The receiver holds this fragment weakly; on success it closes the dialog and
                    // posts ACTION_DONE.
                    WebService.getInstance()
                            .updateTableAssignment(
                                    ChatService.getInstance().checkedInRestaurantId(),
                                    TableAssignment.createUpdatePayload(updateList),
                                    new UpdateResponseReceiver(this));
                } else {
                    new FragmentInteractionEvent(ACTION_DONE).post();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }

    public void showProgress(String message) {
        // A dialog that is already open is kept, so repeated calls do not stack dialogs;
        // stopProgress nulls the field, so the next call creates a new one.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            dialog.show();
        }
    }

    void stopProgress() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onRefresh() {
        // fetch table assignment information from api server
        SyncController.getInstance().fetchTableAssignments(new ResponseReceiver<TableAssignment[]>() {
            @Override
            public void onReceive(TableAssignment[] result) {
                if (isAdded())
                    mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded())
                    mRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Keeps only a weak reference to the fragment, so callbacks that arrive after it is collected
     * or detached skip all UI work.
     */
    static class UpdateResponseReceiver extends ResponseReceiver<JSONObject> {
        WeakReference<TableAssignmentFragment> refFragment;

        UpdateResponseReceiver(TableAssignmentFragment fragment) {
            this.refFragment = new WeakReference<TableAssignmentFragment>(fragment);
        }

        @Override
        public void onReceive(JSONObject result) {
            // Starts a fresh fetch before any check on the fragment, so it runs even when the
            // fragment is gone.
            SyncController.getInstance().fetchTableAssignments(null);
            TableAssignmentFragment fragment = refFragment.get();
            if (fragment != null && fragment.isAdded()) {
                refFragment.get().stopProgress();
                new FragmentInteractionEvent(ACTION_DONE).post();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure the dialog closes and a toast appears, and ACTION_DONE is not posted.
            TableAssignmentFragment fragment = refFragment.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.stopProgress();
                Toast.makeText(fragment.getActivity(), R.string.msg_failed_assign_tables, Toast.LENGTH_LONG).show();
            }
        }
    }
}
