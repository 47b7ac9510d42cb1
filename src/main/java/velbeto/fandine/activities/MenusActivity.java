/*
 * Hosts the tabbed menu: a ViewPager with one MenuFragment per catalog, plus a cart action whose
 * title shows how many in-cart items the current order holds. LOADER_MAIN is started in onCreate
 * and fills the pager from the catalog query. LOADER_COUNT is started only from
 * onCreateOptionsMenu, after the cart menu item exists, because its result writes that item's
 * title.
 */
package velbeto.fandine.activities;

import velbeto.fandine.R;
import velbeto.fandine.datastore.FDDataContracts;
import velbeto.fandine.event.FragmentInteractionEvent;
import velbeto.fandine.model.OrderManager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class MenusActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int LOADER_MAIN = 0;
    public static final int LOADER_COUNT = 1;
    public static final String KEY_ORDER_ID = "orderId";
    @InjectView(R.id.tabLayout)
    TabLayout tabLayout;
    @InjectView(R.id.viewpager)
    ViewPager viewPager;

    MenuPagerAdapter adapter;
    MenuItem actionMenu;

    /**
     * Starts this activity with the order id attached as an extra under KEY_ORDER_ID.
     */
    public static void launchForOrder(Context context, String orderId) {
        Intent intent = new Intent(context, MenusActivity.class);
        intent.putExtra(KEY_ORDER_ID, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menus);

        ButterKnife.inject(this);

        adapter = new MenuPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        getSupportLoaderManager().initLoader(LOADER_MAIN, null, this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.menus, menu);
        actionMenu = menu.findItem(R.id.viewCart);
        // Keeps the cart item in the action bar so its count stays visible.
        actionMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // initLoader reuses an existing loader with the same id, so recreating the menu does not
        // start a second count query.
        getSupportLoaderManager().initLoader(LOADER_COUNT, null, this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.viewCart:
                // Opens the cart for the order id held by OrderManager.
                CartActivity.start(this, OrderManager.getInstance().getOrderId(), "abc");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onEventMainThread(FragmentInteractionEvent e) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_MAIN:
                // Projects only the catalog column, which MenuPagerAdapter reads at index 0.
                loader = new CursorLoader(this,
                        FDDataContracts.getContentUri("menuItem/catalog"),
                        new String[]{"catalog"}, null, null, null);
                break;
            case LOADER_COUNT:
                // Counts this order's orderItem rows with status 1 and returns the total in a
                // single count(*) column.
                loader = new CursorLoader(this, FDDataContracts.getContentUri("orderItem"),
                        new String[]{"count(*)"}, "orderId=? and status=1",
                        new String[]{OrderManager.getInstance().getOrderId()}, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_MAIN:
                // The tabs are rebuilt after the new cursor is in place, so their titles come from
                // getPageTitle over the new rows.
                adapter.swapData(data);
                tabLayout.setupWithViewPager(viewPager);
                break;
            case LOADER_COUNT:
                // Reads the count at column 0 of the first row and formats it into the cart title,
                // e.g. 3 in-cart items give restaurant_view_cart filled with 3.
                data.moveToFirst();
                int count = data.getInt(0);
                actionMenu.setTitle(getString(R.string.restaurant_view_cart, count));
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
