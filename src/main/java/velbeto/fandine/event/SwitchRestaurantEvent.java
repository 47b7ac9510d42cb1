package velbeto.fandine.event;

import velbeto.fandine.model.Restaurant;

/**
 * Posted once the current restaurant has been switched, carrying the new one.
 */
public class SwitchRestaurantEvent {
    private Restaurant restaurant;

    public SwitchRestaurantEvent(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }
}
