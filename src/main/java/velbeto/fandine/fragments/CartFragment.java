/*
 * Shows one order's cart in an expandable list and submits its pending items. Arguments pick the
 * order, which is then written back to OrderManager. CursorLoaders read the order row and its
 * customers, while an AsyncQueryHandler reads item rows (status=1) and then each item's child
 * rows. The group query result sets the total, the submit title and the orderItems list; later
 * child results attach to that list by group position, and submit sends it. A content observer on
 * the "corder" URI reruns all of these queries whenever matching data changes.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.basis.model.menu.MoneySchema;
import velbeto.fandine.basis.model.order.BillStatus;
import velbeto.fandine.basis.model.order.ChildOrderItem;
import velbeto.fandine.basis.model.order.Customer;
import velbeto.fandine.basis.model.order.Order;
import velbeto.fandine.basis.model.order.OrderItem;
import velbeto.fandine.datastore.DatastoreHelper;
import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.event.OrderMessageEvent;
import velbeto.fandine.event.OrderUpdateErrorEvent;
import velbeto.fandine.model.OrderManager;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.utils.CursorModelHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CartFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = CartFragment.class.getSimpleName();
    public static final String ARG_ORDER = "order";
    public static final String ARG_USER_ID = "userId";
    public static final String ARG_USER_NAME = "userName";
    public static final String ARG_TABLE_NAME = "tableName";
    public static final String ARG_MESSAGE_ID = "rowId";
    /**
     * Posted inside a FragmentInteractionEvent once a submit succeeds.
     */
    public static final String ACTION_CLOSE = "CartFragment.close";
    public static final String ARG_FROM_REQUEST_TYPE = "requestType";
    public static final  String FROM_REQUEST_TYPE_TABLE_ORDER = "tableOrder";
    public static final  int LOADER_ORDER = 0;
    public static final int LOADER_ORDER_ITEMS = 1;
    public static final int LOADER_ORDER_CUSTOMERS = 2;
    /**
     * Tokens tell QueryHandler.onQueryComplete whether a result holds item rows or one item's
     * child rows.
     */
    final static int TOKEN_GROUP = -1;
    final static int TOKEN_CHILD = -2;
    String fromRequestType;
    /**
     * Rebuilt by calculateTotal on every group query; index i matches group position i, which
     * child results rely on, and the whole list is what submit sends.
     */
    List<OrderItem> orderItems;
    OrderItemAdaptor mAdaptor;
    QueryHandler mQueryHandler;
    @InjectView(R.id.itemlist) ExpandableListView mListView;
    @InjectView(R.id.tableName) TextView tableNameView;
    @InjectView(R.id.userName) TextView userNameView;
    @InjectView(R.id.refresh_view) SwipeRefreshLayout mRefreshLayout;
    @InjectView(R.id.status) TextView statusView;
    @InjectView(R.id.total) TextView totalView;
    /**
     * Overwritten in onCreate from the arguments, which are then written back to OrderManager.
     */
    String orderId = OrderManager.getInstance().getOrderId();
    Order order;
    String userId;
    String userName;
    String tableName;
    List<Customer> customerList;
    String messageId;
    ProgressDialog dialog;
    MenuItem submitMenu;
    /**
     * Registered in onAttach and removed in onDetach; the isAdded check stops queries running
     * while the fragment is not attached.
     */
    ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isAdded()) {
                restartLoaders();
            }
        }
    };

    /**
     * The options menu must be enabled because onCreateOptionsMenu starts the first item query and
     * stores submitMenu.
     */
    public static CartFragment newInstance(Bundle args) {
        final CartFragment fragment = new CartFragment();
        fragment.setHasOptionsMenu(true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null; newInstance always sets them.
        orderId = getArguments().getString(ARG_ORDER);
        userId = getArguments().getString(ARG_USER_ID);
        userName = getArguments().getString(ARG_USER_NAME);
        tableName = getArguments().getString(ARG_TABLE_NAME);
        messageId = getArguments().getString(ARG_MESSAGE_ID);
        fromRequestType = getArguments().getString(ARG_FROM_REQUEST_TYPE);

        // Columns map by position to the view ids, so "price" fills R.id.price; the child layout
        // reuses groupTo, so it needs the same four ids.
        final String[] groupFrom = new String[] { "itemName",
                "quantity", "price",
                "total"
        };
        final String[]  childFrom = new String[] { "childItemName",
                "childQuantity", "priceDiff",
                "total"
        };
        final int[] groupTo = new int[] { R.id.text, R.id.quantity, R.id.price, R.id.subTotal };

        mAdaptor = new OrderItemAdaptor(getActivity(), R.layout.cell_order_item,
                groupFrom, groupTo,
                R.layout.cell_order_child_item,
                childFrom, groupTo);
        // Built here so the adapter and handler both exist before onCreateOptionsMenu starts a
        // query.
        mQueryHandler = new QueryHandler(getActivity(), mAdaptor);
        // The submit call reads the order id from OrderManager, not from this field.
        OrderManager.getInstance().setOrderId(orderId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // The table label comes from the arguments, so it shows before the order row has loaded.
        tableNameView.setText(getString(R.string.label_table_no, tableName));
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.cell_order_item_header, null);
        // The header is added before setAdapter, because older ListView versions reject headers
        // after an adapter is set.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdaptor);
        registerForContextMenu(mListView);
        // Only the order and customer loaders start here; item rows come from mQueryHandler.
        getLoaderManager().initLoader(LOADER_ORDER, null, this);
        getLoaderManager().initLoader(LOADER_ORDER_CUSTOMERS, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The true flag also reports changes on URIs below "corder".
        activity.getContentResolver().registerContentObserver(
                FDDataContracts.getContentUri("corder"), true, observer);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        getActivity().getContentResolver().unregisterContentObserver(observer);
        super.onDetach();
        EventBus.getDefault().unregister(this);
        // changeCursor(null) closes the group cursor the adapter held.
        mAdaptor.changeCursor(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
            ExpandableListView.ExpandableListContextMenuInfo info =
                    (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
            int type = ExpandableListView.getPackedPositionType(info.packedPosition);
            // Only item (group) rows get a delete menu; long presses on child rows show no entries
            // from this fragment.
            if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                MenuInflater inflater = new MenuInflater(getActivity());
                inflater.inflate(R.menu.contextmenu_delete, menu);
            }
            Log.d(TAG, info.toString());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
                // Maps the group position to the item's "itemId", so every row with that itemId in
                // this order is deleted.
                String itemId = mAdaptor.getItemId(ExpandableListView.getPackedPositionGroup(info.packedPosition));
                DatastoreHelper.getInstance().delete("orderItem", "itemId=? and orderId=?", new String[]{itemId, orderId});
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The order and customers are reloaded through loaders and the items through the handler;
     * binding the new groups then starts fresh child queries.
     */
    void restartLoaders() {
        getLoaderManager().restartLoader(LOADER_ORDER, null, this);
        mQueryHandler.startQuery(TOKEN_GROUP, null,
                FDDataContracts.getContentUri("orderItem"),
                FDDataContracts.OrderItemEntry.PROJECTION, "orderId=? and status=1", new String[]{orderId}, null);
        getLoaderManager().restartLoader(LOADER_ORDER_CUSTOMERS, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_cart, menu);
        // Stored because onQueryComplete sets its title; starting the group query here ensures the
        // menu item exists when the result arrives.
        submitMenu = menu.findItem(R.id.actionSubmit);
        // invalidateOptionsMenu in onLoadFinished calls this method again, so each order reload
        // also reruns the item query.
        mQueryHandler.startQuery(TOKEN_GROUP, null,
                FDDataContracts.getContentUri("orderItem"),
                FDDataContracts.OrderItemEntry.PROJECTION, "orderId=? and status=1", new String[]{orderId}, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionSubmit:
                if (order == null) {
                    break;
                }
                // Stays up until onOrderUpdated or onOrderUpdateFail dismisses it.
                showProgress("");
                // Sends the OrderManager order id, the user from the loaded order and the
                // orderItems from the last group query, so the order row and items must have
                // loaded first.
                WebService.getInstance().addOrderItems(OrderManager.getInstance().getOrderId(),
                        order.getUser().getUserId(), orderItems, new ResponseReceiver<String>() {
                            @Override
                            public void onReceive(String response) {
                                onOrderUpdated();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                onOrderUpdateFail();
                            }
                        });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_ORDER: {
                Uri uri = FDDataContracts.getContentUri("corder");
                loader = new CursorLoader(getActivity(), uri, null, "id=?", new String[]{orderId}, null);
                break;
            }
            case LOADER_ORDER_ITEMS: {
                Uri uri = FDDataContracts.getContentUri("orderItem");
                loader = new CursorLoader(getActivity(), uri, null, "orderId=? and status=1", new String[]{orderId}, null);
                break;
            }
            case LOADER_ORDER_CUSTOMERS: {
                Uri uri = FDDataContracts.getContentUri("orderCustomer");
                loader = new CursorLoader(getActivity(), uri, null, "orderId=?", new String[]{orderId}, null);
                break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ORDER: {
                // On an empty cursor moveToFirst is false, so the previous order stays.
                if (data != null && data.moveToFirst()) {
                    order = CursorModelHelper.orderFromCursor(data);
                    userId = order.getUser().getUserId();
                    tableNameView.setText(getString(R.string.label_table_no, tableName));
                    userNameView.setText(order.getUser().getUserName());
                    // Rebuilds the options menu, which runs onCreateOptionsMenu and a new item
                    // query.
                    getActivity().invalidateOptionsMenu();
                }
                break;
            }
            case LOADER_ORDER_ITEMS: {
                mAdaptor.changeCursor(data);
                break;
            }
            case LOADER_ORDER_CUSTOMERS:
                // Columns are read by position, 0 as user id and 1 as user name, so this depends
                // on the "orderCustomer" column order.
                customerList = new ArrayList<>();
                if (data.getCount() > 0) {
                    data.moveToFirst();
                    while (!data.isAfterLast()) {
                        Customer customer = new Customer();
                        customer.setUserId(data.getString(0));
                        customer.setUserName(data.getString(1));
                        customerList.add(customer);
                        data.moveToNext();
                    }
                }
            // The customers case falls through to here, which only breaks.
            default:

                break;
        }
        // Any finished loader ends the pull-to-refresh spinner.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the item list whichever loader was reset.
        mAdaptor.changeCursor(null);
    }

    /**
     * Only one dialog at a time; if one is already showing, the new message is ignored.
     */
    public void showProgress(String message) {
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
            // Cleared so the next showProgress creates a fresh dialog.
            dialog = null;
        }
    }

    void onOrderUpdated() {
        // Results can arrive after the fragment is detached; the isAdded check then skips the
        // datastore update, the dialog and the close event.
        if (isAdded()) {
            DatastoreHelper.getInstance().updateOrderItemStatus(orderId, orderItems);
            stopProgress();
            new FragmentInteractionEvent(ACTION_CLOSE).post();
        }
    }

    void onOrderUpdateFail() {
        if (isAdded()) {
            stopProgress();
            Toast.makeText(getActivity(), R.string.msg_failed_update_order, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Groups are item rows given through setGroupCursor; children are filled later by the query
     * handler, never by getChildrenCursor.
     */
    class OrderItemAdaptor extends SimpleCursorTreeAdapter {
        OrderItemAdaptor(Context context,
                         int groupLayout, String[] groupFrom, int[] groupTo,
                         int childLayout, String[] childFrom, int[] childTo) {
            // Starts with no cursor and uses the same layout for collapsed and expanded states.
            super(context, null, groupLayout, groupLayout, groupFrom, groupTo, childLayout, childLayout, childFrom, childTo);
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
            super.bindChildView(view, context, cursor, isLastChild);
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
            // Binding always as expanded, and expanding the group, keeps children visible and
            // makes the adapter ask for each group's children.
            super.bindGroupView(view, context, cursor, true);
            mListView.expandGroup(cursor.getPosition());
        }

        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            // Children link to the row's "id" column, while deletion uses "itemId".
            final String orderItemId = groupCursor.getString(groupCursor.getColumnIndex("id"));
            // children are delivered asynchronously through the query handler
            mQueryHandler.startQuery(TOKEN_CHILD, groupCursor.getPosition(), FDDataContracts.getContentUri("childOrderItem"),
                    FDDataContracts.ChildOrderItemEntry.PROJECTION, "orderItemId=?", new String[]{orderItemId}, null);
            // Returning null leaves the group childless until onQueryComplete calls
            // setChildrenCursor with the position passed as the cookie.
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Returns the "itemId" column of the group row, not a row id.
         */
        public String getItemId(int groupPosition) {
            Cursor cursor = (Cursor) getGroup(groupPosition);
            return cursor.getString(cursor.getColumnIndex("itemId"));
        }
    }

    /**
     * Reads from the cursor's current spot with moveToNext, so a fresh cursor (position -1) is
     * read in full. The sum comes from each row's "total" column, so rows with totals 12.5 and 30
     * give 42.5. Each OrderItem gets price in "CNY", its "_id" as db id and no children yet.
     */
    double calculateTotal(Cursor cursor) {
        double total = 0.0d;
        orderItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            OrderItem orderItem = new OrderItem(cursor.getString(cursor.getColumnIndex("itemId")), cursor.getString(cursor.getColumnIndex("itemName")), OrderItem.TYPE.MENU_ITEM.name(), cursor.getInt(cursor.getColumnIndex("quantity")), new MoneySchema(cursor.getDouble(cursor.getColumnIndex("price")), "CNY"), null);
            orderItem.setDbId(cursor.getLong(cursor.getColumnIndex("_id")));
            final int pos = cursor.getColumnIndex("total");
            orderItems.add(orderItem);
            double subTotal = cursor.getDouble(pos);
            total += subTotal;
        }
        return total;
    }

    private final class QueryHandler extends AsyncQueryHandler {
        private CursorTreeAdapter mAdapter;

        public QueryHandler(Context context, CursorTreeAdapter adapter) {
            super(context.getContentResolver());
            mAdapter = adapter;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (!isAdded()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            switch (token) {
                case TOKEN_GROUP:
                    // Runs before setGroupCursor: binding the groups starts child queries whose
                    // results index into the orderItems list this call rebuilds.
                    final double total = calculateTotal(cursor);
                    submitMenu.setTitle(getString(R.string.restaurant_place_order, total));
                    totalView.setText(getString(R.string.label_total_format, total));
                    // The cursor is past its last row after calculateTotal; the adapter moves it
                    // to each row itself.
                    mAdapter.setGroupCursor(cursor);
                    break;
                case TOKEN_CHILD:
                    // The cookie is the boxed group position set in getChildrenCursor.
                    final int groupPosition = (Integer)cookie;
                    final List<ChildOrderItem> childOrderItems = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        final ChildOrderItem childOrderItem = new ChildOrderItem();
                        childOrderItem.setPriceDiff(new MoneySchema(cursor.getDouble(cursor.getColumnIndex("priceDiff")), "CNY") );
                        childOrderItem.setChildItemName(cursor.getString(cursor.getColumnIndex("childItemName")));
                        childOrderItem.setQuantity(cursor.getInt(cursor.getColumnIndex("childQuantity")));
                        childOrderItems.add(childOrderItem);
                    }
                    // Assumes orderItems still comes from the same group cursor, so position and
                    // list index point to the same item.
                    orderItems.get(groupPosition).setChildrenItems(childOrderItems);
                    mAdapter.setChildrenCursor(groupPosition, cursor);
                    break;
            }
        }
    }

    /**
     * Maps the order status to display text; a SUBMITTED order uses its bill status, so LOCKED
     * with a user name gives bill_status_locked with that name. A PAID order reads the user name
     * from the bill status, and any unknown value gives unknown_status.
     */
    String localizedOrderStatusRes(@NonNull Order order) {
        String statusText;
        switch (order.getStatus()) {
            case "INPROCESS":
                statusText = getString(R.string.status_inprocess);
                break;
            case "SUBMITTED":
                final BillStatus billStatus = order.getBillStatus();
                if (billStatus == null) {
                    statusText = getString(R.string.status_submitted);
                } else if (billStatus.getStatus().equals("LOCKED")) {
                    statusText = getString(R.string.bill_status_locked, billStatus.getUserName());
                } else if (billStatus.getStatus().equals("PAID")) {
                    statusText = getString(R.string.status_paid, billStatus.getUserName());
                } else {
                    statusText = getString(R.string.unknown_status);
                }
                break;
            case "PAID":
                statusText = getString(R.string.status_paid, order.getBillStatus().getUserName());
                break;
            case "CLOSED":
                statusText = getString(R.string.status_closed);
                break;
            case "CANCELED":
                statusText = getString(R.string.status_canceled);
                break;
            default:
                statusText = getString(R.string.unknown_status);
                break;
        }
        return statusText;
    }

    /**
     * EventBus calls this on the main thread; events for other orders are ignored, and only two
     * event types show a toast.
     */
    public void onEventMainThread(OrderMessageEvent orderMessageEvent) {
        final String relateOrderId = (String)orderMessageEvent.getParameter("orderId");
        if (relateOrderId.equals(orderId)) {
            switch (orderMessageEvent.getEventType()) {
                case "NOTIFY_ORDERCLOSED_ORDERID":
                    Toast.makeText(getActivity(), R.string.msg_order_closed, Toast.LENGTH_LONG).show();
                    break;
                case "NOTIFY_C_CANCELPAYMENT_TABLENO":
                    Toast.makeText(getActivity(), R.string.msg_payment_canceled, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Shows the same failure toast as onOrderUpdateFail, without touching the progress dialog.
     */
    public void onEventMainThread(OrderUpdateErrorEvent orderUpdateErrorEvent) {
        if (orderUpdateErrorEvent.getOrderId().equals(orderId)) {
            Toast.makeText(getActivity(), R.string.msg_failed_update_order, Toast.LENGTH_LONG).show();
        }
    }
}
