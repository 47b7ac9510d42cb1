package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.event.FragmentInteractionEvent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts a MenuDetailFragment for one menu item; closes when the fragment posts "close" after the
 * item has been saved to the cart.
 */
public class MenuDetailActivity extends BaseActivity {

    public static void launch(Context context, String id, String title, double price) {
        Intent intent = new Intent(context, MenuDetailActivity.class);
        intent.putExtra(MenuDetailFragment.KEY_ITEM_ID, id);
        intent.putExtra(MenuDetailFragment.KEY_ITEM_NAME, title);
        intent.putExtra(MenuDetailFragment.KEY_BASE_PRICE, price);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        if (savedInstanceState == null) {
            MenuDetailFragment fragment = MenuDetailFragment.newInstance(getIntent().getExtras());
            // The fragment's Confirm action lives in its options menu.
            fragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public void onEventMainThread(FragmentInteractionEvent event) {
        switch (event.getAction()) {
            case "close":
                if (!isFinishing())
                    finish();
                break;
        }
    }
}
