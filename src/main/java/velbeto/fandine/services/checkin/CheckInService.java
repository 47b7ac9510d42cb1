/*
 * Background worker that resolves check-in data from the restaurant API and reports back through a
 * ResultReceiver passed in each intent. The intent's resource type chooses the work. A table bar
 * code is looked up to get the table and its restaurant, or the restaurant already stored in the
 * shared MyOrderHelper is fetched in full. Both paths build a URL, queue an authenticated request
 * and return at once. The response listeners update MyOrderHelper and send result code 1, or 0 on
 * failure.
 */
package velbeto.fandine.services.checkin;

import velbeto.fandine.R;
import velbeto.fandine.basis.model.restaurant.Restaurant;
import velbeto.fandine.basis.model.restaurant.Table;
import velbeto.fandine.network.ConstantsNetwork;
import velbeto.fandine.network.WebService;
import velbeto.fandine.network.requests.JsonArrayAuthRequest;
import velbeto.fandine.network.requests.JsonObjectAuthRequest;
import velbeto.fandine.services.MyOrderHelper;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.     <p/>
 */
public class CheckInService extends IntentService {

    public final static String ORIGINAL_INTENT_EXTRA = "velbeto.fandine.service.ORIGINAL_INTENT_EXTRA";
    public static final String RESOURCE_TYPE_EXTRA = "velbeto.fandine.service.RESOURCE_TYPE_EXTRA";
    public static final int RESOURCE_TYPE_BAR_CODE = 1;
    /**
     * Replaced on every intent; the request methods copy it into a final local before queuing, so
     * each response reaches the receiver of the intent that started it.
     */
    private ResultReceiver mCallback;
    public final static String TAG_BAR_CODE = "tag_bar_coded";

    public final static String TAG_RESTAURANT_ID = "tag_restaurant_id";
    public final static int RESOURCE_TYPE_RESTAURANT = 2;
    public static final String SERVICE_CALLBACK = "velbeto.fandine.service.SERVICE_CALLBACK";


    /**
     * Its extras are sent back to the receiver on every failure and on bar code success.
     */
    private Intent mOriginalRequestIntent;

    /**
     * mOrderHelper  - shared helper holding the current order's table and restaurant.
     */
    private MyOrderHelper mOrderHelper = MyOrderHelper.getInstance();


    public CheckInService() {
        super("CheckInService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mOriginalRequestIntent = intent;
        Bundle bundle = intent.getExtras();
        // An intent without extras is dropped and its receiver never hears back.
        if (bundle != null) {
            // The callback comes from each intent. Each request keeps its own receiver and extras,
            // so a later intent does not affect earlier responses.
            mCallback = bundle.getParcelable(SERVICE_CALLBACK);
            // getInt returns 0 when the extra is absent, and 0 or any other unknown value matches
            // no case, so nothing is sent.
            int requestType = bundle.getInt(RESOURCE_TYPE_EXTRA);
            switch (requestType) {
                case RESOURCE_TYPE_BAR_CODE:
                    String barCode =  bundle.getString(TAG_BAR_CODE);
                    requestTableInfo(barCode);
                    break;
                case RESOURCE_TYPE_RESTAURANT:
                    requestRestaurantInfo();
                    break;
            }
        }
    }
    private void requestTableInfo(String barCode) {
        StringBuilder builder = new StringBuilder("https://restaurant." + ConstantsNetwork.getBaseUrl());
        builder.append("/v1");
        builder.append("/tableBarCodes");
        builder.append("/");
        builder.append(barCode);
        final ResultReceiver callback = mCallback;
        final Bundle extras = mOriginalRequestIntent.getExtras();
        JsonObjectAuthRequest request = new JsonObjectAuthRequest(builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString gives an empty string instead of throwing when restaurantId is
                        // absent, so the mismatch check below still runs.
                        String restaurantId = response.optString("restaurantId");
                        Table table = new Gson().fromJson(response.toString(), Table.class);
                        // The QR code comes from the table MyOrderHelper already holds, not from
                        // the response, so a table must be set there before this request is made.
                        table.setQrCode(mOrderHelper.getTable().getQrCode());
                        // Switching restaurants empties the cart and warns the user; with no
                        // current order restaurant the scan is taken silently. Example: a cart
                        // from restaurant A and a code from restaurant B clear the cart, show the
                        // toast, then make B the order restaurant.
                        if(mOrderHelper.getOrderRestaurant() != null && !  restaurantId.equals( mOrderHelper.getOrderRestaurant().getRestaurantId())){
                            mOrderHelper.clearCart();
                            Toast.makeText(getApplicationContext(), getString(R.string.restaurant_wrong_restaurant_alert),
                                    Toast.LENGTH_LONG).show();
                        }
                        mOrderHelper.setTable(table);
                        // Only the id is known at this point; requestRestaurantInfo can later
                        // replace this with the full restaurant.
                        mOrderHelper.setOrderRestaurant(new Restaurant(restaurantId));
                        callback.send(1, extras);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.send(0, extras);
            }
        });
        // Queued and not awaited, so onHandleIntent returns before any response arrives.
        WebService.getInstance().addToRequestQueue(request, false);
    }

    /**
     * Fetches /v1/restaurants/<id> for the current order restaurant, which must already be set or
     * building the URL throws.
     */
    private void requestRestaurantInfo(){
        StringBuilder builder = new StringBuilder("https://restaurant." + ConstantsNetwork.getBaseUrl());
        builder.append("/v1");
        builder.append("/restaurants");
        builder.append("/");
        builder.append(mOrderHelper.getOrderRestaurant().getRestaurantId());
        final ResultReceiver callback = mCallback;
        final Bundle extras = mOriginalRequestIntent.getExtras();
        JsonArrayAuthRequest request = new JsonArrayAuthRequest(builder.toString(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array yields null here, which is reported as a failure.
                        JSONObject jsonObject = response.optJSONObject(0);
                        if (jsonObject == null) {
                            callback.send(0, extras);
                            return;
                        }
                        // Only the first array element is used; any further ones are ignored.
                        Restaurant restaurant = new Gson().fromJson(jsonObject.toString(), Restaurant.class);
                        mOrderHelper.setOrderRestaurant(restaurant);
                        // Unlike the other replies, success here sends a new bundle holding only
                        // the resource type, not the original extras.
                        Bundle data = new Bundle();
                        data.putInt(CheckInService.RESOURCE_TYPE_EXTRA, RESOURCE_TYPE_RESTAURANT);
                        callback.send(1, data);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.send(0, extras);
            }
        });
        WebService.getInstance().addToRequestQueue(request, false);

    }
}
