/*
 * Gson maps the login JSON onto these fields by exact name, which is why they keep the server's
 * snake_case keys. Nested objects land in Token and PrintPolling, and no code here changes any
 * field after parsing.
 */
package velbeto.fandine.api.model;

import velbeto.fandine.model.Restaurant;
import velbeto.fandine.model.User;

import java.util.List;

/**
 * Answer to oauth login: tokens, auto-print polling, the employee's restaurants and the current
 * one (null when none is chosen yet).
 */
public class LoginResponse {
    private Token token;
    private PrintPolling print_polling;
    private List<Restaurant> restaurants;
    /**
     * A missing key leaves this null, the same as an explicit JSON null.
     */
    private Restaurant current_restaurant;
    private User current_user;

    public Token getToken() {
        return token;
    }

    public PrintPolling getPrint_polling() {
        return print_polling;
    }

    public List<Restaurant> getRestaurants() {
        return restaurants;
    }

    public Restaurant getCurrent_restaurant() {
        return current_restaurant;
    }

    public User getCurrent_user() {
        return current_user;
    }

    public static class Token {
        private String access_token;
        private String refresh_token;
        /**
         * A primitive, so a missing key reads as 0 rather than null.
         */
        private long expires_in;

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public long getExpires_in() {
            return expires_in;
        }
    }

    /**
     * Settings for automatic print polling. A missing block leaves getPrint_polling() null, and a
     * missing key inside it leaves enabled false and interval 0.
     */
    public static class PrintPolling {
        private boolean enabled;
        private long interval;

        public boolean isEnabled() {
            return enabled;
        }

        public long getInterval() {
            return interval;
        }
    }
}
