/*
 * Shows each pre-order's pickup time, converted from server time to local time and formatted with
 * getShortShowTime, instead of a relative time.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.model.PreOrder;
import velbeto.fandine.utils.Utils;

import android.support.v7.widget.RecyclerView;

public class PreOderUrgentAdapter extends PreOderListAdapter {


    public PreOderUrgentAdapter(RecyclerView recyclerView) {
        super(recyclerView);

    }

    @Override
    protected String getTime(PreOrder preOrder) {
        return Utils.getShortShowTime(Utils.turnServerTimeToLocal(preOrder.getPickup_time()));
    }


}
