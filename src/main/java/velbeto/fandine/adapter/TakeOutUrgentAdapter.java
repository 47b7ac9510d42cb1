package velbeto.fandine.adapter;

import velbeto.fandine.model.TakeOutOrder;
import velbeto.fandine.utils.Utils;

import android.support.v7.widget.RecyclerView;

public class TakeOutUrgentAdapter extends TakeOutListAdapter {

    public TakeOutUrgentAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public String getTime(TakeOutOrder order) {
        // Urgent rows show when the order is to be picked up rather than when it was created.
        return Utils.getShortShowTime(Utils.turnServerTimeToLocal(order.getPickup_time()));
    }
}
