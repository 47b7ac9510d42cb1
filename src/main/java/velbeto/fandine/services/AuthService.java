/*
 * Keeps the signed-in user for the app in a process-wide singleton. The User is cached in memory
 * and mirrored to serialized storage, while a separate logged-in flag lives in private shared
 * preferences. fetchUserInfo asks the web service for the current user, stores it, tags crash
 * reports with its id, posts a LoginResult event, runs the caller's callback and then tells
 * registered AuthListeners. logOut clears the flag in every case but does not drop the stored
 * user.
 */
package velbeto.fandine.services;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.basis.helpers.SerializationHelper;
import velbeto.fandine.basis.model.User;
import velbeto.fandine.event.LoginResult;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.utils.Logger;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;

public class AuthService {

  public static final String TAG = AuthService.class.getSimpleName();
  private static final String PREFS_KEY_USER_LOGGED_IN = "user_logged_in";
  private static AuthService ourInstance;
  /**
   * In-memory copy of the user; null until storeUser runs or getUser loads it from serialized
   * storage.
   */
  private User user;
  /**
   * Kept in registration order with duplicates allowed, so a listener added twice is notified
   * twice.
   */
  private ArrayList<AuthListener> listeners = new ArrayList<>();

  public static AuthService getInstance() {
    if (ourInstance == null) {
      ourInstance = new AuthService();
    }
    return ourInstance;
  }

  private AuthService() {
  }

  /**
   * Every read and write goes to the same "shared_prefs_key" file through the application context,
   * so no Activity is needed.
   */
  private static SharedPreferences getSharedPrefs() {
    return FanDineApplication.getAppContext().getSharedPreferences(
        "shared_prefs_key", Context.MODE_PRIVATE);
  }

  public static void setUserLoggedIn(boolean userLoggedIn) {
    // commit writes synchronously, so an isUserLoggedIn call right after sees the new value.
    AuthService.getSharedPrefs().edit().putBoolean(PREFS_KEY_USER_LOGGED_IN, userLoggedIn)
        .commit();
  }

  public static boolean isUserLoggedIn() {
    // Returns false when the flag has never been written.
    return AuthService.getSharedPrefs().getBoolean(PREFS_KEY_USER_LOGGED_IN, false);
  }

  public void logOut() {
    // Chat check-out and push disabling happen only when a user is known; the flag is cleared
    // either way.
    if (getUser() != null) {
      if (ChatService.getInstance().isCheckedIn()) {
        ChatService.getInstance().checkOut();
      }
      WebService.getInstance().toggleBDPush(false, null);
    }
    setUserLoggedIn(false);
  }

  public void fetchUserInfo(final Runnable callback, final Runnable errorCallback) {
    WebService.getInstance().requestCurrentUser(new ResponseReceiver<User>() {
      @Override
      public void onReceive(User response) {
        if (getUser() != null && !getUser().getId().equals(response.getId())) {
        }
        // The user is stored before the event, the callback and the listeners, so any of them that
        // call getUser see the new user.
        AuthService.getInstance().storeUser(response);

        Crittercism.setUsername(response.getId());

        LoginResult<User> result = new LoginResult<User>();
        result.setObject(response);
        Logger.debug(TAG, "fetchUserInfo now send event" + result);
        result.post();

        // The caller's callback runs before the AuthListeners are notified.
        if (callback != null) {
          callback.run();
        }
        notifyUserInfoReceived();
      }

      @Override
      public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        if (errorCallback != null) {
          errorCallback.run();
        }
      }
    });

  }

  public void storeUser(User user) {
    this.user = user;
    SerializationHelper.getInstance().serializeModel(FanDineApplication.getAppContext(),
        "serialization_user", user);
  }

  public User getUser() {
    // Lazy load from storage; if nothing is stored the field stays null and the next call tries
    // again.
    if (user == null) {
      user = (User) SerializationHelper.getInstance()
          .getSerializedModel(FanDineApplication.getAppContext(), "serialization_user");
    }
    return user;
  }

  public void notifyUserInfoReceived() {
    // The loop walks the live list, so a listener must not add or remove listeners from inside
    // onUserInfoReceived.
    for (AuthService.AuthListener listener : listeners) {
      listener.onUserInfoReceived();
    }
  }

  public void addListener(AuthService.AuthListener listener) {
    listeners.add(listener);
  }

  public void removeListener(AuthService.AuthListener listener) {
    listeners.remove(listener);
  }

  public interface AuthListener {

    void onUserInfoReceived();

  }

}
