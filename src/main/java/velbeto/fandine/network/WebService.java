/*
 * Wraps the app's backend calls in one shared object that builds HTTPS URLs on service subdomains
 * of ConstantsNetwork.getBaseUrl(), sends them as Volley requests and hands the parsed result to a
 * ResponseReceiver. Every request built here goes onto one lazily created RequestQueue, whose TLS
 * layer accepts only server chains that validate against a certificate bundled in the app's
 * assets. Before queuing, addToRequestQueue reads the token expiry from shared preferences and, if
 * it has passed, first refreshes through requestAccessToken; storeTokenInfo writes the token,
 * refresh token and expiry that later calls read back. Failures go through getErrorListener, which
 * shows a server message, forwards the error to the receiver and hides the shared progress dialog.
 * Many calls read the signed-in user from AuthService, the current order from MyOrderHelper or the
 * checked-in restaurant from ChatService, so those must be set before the call.
 */
package velbeto.fandine.network;

import velbeto.fandine.FanDineApplication;
import velbeto.fandine.R;
import velbeto.fandine.activities.auth.AuthActivity;
import velbeto.fandine.basis.model.MealInterface;
import velbeto.fandine.basis.model.PromoCodeCheck;
import velbeto.fandine.basis.model.PromoCodeValid;
import velbeto.fandine.basis.model.User;
import velbeto.fandine.basis.model.menu.DishAddon;
import velbeto.fandine.basis.model.menu.RestaurantMenuItem;
import velbeto.fandine.basis.model.order.Order;
import velbeto.fandine.basis.model.order.OrderItem;
import velbeto.fandine.basis.model.restaurant.Restaurant;
import velbeto.fandine.basis.model.social.Comment;
import velbeto.fandine.basis.utils.StringUtils;
import velbeto.fandine.datastore.DatastoreHelper;
import velbeto.fandine.event.OrderUpdateErrorEvent;
import velbeto.fandine.event.ResetPasswordEvent;
import velbeto.fandine.event.ResetPasswordVerificationCode;
import velbeto.fandine.model.Reservation;
import velbeto.fandine.network.requests.AccessTokenRequest;
import velbeto.fandine.network.requests.GsonRequest;
import velbeto.fandine.network.requests.JsonArrayAuthRequest;
import velbeto.fandine.network.requests.JsonObjectAuthRequest;
import velbeto.fandine.network.requests.JsonObjectCustomRequest;
import velbeto.fandine.network.requests.StringAuthRequest;
import velbeto.fandine.network.requests.UploadFileRequest;
import velbeto.fandine.network.response.ResponseReceiver;
import velbeto.fandine.services.AuthService;
import velbeto.fandine.services.MyOrderHelper;
import velbeto.fandine.services.photos.UploadPhotoService;
import velbeto.fandine.utils.Logger;
import velbeto.fandine.utils.TimeUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use getInstance so that every caller shares the queue, the refresh flag, the progress dialog and
 * the token cache.
 */
public class WebService {

    /**
     * Query suffix that sets isServer on several order URLs; other calls in this class write the
     * same flag by hand, in lower or upper case.
     */
    public static final String ISSERVER = "?isServer=TRUE";

    private static WebService instance;

    /**
     * Created by getRequestQueue on first use; every request in this class is added to this one
     * queue.
     */
    private RequestQueue mRequestQueue;

    /**
     * Both helpers are read once, when the instance is built. Each request method then reads the
     * current user id or current order from them at call time, so a signed-in user, and for some
     * calls a current order, must exist before those methods run.
     */
    private AuthService authService = AuthService.getInstance();
    private MyOrderHelper myOrderHelper = MyOrderHelper.getInstance();

    /**
     * True while a refresh-token request is in flight, so that overlapping addToRequestQueue calls
     * do not start a second refresh; those calls queue their own request at once instead of
     * waiting for it.
     */
    private boolean isTokenRefreshing;

    /**
     * Shared loading dialog built on currentActivity; hideProgressDialog sets it back to null so
     * the next show binds to whichever activity is current at that time.
     */
    private ProgressDialog mProgressDialog;
    private Activity currentActivity;
    /**
     * Static cache of the access token, filled by storeTokenInfo, or from preferences by getToken
     * when empty.
     */
    private static String accessToken;

    private static final String TAG = WebService.class.getSimpleName();

    /**
     * Socket timeout of 15 seconds per request, used by the retry policy that addToRequestQueue
     * sets.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 15000;

    /**
     * Creates the single instance on first call; synchronized so that two threads calling at the
     * same moment still get one object.
     */
    public static synchronized WebService getInstance() {
        if (instance == null) {
            instance = new WebService();
        }
        return instance;
    }


    /**
     * Builds the queue on first use with an HTTPS stack whose trust check is replaced by the one
     * below; later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (null == mRequestQueue) {

            // Trust manager that accepts a server chain only when it validates against the
            // certificate shipped in the app's assets, not against the device's usual trusted
            // roots.
            TrustManager tm = new X509TrustManager() {

                public void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                }

                // Runs on each TLS handshake. It reads the bundled certificate, puts it alone into
                // a new in-memory KeyStore and asks the platform's default TrustManagerFactory,
                // set up with that store, to validate the chain. Any failure on the way (missing
                // asset, parse error, chain not leading to that certificate) ends as a
                // CertificateException, which aborts the connection.
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    InputStream caInput = null;
                    try {
                        AssetManager assets = FanDineApplication.getAppContext().getAssets();
                        caInput = assets.open("gdig2.crt");
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate ca = (X509Certificate) cf.generateCertificate(caInput);

                        caInput.close();

                        // the server certificate chain has to lead to the bundled CA
                        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                        // Loading with a null stream and a null password gives an empty store, so
                        // the bundled certificate is its only trust anchor.
                        keyStore.load(null, null);
                        keyStore.setCertificateEntry("ca", ca);
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        tmf.init(keyStore);
                        // Only the first X509 manager is consulted. Its checkServerTrusted throws
                        // when the chain does not validate; otherwise the method returns and the
                        // handshake goes on.
                        for (TrustManager trustManager : tmf.getTrustManagers()) {
                            if (trustManager instanceof X509TrustManager) {
                                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                                return;
                            }
                        }
                        // Reached only if the factory gave no X509 manager; the catch below wraps
                        // it again.
                        throw new CertificateException("No X509TrustManager available");

                    } catch (Exception ex) {
                        // Every exception, including a CertificateException from the delegate, is
                        // wrapped in a new CertificateException with the original as its cause, so
                        // the handshake fails.
                        System.out.println(ex.getMessage());
                        throw new CertificateException(ex);
                    } finally {
                        // Closes the asset stream on every path, including when parsing throws
                        // before the close above.
                        if (caInput != null) {
                            try {
                                caInput.close();
                            } catch (IOException ex) {
                                System.out.println(ex.getMessage());
                            }
                        }
                    }
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };


            // Platform SSL socket factory with a session cache kept in the app context; the 0
            // requests no handshake timeout. Its trust managers are then replaced by the one
            // above.
            SSLCertificateSocketFactory factory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0, new SSLSessionCache(FanDineApplication.getAppContext()));
            factory.setTrustManagers(new TrustManager[]{tm});
            // HurlStack with no URL rewriter that uses this factory for HTTPS connections;
            // Volley.newRequestQueue starts the queue on top of it.
            HurlStack hurlStack = new HurlStack(null, factory);

            mRequestQueue = Volley.newRequestQueue(FanDineApplication.getAppContext(), hurlStack);

        }

        return mRequestQueue;
    }

    /**
     * Queues the request only when the app reports a usable connection. Otherwise the request is
     * dropped and neither listener ever fires. Calls that use this form (followers, followees,
     * user search, addons, payment token and payment, service rating) therefore stay silent
     * offline, unlike calls that use the two-argument form.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        if (!FanDineApplication.badConnection())
            addToRequestQueue(req, true);
    }

    /**
     * Sets the timeout and retry policy, then either queues the request directly or refreshes the
     * token first. A refresh starts only when the stored expiry is at or before now, no refresh is
     * running and a refresh token is stored. Example: expiry stored at now minus 1000 ms with a
     * refresh token present starts a refresh, and this request is queued only after the new token
     * is saved.
     */
    public <T> void addToRequestQueue(final Request<T> req, boolean showProgressD) {

        Log.i(TAG, "url = " + req.getUrl());

        // With zero retries, a timed-out or failed request reaches the error listener once, after
        // at most 15 seconds, and is not sent again.
        req.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        long date = new Date().getTime();

        // The default of now makes a missing expiry count as already expired, so a stored refresh
        // token is used to get the first access token.
        long expire = getSharedPrefs().getLong("prefs_expire", date);

        String refreshToken = getSharedPrefs().getString("prefs_refresh", "");

        // While a refresh is already running, this request skips the refresh and is queued at once
        // with whatever token is current.
        if (expire <= date && !isTokenRefreshing && !refreshToken.isEmpty()) {
            isTokenRefreshing = true;

            Logger.debug("Refresh token is: ", refreshToken.isEmpty() ? "empty" : "present");

            HashMap<String, String> params = new HashMap<>();

            params.put("grant_type", "refresh_token");
            params.put("refresh_token", refreshToken);

            // The waiting request is added only from the success callback, after storeTokenInfo
            // has saved the new token, so it goes out with the refreshed credentials.
            requestAccessToken(params, new ResponseReceiver() {
                @Override
                public void onReceive(Object response) {
                    // The flag is cleared before queuing so that the next expiry check can start a
                    // refresh again.
                    isTokenRefreshing = false;
                    getRequestQueue().add(req);
                }

                // A failed refresh clears the flag, drops the waiting request and restarts the app
                // at AuthActivity in a new task with the back stack cleared, so the user must sign
                // in again.
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    isTokenRefreshing = false;

                    Intent i = new Intent(FanDineApplication.getAppContext(), AuthActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    FanDineApplication.getAppContext().startActivity(i);
                }
            });
        } else {
            getRequestQueue().add(req);
        }

    }

