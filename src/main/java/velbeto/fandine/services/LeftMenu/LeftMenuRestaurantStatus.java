/*
 * Restaurant states the left menu tracks; LeftMenuHelper itself sets only OPEN and NO_RESTAURANT.
 */
package velbeto.fandine.services.LeftMenu;

public enum LeftMenuRestaurantStatus {
    OPEN,
    NO_RESTAURANT,
    PAUSED,
    CHECKED_IN
}
