/*
 * Process-wide holder of the signed-in user and selected restaurant, plus the logout sequence. The
 * user is written to UserInfoSharedPreferences on set and read back lazily when the in-memory copy
 * is null, while the restaurant lives only in memory. logout sends the server a ticket built from
 * the stored tokens, then tears down event bus subscribers and the speech, MQTT and printer
 * connections. It also wipes stored credentials, closes every activity and opens the login screen.
 */
package velbeto.fandine.managers;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.api.HttpClient;
import velbeto.fandine.model.LogoutTicketDTO;
import velbeto.fandine.model.Restaurant;
import velbeto.fandine.model.User;
import velbeto.fandine.service.mqtt.MqttManager;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;
import velbeto.fandine.sharedpreferences.UserInfoSharedPreferences;
import velbeto.fandine.ui.activities.LoginActivity;
import velbeto.fandine.utils.Utils;

import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AuthService {

    private static AuthService instance;

    private User user;
    private Restaurant current_restaurant;

    public static AuthService getInstance() {
        // Created on first call; the second null check inside the lock stops a thread that waited
        // on it from building another instance.
        if (instance == null) {
            synchronized (AuthService.class){
                if (instance == null){
                    instance = new AuthService();
                }
            }
        }
        return instance;
    }

    public void setCurrentUser(User user){
        this.user = user;
        new UserInfoSharedPreferences().save(user);
    }

    public User getUser() {
        // Falls back to the stored user and caches it, so later calls skip preferences until clear
        // resets the field.
        this.user = user == null ? new UserInfoSharedPreferences().getUser() : user;
        return user;
    }

    public Restaurant getCurrentRestaurant() {
        return current_restaurant;
    }

    public boolean isCurrentRestaurantFoodMarket() {
        // True only when a restaurant is set and its isLiked() flag is true.
        return current_restaurant != null && current_restaurant.isLiked();
    }

    public void setCurrentRestaurant(Restaurant current_restaurant) {
        this.current_restaurant = current_restaurant;
    }

    public void clear() {
        new UserInfoSharedPreferences().clearUser();
        ConfigureSharedPreference configure = new ConfigureSharedPreference();
        // Tokens are overwritten with empty values and the expiry with 0 rather than removed.
        configure.write("prefs_token", "");
        configure.write("prefs_refresh", "");
        configure.write("prefs_expire", 0L);
        user = null;
        current_restaurant = null;
    }

    public void logout() {
        /**********   Call logout API   **********/
        ConfigureSharedPreference sharedPreference = new ConfigureSharedPreference();
        // Read before postLogoutActions because clear blanks these keys; the ticket already holds
        // the values when the request runs later on the IO thread.
        String access_token = sharedPreference.read("prefs_token", "");
        String refresh_token = sharedPreference.read("prefs_refresh", "");
        LogoutTicketDTO ticket = new LogoutTicketDTO(access_token, refresh_token);

        HttpClient.getInstance().oauthApiService.logout(ticket)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        // Failures are only shown to the user; the local logout steps below do not
                        // depend on this result.
                        Utils.showErrorHint(e);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });


        // Runs immediately without waiting for the logout response.
        postLogoutActions();
        ActivityManager.getInstance().finishAllActivity();
        Intent intent = new Intent(FanDineApplication.getAppContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required to start an activity from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FanDineApplication.getAppContext().startActivity(intent);
    }

    public void postLogoutActions() {

        try {
            // clear eventBus listeners
            EventBus eventBus = EventBus.getDefault();
            // Empties EventBus's private subscriber maps by reflection, dropping every
            // registration at once. If a field lookup fails, the exception is printed and the
            // remaining steps still run.
            Field subsByEventTypeFld = EventBus.class.getDeclaredField("subscriptionsByEventType");
            subsByEventTypeFld.setAccessible(true);
            Map<?, ?> subsByEventType = (Map<?, ?>) subsByEventTypeFld.get(eventBus);
            subsByEventType.clear();
            Field typesBySubFld = EventBus.class.getDeclaredField("typesBySubscriber");
            typesBySubFld.setAccessible(true);
            Map<?, ?> typesBySub = (Map<?, ?>) typesBySubFld.get(eventBus);
            typesBySub.clear();


        } catch (Exception e) {
            e.printStackTrace();
        }

        // release Baidu speech connexion and speech module
        try {
            // Reached through reflection. getInstance builds and initializes the speech service if
            // it did not exist yet, before shutdown releases it.
            Class<?> speechSerICls = Class.forName("velbeto.fandine.managers.SpeechService");
            Method getInstanceMethod = speechSerICls.getDeclaredMethod("getInstance");
            Object serviceInstance = getInstanceMethod.invoke(null);
            Method shutDownMethod = speechSerICls.getDeclaredMethod("shutdown");
            shutDownMethod.invoke(serviceInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // release Connexion to MQTT serve
        MqttManager.getInstance().stopWork();
        // release Connexion to printer serve
        PrinterService.create().shutdown();


        AuthService.getInstance().clear();
    }

}
