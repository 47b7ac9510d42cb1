/*
 * Shows one menu item's name and base price, lists its components as expandable groups with their
 * choices as checkable children, and on confirm saves an in-cart order item built from the checked
 * choices. The components are queried asynchronously through QueryHandler when the view is
 * created. Each component's choices are queried when the adapter asks for that group's children,
 * and every cursor comes back through onQueryComplete. The selections array is the shared state:
 * the query results size it, the checkbox listeners change it and getOrderItem reads it. Child
 * queries only start once the group cursor is set, and setting it is what allocates the outer
 * array, so it exists before any child row is stored.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.basis.model.menu.MoneySchema;
import velbeto.fandine.basis.model.order.ChildOrderItem;
import velbeto.fandine.basis.model.order.OrderItem;
import velbeto.fandine.datastore.DatastoreHelper;
import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.fragments.BaseFragment;
import velbeto.fandine.model.OrderManager;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.UUID;

public class MenuDetailFragment extends BaseFragment {

    /**
     * Argument keys read in onCreateView. A missing name reads as null and a missing price as 0.0,
     * because that is what Bundle getString and getDouble return.
     */
    public static final String KEY_ITEM_ID = "itemId";
    public static final String KEY_ITEM_NAME = "itemName";
    public static final String KEY_BASE_PRICE = "basePrice";
    /**
     * Query tokens that tell onQueryComplete whether a cursor holds this item's components or one
     * component's choices.
     */
    static final int TOKEN_GROUP = -1;
    static final int TOKEN_CHILD = -2;
    /**
     * Filled by ButterKnife.inject in onCreateView from the menu_detail layout.
     */
    @InjectView(R.id.itemName)
    TextView titleView;
    @InjectView(R.id.itemPrice)
    TextView priceView;
    @InjectView(R.id.listView)
    ExpandableListView mListView;

    OrderItemAdaptor mAdaptor;
    QueryHandler mQueryHandler;

    /**
     * Choice flags per component: selections[g][c] is 1 when choice c of component g is checked,
     * otherwise 0. The outer array is sized when the component cursor arrives, and each inner row
     * when that component's choices arrive.
     */
    int[][] selections;

    String menuItemId;
    String menuItemName;
    double basePrice;

    /**
     * Stores only the item id, so the title shows null and the price shows 0.00.
     */
    public static MenuDetailFragment newInstance(@NonNull String menuItemId) {
        Bundle b = new Bundle();
        b.putString(KEY_ITEM_ID, menuItemId);
        MenuDetailFragment fragment = new MenuDetailFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Uses the caller's Bundle as it is, which is how a name and base price can be supplied along
     * with the id.
     */
    public static MenuDetailFragment newInstance(@NonNull Bundle arguments) {
        MenuDetailFragment fragment = new MenuDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_detail, null);
        ButterKnife.inject(this, view);
        // The adapter starts with no cursor; the component cursor is attached later in
        // onQueryComplete.
        mAdaptor = new OrderItemAdaptor(null, getActivity());
        menuItemId = getArguments().getString(KEY_ITEM_ID);
        menuItemName = getArguments().getString(KEY_ITEM_NAME);
        basePrice = getArguments().getDouble(KEY_BASE_PRICE);

        titleView.setText(menuItemName);
        // Formats the price to two decimals, e.g. 12.5 shows as ¥12.50.
        priceView.setText("¥" + String.format("%.2f", basePrice));
        mListView.setAdapter(mAdaptor);
        mQueryHandler = new QueryHandler(getActivity(), mAdaptor);

        // Starts the asynchronous component query for this item. Its result arrives as TOKEN_GROUP
        // and sets both the group cursor and the outer selections array.
        Uri uri = FDDataContracts.getContentUri("component");
        String where = "menuItemId=?";
        mQueryHandler.
                startQuery(TOKEN_GROUP, null,
                        uri, null, where, new String[]{menuItemId}, null);
        return view;
    }

    @Override
    public void onDestroyView() {
        mQueryHandler.cancelOperation(TOKEN_GROUP);
        mQueryHandler.cancelOperation(TOKEN_CHILD);
        mAdaptor.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On confirm, builds the order item from the current selections, saves it under
        // OrderManager's current order id and posts a "close" event.
        switch (item.getItemId()) {
            case R.id.actionConfirm:
                DatastoreHelper.getInstance().saveOrderItem(
                        OrderManager.getInstance().getOrderId(), getOrderItem());
                new FragmentInteractionEvent("close").post();
                break;
        }

        // Every item, including a confirm, also reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds an in-cart order item with quantity 1, a fresh random id and the base price in CNY,
     * then adds one quantity-1 child for every slot flagged 1. For example, selections
     * {{1,0},{0,1,1}} asks the adapter for choices (0,0), (1,1) and (1,2). Every row is read, so
     * the component query and each component's choice query must already have completed. Children
     * are set only when at least one choice is flagged.
     */
    OrderItem getOrderItem() {
        MoneySchema moneySchema = new MoneySchema(basePrice, "CNY");
        OrderItem orderItem = new OrderItem(menuItemId, menuItemName, OrderItem.TYPE.MENU_ITEM.name(), 1, moneySchema, null);
        orderItem.setId(UUID.randomUUID().toString());
        ArrayList<ChildOrderItem> childOrderItems = new ArrayList<>();
        for (int i = 0; selections != null && i < selections.length; i++) {
            int[] component_selections = selections[i];
            if (component_selections == null) {
                continue;
            }
            for (int j = 0; j < component_selections.length; j++) {
                if (component_selections[j] == 1) {
                    ChildOrderItem childOrderItem = mAdaptor.getSelectedChoice(i, j, 1);
                    childOrderItems.add(childOrderItem);
                }
            }
        }

        if (!childOrderItems.isEmpty()) {
            orderItem.setChildrenItems(childOrderItems);
        }
        orderItem.setStatus(OrderItem.STATUS.INCART);
        return orderItem;
    }

    /**
     * Receives the results of both query kinds through its callback and routes them by token to
     * the adapter and to selections.
     */
    private final class QueryHandler extends AsyncQueryHandler {
        private CursorTreeAdapter mAdapter;

        public QueryHandler(Context context, CursorTreeAdapter adapter) {
            super(context.getContentResolver());
            this.mAdapter = adapter;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case TOKEN_GROUP:
                    if (!isAdded()) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        break;
                    }
                    // A new component cursor replaces the outer array and drops any earlier choice
                    // flags. Each row stays null until that component's choices arrive.
                    mAdapter.setGroupCursor(cursor);
                    selections = new int[cursor.getCount()][];
                    break;
                case TOKEN_CHILD:
                    // Child results are ignored once the fragment is no longer added.
                    if (isAdded()) {
                        // The cookie is the group position passed in getChildrenCursor.
                        int groupPosition = (Integer) cookie;
                        mAdapter.setChildrenCursor(groupPosition, cursor);
                        // Each delivery installs a fresh all-zero row, so reloading a component's
                        // choices clears its checks. Mandatory defaults are set again when the
                        // rows bind.
                        int[] s = new int[cursor.getCount()];
                        selections[groupPosition] = s;
                    } else if (cursor != null) {
                        cursor.close();
                    }
                    break;
            }
        }
    }

    /**
     * Two-level adapter: the group cursor has one row per component, and each child cursor has one
     * row per choice of that component. Rows are bound through the holder classes below.
     */
    class OrderItemAdaptor extends CursorTreeAdapter {
        private int mBindingGroupPos;

        public OrderItemAdaptor(Cursor cursor, Context context) {
            super(cursor, context);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            mBindingGroupPos = groupPosition;
            return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
            // Every group is expanded as it binds, so each component's choices show without a tap.
            mListView.expandGroup(cursor.getPosition());
            ((GroupViewHolder) view.getTag()).update(cursor);
        }

        @Override
        protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
            View view = View.inflate(context, R.layout.layout_component, null);
            view.setTag(new GroupViewHolder(view));
            return view;
        }

        @Override
        protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
            View view = View.inflate(context, R.layout.layout_choice, null);
            view.setTag(new ChildViewHolder(view));
            return view;
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
            // The group position is the one passed to getChildView for this row.
            final int groupPos = mBindingGroupPos;
            final int childPos = cursor.getPosition();
            ((ChildViewHolder) view.getTag()).update(cursor, groupPos, childPos);
        }

        // The children cursor is delivered asynchronously through the QueryHandler
        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            // Queries the choices for this menu item and for the component named on the current
            // group row. The group position is passed as the cookie so onQueryComplete knows which
            // group to fill.
            String componentName = groupCursor.getString(groupCursor.getColumnIndex("componentName"));
            mQueryHandler.startQuery(TOKEN_CHILD, groupCursor.getPosition(),
                    FDDataContracts.getContentUri("choice"),
                    null,
                    "miId=? and compName=?",
                    new String[]{menuItemId, componentName},
                    null);
            // Returning null leaves this group without children until setChildrenCursor supplies
            // them.
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Copies the name and extra cost of choice childPosition in component groupPosition into a
         * new child order item with the given quantity. The price difference is set only when the
         * extra cost is above zero, so a free choice carries none. The child id is set to the menu
         * item id.
         */
        public ChildOrderItem getSelectedChoice(int groupPosition, int childPosition, int quantity) {
            getGroup(groupPosition);
            Cursor childCursor = getChild(groupPosition, childPosition);
            ChildOrderItem childOrderItem = new ChildOrderItem();
            childOrderItem.setChildItemName(childCursor.getString(childCursor.getColumnIndex("choiceName")));
            double extraCost = childCursor.getDouble(childCursor.getColumnIndex("extraCost"));
            if (extraCost > 0) {
                MoneySchema moneySchema = new MoneySchema(extraCost, "CNY");
                childOrderItem.setPriceDiff(moneySchema);
            }
            childOrderItem.setQuantity(quantity);
            childOrderItem.setChildItemId(menuItemId);
            return childOrderItem;
        }

        /**
         * Shows the component name from the group row.
         */
        class GroupViewHolder {

            TextView titleView;

            public GroupViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.componentTitle);
            }

            void update(Cursor cursor) {
                titleView.setText(cursor.getString(cursor.getColumnIndex("componentName")));
            }
        }

        /**
         * Holds one choice row's views and the group and child positions it was last bound to.
         */
        class ChildViewHolder {
            @InjectView(R.id.checkbox)
            CheckBox checkBox;

            @InjectView(R.id.choiceName)
            TextView titleView;

            @InjectView(R.id.choicePrice)
            TextView priceView;

            int groupPos;
            int childPos;

            public ChildViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.choiceName);
                checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                priceView = (TextView) view.findViewById(R.id.choicePrice);
            }

            /**
             * Binds one choice row. It reads the component's mandatory flag and maximum from the
             * group row, marks the first choice of a mandatory component, shows the checkbox state
             * from selections and installs a listener that enforces the component's limits.
             */
            void update(Cursor cursor, final int group, final int child) {
                Cursor c = getGroup(group);
                final boolean mandatory = c.getInt(c.getColumnIndex("mandatory")) == 1;
                final int maximum = c.getInt(c.getColumnIndex("maximum"));
                groupPos = group;
                childPos = child;
                // Only a mandatory component gets a default pick, and it is always choice 0. It is
                // set only while the component has no pick.
                if (mandatory && child == 0) {
                    int pickCount = 0;
                    for (int selection : selections[group]) {
                        pickCount += selection;
                    }
                    if (pickCount == 0) {
                        selections[group][child] = 1;
                    }
                }
                boolean isChosen = selections[group][child] == 1;
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(isChosen);
                titleView.setText(cursor.getString(cursor.getColumnIndex("choiceName")));
                priceView.setText("¥" + cursor.getString(cursor.getColumnIndex("extraCost")));
                // The listener captures this row's group, child, mandatory flag and maximum, so it
                // always edits the slot of the row it was set on.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // A maximum of 1 acts as a single choice: the new pick becomes the
                            // only 1 in the row, e.g. {1,0,0} with child 2 checked becomes
                            // {0,0,1}. A maximum of 0 or below stores nothing.
                            if (maximum == 1) {
                                selections[group][child] = 1;
                                // clear all other selections on the same component since MAX=1
                                for (int i = 0; i < selections[group].length; i++) {
                                    if (i != child) {
                                        selections[group][i] = 0;
                                    }
                                }
                            } else if (maximum > 1) {
                                // check if exceed max
                                int selectionCount = 0;
                                // Counts the current picks before adding one. With maximum 2 and
                                // row {1,1,0}, checking child 2 finds 2 >= 2, so the box is
                                // unticked and a toast is shown instead.
                                for (int selection : selections[group]) {
                                    selectionCount += selection;
                                }
                                if (selectionCount >= maximum) {
                                    checkBox.setChecked(false);
                                    Toast.makeText(getActivity(), R.string.reached_maximum,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    selections[group][child] = 1;
                                }
                            }
                        } else {
                            // For a mandatory component, an uncheck is stored only while another
                            // pick remains. With row {1,0}, unchecking child 0 counts 1, so the
                            // box is re-ticked and a toast asks for at least one.
                            if (mandatory) {
                                int selectionCount = 0;
                                for (int selection : selections[group]) {
                                    selectionCount += selection;
                                }
                                if (selectionCount > 1) {
                                    selections[group][child] = 0;
                                } else {
                                    checkBox.setChecked(true);
                                    Toast.makeText(getActivity(), R.string.choose_atleast_one,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                selections[group][child] = 0;
                            }
                        }
                    }
                });
            }
        }
    }
}
