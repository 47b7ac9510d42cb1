package velbeto.fandine.network;

import velbeto.fandine.basis.model.menu.RestaurantMenuItem;
import velbeto.fandine.basis.model.restaurant.Restaurant;
import velbeto.fandine.datastore.DatastoreHelper;
import velbeto.fandine.event.CheckinResult;
import velbeto.fandine.event.LoginResult;
import velbeto.fandine.model.TableAssignment;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.services.AuthService;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Brings server data into the local store that the older screens read: the user's restaurants
 * with their tables once the user is known, and the checked-in restaurant's menu and table
 * assignments once a check-in succeeds. It listens from its creation on, so it has to be created
 * when the app starts.
 */
public class SyncController {

    private static final int MENU_PAGE_SIZE = 50;

    private static SyncController instance;

    /**
     * The restaurant whose menu is stored; every roster update repeats the check-in result.
     */
    private String menuRestaurantId;

    public static SyncController getInstance() {
        if (instance == null) {
            instance = new SyncController();
        }
        return instance;
    }

    private SyncController() {
        EventBus.getDefault().register(this);
    }

    /**
     * The user's restaurants are those of its roles, keyed "D-" + restaurant id.
     */
    public void onEvent(LoginResult result) {
        Map<String, String[]> roles = AuthService.getInstance().getUser().getRoles();
        if (roles == null) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (String key : roles.keySet()) {
            if (key.startsWith("D-")) {
                ids.add(key.substring(2));
            }
        }
        WebService.getInstance().requestRestaurants(ids.toArray(new String[ids.size()]),
                new ResponseReceiver<List<Restaurant>>() {
                    @Override
                    public void onReceive(List<Restaurant> restaurants) {
                        DatastoreHelper.getInstance().saveRestaurants(restaurants);
                    }
                });
    }

    public void onEvent(CheckinResult result) {
        if (result.getErrorCode() == CheckinResult.EC_SUCCESS) {
            if (!result.getRestaurantId().equals(menuRestaurantId)) {
                menuRestaurantId = result.getRestaurantId();
                DatastoreHelper.getInstance().clearMenus();
                fetchMenuItems(menuRestaurantId, 0);
            }
            fetchTableAssignments(null);
        }
    }

    /**
     * Reads the menu a page at a time; WebService stores each page.
     */
    void fetchMenuItems(final String restaurantId, final int from) {
        WebService.getInstance().getMenuItems(restaurantId, from, new ResponseReceiver<List<RestaurantMenuItem>>() {
            @Override
            public void onReceive(List<RestaurantMenuItem> items) {
                if (items.size() == MENU_PAGE_SIZE) {
                    fetchMenuItems(restaurantId, from + MENU_PAGE_SIZE);
                }
            }
        });
    }

    /**
     * Fetches the checked-in restaurant's table assignments ({"tables":[...]}, the shape
     * updateTableAssignment sends), replaces the stored ones and hands them to the receiver, which
     * may be null.
     */
    public void fetchTableAssignments(final ResponseReceiver<TableAssignment[]> receiver) {
        final String restaurantId = ChatService.getInstance().checkedInRestaurantId();
        WebService.getInstance().requestTableAssignments(restaurantId, new ResponseReceiver<JSONObject>() {
            @Override
            public void onReceive(JSONObject response) {
                TableAssignment[] assignments;
                try {
                    JSONArray tables = response.getJSONArray("tables");
                    assignments = new TableAssignment[tables.length()];
                    for (int i = 0; i < tables.length(); i++) {
                        assignments[i] = TableAssignment.parseJsonObject(tables.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    onErrorResponse(new ParseError(e));
                    return;
                }
                DatastoreHelper.getInstance().saveTableAssignments(restaurantId, assignments);
                if (receiver != null) {
                    receiver.onReceive(assignments);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (receiver != null) {
                    receiver.onErrorResponse(error);
                }
            }
        });
    }
}
