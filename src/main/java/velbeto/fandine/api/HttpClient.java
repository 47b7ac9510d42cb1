/*
 * Builds the app's REST client. getInstance derives a base URL from the configured server address
 * and keeps one HttpClient for that address. The constructor sets up an OkHttp client that stamps
 * the stored token on every request and hands it to Retrofit, which turns the four nested
 * interfaces into the public service fields. Callers take a service from getInstance() and
 * subscribe to the Observable it returns. Nothing is sent before subscription, and Gson parses the
 * answer into the declared type.
 */
package velbeto.fandine.api;

import velbeto.fandine.api.model.AllTablesResponse;
import velbeto.fandine.api.model.FetchPrinterResponse;
import velbeto.fandine.api.model.GetPrintTaskResponse;
import velbeto.fandine.api.model.LoginResponse;
import velbeto.fandine.api.model.ResponseApi;
import velbeto.fandine.api.model.SummaryResponse;
import velbeto.fandine.db.model.DishModel;
import velbeto.fandine.model.ActiveTable;
import velbeto.fandine.model.DeliveryOrder;
import velbeto.fandine.model.Express;
import velbeto.fandine.model.LogoutTicketDTO;
import velbeto.fandine.model.Order;
import velbeto.fandine.model.PastOrder;
import velbeto.fandine.model.PreOrder;
import velbeto.fandine.model.Printer;
import velbeto.fandine.model.TakeOutOrder;
import velbeto.fandine.network.ConstantsNetwork;
import velbeto.fandine.sharedpreferences.ConfigureSharedPreference;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The REST services of the server, one per part of it (oauth, order, restaurant, message), all on
 * the host set in ConstantsNetwork. Every call carries "Authorization: Bearer <prefs_token>" and
 * runs on the io scheduler; a non-2xx answer ends in a retrofit2.adapter.rxjava.HttpException.
 */
public class HttpClient {

    /**
     * The one shared client. It is replaced, not changed, when the address changes, and it is read
     * and written only inside the synchronized getInstance.
     */
    private static HttpClient instance;

    /**
     * These services are final and bound to rootUrl, so a caller holding one keeps calling that
     * address even after getInstance has built a new client.
     */
    public final OauthApiService oauthApiService;
    public final OrderApiService orderApiService;
    public final RestaurantApiService restaurantApiService;
    public final MessageApiService messageApiService;

    /**
     * The normalized base URL this client was built for; getInstance compares it with the current
     * setting to decide whether to rebuild.
     */
    private final String rootUrl;

