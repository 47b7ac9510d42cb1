/*
 * Shows a pre-order's last update time as relative text when it is recent, and as a short clock
 * time otherwise.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.R;
import velbeto.fandine.model.PreOrder;
import velbeto.fandine.utils.Utils;

import android.support.v7.widget.RecyclerView;

public class PreOderNewestAdapter extends PreOderListAdapter {


    public PreOderNewestAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected String getTime(PreOrder preOrder) {
        long updateTime = Utils.turnServerTimeToLocal(preOrder.getUpdate_time());
        // Counts whole minutes, truncated: 90 seconds gives 1, shown through time_ago. Less than a
        // minute, or a future update time, gives just_now. More than 30 minutes gives the short
        // time.
        long minutes = (System.currentTimeMillis() - updateTime) / 1000 / 60;
        if (minutes > 30) {
            return Utils.getShortShowTime(updateTime);
        } else {
            if (minutes < 1) {
                return mContext.getString(R.string.just_now);
            } else {
                return mContext.getString(R.string.time_ago, minutes);
            }
        }
    }


}
