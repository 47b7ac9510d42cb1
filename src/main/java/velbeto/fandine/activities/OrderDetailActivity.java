/*
 * Hosts an order detail fragment and closes itself when that fragment posts a close action on the
 * event bus. The two start methods fill the intent extras. One copies the order, requester, table,
 * message id and request type from a service request. The other sets only the order and table and
 * fixes the request type to "tableOrder". onCreate passes the whole extras bundle to the fragment
 * unchanged, so the keys written here are the ones the fragment reads.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.fragments.OrderDetailFragment;
import velbeto.fandine.model.ServiceRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class OrderDetailActivity extends BaseActivity {
    public static void start(Context context, ServiceRequest serviceRequest) {
        Intent i = new Intent(context, OrderDetailActivity.class);
        i.putExtra("order", serviceRequest.getOrderId());
        i.putExtra("userId", serviceRequest.getRequesterID());
        i.putExtra("userName", serviceRequest.getRequesterName());
        i.putExtra("tableName", serviceRequest.getTableName());
        i.putExtra("rowId", serviceRequest.getMessageId());
        i.putExtra("requestType", serviceRequest.getRequestType());
        context.startActivity(i);
    }

    /**
     * Overload for table orders that have no requester, so the userId, userName and rowId extras
     * are left unset.
     */
    public static void start(Context context, String orderId, String tableName) {
        Intent i = new Intent(context, OrderDetailActivity.class);
        i.putExtra("order", orderId);
        i.putExtra("requestType", "tableOrder");
        i.putExtra("tableName", tableName);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores the earlier one and a second add would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, OrderDetailFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEventMainThread(FragmentInteractionEvent event) {
        switch (event.getAction()) {
            case "OrderDetailFragment.close":
                // Skips finish when the activity is already finishing, for example when a second
                // close event arrives.
                if(!isFinishing())
                    finish();
                break;
        }
    }
}
