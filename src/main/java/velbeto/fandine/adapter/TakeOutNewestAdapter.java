/*
 * Groups take-out orders under sticky headers by pickup-place address, and shows each order's
 * creation age as its time text. getHeaderId gives orders without an address the shared id 1 and
 * all other orders an id from the address hash, so consecutive rows with the same address share
 * one header. Each header's title and count come from the same address key, with orders that lack
 * an address counted under the other string.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.model.Restaurant;
import velbeto.fandine.model.TakeOutOrder;
import velbeto.fandine.utils.Utils;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.HashMap;

public class TakeOutNewestAdapter extends TakeOutListAdapter implements StickyRecyclerHeadersAdapter<TakeOutNewestAdapter.HeaderHolder> {

    class HeaderHolder extends RecyclerView.ViewHolder {

        TextView titleTV;
        TextView countTV;

        HeaderHolder(View v) {
            super(v);
            titleTV = v.findViewById(R.id.idt_tv_title);
            countTV = v.findViewById(R.id.idt_tv_count);
        }
    }

    public TakeOutNewestAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);

        // When the current restaurant has any pickup places, the row's bottom margin is set to 0.4
        // dp in pixels; otherwise the margin is left as laid out.
        Restaurant currentRestaurant = AuthService.getInstance().getCurrentRestaurant();
        if (currentRestaurant.getPickup_places() != null && currentRestaurant.getPickup_places().size() > 0) {
            if (viewHolder instanceof ItemViewHolder) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((ItemViewHolder) viewHolder).ll_takeout.getLayoutParams();
                layoutParams.bottomMargin = FanDineApplication.getPxFromDp(0.4f);
            }
        }
    }

    @Override
    public long getHeaderId(int i) {
        // Empty data falls back to id 1, the same id used for orders with no pickup address.
        if (getData() == null || getData().size() == 0) {
            return 1;
        } else {
            TakeOutOrder mOrder = getData().get(i);
            if (mOrder.getPickup_place() == null || TextUtils.isEmpty(mOrder.getPickup_place().getAddress())) {
                return 1;
            } else {
                return Math.abs(mOrder.getPickup_place().getAddress().hashCode());
            }
        }
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_decoration_takeout, viewGroup, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int i) {

        // The count map is rebuilt from all orders on every header bind.
        HashMap<String, Integer> place_orders_map = new HashMap<>();

        for (TakeOutOrder order : getData()) {
            if (order.getPickup_place() == null || TextUtils.isEmpty(order.getPickup_place().getAddress())) {
                String other = mContext.getString(R.string.other);
                int other_order_count = place_orders_map.get(other) == null ? 0 : place_orders_map.get(other);
                place_orders_map.put(other, other_order_count + 1);
            } else {
                int place_order_count = place_orders_map.get(order.getPickup_place().getAddress()) == null ? 0 : place_orders_map.get(order.getPickup_place().getAddress());
                place_orders_map.put(order.getPickup_place().getAddress(), place_order_count + 1);
            }
        }
        holder.titleTV.setText(getHeaderTitle(getData().get(i)));
        // The count is looked up by the header title, which equals the map key. With two orders at
        // address A and one without a place, the map holds A to 2 and other to 1, so a header at A
        // shows 2.
        holder.countTV.setText(mContext.getString(R.string.total_orders, place_orders_map.get(getHeaderTitle(getData().get(i)))));
    }

    @Override
    public String getTime(TakeOutOrder item) {
        // Uses the creation time, not the pickup time, with the same thresholds: over 30 minutes
        // shows a clock time, under 1 minute shows the just-now text, and otherwise the minute
        // count.
        long createTime = Utils.turnServerTimeToLocal(item.getCreate_time());
        long duration = System.currentTimeMillis() - createTime;
        long durationMin = duration / 1000 / 60;
        if (durationMin > 30) {
            return mContext.getString(R.string.create_order_time, Utils.getShortShowTime(createTime));
        } else if (durationMin < 1) {
            return mContext.getString(R.string.create_order_justnow);
        } else {
            return mContext.getString(R.string.create_order_ago, durationMin);
        }
    }

    /**
     * Maps a missing place or an empty address to the other string, matching the key used when
     * counting.
     */
    private String getHeaderTitle(TakeOutOrder order) {
        return order.getPickup_place() == null || TextUtils.isEmpty(order.getPickup_place().getAddress()) ?
                mContext.getString(R.string.other) : order.getPickup_place().getAddress();
    }
}
