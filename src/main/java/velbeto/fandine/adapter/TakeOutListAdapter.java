/*
 * Binds take-out orders to rows showing the consumer phone, a paid label, item names, the pickup
 * place, an overdue marker and a printer status icon, and handles three actions per row. A row tap
 * opens the order detail. The print icon fetches the full order before opening the print screen,
 * and the picked-up button sends a status update. Subclasses supply the time text through getTime,
 * which onBindViewHolder calls only when the order has a pickup time.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.R;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Order;
import velbeto.fandine.model.OrderItem;
import velbeto.fandine.model.TakeOutOrder;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.ui.activities.PrintActivity;
import velbeto.fandine.ui.activities.TakeOrderDetailActivity;
import velbeto.fandine.utils.Utils;
import velbeto.fandine.views.ListBaseAdapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class TakeOutListAdapter extends ListBaseAdapter<TakeOutOrder> {

    /**
     * Holds the row views plus the click handler, which reads the order at the holder's current
     * position when clicked.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_mobile;
        private TextView tv_status;
        private TextView tv_wait_status;
        private TextView tv_time;
        private TextView tv_meal;
        private TextView tv_pickup_place;
        private ImageView iv_print;
        public View ll_takeout;
        private View btn_already_picked;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_mobile = itemView.findViewById(R.id.tv_mobile);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_wait_status = itemView.findViewById(R.id.tv_wait_status);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_meal = itemView.findViewById(R.id.tv_meal);
            tv_pickup_place = itemView.findViewById(R.id.tv_pickup_place);
            ll_takeout = itemView.findViewById(R.id.ll_takeout);
            iv_print = itemView.findViewById(R.id.iv_print);
            btn_already_picked = itemView.findViewById(R.id.btn_already_picked);

            ll_takeout.setOnClickListener(this);
            iv_print.setOnClickListener(this);
            btn_already_picked.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, returned while the holder has no live position, so
            // the click is dropped instead of reading the wrong item.
            if (pos == -1) {
                return;
            }
            TakeOutOrder data = getItem(pos);

            switch (v.getId()) {
                case R.id.iv_print:
                    turnToPrintActivity(data.getOrder_id());
                    break;
                case R.id.ll_takeout:
                    // The detail screen gets an empty title and the order's code.
                    TakeOrderDetailActivity.launch(mContext, data.getOrder_id(), "", data.getCode());
                    break;
                case R.id.btn_already_picked:
                    // The button stays disabled while the request runs, so repeated taps cannot
                    // send duplicate updates; each callback enables it again.
                    btn_already_picked.setEnabled(false);
                    pickUpRequest(data.getOrder_id(), pos);
                    break;
            }
        }

        private void pickUpRequest(String orderId, final int position) {
            // Sends picked_up set to TRUE for this order, runs on the io scheduler and handles the
            // result on the main thread.
            HttpClient.getInstance().orderApiService
                    .updateOrderStatus(AuthService.getInstance().getUser().getId(), orderId,
                            "picked_up", "TRUE")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {
                            btn_already_picked.setEnabled(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            btn_already_picked.setEnabled(true);
                            // An error enables the button again and shows the throwable's
                            // localized message; the row's data is not changed on either outcome.
                            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Object object) {
                            btn_already_picked.setEnabled(true);
                        }
                    });
        }
    }

    public TakeOutListAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    /**
     * Returns the text for tv_time; onBindViewHolder calls it only when the pickup time is
     * non-empty.
     */
    abstract public String getTime(TakeOutOrder order);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_takeout_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        TakeOutOrder data = getItem(position);

        // A null phone clears the text, so a recycled holder does not keep the previous number.
        if (data.getConsumer_phone() != null) {
            holder.tv_mobile.setText(Utils.removeCountryCode(data.getConsumer_phone()));
        } else {
            holder.tv_mobile.setText("");
        }
        // The paid label is shown only for the ONLINE_PAID_TAKEOUT and OFFLINE_PAID_TAKEOUT codes;
        // any other code, or null, hides it.
        holder.tv_status.setVisibility(("ONLINE_PAID_TAKEOUT".equals(data.getCode())
                || "OFFLINE_PAID_TAKEOUT".equals(data.getCode())) ? View.VISIBLE : View.GONE);

        StringBuilder sb = new StringBuilder();
        // Item names are joined with commas; an empty item list leaves sb empty and shows no text.
        for (OrderItem item : data.getOrder_items()) {
            sb.append(item.getItem_name());
            // With items Rice and Soup the builder holds Rice,Soup, and the trailing comma is cut
            // below to leave Rice,Soup.
            sb.append(",");
        }
        //remove last comma
        holder.tv_meal.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");

        if (data.getPickup_place() != null) {
            holder.tv_pickup_place.setVisibility(View.VISIBLE);
            holder.tv_pickup_place.setText(data.getPickup_place().getAddress());
        } else {
            holder.tv_pickup_place.setVisibility(View.GONE);
        }

        // The wait status appears once the pickup time, converted to local milliseconds, is at or
        // before now.
        if (Utils.turnServerTimeToLocal(data.getPickup_time()) <= System.currentTimeMillis()) {
            holder.tv_wait_status.setVisibility(View.VISIBLE);
        } else {
            holder.tv_wait_status.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(data.getPickup_time())) {
            holder.tv_time.setVisibility(View.GONE);
        } else {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(getTime(data));
        }

        // The printer icon reflects the connection state at bind time, and it changes only when
        // the row is bound again.
        holder.iv_print.setImageResource(PrinterService.create().isCurrentPrinterConnected() ? R.drawable.ic_printer_ready : R.drawable.ic_printer_error);
    }

    private void turnToPrintActivity(String order_id) {
        // Fetches the full order detail for the request locale, then opens the print screen with
        // it; failures go to Utils.showErrorHint and nothing opens.
        HttpClient.getInstance().orderApiService
                .getOrderDetail(order_id, AuthService.getInstance().getUser().getId(),
                        "TRUE", "FALSE", Utils.getRequestLocaleName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Order>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.showErrorHint(e);
                    }

                    @Override
                    public void onNext(Order order) {
                        PrintActivity.launch(mContext, order);
                    }
                });
    }

}
