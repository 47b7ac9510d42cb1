/*
 * Opens the cart of one order. start() puts the order id and table name into the intent under
 * CartFragment's argument keys, and onCreate passes the whole extras bundle to
 * CartFragment.newInstance. The activity finishes when its fragment posts ACTION_CLOSE over the
 * EventBus that BaseActivity registered it on.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.fragments.CartFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the CartFragment of one order; closes when the cart has been submitted.
 */
public class CartActivity extends BaseActivity {

    public static void start(Context context, String orderId, String tableName) {
        Intent intent = new Intent(context, CartActivity.class);
        intent.putExtra(CartFragment.ARG_ORDER, orderId);
        intent.putExtra(CartFragment.ARG_TABLE_NAME, tableName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Adds the fragment only on first creation; after a recreation the fragment manager
        // restores it, and adding it again would stack a second cart in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, CartFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    public void onEventMainThread(FragmentInteractionEvent event) {
        switch (event.getAction()) {
            case CartFragment.ACTION_CLOSE:
                // A second close event may arrive while the activity is already finishing, so
                // finish() runs only once.
                if (!isFinishing())
                    finish();
                break;
        }
    }
}
