/*
 * Persists the signed-in user and a restaurant list as Gson JSON strings in a preference store
 * named UserInfo, and parses them back on read. Each save replaces the whole stored value.
 */
package velbeto.fandine.sharedpreferences;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.model.Restaurant;
import velbeto.fandine.model.User;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class UserInfoSharedPreferences extends AbstractSharedPreference {

    private static final String USERINFO = "user";
    private static final String RESTAURANTS_LIST = "restaurants_list";

    public UserInfoSharedPreferences() {
        super(FanDineApplication.getAppContext(), "UserInfo");
    }

    public void save(User user) {
        write(USERINFO,new Gson().toJson(user));
    }

    public void clearUser(){
        // Clears by writing empty text, so getUser then parses an empty string, the same as when
        // nothing was ever saved.
        write(USERINFO,"");
    }

    public User getUser() {
        String user = read(USERINFO, "");
        return new Gson().fromJson(user, User.class);
    }

    public void save(List<Restaurant> restaurants) {
        write(RESTAURANTS_LIST,new Gson().toJson(restaurants));
    }

    public List<Restaurant> getRestaurantList(){
        String restaurants = read(RESTAURANTS_LIST,"");
        // An anonymous TypeToken subclass keeps the List<Restaurant> generic type, so Gson builds
        // Restaurant elements rather than generic maps.
        return  new Gson().fromJson(restaurants, new TypeToken<List<Restaurant>>(){}.getType());
    }
}
