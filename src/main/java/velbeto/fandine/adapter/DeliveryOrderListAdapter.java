/*
 * Fills a RecyclerView with delivery orders from DeliveryOrderViewModel items, showing the mobile
 * number, a status badge chosen by the order code, the meal, the time and a printer state icon.
 * Tapping a row opens DeliveryOrderDetailActivity for that order. Tapping the print icon hands the
 * order id to the presenter given to the constructor, which then handles the print flow.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.Constants;
import velbeto.fandine.R;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.ui.activities.DeliveryOrderDetailActivity;
import velbeto.fandine.ui.presenter.DeliveryOrderPresenter;
import velbeto.fandine.ui.viewmodels.DeliveryOrderViewModel;
import velbeto.fandine.views.ListBaseAdapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeliveryOrderListAdapter extends ListBaseAdapter<DeliveryOrderViewModel> {

    /**
     * Kept only so that print clicks can be passed on to it; the adapter makes no other calls on
     * it.
     */
    private DeliveryOrderPresenter deliveryOrderPresenter;

    public DeliveryOrderListAdapter(RecyclerView recyclerView, DeliveryOrderPresenter deliveryOrderPresenter) {
        super(recyclerView);
        this.deliveryOrderPresenter = deliveryOrderPresenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_delivery_order_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        DeliveryOrderViewModel item = getItem(position);
        itemViewHolder.tv_mobile.setText(item.getMobile());
        // White text is set on every bind before the switch, so a reused row never keeps a text
        // color from an earlier item.
        itemViewHolder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.backgroundWhite));
        // Only delivered, delivering and paid-for-delivery codes set text and a background here.
        // Other codes clear the text and put back the layout's badge.
        switch (item.getOrder_code()) {
            case Constants.CODE_ORDER_DELIVERED:
                itemViewHolder.tv_status.setText(R.string.delivery_delivered);
                itemViewHolder.tv_status.setBackgroundResource(R.drawable.bg_round_delivered);
                break;
            // Two different server strings share the delivering badge, so either value shows the
            // same state.
            case Constants.CODE_ORDER_DELIVERING:
            case Constants.CODE_ORDER_ORDER_DELIVERING:
                itemViewHolder.tv_status.setText(R.string.delivery_delivering);
                itemViewHolder.tv_status.setBackgroundResource(R.drawable.bg_round_delivering);
                break;
            case Constants.CODE_ONLINE_PAID_DELIVERY:
                itemViewHolder.tv_status.setText(R.string.delivery_ready);
                itemViewHolder.tv_status.setBackgroundResource(R.drawable.bg_round_ready);
                break;
            default:
                itemViewHolder.tv_status.setText("");
                itemViewHolder.tv_status.setBackgroundResource(R.drawable.bg_round_preparing);
                break;
        }

        // Meal and time are shown exactly as the view model gives them, with no formatting here.
        itemViewHolder.tv_meal.setText(item.getMeal());

        itemViewHolder.tv_time.setText(item.getTime());

        // The printer connection is checked at bind time, so the icon updates only when the row is
        // bound again.
        if (PrinterService.create().isCurrentPrinterConnected()) {
            itemViewHolder.iv_print.setImageResource(R.drawable.ic_printer_ready);
        } else {
            itemViewHolder.iv_print.setImageResource(R.drawable.ic_printer_error);
        }
    }


    /**
     * Looks up the child views once per holder and listens for clicks on the whole order row and
     * on the print icon.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_mobile;
        private TextView tv_status;
        private TextView tv_time;
        private TextView tv_meal;
        private LinearLayout ll_delivery_order;
        private ImageView iv_print;

        public ItemViewHolder(View view) {
            super(view);
            tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_meal = (TextView) view.findViewById(R.id.tv_meal);
            ll_delivery_order = (LinearLayout) view.findViewById(R.id.ll_delivery_order);
            iv_print = (ImageView) view.findViewById(R.id.iv_print);

            ll_delivery_order.setOnClickListener(this);
            iv_print.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The item is looked up at click time through getAdapterPosition, so the click acts on
            // the item that is at that position now.
            DeliveryOrderViewModel deliveryOrderViewModel = getItem(getAdapterPosition());
            switch (view.getId()) {
                case R.id.ll_delivery_order:

                    // An empty title is passed, unlike the dine-in list, which builds its title
                    // from the table number. The order code goes along with it.
                    DeliveryOrderDetailActivity.launch(mContext, deliveryOrderViewModel.getOrder_id(), "", deliveryOrderViewModel.getOrder_code());

                    break;
                case R.id.iv_print:
                    // The print request goes through the presenter with only the order id, and no
                    // print logic runs in the adapter.
                    deliveryOrderPresenter.turnToPrintActivity(deliveryOrderViewModel.getOrder_id());

                    break;
                default:

                    break;
            }
        }
    }
}
