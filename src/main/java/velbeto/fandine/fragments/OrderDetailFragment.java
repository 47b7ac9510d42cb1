/*
 * Shows one order: its table, customer name, status, bill info and an expandable list of ordered
 * items with their child items. It also offers menu actions to close, pay, acknowledge or ignore
 * the order, and which ones appear depends on where the screen was opened from. onCreate reads the
 * ids from the arguments, asks the server for the order and starts an async query for the item
 * groups, while loaders read the order row and its customers from the content provider. A content
 * observer on the order URI reruns those reads whenever stored orders change. Close requests
 * finish in OrderUpdateResponse, which notifies chat and then has the fragment post a close event.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.activities.MenusActivity;
import velbeto.fandine.basis.model.order.BillStatus;
import velbeto.fandine.basis.model.order.Customer;
import velbeto.fandine.basis.model.order.Order;
import velbeto.fandine.datastore.DatastoreHelper;
import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.event.OrderMessageEvent;
import velbeto.fandine.event.OrderUpdateErrorEvent;
import velbeto.fandine.helpers.ChatMessageHelper;
import velbeto.fandine.model.OrderManager;
import velbeto.fandine.model.ServiceRequest;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.utils.CursorModelHelper;
import velbeto.fandine.view.BillInfoView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.TextUtils;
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
import butterknife.OnClick;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Loader ids, which onCreateLoader and onLoadFinished match against the id or loader.getId().
     */
    public static final int LOADER_ORDER = 0;
    public static final int LOADER_ORDER_ITEMS = 1;
    public static final int LOADER_ORDER_CUSTOMERS = 2;
    /**
     * Bundle keys read in onCreate. The stored strings differ from the constant names; for example
     * ARG_MESSAGE_ID is "rowId", and ARG_ORDER carries the order id.
     */
    public static final String ARG_USER_ID = "userId";
    public static final String ARG_MESSAGE_ID = "rowId";
    public static final String ARG_USER_NAME = "userName";
    public static final String ARG_ORDER = "order";
    public static final String ARG_TABLE_NAME = "tableName";
    public static final String ARG_FROM_REQUEST_TYPE = "requestType";

    /**
     * Value of ARG_FROM_REQUEST_TYPE that selects the status-dependent menus in
     * onCreateOptionsMenu; the other values checked there are notification types.
     */
    public static final String FROM_REQUEST_TYPE_TABLE_ORDER = "tableOrder";

    /**
     * Action of the FragmentInteractionEvent posted when this screen should be dismissed: after
     * ignore, after acknowledge, or after a successful close.
     */
    public static final String ACTION_CLOSE = "OrderDetailFragment.close";

    public static final String TAG = OrderDetailFragment.class.getSimpleName();

    String userId;
    @InjectView(R.id.itemlist)
    ExpandableListView mListView;
    /**
     * The order's id from ARG_ORDER. Every query, loader and web call in this class filters on it.
     */
    String orderId;
    @InjectView(R.id.tableName)
    TextView tableNameView;
    @InjectView(R.id.userName)
    TextView userNameView;
    @InjectView(R.id.refresh_view)
    SwipeRefreshLayout mRefreshLayout;
    @InjectView(R.id.billInfo)
    BillInfoView billInfoView;
    /**
     * Built in onCreate, before any view exists, so the group query can start early. It is set on
     * the list in onViewCreated.
     */
    OrderItemAdaptor mAdaptor;
    /**
     * Non-null only while a progress dialog is showing.
     */
    ProgressDialog dialog;
    String fromRequestType;
    @InjectView(R.id.status)
    TextView statusView;
    String messageId;
    /**
     * Tokens that tell onQueryComplete whether a finished query holds the item groups or the child
     * items of one group.
     */
    static final int TOKEN_GROUP = -1;
    static final int TOKEN_CHILD = -2;

    String userName;
    String tableName;

    /**
     * Null until LOADER_ORDER delivers a row. Until then onCreateOptionsMenu adds no items.
     */
    Order order;

    /**
     * Registered in onAttach on the order URI, with descendants included. Any change reruns the
     * order and customer loaders and the item query. The isAdded check skips change callbacks that
     * arrive while the fragment is not added.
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
     * Customers of the order, filled by LOADER_ORDER_CUSTOMERS and null until it finishes. The
     * list is passed to OrderUpdateResponse so that each customer gets a close message.
     */
    List<Customer> customerList;


    public OrderDetailFragment() {
    }

    /**
     * Turns on the options menu before the fragment is attached. args must hold the ARG_ keys,
     * because onCreate reads them without checking.
     */
    public static OrderDetailFragment newInstance(Bundle args) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setHasOptionsMenu(true);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getArguments().getString(ARG_ORDER);
        userId = getArguments().getString(ARG_USER_ID);
        userName = getArguments().getString(ARG_USER_NAME);
        tableName = getArguments().getString(ARG_TABLE_NAME);
        messageId = getArguments().getString(ARG_MESSAGE_ID);
        fromRequestType = getArguments().getString(ARG_FROM_REQUEST_TYPE);

        // Sends a fetch request with no receiver, so nothing here handles the result directly. The
        // views change only through what the loaders and the query read from the store.
        WebService.getInstance().getOrder(userId, orderId, null);

        // Group rows bind itemName, quantity, price and total. Child rows bind childItemName,
        // childQuantity, priceDiff and total into the same four view ids, so each child line sits
        // under its item's columns.
        String[] cols = new String[]{"itemName", "quantity", "price", "total"};
        String[] toField = new String[]{"childItemName", "childQuantity", "priceDiff", "total"};
        int[] viewIds = new int[]{R.id.text, R.id.quantity, R.id.price, R.id.subTotal};
        mAdaptor = new OrderItemAdaptor(getActivity(), R.layout.cell_order_item, cols, viewIds, R.layout.cell_order_child_item, toField, viewIds);

        // The group cursor arrives later in onQueryComplete. Only order items with status 0 are
        // listed.
        mQueryHandler = new QueryHandler(getActivity(), mAdaptor);
        mQueryHandler.startQuery(TOKEN_GROUP, null, FDDataContracts.getContentUri("orderItem"),
                FDDataContracts.OrderItemEntry.PROJECTION, "orderId=? and status=0", new String[]{orderId},
                null);

        OrderManager.getInstance().setOrderId(orderId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_detail, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        mRefreshLayout.setOnRefreshListener(this);
        // Sets the table label from the argument right away; onLoadFinished sets it again from the
        // same value.
        tableNameView.setText(getString(R.string.label_table_no, tableName));

        // On older platform versions the header must be added before setAdapter, or those versions
        // throw.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.cell_order_item_header, null);
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdaptor);
        // Long presses on the list open a context menu. onCreateContextMenu offers delete only for
        // item groups.
        registerForContextMenu(mListView);
        // Only the order and customer loaders start here. The items come from mQueryHandler
        // instead.
        getLoaderManager().initLoader(LOADER_ORDER, null, this);
        getLoaderManager().initLoader(LOADER_ORDER_CUSTOMERS, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both registrations pair with onDetach, which undoes them, so the observer and the event
        // handlers stay active only while the fragment is attached.
        activity.getContentResolver().registerContentObserver(FDDataContracts.getContentUri("corder"), true, observer);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        getActivity().getContentResolver().unregisterContentObserver(observer);
        super.onDetach();
        EventBus.getDefault().unregister(this);
        // CursorTreeAdapter.changeCursor closes the old group cursor, so this releases the item
        // rows.
        mAdaptor.changeCursor(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only group rows get the delete item. A long press on a child row opens an empty menu.
        if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
            if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                new MenuInflater(getActivity()).inflate(R.menu.contextmenu_delete, menu);
            }
            Log.d(TAG, info.toString());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_delete:
                // The menu info comes from the list's context menu, so it is the expandable-list
                // kind that onCreateContextMenu checked.
                ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
                // The group position indexes the group cursor to read the item's id column. No
                // receiver is passed, so this method leaves the list unchanged.
                String orderItemId = mAdaptor.getOrderItemId(ExpandableListView.getPackedPositionGroup(info.packedPosition));
                WebService.getInstance().removeOrderItem(orderItemId, orderId, null);
                break;

            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    OrderDetailFragment.QueryHandler mQueryHandler;

    /**
     * Reruns all three reads after a store change: the order row, the item groups (through a new
     * async query that replaces the group cursor) and the customers.
     */
    void restartLoaders() {
        getLoaderManager().restartLoader(LOADER_ORDER, null, this);
        mQueryHandler.startQuery(TOKEN_GROUP, null, FDDataContracts.getContentUri("orderItem"),
                FDDataContracts.OrderItemEntry.PROJECTION, "orderId=? and status=0", new String[]{orderId},
                null);
        getLoaderManager().restartLoader(LOADER_ORDER_CUSTOMERS, null, this);
    }

    /**
     * Runs content queries off the main thread and hands the cursors to the tree adapter when they
     * finish. A group query replaces all groups; a child query fills the one group whose position
     * arrives as the cookie.
     */
    private final class QueryHandler extends AsyncQueryHandler {

        private CursorTreeAdapter mAdapter;

        /**
         * Constructor.
         *
         * @param context The Context object.
         * @param adapter The adapter.
         */
        public QueryHandler(Context context, CursorTreeAdapter adapter) {
            super(context.getContentResolver());

            mAdapter = adapter;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case TOKEN_GROUP:
                    // Once the fragment has lost its activity the adapter would never take this
                    // cursor, so it is closed here instead of leaking.
                    if (getActivity() != null) {
                        mAdapter.setGroupCursor(cursor);
                    } else if (cursor != null) {
                        cursor.close();
                    }
                    break;

                case TOKEN_CHILD:
                    // The cookie is the group position that getChildrenCursor passed. For example,
                    // a finished query with cookie 2 fills the children under the third item.
                    if (isAdded()) {
                        int groupPosition = (Integer) cookie;
                        mAdapter.setChildrenCursor(groupPosition, cursor);
                    } else if (cursor != null) {
                        cursor.close();
                    }

                    break;
            }
        }
    }

    /**
     * Opened from a submit notification, the screen gets the submit-request menu; opened from a
     * bill notification, it gets the bill-request menu. For a table order the status decides:
     * CLOSED and CANCELED add nothing, PAID adds the paid menu, and any other status maps to -1,
     * which picks the locked or unlocked unpaid menu. Other request types add nothing.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (order != null) {
            switch (fromRequestType) {
                case "NOTIFY_C_SUBMIT_TABLENO":
                case "NOTIFY_C_SUBMIT2_TABLENO":
                    inflater.inflate(R.menu.menu_order_detail_submit_request, menu);
                    break;
                case "NOTIFY_C_BILL_TABLENO":
                    inflater.inflate(R.menu.menu_order_detail_bill_request, menu);
                    break;
                case FROM_REQUEST_TYPE_TABLE_ORDER:
                    int orderMenuType = 0;

                    String orderStatus = order.getStatus();
                    switch (orderStatus) {
                        case "CLOSED":
                            orderMenuType = 0;
                            break;
                        case "CANCELED":
                            orderMenuType = 1;
                            break;
                        case "PAID":
                            orderMenuType = 2;
                            break;
                        default:
                            orderMenuType = -1;
                    }

                    switch (orderMenuType) {
                        case -1:
                            // getBillStatus fills this from the local billStatus table while
                            // LOADER_ORDER finishes, so a non-null value means the order has a
                            // bill row.
                            if (order.getBillStatus() == null) {
                                inflater.inflate(R.menu.menu_order_detail_unpaid_unlocked, menu);
                            } else {
                                inflater.inflate(R.menu.menu_order_detail_unpaid_locked, menu);
                            }
                            break;
                        case 0:
                        case 1:
                            break;
                        case 2:
                            inflater.inflate(R.menu.menu_order_detail_paid, menu);
                            break;
                    }

                    break;
                default:
            }

        }
    }

    /**
     * Reads the first billStatus row for the order and copies its status and payer name onto
     * order. With no row, the order's bill status stays as it was. It writes into order, so order
     * must already be set.
     */
    void getBillStatus() {
        Cursor cursor = DatastoreHelper.getInstance().query("billStatus", null, "orderId=?", new String[]{orderId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                BillStatus billStatus = new BillStatus();
                billStatus.setStatus(cursor.getString(cursor.getColumnIndex("billStatus")));
                billStatus.setUserName(cursor.getString(cursor.getColumnIndex("payerName")));
                order.setBillStatus(billStatus);
            }
            cursor.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unless the chat service reports a check-in, every menu item is consumed without any
        // action.
        if (ChatService.getInstance().isCheckedIn() == false) return true;
        switch (item.getItemId()) {
            case R.id.action_close:
                new AlertDialog.Builder(getActivity()).setMessage(R.string.alert_close_order).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgress(getString(R.string.msg_closing_order));
                        // The close request goes out only after OK is pressed. The response object
                        // holds the fragment weakly, so a late reply does not keep it alive.
                        WebService.getInstance().updateOrderStatus("close", userId, orderId, new OrderUpdateResponse(OrderDetailFragment.this, orderId, userId, customerList));
                    }
                }).show();

                break;
            case R.id.action_ignore_now: {
                new FragmentInteractionEvent(ACTION_CLOSE).post();
            }
            break;
            case R.id.action_close_pay: {
                showProgress(getString(R.string.msg_closing_order));
                // Pay then close: the close request is sent only after the pay request succeeds,
                // and it reuses OrderUpdateResponse for the notifications and the dismissal.
                WebService.getInstance().updateOrderStatus("pay", userId, orderId, new ResponseReceiver() {

                    @Override
                    public void onReceive(Object response) {
                        WebService.getInstance().updateOrderStatus("close", userId, orderId, new OrderUpdateResponse(OrderDetailFragment.this, orderId, userId, customerList));
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        if (isAdded()) {
                            onOrderUpdateFail();
                        }

                    }
                });
            }
            break;
            case R.id.action_acknowledge:
                // Marks the originating service request as processed in the local store and tells
                // chat it was handled. This step is skipped when no message id was passed.
                if (!TextUtils.isEmpty(messageId)) {
                    DatastoreHelper.getInstance().updateServicRequestStatus(messageId, ServiceRequest.Status.PROCESSED.ordinal());
                    ChatService.getInstance().emitMessage(ChatMessageHelper.requestHandledMessage(messageId));
                }
                // The confirmation text sent to the user depends on whether the request was for a
                // bill or for an order.
                if ("NOTIFY_C_BILL_TABLENO".equals(fromRequestType)) {
                    ChatService.getInstance().emitMessage(ChatMessageHelper.orderConfirmMessage(userId, getString(R.string.msg_bill_confirm)));
                } else {
                    ChatService.getInstance().emitMessage(ChatMessageHelper.orderConfirmMessage(userId, getString(R.string.msg_order_confirmed)));
                }
                new FragmentInteractionEvent(ACTION_CLOSE).post();
                break;
            default:

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each loader filters on the order: the order row by its id column, items and customers by
     * their orderId column. An unmatched id returns null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        Uri uri;
        switch (id) {
            case LOADER_ORDER:
                uri = FDDataContracts.getContentUri("corder");
                loader = new CursorLoader(getActivity(), uri, null, "id=?", new String[]{orderId}, null);
                break;
            case LOADER_ORDER_ITEMS:
                uri = FDDataContracts.getContentUri("orderItem");
                loader = new CursorLoader(getActivity(), uri, null, "orderId=?", new String[]{orderId}, null);
                break;

            case LOADER_ORDER_CUSTOMERS:
                uri = FDDataContracts.getContentUri("orderCustomer");
                loader = new CursorLoader(getActivity(), uri, null, "orderId=?", new String[]{orderId}, null);
                break;
        }
        return loader;

    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ORDER:
                // moveToFirst skips an empty result, so the views keep their earlier contents when
                // the order row is missing.
                if (data != null && data.moveToFirst()) {
                    order = CursorModelHelper.orderFromCursor(data);
                    // From here on, web calls use the order's own user id instead of the argument.
                    userId = order.getUser().getUserId();
                    tableNameView.setText(getString(R.string.label_table_no, tableName));
                    userNameView.setText(order.getUser().getUserName());
                    // Runs before bind and the status text because both read the bill status.
                    getBillStatus();
                    billInfoView.bind(order);
                    statusView.setText(localizedOrderStatusRes(order));
                    // Rebuilds the menu now that order is set, since onCreateOptionsMenu adds
                    // nothing while it is null.
                    getActivity().invalidateOptionsMenu();
                }
                break;
            case LOADER_ORDER_ITEMS:
                mAdaptor.changeCursor(data);
                break;

            case LOADER_ORDER_CUSTOMERS:
                // A new list on each load, so a reload with fewer customers drops the old entries.
                // Columns 0 and 1 are read by position as user id and user name.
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
                break;
        }
        // Ends the refresh spinner after any of the loaders delivers, whichever one it is.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the item groups when any loader is reset, though the groups themselves come from
        // the query handler.
        mAdaptor.changeCursor(null);
    }

    /**
     * Tree adapter with order items as groups and their child items as children. Group views force
     * themselves expanded, and child cursors are fetched asynchronously.
     */
    class OrderItemAdaptor extends SimpleCursorTreeAdapter {

        OrderItemAdaptor(Context context, int groupLayout,
                         String[] groupFrom, int[] groupTo, int childLayout,
                         String[] childFrom, int[] childTo) {

            // Starts with no group cursor. The same layout serves collapsed and expanded groups,
            // and one layout serves every child.
            super(context, null, groupLayout, groupLayout, groupFrom, groupTo,
                    childLayout, childLayout, childFrom, childTo);
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
            super.bindChildView(view, context, cursor, isLastChild);
        }

        // Called whenever a new group view is created or an existing one is reused
        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
            // Call superclass method to bind data.
            super.bindGroupView(view, context, cursor, true);
            // Expanding each group as it binds keeps the children of every item visible. Passing
            // true to the superclass matches that expanded state.
            mListView.expandGroup(cursor.getPosition());


        }

        /**
         * Returns null and starts an async child query instead, with the group position as the
         * cookie. onQueryComplete later passes the cursor to setChildrenCursor for that position.
         */
        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            // Given the group, we return a cursor for all the children within that group.

            String orderItemId = groupCursor.getString(groupCursor.getColumnIndex("id"));

            mQueryHandler.startQuery(TOKEN_CHILD, groupCursor.getPosition(), FDDataContracts.getContentUri("childOrderItem"),
                    FDDataContracts.ChildOrderItemEntry.PROJECTION, "orderItemId=?", new String[]{orderItemId},
                    null);
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * getGroup moves the shared group cursor to groupPos, and the id column is read from it
         * right away.
         */
        public String getOrderItemId(int groupPos) {
            Cursor cursor = (Cursor) getGroup(groupPos);
            return cursor.getString(cursor.getColumnIndex("id"));
        }

    }

    /**
     * Shows at most one dialog at a time. stopProgress clears the field, so a later call shows a
     * new dialog.
     */
    public void showProgress(String message) {
        // A call while a dialog is already showing keeps the old dialog and its message.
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

    /**
     * Reply handler for close requests. It is static and holds the fragment through a weak
     * reference, so a pending request does not keep the fragment.
     */
    static class OrderUpdateResponse extends ResponseReceiver {
        final WeakReference<OrderDetailFragment> fragmentRef;
        String orderId, userId;
        List<Customer> customers;

        OrderUpdateResponse(OrderDetailFragment orderDetailFragment, String orderId, String userId, List<Customer> customers) {
            this.fragmentRef = new WeakReference<>(orderDetailFragment);
            this.orderId = orderId;
            this.userId = userId;
            this.customers = customers;
        }

        @Override
        public void onReceive(Object response) {
            // On success: marks the order's related requests closed in the local store, fetches
            // the order again, sends a close message for the order and one to each listed
            // customer, and then, if the fragment is still added, dismisses the screen.
            DatastoreHelper.getInstance().closeOrderRelatedRequestStatus(orderId);
            WebService.getInstance().getOrder(userId, orderId, null);
            ChatService.getInstance().emitMessage(ChatMessageHelper.orderCloseMessage(orderId));

            //通知点餐用户
            if (customers != null) {
                for (Customer customer : customers) {
                    ChatService.getInstance().emitMessage(ChatMessageHelper.orderCloseMessageForCustomer(customer.getUserId(), orderId));
                }
            }

            OrderDetailFragment orderDetailFragment = fragmentRef.get();
            if (orderDetailFragment != null && orderDetailFragment.isAdded()) {
                orderDetailFragment.onOrderUpdated();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure, only the attached fragment reacts; none of the store or chat steps from
            // onReceive run.
            if (fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().onOrderUpdateFail();
            }
        }
    }


    /**
     * Ends the progress dialog and posts the close event so that the host dismisses this screen.
     */
    void onOrderUpdated() {
        if (!isAdded()) return;
        stopProgress();
        new FragmentInteractionEvent(ACTION_CLOSE).post();
    }


    /**
     * Ends the progress dialog so the user can try again, and shows the failure toast.
     */
    void onOrderUpdateFail() {
        stopProgress();
        Toast.makeText(getActivity(), R.string.msg_failed_update_order, Toast.LENGTH_LONG).show();
    }

    @OnClick(R.id.addButton)
    public void onAddClick(View view) {
        // Opens the menus screen to add items to this order.
        MenusActivity.launchForOrder(getActivity(), orderId);
    }

    @Override
    public void onRefresh() {
        // Saves the fetched order to the local store, which the loaders read from. The spinner
        // stops on success or error if the fragment is still added.
        WebService.getInstance().getOrder(userId, orderId, new ResponseReceiver<Order>() {
            @Override
            public void onReceive(Order response) {
                DatastoreHelper.getInstance().saveOrders(new Order[]{response});
                if (isAdded()) {
                    mRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (isAdded()) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * For "SUBMITTED", the text depends on the bill status: none, LOCKED or PAID. For "PAID", the
     * payer name comes from the bill status row when there is one.
     */
    String localizedOrderStatusRes(@NonNull Order order) {
        // Example: a SUBMITTED order with a LOCKED bill gives the locked text with the payer's
        // name, and a PAID order with no bill row gives the paid text with an empty name.
        String status = order.getStatus();
        BillStatus billStatus = order.getBillStatus();
        String statusString;
        switch (status) {
            case "SUBMITTED":
                if (billStatus == null) {
                    statusString = getString(R.string.status_submitted);
                } else if (billStatus.getStatus().equals("LOCKED")) {
                    statusString = getString(R.string.bill_status_locked, billStatus.getUserName());
                } else if (billStatus.getStatus().equals("PAID")) {
                    statusString = getString(R.string.status_paid, billStatus.getUserName());
                } else {
                    statusString = getString(R.string.unknown_status);
                }
                break;
            case "INPROCESS":
                statusString = getString(R.string.status_inprocess);
                break;
            case "CANCELED":
                statusString = getString(R.string.status_canceled);
                break;

            case "PAID":
                statusString = getString(R.string.status_paid, billStatus != null ? billStatus.getUserName() : "");
                break;

            case "CLOSED":
                statusString = getString(R.string.status_closed);
                break;
            default:
                statusString = getString(R.string.unknown_status);

        }
        return statusString;
    }

    public void onEventMainThread(OrderMessageEvent event) {
        // Events for other orders are ignored, and only the two event types listed show a toast.
        if (!event.getParameter("orderId").equals(orderId)) return;

        switch (event.getEventType()) {
            case "NOTIFY_C_CANCELPAYMENT_TABLENO":
                Toast.makeText(getActivity(), R.string.msg_payment_canceled, Toast.LENGTH_LONG).show();
                break;
            case "NOTIFY_ORDERCLOSED_ORDERID":
                Toast.makeText(getActivity(), R.string.msg_order_closed, Toast.LENGTH_LONG).show();
                break;
        }
    }

    public void onEventMainThread(OrderUpdateErrorEvent event) {
        // Only update errors for this order show the failure toast.
        if (event.getOrderId().equals(orderId)) {
            Toast.makeText(getActivity(), R.string.msg_failed_update_order, Toast.LENGTH_LONG).show();
        }
    }
}
