/*
 * Process-wide hub for the left menu, which keeps a restaurant status and two registries.
 * LeftMenuEvent receivers take commands (find a restaurant, open a tab), and LeftMenuListener
 * receivers get restaurant open, close and update notifications. Callers register with the add
 * methods and unregister with the remove methods. Each trigger method walks its list in
 * registration order and calls every entry. Opening and closing also move the status, while
 * setRestaurantStatus changes the status without telling any listener.
 */
package velbeto.fandine.services.LeftMenu;

import velbeto.fandine.basis.model.restaurant.Restaurant;

import java.util.ArrayList;

public class LeftMenuHelper {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static LeftMenuHelper ourInstance = new LeftMenuHelper();
    private LeftMenuRestaurantStatus restaurantStatus = LeftMenuRestaurantStatus.NO_RESTAURANT;
    /**
     * Plain ArrayLists: a receiver added twice is called twice, and remove drops only the first
     * match. Adding or removing from inside a callback makes the for-each loop throw
     * ConcurrentModificationException.
     */
    private ArrayList<LeftMenuEvent> leftMenuEvents = new ArrayList<>();
    private ArrayList<LeftMenuListener> leftMenuListeners = new ArrayList<>();

    public static LeftMenuHelper getInstance() {
        return ourInstance;
    }

    private LeftMenuHelper() {
    }

    public void addLeftMenuEvent(LeftMenuEvent leftMenuEvent) {
        leftMenuEvents.add(leftMenuEvent);
    }

    public void removeLeftMenuEvent(LeftMenuEvent event) {
        leftMenuEvents.remove(event);
    }

    public void addLeftMenuListener(LeftMenuListener leftMenuListener) {
        leftMenuListeners.add(leftMenuListener);
    }

    public void removeLeftMenuListener(LeftMenuListener listener) {
        leftMenuListeners.remove(listener);
    }

    public void findRestaurant() {
        for (LeftMenuEvent event : leftMenuEvents)
            event.findRestaurant();
    }

    public void notifyRestaurantOpened(Restaurant restaurant) {
        // Set before the loop, so a listener that reads getRestaurantStatus during its callback
        // already sees OPEN.
        restaurantStatus = LeftMenuRestaurantStatus.OPEN;
        for (LeftMenuListener leftMenuListener : leftMenuListeners)
            leftMenuListener.onRestaurantOpened(restaurant);
    }

    public void notifyRestaurantClosed() {
        restaurantStatus = LeftMenuRestaurantStatus.NO_RESTAURANT;
        for (LeftMenuListener leftMenuListener : leftMenuListeners)
            leftMenuListener.onRestaurantClosed();
    }

    public LeftMenuRestaurantStatus getRestaurantStatus() {
        return restaurantStatus;
    }

    public void setRestaurantStatus(LeftMenuRestaurantStatus status) {
        restaurantStatus = status;
    }

    public void openTab(int tabIndex) {
        for (LeftMenuEvent event: leftMenuEvents) event.openTab(tabIndex);
    }

    /**
     * Unlike open and close, this leaves the stored status as it is.
     */
    public void notifyRestaurantUpdated() {
        for (LeftMenuListener leftMenuListener : leftMenuListeners)
            leftMenuListener.onRestaurantUpdated();
    }

    public interface LeftMenuListener {
        void onRestaurantClosed();
        void onRestaurantOpened(Restaurant restaurant);
        void onRestaurantUpdated();
    }

    public interface LeftMenuEvent {
        void findRestaurant();
        void openTab(int tabIndex);
    }

}
