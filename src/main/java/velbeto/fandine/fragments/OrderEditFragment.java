/*
 * Shows the current order as an editable bill. It has a header with the diner's avatar, name and
 * table number, one row per merged dish with a quantity field and plus/minus buttons, and a footer
 * with the total. The host activity, reached through OrderManagerInterface, owns the order. The
 * adapter keeps its own summary rows and reports each quantity change back as an onAddDish or
 * onRemoveDish call for the difference. Button taps only rewrite the quantity text, and the text
 * watcher turns each new value into those calls. The host calls refreshOrder after the item list
 * changes and refreshFooter when only the total must be redrawn.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.helpers.GlideCircleTransform;
import velbeto.fandine.model.Order;
import velbeto.fandine.model.OrderItem;
import velbeto.fandine.utils.ViewUtils;
import velbeto.fandine.views.DividerItemDecoration;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class OrderEditFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private BillAdapter billAdapter;

    /**
     * Set in onAttach only when the host implements the interface. The adapter constructor and the
     * footer binding read it, so it must be set before initView runs.
     */
    private OrderManagerInterface orderManagerInterface;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_orderedit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, 0));
        // The adapter reads the host's order in its constructor, so this line depends on onAttach
        // having stored the interface.
        billAdapter = new BillAdapter();
        recyclerView.setAdapter(billAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When a scroll settles, the keyboard is hidden and focus moves to the list. That
                // takes focus from any quantity field, so its onFocusChange writes the stored
                // quantity back.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ViewUtils.hiddenKeyBoard(getActivity());
                    recyclerView.requestFocus();
                }
            }
        });
    }

    @Override
    protected void setListener() {
    }

    public void refreshOrder() {
        // Rebuilds the summary rows from the host's current item list and redraws every row,
        // header and footer included.
        billAdapter.setData(orderManagerInterface.getCurrentOrderItemList());
        billAdapter.notifyDataSetChanged();
    }

    public void refreshFooter() {
        // The footer is always the last row, so only it is rebound, and initFooter sums the prices
        // again from the host's list.
        billAdapter.notifyItemChanged(billAdapter.getItemCount() - 1);
    }

    public interface OrderManagerInterface {
        Order getOrder();

        List<OrderItem> getCurrentOrderItemList();

        void onAddDish(OrderItem orderItem);

        void onAddDish(OrderItem orderItem, int count);

        void onRemoveDish(OrderItem orderItem, int count);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OrderManagerInterface) {
            orderManagerInterface = (OrderManagerInterface) context;
        }
    }


    /**
     * Rows are the summary list with a null at index 0 for the header and a null at the end for
     * the footer. The view type is chosen by position, so these nulls never reach initItems, and
     * even an empty order yields two rows.
     */
    private class BillAdapter extends RecyclerView.Adapter {
        private static final int CELL_TYPE_HEADER = 0;
        private static final int CELL_TYPE_ITEM = 1;
        private static final int CELL_TYPE_FOOTER = 2;

        private List<OrderItem> items;
        private Order order;

        public BillAdapter() {
            this.items = new ArrayList<>();
            order = orderManagerInterface.getOrder();
            this.items.addAll(getSummaryItems(order.getOrder_items()));
        }

        public void setData(List<OrderItem> orderItemList) {
            this.items.clear();
            this.items.addAll(getSummaryItems(orderItemList));
        }

        /**
         * Merges items that OrderItem.equals treats as the same dish. The first one becomes a new
         * instance from OrderItem.newInstance, and each later equal item raises that row's
         * quantity by one. For example, three equal entries give one row whose quantity is its
         * starting value plus 2.
         */
        private List<OrderItem> getSummaryItems(List<OrderItem> orderItemList) {
            List<OrderItem> summaries = new ArrayList<>();
            for (OrderItem item : orderItemList) {
                if (summaries.contains(item)) {
                    int index = summaries.indexOf(item);
                    summaries.get(index).setQuantity(summaries.get(index).getQuantity() + 1);
                } else {
                    summaries.add(OrderItem.newInstance(item));
                }
            }
            // Placeholders for the header and footer rows
            summaries.add(0, null);
            summaries.add(null);
            return summaries;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Any view type other than header or footer gets the item layout.
            switch (viewType) {
                case CELL_TYPE_HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_order_edit_header, parent, false);
                    return new HeaderViewHolder(view);
                case CELL_TYPE_FOOTER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_order_edit_footer, parent, false);
                    return new FooterViewHolder(view);
                case CELL_TYPE_ITEM:
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_order_edit_items, parent, false);
                    return new ItemViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                initItems(items.get(position), itemViewHolder);
            } else if (holder instanceof HeaderViewHolder) {
                initHeader((HeaderViewHolder) holder);
            } else {
                initFooter((FooterViewHolder) holder);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header and the last position is the footer, matching the two null
            // placeholders, so a two-row list has no item rows.
            if (position == 0) {
                return CELL_TYPE_HEADER;
            } else if (position == getItemCount() - 1) {
                return CELL_TYPE_FOOTER;
            } else {
                return CELL_TYPE_ITEM;
            }
        }

        /**
         * Binds the diner's details from the order captured in the constructor, not from the list
         * given to setData. The avatar is drawn as a circle with a 1 dp border in the
         * backgroundWhite colour, and the round profile placeholder is shown while loading and on
         * error.
         */
        private void initHeader(HeaderViewHolder headerViewHolder) {

            //Init header_img
            Glide.with(getActivity())
                    .load(order.getUser().getAvatar_path())
                    .transform(new GlideCircleTransform(getActivity(), getActivity().getResources().getColor(R.color.backgroundWhite), FanDineApplication.getPxFromDp(1.0F)))
                    .placeholder(R.drawable.pl_profile_lg_round).error(R.drawable.pl_profile_lg_round)
                    .crossFade().into(headerViewHolder.iv_avatar);

            headerViewHolder.tv_name.setText(order.getUser().getUser_name());
            headerViewHolder.tv_table_no.setText(FanDineApplication.getAppContext().getString(R.string.table_number, order.getTable_no()));
        }

        /**
         * Adds each entry's price amount from the host's unmerged list rather than from the
         * summary rows, so an entry listed twice counts twice. For example, amounts 12.5, 12.5 and
         * 8 give 33.0, which is appended after the total label with a yen sign through the
         * price_format pattern.
         */
        private void initFooter(FooterViewHolder footerViewHolder) {
            double totalPrice = 0.00;
            List<OrderItem> mOrderItemList = orderManagerInterface.getCurrentOrderItemList();
            for (OrderItem item : mOrderItemList) {
                totalPrice += item.getPrice().getAmount();
            }

            footerViewHolder.tv_summary.setText(getString(R.string.total));
            footerViewHolder.tv_summary.append(String.format("¥ " + getString(R.string.price_format), totalPrice));
        }

        private void initItems(OrderItem orderItem, ItemViewHolder itemViewHolder) {

            itemViewHolder.tv_name.setText(orderItem.getItem_name());
            itemViewHolder.et_num.setText(String.valueOf(orderItem.getQuantity()));
            // The price line is the catalogue followed by three spaces when a catalogue is set,
            // then the yen sign and the single price amount formatted with price_format. The
            // quantity is not applied to it.
            itemViewHolder.tv_price.setText(String.format(
                    (TextUtils.isEmpty(orderItem.getCatalogue()) ? "" : orderItem.getCatalogue() + "   ") +
                            "¥" + " " + getString(R.string.price_format), orderItem.getPrice().getAmount()));

        }


        /**
         * Acts as its own click, text and focus listener, and each handler finds its row in the
         * adapter's items through getAdapterPosition.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

            private CircleButton btn_add;
            private CircleButton btn_minus;

            private TextView tv_name;
            private TextView tv_price;
            private EditText et_num;

            public ItemViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_price = (TextView) itemView.findViewById(R.id.tv_price);
                et_num = (EditText) itemView.findViewById(R.id.et_num);
                btn_add = (CircleButton) itemView.findViewById(R.id.btn_add);
                btn_minus = (CircleButton) itemView.findViewById(R.id.btn_minus);

                btn_add.setOnClickListener(this);
                btn_minus.setOnClickListener(this);
                et_num.addTextChangedListener(this);
                et_num.setOnFocusChangeListener(this);
                et_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the Done action hides the keyboard, and returning false leaves the
                        // editor's default handling in place.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            ViewUtils.hiddenKeyBoard(getActivity());
                        }
                        return false;
                    }
                });
            }


            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_add:
                        // The plus button stops at 99, so a row already at 99 ignores the tap.
                        if (items.get(getAdapterPosition()).getQuantity() + 1 > 99) {
                            break;
                        }
                        // The text change listener applies the new count
                        et_num.setText(String.valueOf(items.get(getAdapterPosition()).getQuantity() + 1));
                        break;
                    case R.id.btn_minus:

                        // The minus button never writes below 0, so a row at 0 ignores the tap.
                        // Going from 1 to 0 still passes through setMealItemCount and removes one
                        // dish.
                        if (items.get(getAdapterPosition()).getQuantity() - 1 < 0) {
                            break;
                        }

                        et_num.setText(String.valueOf(items.get(getAdapterPosition()).getQuantity() - 1));

                        break;
                }
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the field gets the stored quantity back, which restores a field
                // the user emptied, since empty text never changes the count. The guard skips
                // holders no longer bound to a row, where getAdapterPosition is negative.
                if (!hasFocus) {
                    if (items.isEmpty() || getAdapterPosition() < 0) {
                        return;
                    }
                    et_num.setText(String.valueOf(items.get(getAdapterPosition()).getQuantity()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is ignored, so clearing the field changes nothing until a number is
                // typed.
                if (TextUtils.isEmpty(s) || Integer.valueOf(s.toString()) < 0) {
                    return;
                }
                int num = Integer.valueOf(s.toString());
                setMealItemCount(getAdapterPosition(), num);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            /**
             * Reports only the difference to the host. At quantity 3, a new count of 5 calls
             * onAddDish with a new instance from OrderItem.newInstance and 2, while a count of 1
             * calls onRemoveDish with the row itself and 2. In both cases the row's quantity then
             * becomes the new count. An equal count does nothing, so rewriting the same value, as
             * onFocusChange does, is a no-op.
             */
            private void setMealItemCount(int position, int count) {
                OrderItem temp = items.get(position);
                int number = temp.getQuantity();
                if (number > count) {
                    orderManagerInterface.onRemoveDish(temp, number - count);
                    temp.setQuantity(count);
                } else if (number < count) {
                    OrderItem newItem = OrderItem.newInstance(temp);
                    orderManagerInterface.onAddDish(newItem, count - number);
                    temp.setQuantity(count);
                }
            }


        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {

            private ImageView iv_avatar;
            private TextView tv_name;
            private TextView tv_table_no;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                iv_avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_table_no = (TextView) itemView.findViewById(R.id.tv_table_no);
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_summary;

            public FooterViewHolder(View itemView) {
                super(itemView);
                tv_summary = (TextView) itemView.findViewById(R.id.tv_summary);
            }
        }
    }


}
