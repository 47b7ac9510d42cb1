package velbeto.fandine.api.model;

import velbeto.fandine.model.OrderSummaries;
import velbeto.fandine.model.Restaurant;

/**
 * Day summary of a restaurant: dine-in and take-out orders with their tips and the restaurant's
 * share, and the totals of both.
 */
public class SummaryResponse {
    private Restaurant restaurant;
    private String query_time_start;
    private OrderSummaries dine_in;
    private OrderSummaries takeout;
    private double tips;
    private double split_to_restaurant;

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public String getQuery_time_start() {
        return query_time_start;
    }

    public OrderSummaries getDine_in() {
        return dine_in;
    }

    public OrderSummaries getTakeout() {
        return takeout;
    }

    public double getTips() {
        return tips;
    }

    public double getSplit_to_restaurant() {
        return split_to_restaurant;
    }
}
