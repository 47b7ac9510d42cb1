/*
 * Builds the bottom navigation from menu_bottom_nav, then drops the tabs for order modes the
 * current restaurant does not offer. The library keeps its menu in a private field, so trimMenu
 * reads that field by reflection during construction.
 */
package velbeto.fandine.adapter;

import velbeto.fandine.R;
import velbeto.fandine.managers.AuthService;

import android.app.Activity;
import android.view.Menu;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FDBottomNavigationAdapter extends AHBottomNavigationAdapter {

    public FDBottomNavigationAdapter(Activity activity) {
        super(activity, R.menu.menu_bottom_nav);
        // If the field lookup or read fails, the error is only printed and the menu keeps every
        // inflated tab.
        try {
            trimMenu();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void trimMenu() throws NoSuchFieldException, SecurityException, IllegalAccessException {
        Field id = AHBottomNavigationAdapter.class.getDeclaredField("mMenu");
        id.setAccessible(true);
        Menu menu = (Menu) id.get(this);
        List<String> types = new ArrayList<>();
        // With no current restaurant or no mode list, types stays empty and all four tabs are
        // removed.
        if (AuthService.getInstance().getCurrentRestaurant() != null
                && AuthService.getInstance().getCurrentRestaurant().getMode() != null) {

            types.addAll(AuthService.getInstance().getCurrentRestaurant().getMode());
        }
        if (!types.contains("DINEIN")) menu.removeItem(R.id.nav_dine_in);
        if (!types.contains("TAKEOUT")) menu.removeItem(R.id.nav_take_out);
        if (!types.contains("PREORDER")) menu.removeItem(R.id.nav_preorder);
        if (!types.contains("DELIVERY")) menu.removeItem(R.id.nav_delivery);
        else if (AuthService.getInstance().isCurrentRestaurantFoodMarket()) {
            menu.findItem(R.id.nav_delivery).setTitle(R.string.food_market_delivery);
        }
        else menu.findItem(R.id.nav_delivery).setTitle(R.string.deliveries);
    }

}
