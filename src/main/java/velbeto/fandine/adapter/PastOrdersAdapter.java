/*
 * Lists past orders, with a spinner row at the end while more are loading, and opens the matching
 * detail screen when a row is tapped. A null entry in the data list stands for the spinner:
 * addProgress appends it, getItemViewType maps it to VIEW_PROGRESS, and the create and bind
 * methods then use the progress layout. Takeout and delivery rows show the customer's mobile
 * number and delivery state, while other rows show the table number and a cancelled badge. The
 * click handler picks the detail activity from the takeout flag and the order type.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.R;
import velbeto.fandine.model.PastOrder;
import velbeto.fandine.ui.activities.DeliveryOrderDetailActivity;
import velbeto.fandine.ui.activities.DineInOrderDetailActivity;
import velbeto.fandine.ui.activities.PreOrderDetailActivity;
import velbeto.fandine.ui.activities.TakeOrderDetailActivity;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.views.ListBaseAdapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PastOrdersAdapter extends ListBaseAdapter<PastOrder> {

  /**
   * View type of the null spinner row; real orders use 1.
   */
  private final int VIEW_PROGRESS = 0;

  public PastOrdersAdapter(RecyclerView recyclerView) {
    super(recyclerView);
    setHasStableIds(true);
  }

  /**
   * The null stays at the end only if removeProgress runs before more orders are added.
   */
  public void addProgress() {
    addItem(null);
  }

  /**
   * Removes whatever item is last, so it must only be called while the spinner row is at the end.
   */
  public void removeProgress() {
    removeItem(
        getItemCount() - 1);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == VIEW_PROGRESS) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_progress, parent, false);
      return new ProgressHolder(view);
    } else {
      View view = mInflater.inflate(R.layout.view_pastorder_item, parent, false);
      return new ItemHolder(view);
    }
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ItemHolder) {
      ItemHolder itemHolder = (ItemHolder) holder;
      final PastOrder pastOrder = getItem(position);
      // A row is treated as takeout-like if the is_takeout flag is set or the type is DELIVERY or
      // TAKEOUT; every other order, PREORDER and an empty type included, takes the table branch.
      if (pastOrder.is_takeout() || "DELIVERY".equals(pastOrder.getOrder_type()) || "TAKEOUT".equals(pastOrder.getOrder_type())) {

          if (pastOrder.getMobile() != null) {
              itemHolder.tv_number.setText(Utils.removeCountryCode(pastOrder.getMobile()));
          } else {
              itemHolder.tv_number.setText("");
          }
          // Hidden first, so takeout rows and unknown delivery states show no badge; only a known
          // delivery state turns it back on.
          itemHolder.tv_status.setVisibility(View.GONE);
          if ("DELIVERY".equals(pastOrder.getOrder_type())) {
              if (pastOrder.getDelivery_status() != null) {
                  itemHolder.tv_status.setVisibility(View.VISIBLE);
                  // Each known state sets its own text, background and white text colour, because
                  // a recycled holder may still carry another row's look.
                  itemHolder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.backgroundWhite));
                  switch (pastOrder.getDelivery_status()) {
                      case "PREPARING":
                          itemHolder.tv_status.setText(R.string.delivery_preparing);
                          itemHolder.tv_status.setBackgroundResource(R.drawable.bg_round_preparing);
                          break;
                      case "READY":
                          itemHolder.tv_status.setText(R.string.delivery_ready);
                          itemHolder.tv_status.setBackgroundResource(R.drawable.bg_round_ready);
                          break;
                      case "DELIVERING":
                          itemHolder.tv_status.setText(R.string.delivery_delivering);
                          itemHolder.tv_status.setBackgroundResource(R.drawable.bg_round_delivering);
                          break;
                      case "DELIVERED":
                          itemHolder.tv_status.setText(R.string.delivery_delivered);
                          itemHolder.tv_status.setBackgroundResource(R.drawable.bg_round_delivered);
                          break;
                      default:
                          itemHolder.tv_status.setVisibility(View.GONE);
                          break;
                  }
              }
          }
      } else {
          // Table rows put the table number, through the table_number string, where takeout rows
          // put the phone number.
          itemHolder.tv_number.setText(mContext.getString(R.string.table_number, pastOrder.getTable_no()));
          itemHolder.tv_status.setVisibility("CANCELLED".equals(pastOrder.getOrder_status()) ? View.VISIBLE : View.GONE);
          // The layout's cancelled look is put back, as a recycled delivery row keeps its own.
          itemHolder.tv_status.setText(R.string.status_canceled);
          itemHolder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.font_red));
          itemHolder.tv_status.setBackgroundResource(0);
        }
        //submit_time
        itemHolder.tv_time.setText(mContext.getString(R.string.create_order_time, Utils.getShortShowTime(Utils.turnServerTimeToLocal(pastOrder.getSubmit_time()))));
        //order_item
        StringBuilder sb = new StringBuilder();
        // Names get a comma after each and the last comma is cut off: items "Rice" and "Soup" give
        // "Rice,Soup", and no items give empty text.
        for (PastOrder.Order_Item item : pastOrder.getOrder_items()) {
            sb.append(item.getMenu_item_name()).append(",");
        }
        itemHolder.tv_meal.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
    } else {
      ProgressHolder progressHolder = (ProgressHolder) holder;
      // The spinner row has no data to bind; it only needs to be set to indeterminate.
      progressHolder.progressBar.setIndeterminate(true);
   }

  }

  @Override
  public int getItemViewType(int position) {
    // Null entries are the spinner row added by addProgress; any other entry is an order row.
    return getItem(position) != null ? 1 : VIEW_PROGRESS;
  }

  private class ProgressHolder extends RecyclerView.ViewHolder {
    ProgressBar progressBar;

    private ProgressHolder(View v) {
      super(v);
      progressBar = (ProgressBar) v.findViewById(R.id.pb_loading);
    }
  }

  private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView tv_number;
    private TextView tv_status;
    private TextView tv_time;
    private TextView tv_meal;
    private LinearLayout ll_pastorder;

    private ItemHolder(View item) {
      super(item);
      tv_number = (TextView) item.findViewById(R.id.tv_number);
      tv_status = (TextView) item.findViewById(R.id.tv_status);
      tv_time = (TextView) item.findViewById(R.id.tv_time);
      tv_meal = (TextView) item.findViewById(R.id.tv_meal);
      ll_pastorder = (LinearLayout) item.findViewById(R.id.ll_pastorder);
      ll_pastorder.setOnClickListener(this);
    }

      @Override
      public void onClick(View v) {
          // The order is read at tap time from the holder's current adapter position, not captured
          // at bind time.
          PastOrder pastOrder = PastOrdersAdapter.this.getItem(getAdapterPosition());
          switch (v.getId()) {
              case R.id.ll_pastorder:
                  // The takeout flag wins over order_type; takeout opens with an empty table label
                  // and true, while the other screens get the formatted table number and the order
                  // status.
                  if (pastOrder.is_takeout()) {
                      TakeOrderDetailActivity.launch(PastOrdersAdapter.this.mContext, pastOrder.getOrder_id(), "", pastOrder.getOrder_status(), true);
                  //recognize preorder and delivery
                  } else  if (!TextUtils.isEmpty(pastOrder.getOrder_type())) {
                      switch (pastOrder.getOrder_type()) {
                          case "TAKEOUT":
                              TakeOrderDetailActivity.launch(PastOrdersAdapter.this.mContext, pastOrder.getOrder_id(), "", pastOrder.getOrder_status(), true);
                              break;
                          case "DELIVERY":
                              DeliveryOrderDetailActivity.launch(PastOrdersAdapter.this.mContext, pastOrder.getOrder_id(), PastOrdersAdapter.this.mContext.getString(R.string.table_number, pastOrder.getTable_no()), pastOrder.getOrder_status());
                              break;
                          case "PREORDER":
                              PreOrderDetailActivity.launch(PastOrdersAdapter.this.mContext, pastOrder.getOrder_id(), PastOrdersAdapter.this.mContext.getString(R.string.table_number, pastOrder.getTable_no()), pastOrder.getOrder_status());
                              break;
                          // Any type other than TAKEOUT, DELIVERY or PREORDER opens the dine-in
                          // detail, as an empty or missing type does below.
                          default:
                              DineInOrderDetailActivity.launch(PastOrdersAdapter.this.mContext, pastOrder.getOrder_id(), PastOrdersAdapter.this.mContext.getString(R.string.table_number, pastOrder.getTable_no()), pastOrder.getOrder_status());
                              break;
                      }
                  }else{
                      // no order_type
                      DineInOrderDetailActivity.launch(PastOrdersAdapter.this.mContext, pastOrder.getOrder_id(), PastOrdersAdapter.this.mContext.getString(R.string.table_number, pastOrder.getTable_no()), pastOrder.getOrder_status());
                  }
                  break;
          }


      }
  }
}