    /**
     * Stores the activity used as the progress dialog's context; in effect the same as assigning a
     * directly.
     */
    public void setCurrentActivity(final Activity a) {

        if (currentActivity == null || !currentActivity.equals(a)) {
            currentActivity = a;
        }

    }

    /**
     * Posts to the main looper, so it can be called from any thread. A dialog is created only when
     * an activity is known and none exists yet; an existing dialog is shown again.
     */
    @Deprecated
    public void showProgressDialog() {

        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mProgressDialog == null && currentActivity != null) {
                    mProgressDialog = new ProgressDialog(currentActivity);
                    mProgressDialog.setTitle(R.string.loading);
                    mProgressDialog.setCancelable(false);
                }

                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
            }
        });

    }

    /**
     * Also posted to the main looper, so it runs after any show posted earlier from the same
     * thread. Setting the field to null makes the next show build a dialog for the activity
     * current at that time.
     */
    @Deprecated
    public void hideProgressDialog() {

        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });

    }

    /**
     * Fetches full restaurant records for the given ids, joined by StringUtils.concatenate with a
     * comma separator into one ids query. The JSON array is mapped onto Restaurant objects with
     * Gson in the server's order.
     */
    public void requestRestaurants(String[] ids, final ResponseReceiver<List<Restaurant>> receiver) {

        StringBuilder url = new StringBuilder("https://restaurant." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/restaurants")
                .append("?ids=")
                .append(StringUtils.concatenate(",", ids));
        JsonArrayAuthRequest jsObjRequest = new JsonArrayAuthRequest(url.toString(),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Gson gson = new GsonBuilder().create();
                        try {
                            // Logging only; a JSONException from get(i) is ignored and does not
                            // stop the mapping below.
                            for (int i = 0; i < response.length(); i++) {
                                Log.d(TAG, "restaurnt " + response.get(i).toString());
                            }
                        } catch (JSONException ignore) {
                        }
                        // Gson maps the array element by element; Arrays.asList returns a
                        // fixed-size list backed by that array.
                        Restaurant[] restaurants = gson.fromJson(response.toString(), Restaurant[].class);
                        receiver.onReceive(Arrays.asList(restaurants));
                    }

                }, getErrorListener(receiver));

        addToRequestQueue(jsObjRequest, false);
    }

    /**
     * Lists the ids of restaurants the signed-in user has eaten at. Each array element must be an
     * object; its restaurantId is copied, and an element without one gives an empty string at that
     * index.
     */
    public void requestHaveEatenRestaurants(final ResponseReceiver<String[]> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users")
                .append("/")
                .append(authService.getUser().getId())
                .append("/haveeaten_restaurants");
        JsonArrayAuthRequest jsObjRequest = new JsonArrayAuthRequest(url.toString(),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        String[] restaurants = new String[response.length()];

                        for (int i = 0; i < response.length(); i++) {
                            restaurants[i] = response.optJSONObject(i).optString("restaurantId");
                        }

                        receiver.onReceive(restaurants);
                    }

                }, getErrorListener(receiver));

        addToRequestQueue(jsObjRequest, false);
    }

    /**
     * Same restaurantId extraction as requestHaveEatenRestaurants, against the comments service's
     * friends-like list for the signed-in user.
     */
    @Deprecated
    public void requestFriendsLikeRestaurants(final ResponseReceiver<String[]> receiver) {

        StringBuilder url = new StringBuilder("https://comments." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users")
                .append("/")
                .append(authService.getUser().getId())
                .append("/friendslike_restaurants");
        JsonArrayAuthRequest jsObjRequest = new JsonArrayAuthRequest(url.toString(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        String[] restaurants = new String[response.length()];

                        for (int i = 0; i < response.length(); i++) {
                            restaurants[i] = response.optJSONObject(i).optString("restaurantId");
                        }

                        receiver.onReceive(restaurants);
                    }
                }, getErrorListener(receiver));

        addToRequestQueue(jsObjRequest, false);
    }

    /**
     * Loads the comments for one dish, hides the shared dialog and maps the array to Comment
     * objects with Gson.
     */
    @Deprecated
    public void requestMealComments(String mealId, final ResponseReceiver<List<Comment>> receiver) {

        StringBuilder url = new StringBuilder("https://comments." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/dishes")
                .append("/")
                .append(mealId)
                .append("/comments");

        JsonArrayAuthRequest jsObjRequest = new JsonArrayAuthRequest(url.toString(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        hideProgressDialog();
                        Gson gson = new GsonBuilder().create();
                        Comment[] comments = gson.fromJson(response.toString(), Comment[].class);
                        receiver.onReceive(Arrays.asList(comments));
                    }

                }, getErrorListener(receiver));

        addToRequestQueue(jsObjRequest, false);
    }

    /**
     * Loads every comment whose userid matches the signed-in user and maps them to Comment
     * objects.
     */
    @Deprecated
    public void requestUserComments(final ResponseReceiver<List<Comment>> receiver) {

        StringBuilder url = new StringBuilder("https://comments." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/comments")
                .append("?userid=")
                .append((authService.getUser().getId()));

        JsonArrayAuthRequest jsObjRequest = new JsonArrayAuthRequest(url.toString(),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i(TAG, response.toString());

                        hideProgressDialog();

                        Gson gson = new GsonBuilder().create();
                        Comment[] comments = gson.fromJson(response.toString(), Comment[].class);

                        receiver.onReceive(Arrays.asList(comments));
                    }

                }, getErrorListener(receiver));

        addToRequestQueue(jsObjRequest, false);
    }

    /**
     * Chains two requests: first the followee ids, then one comments query covering all of them.
     * An empty followee list returns an empty result at once. That also keeps the trailing-comma
     * removal from running on an empty builder, where deleteCharAt(-1) would throw.
     */
    @Deprecated
    public void requestUserFolloweesComments(final ResponseReceiver<List<Comment>> receiver) {

        requestFollowees(new ResponseReceiver<List<String>>() {
            @Override
            public void onReceive(List<String> response) {

                if (response.isEmpty()) {
                    receiver.onReceive(new ArrayList<Comment>());
                    return;
                }

                // Ids are joined with commas and the last comma is dropped; for followees u1 and
                // u2 the builder goes from u1,u2, to u1,u2.
                StringBuilder builderIds = new StringBuilder();

                for (String userId : response) {
                    builderIds.append(userId);
                    builderIds.append(",");
                }

                builderIds.deleteCharAt(builderIds.length() - 1);

                StringBuilder url = new StringBuilder("https://comments." + ConstantsNetwork.getBaseUrl())
                        .append("/v1")
                        .append("/comments")
                        .append("?userid=")
                        .append((builderIds.toString()));

                JsonArrayAuthRequest jsObjRequest = new JsonArrayAuthRequest(url.toString(),
                        new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray response) {
                                hideProgressDialog();

                                Log.i(TAG, response.toString());

                                Gson gson = new GsonBuilder().create();
                                Comment[] comments = gson.fromJson(response.toString(), Comment[].class);

                                receiver.onReceive(Arrays.asList(comments));
                            }

                        }, getErrorListener(receiver));

                addToRequestQueue(jsObjRequest, false);

            }
        });

    }

    /**
     * Reads the followers list from the first element of the response array and takes the userId
     * of each entry; an entry without one adds an empty string.
     */
    @Deprecated
    public void requestFollowers(final ResponseReceiver<List<String>> receiver) {

        StringBuilder url = new StringBuilder("https://newsfeed." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users")
                .append("/")
                .append((authService.getUser().getId()))
                .append("/followers");

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(url.toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.i(TAG, response.toString());

                List<String> userIds = new ArrayList<>();

                JSONArray followersArray = response.optJSONObject(0).optJSONArray("followers");

                for (int i = 0; i < followersArray.length(); i++) {
                    userIds.add(followersArray.optJSONObject(i).optString("userId"));
                }

                receiver.onReceive(userIds);
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request);

    }

    /**
     * Works like requestFollowers but for followees. An empty response array gives an empty list
     * instead of reading element 0.
     */
    @Deprecated
    public void requestFollowees(final ResponseReceiver<List<String>> receiver) {
        StringBuilder url = new StringBuilder("https://newsfeed." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users")
                .append("/")
                .append(authService.getUser().getId())
                .append("/followees");

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(url.toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.i(TAG, response.toString());

                List<String> userIds = new ArrayList<>();

                JSONArray followersArray = response.length() > 0 ? response.optJSONObject(0).optJSONArray("followees") : new JSONArray();

                if(followersArray.length() > -1) {

                    for (int i = 0; i < followersArray.length(); i++) {
                        Logger.debug("user id is: ", followersArray.optJSONObject(i).optString("userId"));

                        // Entries whose userId text contains null are skipped, so the list holds
                        // only ids that read as real values.
                        if (!followersArray.optJSONObject(i).optString("userId").contains("null")) {
                            userIds.add(followersArray.optJSONObject(i).optString("userId"));
                        }
                    }

                    receiver.onReceive(userIds);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request);

    }

    /**
     * The caller picks the HTTP method for the follower entry that pairs the signed-in user with
     * followeeID. Success reports null to the receiver if one was given.
     */
    @Deprecated
    public void followAnotherUser(int method, final String followeeID, final ResponseReceiver receiver) {

        StringBuilder url = new StringBuilder("https://newsfeed." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users")
                .append("/")
                .append(followeeID)
                .append("/followers")
                .append("/")
                .append(authService.getUser().getId());

        JsonObjectCustomRequest request = new JsonObjectCustomRequest(method, url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (receiver != null) {
                    receiver.onReceive(null);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Fetches one user's profile by id and maps the whole object to User with Gson.
     */
    public void requestUserInfo(final String userId, final ResponseReceiver<User> receiver) {

        StringBuilder url = new StringBuilder("https://oauth." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users")
                .append("/")
                .append(userId);

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                User user = new Gson().fromJson(response.toString(), User.class);
                receiver.onReceive(user);
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Looks a user up by phone number. The response is an array and only its first element is
     * used; the id is copied from its _id field after Gson has mapped the rest.
     */
    public void requestUserInfoByPhone(final String phoneNumber, final ResponseReceiver<User> receiver) {

        StringBuilder url = new StringBuilder("https://oauth." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users")
                .append("/" + phoneNumber)
                .append("/userInfo");

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(url.toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // An empty array or a missing _id throws a JSONException here. It reaches the
                // receiver as a VolleyError, and no toast is shown because this path does not go
                // through getErrorListener.
                try {
                    JSONObject userJson = response.getJSONObject(0);
                    User user = new Gson().fromJson(userJson.toString(), User.class);
                    user.setId(userJson.getString("_id"));
                    receiver.onReceive(user);

                } catch (JSONException ex) {
                    // report the failure to the receiver
                    receiver.onErrorResponse(new VolleyError(ex));
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Builds the search URL from an optional keyword and an optional position; a latitude or
     * longitude of zero counts as no position. Example: query null, lat 43.6, lon -79.4 gives
     * ?searchfor=restaurant&sortby=nearest&lat=43.600000&lon=-79.400000&distance=1000. %f prints
     * six decimals and Locale.US keeps the dot as decimal separator.
     */
    @Deprecated
    public void requestSearch(String query, double lat, double lon, final ResponseReceiver<String[]> receiver) {

        StringBuilder url = new StringBuilder("https://search." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/fandineSearch/search");

        if (query != null) {
            url.append("?keyword=").append(Uri.encode(query));
        }

        if (lat != 0 && lon != 0) {
            // The separator depends on whether a keyword was added, so the position part opens the
            // query string when there is no keyword.
            url.append(query != null ? "&" : "?");
            url.append(String.format(Locale.US, "searchfor=restaurant&sortby=nearest&lat=%f&lon=%f&distance=%d", lat, lon, 1000));
        }

        Logger.debug("Search url is: ", url.toString());

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(url.toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                String[] restaurants = new String[response.length()];

                for (int i = 0; i < response.length(); i++) {
                    restaurants[i] = response.optJSONObject(i).optString("restaurantId");
                }

                hideProgressDialog();
                receiver.onReceive(restaurants);
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Searches users by the URL-encoded keyword and returns their userId values in response order.
     */
    public void requestSearchUser(final String query, final ResponseReceiver<String[]> receiver) {

        StringBuilder url = new StringBuilder("https://search." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/fandineSearch/searchUser")
                .append("?keyword=")
                .append(Uri.encode(query));

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(url.toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                String[] ids = new String[response.length()];

                for (int i = 0; i < response.length(); i++) {
                    ids[i] = response.optJSONObject(i).optString("userId");
                }

                hideProgressDialog();
                receiver.onReceive(ids);

            }
        }, getErrorListener(receiver));

        addToRequestQueue(request);
    }

    /**
     * Restaurant search by type and value. Only searchValue is URL-encoded; type is appended as
     * given, so it must hold no characters that need encoding. Ids come from each result's _id
     * field.
     */
    @Deprecated
    public void requestRestaurants(String type, String searchValue, final ResponseReceiver<String[]> receiver) {

        StringBuilder url = new StringBuilder("https://restaurant." + ConstantsNetwork.getBaseUrl()
                + "/v1/search_restaurants")
                .append("?searchType=" + type)
                .append("&searchValue=" + Uri.encode(searchValue));

        Logger.debug("Restaurant url is: ", url.toString());

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(url.toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                String[] restaurants = new String[response.length()];

                for (int i = 0; i < response.length(); i++) {
                    restaurants[i] = response.optJSONObject(i).optString("_id");
                }

                hideProgressDialog();
                receiver.onReceive(restaurants);

            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Loads the addons of one dish and maps them to DishAddon objects with Gson.
     */
    public void requestDishAddons(final String dishId, final ResponseReceiver<List<DishAddon>> receiver) {

        StringBuilder url = new StringBuilder("https://restaurant." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/dishes")
                .append("/")
                .append(dishId)
                .append("/addons");

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(url.toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Dismisses the dialog without setting the field to null, so a later
                // showProgressDialog shows this same dialog again.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                DishAddon[] addons = new Gson().fromJson(response.toString(), DishAddon[].class);

                receiver.onReceive(Arrays.asList(addons));
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request);

    }

    /**
     * Opens a new order for userId at tableId in the restaurant that ChatService reports as
     * checked in. The receiver gets the new order's id, or an empty string if the response has
     * none.
     */
    public void placeOrder(final String userId, String userName, final String tableId, final ResponseReceiver<String> receiver) {

        String restaurantId = ChatService.getInstance().checkedInRestaurantId();

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("tableId", tableId);
            requestJson.put("restaurantId", restaurantId);
            requestJson.put("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users")
                .append("/").append(userId).append("/orders");

        Logger.debug(TAG, "placeOrder " + requestJson.toString());

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(Request.Method.POST, url.toString(), requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (receiver != null) {
                            receiver.onReceive(response.optString("id"));
                        }
                    }
                }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Adds ready OrderItem objects to an order. Each item goes through Gson to a JSON string and
     * back into a JSONObject so it can sit in the org.json array; an item that fails to parse is
     * left out and the rest are still sent. The receiver gets the id of the first entry in the
     * response's result array.
     */
    public void addOrderItems(final String orderId, final String userId, final List<OrderItem> items, final ResponseReceiver<String> receiver) {

        JSONObject requestJson = new JSONObject();

        JSONArray orderItems = new JSONArray();

        Gson g = new Gson();

        for (OrderItem item : items) {

            try {
                JSONObject itemJson = new JSONObject(g.toJson(item));
                orderItems.put(itemJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            requestJson.put("orderItems", orderItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(userId).append("/orders")
                .append("/").append(orderId)
                .append("/orderItems")
                .append("?isServer=true");

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(Request.Method.PUT, url.toString(), requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, response.toString());

                        String orderItemId = response.optJSONArray("result").optJSONObject(0).optString("id");

                        if (receiver != null) {
                            receiver.onReceive(orderItemId);
                        }
                    }
                }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Adds menu meals to an order, turning each one into an OrderItem through its MealInterface
     * constructor. Gson's output for the item is kept except the price, which is replaced by an
     * object holding just amount, exponent and currencyCode from the item's price.
     */
    public void addOrderItems(List<MealInterface> items, String orderId, final ResponseReceiver<String> receiver) {

        JSONObject requestJson = new JSONObject();

        JSONArray orderItems = new JSONArray();

        Gson g = new Gson();

        for (MealInterface item : items) {


            OrderItem orderItem = new OrderItem(item);

            JSONObject priceJsonObject = new JSONObject();

            try {

                priceJsonObject.put("amount",orderItem.getPrice().getAmount());
                priceJsonObject.put("exponent",orderItem.getPrice().getExponent());
                priceJsonObject.put("currencyCode",orderItem.getPrice().getCurrencyCode());

                JSONObject itemJson = new JSONObject(g.toJson(orderItem));
                itemJson.put("price",priceJsonObject);
                orderItems.put(itemJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            requestJson.put("orderItems", orderItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // isServer is TRUE when the signed-in user does not own MyOrderHelper's current order,
        // else FALSE. Example: user u1 on an order owned by u2 gives equals false, negated true,
        // upper-cased TRUE. A current order must exist.
        String userId =authService.getUser().getId();
        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(userId).append("/orders")
                .append("/").append(orderId)
                .append("/orderItems")
                .append("?isServer=")
               .append(String.valueOf(!userId.equals(myOrderHelper.getCurrentOrder().getOwnerId())).toUpperCase());

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(Request.Method.PUT, url.toString(), requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hides the shared dialog before the receiver sees the first result id.
                        hideProgressDialog();
                        Log.i(TAG, response.toString());

                        String orderItemId = response.optJSONArray("result").optJSONObject(0).optString("id");

                        if (receiver != null) {
                            receiver.onReceive(orderItemId);
                        }
                    }
                }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Sends a body built by the caller to the signed-in user's order items with isServer=true and
     * returns the first result id.
     */
    public void addOrderItem(JSONObject requestJson, String orderId, final ResponseReceiver<String> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(AuthService.getInstance().getUser().getId())
                .append("/orders")
                .append("/").append(orderId)
                .append("/orderItems")
                .append("?isServer=true");

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(Request.Method.PUT, url.toString(), requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        Log.i(TAG, response.toString());

                        String orderItemId = response.optJSONArray("result").optJSONObject(0).optString("id");

                        if (receiver != null) {
                            receiver.onReceive(orderItemId);
                        }
                    }
                }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Deletes one order item. Success reloads the order through getOrder, which saves it to the
     * datastore, and then calls the receiver with null if one was given. Failure is reported only
     * by posting an OrderUpdateErrorEvent: no toast, no receiver call, and the progress dialog is
     * not touched.
     */
    public void removeOrderItem(String orderItemId, final String orderId, final ResponseReceiver receiver) {

        String userId = authService.getUser().getId();

        final String url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(userId)
                .append("/orders")
                .append("/").append(orderId)
                .append("/orderItems")
                .append("/").append(orderItemId)
                .append((WebService.ISSERVER)).toString();


        JsonObjectCustomRequest request = new JsonObjectCustomRequest(Request.Method.DELETE, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        logNetworkRequest(url, response.toString());

                        // With a null receiver, the reloaded order is only saved locally.
                        getOrder(orderId, null);

                        if (receiver != null) {
                            receiver.onReceive(null);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                new OrderUpdateErrorEvent(orderId, error).post();
            }
        });

        addToRequestQueue(request, false);
    }

    /**
     * Fetches one order for the given user; the response is an array. Every order in it is saved
     * through DatastoreHelper before the receiver, if any, gets the first one.
     */
    public void getOrder(final String userId, final String orderId, final ResponseReceiver<Order> receiver) {

        final String url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(userId).append("/orders")
                .append("/").append(orderId)
                .append((WebService.ISSERVER)).toString();

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(Request.Method.GET, url.toString(), new JSONObject(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        String responseString = response.toString();
                        logNetworkRequest(url, responseString);
                        Gson gson = new GsonBuilder().create();
                        Order[] orders = gson.fromJson(responseString, Order[].class);
                        DatastoreHelper.getInstance().saveOrders(orders);
                        if (receiver != null)
                            receiver.onReceive(orders[0]);
                    }
                }, getErrorListener(receiver));

        addToRequestQueue(request, false);


    }

    /**
     * Fetches the bill from the v1 bills endpoint for the given user and order. Like getOrder, it
     * saves every returned order and gives the first one to the receiver.
     */
    public void getBill(final String userId, String orderId, final ResponseReceiver<Order> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/orders")
                .append("/").append(orderId)
                .append("/bills")
                .append("?userId=").append(userId)
                .append("&isServer=TRUE");

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(Request.Method.GET, url.toString(), new JSONObject(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i(TAG, response.toString());

                        Gson gson = new GsonBuilder().create();
                        Order[] orders = gson.fromJson(response.toString(), Order[].class);

                        DatastoreHelper.getInstance().saveOrders(orders);

                        if (receiver != null)
                            receiver.onReceive(orders[0]);
                    }
                }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Same as getBill but against the v2 path that ends in bill; parsing and saving are the same.
     */
    public void getBillV2(final String userId, String orderId, final ResponseReceiver<Order> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v2")
                .append("/orders")
                .append("/").append(orderId)
                .append("/bill")
                .append("?userId=").append(userId)
                .append("&isServer=TRUE");

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(Request.Method.GET, url.toString(), new JSONObject(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i(TAG, response.toString());

                        Gson gson = new GsonBuilder().create();
                        Order[] orders = gson.fromJson(response.toString(), Order[].class);

                        DatastoreHelper.getInstance().saveOrders(orders);

                        if (receiver != null)
                            receiver.onReceive(orders[0]);
                    }
                }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Variant of getOrder that takes the user id from the signed-in user.
     */
    public void getOrder(final String orderId, final ResponseReceiver<Order> receiver) {

        final String userId = authService.getUser().getId();

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(userId).append("/orders")
                .append("/").append(orderId)
                .append((WebService.ISSERVER));

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(Request.Method.GET, url.toString(), new JSONObject(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i(TAG, response.toString());

                        Gson gson = new GsonBuilder().create();
                        Order[] orders = gson.fromJson(response.toString(), Order[].class);
                        DatastoreHelper.getInstance().saveOrders(orders);
                        if (receiver != null) {
                            receiver.onReceive(orders[0]);
                        }
                    }
                }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }
    /**
     * Passes the restaurant's tables JSON on without parsing it.
     */
    public void requestTables(final String restaurantId, final ResponseReceiver<JSONObject> receiver) {

        StringBuilder url = new StringBuilder("https://restaurant." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/").append(restaurantId)
                .append("/tables");

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (receiver != null) {
                    receiver.onReceive(response);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Returns the raw table-assignment object of a restaurant from the order service.
     */
    public void requestTableAssignments(final String restaurantId, final ResponseReceiver<JSONObject> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/restaurants")
                .append("/").append(restaurantId)
                .append("/tableAssignments");

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (receiver != null) {
                    receiver.onReceive(response);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Sends the caller's payload by PUT as the restaurant's new table assignment and passes the
     * raw response on.
     */
    public void updateTableAssignment(final String restaurantId, JSONObject payload, final ResponseReceiver<JSONObject> receiver) {
        Logger.debug(TAG, "updateTableAssignment " + payload.toString());
        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/restaurants")
                .append("/").append(restaurantId)
                .append("/tableAssignments");
        Logger.debug(TAG, "updateTableAssignment " + payload.toString());
        JsonObjectAuthRequest request = new JsonObjectAuthRequest(Request.Method.PUT, url.toString(), payload, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (receiver != null) {
                    receiver.onReceive(response);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Returns one table's raw JSON from the restaurant service.
     */
    public void getTableInfo(final String tableId, final ResponseReceiver<JSONObject> receiver) {

        StringBuilder url = new StringBuilder("https://restaurant." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/tables")
                .append("/").append(tableId);

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (receiver != null) {
                    receiver.onReceive(response);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Fetches the current menu entry for every order item in parallel and returns them in input
     * order. results keeps each answer at its item's index and remaining counts the responses
     * still due. Volley delivers callbacks on the main thread, so only one thread decrements the
     * counter.
     */
    public void reloadOrder(final ArrayList<OrderItem> orderItems, final ResponseReceiver<CopyOnWriteArrayList<MealInterface>> receiver) {

        final CopyOnWriteArrayList<MealInterface> updatedArrayList = new CopyOnWriteArrayList<>();
        // Arrays let the anonymous listeners update the result slots and the counter while the
        // local variables stay final.
        final MealInterface[] results = new MealInterface[orderItems.size()];
        final int[] remaining = {orderItems.size()};

        // Without this return, an empty list would send no request and the receiver would never be
        // called.
        if (orderItems.isEmpty()) {
            receiver.onReceive(updatedArrayList);
            return;
        }

        for (int i = 0; i < orderItems.size(); i++) {
            final int index = i;
            OrderItem item = orderItems.get(i);

            StringBuilder url = new StringBuilder("https://restaurant." + ConstantsNetwork.getBaseUrl())
                    .append("/v1")
                    .append("/menus")
                    .append("/").append(item.getMealId());

            JsonObjectAuthRequest request = new JsonObjectAuthRequest(url.toString(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    RestaurantMenuItem menuItem = new Gson().fromJson(response.toString(), RestaurantMenuItem.class);

                    results[index] = menuItem;
                    // Delivery happens once, when the last response arrives. Example: three items
                    // answered in the order 2, 0, 1 take remaining from 3 to 2 to 1 to 0, and the
                    // list is built as items 0, 1, 2. If any item fails, the count never reaches
                    // zero and only the error listener reports.
                    if (--remaining[0] == 0) {
                        updatedArrayList.addAll(Arrays.asList(results));
                        receiver.onReceive(updatedArrayList);
                    }

                }
            }, getErrorListener(receiver));

            addToRequestQueue(request, false);
        }

    }

    /**
     * Posts form parameters to the OAuth token endpoint; the caller chooses the grant through
     * params (refresh_token, client_credentials or password in this class). The request goes
     * straight onto the queue and skips addToRequestQueue, so no expiry check, no connection check
     * and no custom retry policy apply to it.
     */
    public void requestAccessToken(final HashMap<String, String> params, final ResponseReceiver receiver) {

        StringBuilder url = new StringBuilder("https://oauth." + ConstantsNetwork.getBaseUrl())
                .append("/oauth")
                .append("/token");

        // Only the parameter names are logged.
        Logger.debug("Params are: ", params.keySet().toString());

        StringRequest request = new AccessTokenRequest(Request.Method.POST, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Saved before the receiver runs, so a request queued by the receiver, and any
                // later getToken call, sees the new token.
                storeTokenInfo(response);

                if (receiver != null) {
                    receiver.onReceive(null);
                }

                Log.i(TAG, "token response received");
            }
        }, getErrorListener(receiver)) {
            // Gives Volley the caller's map as the request's parameters.
            @Override
            public HashMap<String, String> getParams() {

                return params;
            }
        };

        getRequestQueue().add(request);

    }

    /**
     * Checks an invitation code for a phone number or email. The contact is URL-encoded, the code
     * is appended as given, and the result is mapped onto PromoCodeValid.
     */
    public void validateInvitationCode(String code, String phoneOrEmail, final ResponseReceiver<PromoCodeValid> receiver) {

        StringBuilder url = new StringBuilder("https://oauth." + ConstantsNetwork.getBaseUrl()
                + "/v1/inviteValues")
                .append("/").append(Uri.encode(phoneOrEmail))
                .append("/invitationCodes")
                .append("/").append(code)
                .append("/validations");
// /invitationCodes/{invitationCode}/validations
        JsonObjectAuthRequest request = new JsonObjectAuthRequest(url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, response.toString());
                PromoCodeValid promo = new Gson().fromJson(response.toString(), PromoCodeValid.class);
                receiver.onReceive(promo);
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Creates invitation codes for the listed invitees, all passed unencoded in the query string.
     * The receiver gets success only when the response has a non-empty invitationCode; otherwise
     * it is not called.
     */
    public void postInvitatationCodes(String userId, String inviteType, String invitees, final ResponseReceiver<String> receiver) {

        StringBuilder url = new StringBuilder("https://oauth." + ConstantsNetwork.getBaseUrl()
                + "/v1/users/" + userId
                + "/invitationCodes?inviteType=" + inviteType
                + "&inviteValues=" + invitees);

        Logger.debug("inv post params are: ", url.toString());

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(Request.Method.POST, url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.i(TAG, response.toString());

                if (!response.opt("invitationCode").toString().isEmpty()) {
                    receiver.onReceive("success");
                }

            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Fetches the invitees record for userId and maps it onto PromoCodeCheck.
     */
    public void checkIfUserUsedPromoCode(final String userId, final ResponseReceiver<PromoCodeCheck> receiver) {

        StringBuilder url = new StringBuilder("https://oauth." + ConstantsNetwork.getBaseUrl()
                + "/v1/invitees")
                .append("/").append(userId);

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, response.toString());
                PromoCodeCheck promo = new Gson().fromJson(response.toString(), PromoCodeCheck.class);
                receiver.onReceive(promo);
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Three steps, each started from the previous one's success: get an app token with
     * client_credentials, POST the account to the byUserPass endpoint, then sign in with a
     * password grant. So the caller's receiver fires only after the user's own token is stored. An
     * empty email means phone sign-up, which sends the verification code and a MOBILE-prefixed
     * username.
     */
    public void requestSignUp(final String dispName, final String email, final String verification_code, final String password, final String phone, final ResponseReceiver<String> receiver) {

        StringBuilder urlB = new StringBuilder("https://oauth." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users")
                .append("/byUserPass");

        final String url = urlB.toString();

        // request access token
        final HashMap<String, String> params = new HashMap<>();

        params.put("grant_type", "client_credentials");

        requestAccessToken(params, new ResponseReceiver() {
            @Override
            public void onReceive(Object response) {

                StringAuthRequest signUpRequest = new StringAuthRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i(TAG, response);

                        HashMap<String, String> params = new HashMap<>();

                        // Sign-in username: MOBILE plus the phone for phone sign-up (along with
                        // the code), otherwise EMAIL plus the email; phone 5551234 with an empty
                        // email gives MOBILE:5551234.
                        if (email.equals("")) {
                            params.put("verification_code", verification_code);
                            params.put("username", "MOBILE:" + phone);
                        } else {
                            params.put("username", "EMAIL:" + email);
                        }

                        params.put("dispName", dispName);
                        params.put("grant_type", "password");
                        params.put("email", email);
                        params.put("password", password);
                        params.put("mobile", phone);
                        params.put("mobType", "ANDROID");

                        // The caller's receiver is passed on here, so it is told only when the
                        // sign-in token arrives.
                        requestAccessToken(params, receiver);

                    }
                }, getErrorListener(receiver)) {
                    // Sign-up body: the same fields as the sign-in step except grant_type, with a
                    // username only for phone sign-up.
                    public HashMap<String, String> getParams() {

                        HashMap<String, String> params = new HashMap<>();

                        if (email.equals("")) {
                            params.put("verification_code", verification_code);
                            params.put("username", "MOBILE:" + phone);
                        }
                        params.put("dispName", dispName);
                        params.put("email", email);
                        params.put("password", password);
                        params.put("mobile", phone);
                        params.put("mobType", "ANDROID");

                        return params;
                    }
                };

                addToRequestQueue(signUpRequest, false);
            }
        });

    }

    /**
     * Asks the server to send a verification code to the number. The receiver is a local one that
     * does nothing, so callers get nothing back, though errors still show a toast through
     * getErrorListener.
     */
    public void postUserCode(final String number) {

        ResponseReceiver<String> receiver = new ResponseReceiver<String>() {
            @Override
            public void onReceive(String response) {

            }
        };

        StringBuilder url = new StringBuilder("https://oauth.")
                .append(ConstantsNetwork.getBaseUrl())
                .append("/phone_numbers")
                .append("/")
                .append((number))
                .append("/verificationCodes");

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(Request.Method.POST, url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                receiver.onReceive(null);

            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * On success, looks the user up by phone, stores that user in AuthService and posts
     * ResetPasswordVerificationCode with the user id. Both points of failure post the same event
     * with the error set and no id.
     */
    public void resetPasswordVerificationCode(final String number,
                                              ResponseReceiver<String> receiver) {

        final String url = new StringBuilder("https://oauth.")
                .append(ConstantsNetwork.getBaseUrl())
                .append("/v2")
                .append("/phone_numbers")
                .append("/")
                .append((number))
                .append("/reset_password_verification_codes").toString();

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                requestUserInfoByPhone(number, new ResponseReceiver<User>() {
                    @Override
                    public void onReceive(User user) {
                        AuthService.getInstance().storeUser(user);
                        new ResetPasswordVerificationCode(number, null, user.getId()).post();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        logNetworkRequest(url, error.getMessage());
                        new ResetPasswordVerificationCode(number, null, null).setError(error).post();
                    }
                });

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logNetworkRequest(url, error.getMessage());
                new ResetPasswordVerificationCode(number, null, null).setError(error).post();
            }
        });

        addToRequestQueue(request, false);
    }

    /**
     * Sends the code and new password for userId by PUT. Success and failure both post a
     * ResetPasswordEvent with the phone and password; on failure the error is set.
     */
    public void resetPasswordByVerificationCode(String userId, String code, final String phoneNo, final String newPassord) {

        StringBuilder url = new StringBuilder("https://oauth." + ConstantsNetwork.getBaseUrl())
                .append("/v2")
                .append("/users")
                .append("/").append(userId)
                .append("/passwords");

        JSONObject postBody = new JSONObject();
        try {
            postBody.put("verification_code", code);
            postBody.put("new_password", newPassord);
        } catch (JSONException e1) {
        }

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(Request.Method.PUT, url.toString(), postBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new ResetPasswordEvent(phoneNo, newPassord).post();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                new ResetPasswordEvent(phoneNo, newPassord).setError(error).post();
            }
        });

        addToRequestQueue(request, false);
    }

    /**
     * Fetches the user that the current token belongs to and maps it to User.
     */
    public void requestCurrentUser(final ResponseReceiver<User> receiver) {

        StringBuilder url = new StringBuilder("https://oauth." + ConstantsNetwork.getBaseUrl())
                .append("/oauth")
                .append("/currentuser");

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.i(TAG, response.toString());

                User user = new Gson().fromJson(response.toString(), User.class);
                receiver.onReceive(user);
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Creates a reservation for the signed-in user from JSON built by the caller; the receiver
     * gets the new id.
     */
    @Deprecated
    public void requestReserve(JSONObject requestParams, final ResponseReceiver<String> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(authService.getUser().getId())
                .append("/reservations");

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(Request.Method.POST, url.toString(), requestParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        receiver.onReceive(response.optString("id"));
                    }
                }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Requests a payment client token and returns its token field. It uses the one-argument queue
     * call, so nothing happens offline.
     */
    @Deprecated
    public void requestBraintreeToken(final ResponseReceiver<String> receiver) {

        StringBuilder url = new StringBuilder("https://payment." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/braintreeTokens");

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, response.toString());
                receiver.onReceive(response.optString("token"));
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request);
    }

    /**
     * Pays the current order. Amount, order id and restaurant come from MyOrderHelper; the
     * currency is fixed to CAD and the discount to 0.
     */
    @Deprecated
    public void requestBraintreePayment(String paymentNonce, final ResponseReceiver<JSONObject> receiver) {

        StringBuilder url = new StringBuilder("https://payment." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/braintreePayments");

        JSONObject params = new JSONObject();
        try {
            params.put("userId", authService.getUser().getId());
            params.put("amount", myOrderHelper.getCurrentOrder().getTotal());
            params.put("orderId", myOrderHelper.getCurrentOrder().getOrderId());
            params.put("currency", "CAD");
            params.put("restaurantId", myOrderHelper.getOrderRestaurant().getRestaurantId());
            params.put("blue_dollar_discount", 0);
            params.put("paymentMethodNonce", paymentNonce);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(url.toString(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                receiver.onReceive(response);
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request);

    }

    /**
     * Adds the signed-in user by PUT as the only customer on the order; the body is customers
     * holding one entry with userId and userName.
     */
    @Deprecated
    public void requestCheckIn(String orderId, final ResponseReceiver<String> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(authService.getUser().getId())
                .append("/orders")
                .append("/").append(orderId)
                .append("/users")
                .append((WebService.ISSERVER));

        JSONObject params = new JSONObject();

        JSONArray customers = new JSONArray();
        JSONObject customer = new JSONObject();

        try {

            customer.put("userId", authService.getUser().getId());
            customer.put("userName", authService.getUser().getDispName());

            customers.put(customer);
            params.put("customers", customers);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectCustomRequest request = new JsonObjectCustomRequest(Request.Method.PUT, url.toString(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, response.toString());
                if (receiver != null) {
                    receiver.onReceive(null);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Checks which contacts have accounts. Each value in list becomes one contact; input_type text
     * means phone numbers, anything else means emails. The receiver gets only the contacts flagged
     * FanDineUser, mapped to User.
     */
    public void checkUserAccount(String userId, ArrayList<String> list, String input_type, final ResponseReceiver<List<User>> receiver) {

        String TEXT = "text";

        StringBuilder url = new StringBuilder("https://oauth." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(authService.getUser().getId())
                .append("/contacts")
                .append("/").append("contacts")
                .append("/followings");

        JSONObject params = new JSONObject();

        JSONArray contacts = new JSONArray();
        String choice = null;
        for (int j = 0; j < list.size(); j++) {

            JSONObject customer = new JSONObject();
            JSONObject PhoneEmail = new JSONObject();
            JSONArray PhonesEmails = new JSONArray();

            try {
                customer.put("name", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Example: input_type text and list [5551234] give contacts: [{name: empty,
                // mobileNumbers: [{mobileNumber: 5551234}]}]; the plural key is choice plus s.
                if (input_type.equals(TEXT)) {

                    choice = "mobileNumber";
                    PhoneEmail.put(choice, list.get(j));

                } else {
                    choice = "email";
                    PhoneEmail.put(choice, list.get(j));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PhonesEmails.put(PhoneEmail);

            try {
                customer.put(choice + "s", PhonesEmails);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            contacts.put(customer);

        }

        try {
            params.put("contacts", contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("parameters are: ", params.toString());

        JsonObjectCustomRequest request = new JsonObjectCustomRequest(Request.Method.POST, url.toString(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.i(TAG, response.toString());

                if (receiver != null) {
                    JSONArray contactsArray = response.optJSONArray("contacts");
                    ArrayList<User> users = new ArrayList<User>();
                    if(contactsArray.length() > -1) {
                        for(int index = 0; index < contactsArray.length(); index++) {
                            JSONObject contact = contactsArray.optJSONObject(index);
                            // optBoolean is false when the flag is missing, so contacts without it
                            // are dropped.
                            if (contact.optBoolean("FanDineUser")) {
                                User user = new Gson().fromJson(contact.toString(), User.class);
                                users.add(user);
                            }
                        }
                        receiver.onReceive(users);
                    }
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Posts a service rating for the restaurant; the receiver must not be null, since it is called
     * without a check.
     */
    @Deprecated
    public void requestSubmitServiceRating(String restaurantId, int rating, final ResponseReceiver receiver) {

        StringBuilder url = new StringBuilder("https://comments." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/restaurants").append("/").append(restaurantId)
                .append("/serviceRating");

        JSONObject params = new JSONObject();
        try {
            params.put("serviceRating", rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectCustomRequest request = new JsonObjectCustomRequest(Request.Method.POST, url.toString(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                receiver.onReceive(null);
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request);

    }

    /**
     * Posts a dish rating tied to the current order and restaurant. Comment text and attachments
     * are optional; each attachment file name becomes a url on the storage host, joined with
     * File.separator.
     */
    @Deprecated
    public void requestSubmitDishRating(ArrayList<String> fileNames, String dishId, int rating, String comment, final ResponseReceiver<String> receiver) {
        StringBuilder url = new StringBuilder("https://comments." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/dishes").append("/").append(dishId)
                .append("/comments");

        JSONObject params = new JSONObject();
        try {
            params.put("rating", rating);
            params.put("restaurantId", myOrderHelper.getOrderRestaurant().getRestaurantId());
            params.put("userId", authService.getUser().getId());
            params.put("userName", authService.getUser().getDispName());
            params.put("orderId", myOrderHelper.getCurrentOrder().getOrderId());

            if (comment != null) {
                params.put("commentContent", comment);
            }

            if (fileNames != null) {
                org.json.JSONArray files = new org.json.JSONArray();

                for (String file : fileNames) {

                    JSONObject fileJson = new JSONObject();
                    fileJson.put("url", "http://attachments.storage.example" + File.separator + file);
                    files.put(fileJson);

                }

                params.put("Content-type","application/json");
                params.put("commentAttachments", files);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(Request.Method.POST, url.toString(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The receiver gets the new comment's id, or an empty string if the
                        // response has none.
                        receiver.onReceive(response.optString("id"));
                    }
                }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Lists ACTIVE orders at one table in the checked-in restaurant. Unlike requestAllOrder, the
     * results are not saved to the datastore.
     */
    public void requestAllOrderAtTable(String tableId, final ResponseReceiver<Order[]> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users")
                .append("/").append(authService.getUser().getId())
                .append("/orders")
                .append("?restaurantId=")
                .append((ChatService.getInstance().checkedInRestaurantId()))
                .append("&isServer=TRUE&tableId=").append(tableId)
                .append("&status=ACTIVE");

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(url.toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i(TAG, response.toString());

                Order[] orders = new Gson().fromJson(response.toString(), Order[].class);


                hideProgressDialog();

                if (receiver != null)
                    receiver.onReceive(orders);

            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Fetches orders at the checked-in restaurant and saves them locally. If no restaurant is
     * checked in, no request is made and the receiver is never called.
     */
    public void requestAllOrder(final ResponseReceiver<Order[]> receiver) {

        if (!TextUtils.isEmpty(ChatService.getInstance().checkedInRestaurantId())) {
            StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                    .append("/v1")
                    .append("/users").append("/").append(authService.getUser().getId())
                    .append("/orders")
                    .append("?restaurantId=")
                    .append((ChatService.getInstance().checkedInRestaurantId()))
                    .append("&isServer=TRUE")
                    .append("&allIncluded=false")
                    .append("&includeEmptyTable=false");

            JsonArrayAuthRequest request = new JsonArrayAuthRequest(url.toString(), new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Gson gson = new Gson();
                    Order[] orders = gson.fromJson(response.toString(), Order[].class);

                    DatastoreHelper.getInstance().saveOrders(orders);

                    if (receiver != null)
                        receiver.onReceive(orders);

                }
            }, getErrorListener(receiver));

            addToRequestQueue(request, false);
        }
    }

    /**
     * Moves MyOrderHelper's current order to tableId by PUT; the receiver gets null on success.
     */
    public void requestSeatUser(String tableId, String userId, int guestsNumber, final ResponseReceiver<String> receiver) {


        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(authService.getUser().getId())
                .append("/orders").append("/")
                .append(myOrderHelper.getCurrentOrder().getOrderId())
                .append("/tables");

        JSONObject params = new JSONObject();
        try {
            params.put("tableId", tableId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectCustomRequest request = new JsonObjectCustomRequest(Request.Method.PUT, url.toString(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (receiver != null) {
                    receiver.onReceive(null);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Same request as requestSeatUser, keyed only by the table.
     */
    @Deprecated
    public void requestSeatMe(final String tableId, final ResponseReceiver<String> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(authService.getUser().getId())
                .append("/orders").append("/")
                .append(myOrderHelper.getCurrentOrder().getOrderId())
                .append("/tables");

        JSONObject params = new JSONObject();
        try {
            params.put("tableId", tableId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectCustomRequest request = new JsonObjectCustomRequest(Request.Method.PUT, url.toString(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (receiver != null) {
                    receiver.onReceive(null);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Two-step upload: first GET signed upload fields for fileName from the comments service, then
     * pass them to uploadFile.
     */
    public void requestUploadPhoto(File file, final String fileName, final ResponseReceiver receiver) {

        StringBuilder url = new StringBuilder("https://comments." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/s3uploads").append("?filename=").append(fileName);

        JsonObjectAuthRequest request = new JsonObjectAuthRequest(Request.Method.GET, url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only the file upload's result reaches the receiver; this response just supplies
                // the signed fields.
                uploadFile(response, fileName, file, receiver);
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Uploads the file to the attachment storage host under fileName. The headers carry the
     * fetched credentials (access key, policy and signature, copied from the params fields
     * S3AcessKey, policy and s3Header) and a public-read acl.
     */
    public void uploadFile(final JSONObject params, final String fileName, File file, final ResponseReceiver<String> receiver) {

        UploadFileRequest uploadFileRequest = new UploadFileRequest("http://attachments.storage.example/" + fileName, getErrorListener(receiver), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (receiver != null) {
                    receiver.onReceive(response);
                }
                Log.i(UploadPhotoService.TAG, "response = " + response);
            }
        }, file) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                headers.put("AWSAccessKeyId", params.optString("S3AcessKey"));
                headers.put("acl", "public-read");
                headers.put("key", fileName);
                headers.put("policy", params.optString("policy"));
                headers.put("signature", params.optString("s3Header"));

                return headers;
            }
        };


        addToRequestQueue(uploadFileRequest, false);
    }

    /**
     * Applies the action named by status to the order, as the last path segment before
     * ?isServer=true; the receiver gets the raw response text.
     */
    public void updateOrderStatus(String status, final String userId, final String orderId, final ResponseReceiver receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(userId)
                .append("/orders").append("/").append(orderId)
                .append("/actions/")
                .append(status + "?isServer=true");

        StringAuthRequest request = new StringAuthRequest(Request.Method.PUT, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Logger.debug(TAG, "order update " + response);

                if (receiver != null) {
                    receiver.onReceive(response);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Loads one page of menu items from offset from with pageSize=50 (from 50 asks for
     * from=50&pageSize=50) and saves the page under the restaurant id before returning it.
     */
    public void getMenuItems(final String restaurantId, int from, final ResponseReceiver<List<RestaurantMenuItem>> receiver) {

        StringBuilder url = new StringBuilder("https://restaurant." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/restaurants")
                .append("/").append(restaurantId)
                .append("/menus")
                .append("?from=")
                .append(from)
                .append("&pageSize=50");

        JsonArrayAuthRequest request = new JsonArrayAuthRequest(url.toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Gson gson = new Gson();
                RestaurantMenuItem[] items = gson.fromJson(response.toString(), RestaurantMenuItem[].class);

                DatastoreHelper.getInstance().saveMenuItems(restaurantId, items);

                if (receiver != null)
                    receiver.onReceive(Arrays.asList(items));

            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, true);
    }

    /**
     * Sets the order's tip by PUT and passes the raw response on.
     */
    public void requestSetTip(int tip, String orderId, final ResponseReceiver receiver) {

        StringBuilder urlBuilder = new StringBuilder("https://order.");
        urlBuilder.append(ConstantsNetwork.getBaseUrl());
        urlBuilder.append("/v1");
        urlBuilder.append("/orders").append("/").append(orderId).append("/tips");

        JSONObject params = new JSONObject();
        try {
            params.put("tip", tip);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectCustomRequest request = new JsonObjectCustomRequest(Request.Method.PUT, urlBuilder.toString(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (receiver != null) {
                    receiver.onReceive(response);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Deletes a reservation or wait entry on the server, then removes the local copy before
     * telling the receiver.
     */
    public void deleteReservationOrWaitNow(final String reservationId, ResponseReceiver<String> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/reservations")
                .append("/")
                .append(reservationId);

        StringAuthRequest request = new StringAuthRequest(Request.Method.DELETE, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DatastoreHelper.getInstance().deleteReservation(reservationId, null);
                if (receiver != null) {
                    receiver.onReceive(response);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Updates a reservation, always using the checked-in restaurant id. A zero date and an empty
     * user id or metadata are left out, and how_many is sent as a string. If building the body
     * throws, the method returns without sending and the receiver is not called.
     */
    public void updateReservationOrWaitNow(Reservation reservation, final ResponseReceiver<String> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/reservations")
                .append("/")
                .append(reservation.getId());

        JSONObject params = new JSONObject();
        try {
            params.put("restaurantId", ChatService.getInstance().checkedInRestaurantId());
            params.put("name", reservation.getName());
            params.put("how_many", "" + reservation.getGuestsNo());

            if (reservation.getDate() != 0) {
                params.put("date", TimeUtils.formatApiDate(reservation.getDate()));
            }

            if (!TextUtils.isEmpty(reservation.getUserId())) {
                params.put("userId", reservation.getUserId());
            }

            params.put("isReservation", reservation.isReservation());

            if (!TextUtils.isEmpty(reservation.getMetaData())) {
                params.put("metaData", reservation.getMetaData());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Logger.debug(TAG, "updateReservation " + params.toString());

        JsonObjectCustomRequest request = new JsonObjectCustomRequest(Request.Method.PUT, url.toString(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, response.toString());
                if (receiver != null) {
                    receiver.onReceive("");
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Creates a reservation or wait entry at the checked-in restaurant under the signed-in user's
     * path. Optional fields follow the same rules as the update, except that a JSONException here
     * is only printed and the request still goes out. The receiver gets the new id.
     */
    public void requestCreateReservationOrWaitNow(String userId, String name, int how_many, long date, boolean isReservation, String metaData, final ResponseReceiver<String> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(authService.getUser().getId())
                .append("/reservations");

        JSONObject params = new JSONObject();
        try {
            params.put("restaurantId", ChatService.getInstance().checkedInRestaurantId());
            params.put("name", name);
            params.put("how_many", "" + how_many);

            // Only positive dates are formatted by TimeUtils.formatApiDate; 0 or below means no
            // date field.
            if (date > 0) {
                params.put("date", TimeUtils.formatApiDate(date));
            }

            if (!TextUtils.isEmpty(userId)) {
                params.put("userId", userId);
            }

            params.put("isReservation", isReservation);

            if (!TextUtils.isEmpty(metaData)) {
                params.put("metaData", metaData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "requestCreateReservationOrWaitNow " + params.toString());

        JsonObjectCustomRequest request = new JsonObjectCustomRequest(Request.Method.POST, url.toString(), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, response.toString());
                if (receiver != null) {
                    receiver.onReceive(response.optString("id"));
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Loads the reservations of the checked-in restaurant with GsonRequest, saves them through
     * DatastoreHelper and passes the array on.
     */
    public void fetchReservationOrWaitNow(final String restaurantId, final ResponseReceiver<Reservation[]> receiver) {

        StringBuilder url = new StringBuilder("https://order." + ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/restaurants").append("/").append(ChatService.getInstance().checkedInRestaurantId())
                .append("/reservations");

        GsonRequest<Reservation[]> request = new GsonRequest<Reservation[]>(url.toString(), Reservation[].class, null, new Response.Listener<Reservation[]>() {
            @Override
            public void onResponse(Reservation[] response) {
                Log.i(TAG, Arrays.deepToString(response));
                DatastoreHelper.getInstance().saveReservations(response);
                if (receiver != null) {
                    receiver.onReceive(response);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);
    }

    /**
     * Registers a push channel for the signed-in user by PUT to a path built from bdUserId and
     * channelId.
     */
    public void registerBDPush(String bdUserId, String channelId, final ResponseReceiver<String> receiver) {

        StringBuilder url = new StringBuilder("https://oauth.").append(ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(AuthService.getInstance().getUser().getId())
                .append("/baiduUsers/").append(bdUserId)
                .append("/channels/").append(channelId);

        StringAuthRequest request = new StringAuthRequest(Request.Method.PUT, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "registerBDPush " + response);
                if (receiver != null) {
                    receiver.onReceive(response);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Turns push on or off for the signed-in user through the on or off path segment.
     */
    public void toggleBDPush(final boolean enabled, final ResponseReceiver<String> receiver) {

        StringBuilder url = new StringBuilder("https://oauth.").append(ConstantsNetwork.getBaseUrl())
                .append("/v1")
                .append("/users").append("/").append(AuthService.getInstance().getUser().getId())
                .append("/applePush/").append(enabled ? "on" : "off");

        StringAuthRequest request = new StringAuthRequest(Request.Method.PUT, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "toggleBDPush " + enabled + " response " + response);
                if (receiver != null) {
                    receiver.onReceive(response);
                }
            }
        }, getErrorListener(receiver));

        addToRequestQueue(request, false);

    }

    /**
     * Sends a chat message's JSON to the chat service and passes the raw response on.
     */
    public void sendMessage(JSONObject jsonParams, final ResponseReceiver receiver) {

        String url = "https://chat." + ConstantsNetwork.getBaseUrl() + "/v1/messages";

        JsonObjectCustomRequest request = new JsonObjectCustomRequest(url, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (receiver != null) {
                    receiver.onReceive(response);
                }
            }
        }, getErrorListener(receiver));


        addToRequestQueue(request, false);

    }

    /**
     * Shared error handling for most requests. With a response body, it logs it and tries to parse
     * it as JSON. The message is error_description or, if that is empty, errorCode with
     * underscores turned to spaces and lower-cased (ERROR_CODE_X becomes error code x); it is
     * shown as a toast unless the status is 404. A body that is not JSON shows the generic
     * server-error toast, and no body only logs. In every case the receiver, if any, gets the
     * error and the dialog is hidden.
     */
    private Response.ErrorListener getErrorListener(final ResponseReceiver receiver) {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse response = error.networkResponse;

                if (response != null && response.data != null) {

                    // The body bytes are decoded with the platform's default charset.
                    String body = new String(response.data);

                    Logger.debug(TAG, "code = " + response.statusCode + " error = " + body);

                    try {

                        JSONObject json = new JSONObject(body);

                        String err = json.optString("error_description");

                        if (err == null || err.equals("")) {
                            err = json.optString("errorCode").replace("_", " ").toLowerCase();
                        }


                        // A 404 is still passed to the receiver below but shows no toast.
                        if (response.statusCode != 404) {

                            Toast.makeText(FanDineApplication.getAppContext(), err, Toast.LENGTH_SHORT).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        Toast
                                .makeText(FanDineApplication.getAppContext(),
                                        FanDineApplication.getResourceString(R.string.server_error),
                                        Toast.LENGTH_SHORT).show();

                    }

                } else {
                    Log.i(TAG, error.toString());
                }

                if (receiver != null) {
                    receiver.onErrorResponse(error);
                }

                hideProgressDialog();

            }
        };
    }

    /**
     * Private preferences file holding prefs_token, prefs_refresh and prefs_expire, shared by
     * storeTokenInfo, getToken and addToRequestQueue.
     */
    private SharedPreferences getSharedPrefs() {
        return FanDineApplication.getAppContext().getSharedPreferences("shared_prefs_key",
                Context.MODE_PRIVATE);
    }


    /**
     * Parses a token response and saves it. expires_in is in seconds, so it is turned into ms and
     * added to now: expires_in 3600 stores now plus 3,600,000 ms. Missing fields become 0 or an
     * empty string. An empty refresh token stops addToRequestQueue from refreshing, and a 0 expiry
     * makes the next request count as expired.
     */
    public void storeTokenInfo(String response) {

        try {
            JSONObject json = new JSONObject(response);

            long expire_in = json.optLong("expires_in") * 1000;
            String token = json.optString("refresh_token");
            // Also updates the static cache, so getToken returns the new value without reading
            // preferences again.
            accessToken = json.optString("access_token");


            getSharedPrefs().edit().putString("prefs_token", accessToken).commit();
            getSharedPrefs().edit().putString("prefs_refresh", token).commit();
            getSharedPrefs().edit().putLong("prefs_expire", new Date().getTime() + expire_in).commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the cached token and loads it from preferences only while the cache is null; returns
     * null if no token was ever stored.
     */
    public String getToken() {
        if (accessToken == null) {
            accessToken = getSharedPrefs().getString("prefs_token", null);
        }

        return accessToken;
    }

    /**
     * Debug log of a URL together with its response or error message.
     */
    void logNetworkRequest(String url, String response) {
        Logger.debug(TAG, "request " + url + " response " + response);
    }

}