    /**
     * Builds the services again when the server address has changed since the last call.
     */
    public static synchronized HttpClient getInstance() {
        String url = ConstantsNetwork.getServerUrl();
        // No scheme given means plain http.
        String rootUrl = (url.contains("://") ? url : "http://" + url) + "/";
        // An equal string reuses the existing client; a different address builds a whole new
        // OkHttp and Retrofit pair.
        if (instance == null || !instance.rootUrl.equals(rootUrl)) {
            instance = new HttpClient(rootUrl);
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a client.
     */
    private HttpClient(String rootUrl) {
        this.rootUrl = rootUrl;
        // Each HttpClient gets its own OkHttpClient with one application interceptor that rewrites
        // every outgoing request.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Read on each call, so a token stored after login is used at once.
                        String token = new ConfigureSharedPreference().read(ConfigureSharedPreference.PREFS_TOKEN, "");
                        // header() replaces any Authorization header already on the request
                        // instead of adding a second one; the rebuilt request then continues down
                        // the chain.
                        return chain.proceed(chain.request().newBuilder()
                                .header("Authorization", "Bearer " + token)
                                .build());
                    }
                })
                .build();
        // GsonConverterFactory maps JSON to and from the model classes by field name, which is why
        // those classes keep the server's snake_case names. createWithScheduler(Schedulers.io())
        // subscribes each call on an io thread, so callers that touch views must move back to the
        // main thread themselves.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(rootUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        // Retrofit builds these services as proxies driven by the annotations; a bad annotation on
        // a method shows up only when that method is first called.
        oauthApiService = retrofit.create(OauthApiService.class);
        orderApiService = retrofit.create(OrderApiService.class);
        restaurantApiService = retrofit.create(RestaurantApiService.class);
        messageApiService = retrofit.create(MessageApiService.class);
    }

    /**
     * Endpoint paths have no leading slash, so they append to rootUrl's path instead of replacing
     * it.
     */
    public interface OauthApiService {

        /**
         * Body: mobile (with country code), password, is_mqtt_push, locale.
         */
        @POST("oauth/v1/login")
        Observable<LoginResponse> login(@Body Map<String, String> body);

        /**
         * Declared as Object, so Gson turns whatever JSON comes back into plain maps and lists.
         */
        @POST("oauth/v1/logout")
        Observable<Object> logout(@Body LogoutTicketDTO ticket);

        @POST("oauth/v1/phone_numbers/{phone}/reset_password_verification_codes")
        Observable<ResponseApi> requestPasswordResetVerificationCode(@Path("phone") String phone);

        /**
         * Body: verification_code, new_password.
         */
        @PUT("oauth/v1/phone_numbers/{phone}/password")
        Observable<Object> resetPasswordUsingVerificationCode(@Path("phone") String phone, @Body HashMap<String, String> body);

        /**
         * Both ids go into path segments, and the PUT is sent with an empty body.
         */
        @PUT("oauth/v1/users/{userId}/current_restaurant/{restaurantId}")
        Observable<Object> switchRestaurant(@Path("userId") String userId, @Path("restaurantId") String restaurantId);
    }

    /**
     * isServer and allIncluded are strings in some methods and booleans in others. Retrofit writes
     * either one as its toString, and leaves out any query parameter whose value is null.
     */
    public interface OrderApiService {

        /**
         * The Java parameters run orderId first and userId second, the reverse of their order in
         * the URL, so callers must pass them in this order.
         */
        @GET("order/v1/users/{userId}/orders/{orderId}")
        Observable<Order> getOrderDetail(@Path("orderId") String orderId, @Path("userId") String userId,
                                         @Query("isServer") String isServer, @Query("allIncluded") String allIncluded,
                                         @Query("locale") String locale);

        /**
         * status: ready, delivering, picked_up.
         */
        @PUT("order/v1/users/{userId}/orders/{orderId}/actions/{status}")
        Observable<Object> updateOrderStatus(@Path("userId") String userId, @Path("orderId") String orderId,
                                             @Path("status") String status, @Query("isServer") String isServer);

        /**
         * The same users/orders prefix as updateOrderStatus, with the action fixed to close.
         */
        @PUT("order/v1/users/{userId}/orders/{orderId}/actions/close")
        Observable<Object> closeOrder(@Path("userId") String userId, @Path("orderId") String orderId,
                                      @Query("isServer") String isServer, @Query("allIncluded") String allIncluded);

        /**
         * Body: reason.
         */
        @PUT("order/v1/users/{userId}/orders/{orderId}/actions/cancel")
        Observable<Map<String, Object>> cancel_order(@Path("userId") String userId, @Path("orderId") String orderId,
                                                     @Query("isServer") boolean isServer, @Body Map<String, Object> body);

        /**
         * Body: add_minutes.
         */
        @PUT("order/v1/orders/{orderId}/picked_up_time")
        Observable<Object> updateOrderPickedUpTime(@Path("orderId") String orderId, @Body Map<String, Object> body);

        /**
         * Gson serializes the Express object as the JSON body.
         */
        @PUT("order/v1/orders/{orderId}/express")
        Observable<Object> updateOrderExpress(@Path("orderId") String orderId, @Body Express express);

        /**
         * No body and no query parameter; only the order id is sent.
         */
        @PUT("order/v1/orders/{orderId}/customer_copy_tag")
        Observable<Object> updateCustomerCopyTag(@Path("orderId") String orderId);

        /**
         * Gson fills SummaryResponse by matching JSON keys to its field names, such as dine_in and
         * split_to_restaurant.
         */
        @GET("order/v1/restaurants/{restaurantId}/summary")
        Observable<SummaryResponse> getSummary(@Path("restaurantId") String restaurantId);

        /**
         * Orders since date (yyyy-MM-dd), newest first, page by page.
         */
        @GET("order/v1/restaurants/{restaurantId}/past_orders")
        Observable<List<PastOrder>> getAllPastOrders(@Path("restaurantId") String restaurantId, @Query("page") String page,
                                                     @Query("pageSize") String pageSize, @Query("date") String date,
                                                     @Query("isServer") boolean isServer);

        /**
         * As getAllPastOrders, of one type: DINNER_PREORDER or TAKEOUT_DELIVERY.
         */
        @GET("order/v1/restaurants/{restaurantId}/past_orders")
        Observable<List<PastOrder>> getPastOrders(@Path("restaurantId") String restaurantId, @Query("page") String page,
                                                  @Query("pageSize") String pageSize, @Query("date") String date,
                                                  @Query("type") String type, @Query("isServer") boolean isServer);

        /**
         * A null printerId drops that query parameter, so the request is not narrowed to one
         * printer.
         */
        @GET("order/v1/devices/{deviceId}/print_tasks")
        Observable<GetPrintTaskResponse> getDevicePrintTask(@Path("deviceId") String deviceId, @Query("printerId") String printerId,
                                                            @Query("locale") String locale);

        /**
         * Body: printed_number, and on failure code "FAILED" and message.
         */
        @PUT("order/v1/print_tasks/{printTaskId}")
        Observable<Map<String, Object>> updatePrintedNumber(@Path("printTaskId") String printTaskId, @Body Map<String, Object> body);
    }

    /**
     * Calls for menus, tables and printer records, all under restaurant/v1.
     */
    public interface RestaurantApiService {

        /**
         * filter names the dishes wanted, e.g. "is_dinner".
         */
        @GET("restaurant/v1/restaurants/{restaurantId}/dishes")
        Observable<List<DishModel>> getRestaurantMenus(@Path("restaurantId") String restaurantId, @Query("isServer") boolean isServer,
                                                       @Query("locale") String locale, @Query("filter") String filter);

        /**
         * The answer wraps the table list in an object under "tables", which AllTablesResponse
         * unpacks.
         */
        @GET("restaurant/v1/restaurants/{restaurantId}/tables")
        Observable<AllTablesResponse> getAllTables(@Path("restaurantId") String restaurantId);

        /**
         * The printers of this device.
         */
        @GET("restaurant/v1/restaurants/{restaurantId}/printers")
        Observable<FetchPrinterResponse> fetchPrinter(@Path("restaurantId") String restaurantId, @Query("deviceId") String deviceId);

        /**
         * The same endpoint as fetchPrinter but without the deviceId filter. Because Retrofit
         * omits null queries, fetchPrinter called with a null deviceId sends this same request.
         */
        @GET("restaurant/v1/restaurants/{restaurantId}/printers")
        Observable<FetchPrinterResponse> fetchAllPrinter(@Path("restaurantId") String restaurantId);

        /**
         * Answers {"id": <new printer id>}.
         */
        @POST("restaurant/v1/restaurants/{restaurantId}/printers")
        Observable<Map<String, Object>> createPrinter(@Path("restaurantId") String restaurantId, @Body Printer printer);

        /**
         * Gson reads JSON numbers in the returned map as Double.
         */
        @PUT("restaurant/v1/restaurants/{restaurantId}/printers/{printerId}")
        Observable<Map<String, Object>> updatePrinter(@Path("restaurantId") String restaurantId, @Path("printerId") String printerId,
                                                      @Body Printer printer);

        @DELETE("restaurant/v1/restaurants/{restaurantId}/printers/{printerId}")
        Observable<Map<String, Object>> deletePrinter(@Path("restaurantId") String restaurantId, @Path("printerId") String printerId);
    }

    /**
     * Lists in these answers are parsed straight into lists of the model classes.
     */
    public interface MessageApiService {

        /**
         * The latest event of each active dine-in order.
         */
        @GET("message/v1/restaurants/{restaurantId}/active_tables")
        Observable<List<ActiveTable>> getLatestActiveTable(@Path("restaurantId") String restaurantId);

        /**
         * The same path as getLatestActiveTable, narrowed by tableId; a null tableId sends the
         * unfiltered request.
         */
        @GET("message/v1/restaurants/{restaurantId}/active_tables")
        Observable<List<ActiveTable>> getLatestActiveTableByTableId(@Path("restaurantId") String restaurantId, @Query("tableId") String tableId);

        /**
         * sort: "urgent" (soonest pickup first) or "newest".
         */
        @GET("message/v1/restaurants/{restaurantId}/preorders")
        Observable<List<PreOrder>> getPreOrderList(@Path("restaurantId") String restaurantId, @Query("sort") String sort);

        /**
         * order: "ASC" or "DESC".
         */
        @GET("message/v1/restaurants/{restaurantId}/takeouts")
        Observable<List<TakeOutOrder>> getTakeOutList(@Path("restaurantId") String restaurantId, @Query("order") String order);

        /**
         * Delivery orders of the restaurant created since the given time (ms).
         */
        @GET("message/v1/restaurants/{restaurantId}/delivery_orders")
        Observable<List<DeliveryOrder>> getDeliveryOrder(@Path("restaurantId") String restaurantId, @Query("since") Long since);

        /**
         * Body: delivered.
         */
        @PUT("message/v1/notifications/{notificationId}")
        Observable<JSONObject> confirmNotificationDelivery(@Path("notificationId") String notificationId, @Body HashMap<String, Object> body);
    }
}
