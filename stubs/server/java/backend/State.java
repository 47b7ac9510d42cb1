/*
 * The backend stand-in written for this project: the server's state (loaded from stubs/server/seed.json) and the
 * work behind every call of the app's api/HttpClient services. JSON names are those of the app's models.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class State {

    /** An answer other than 200: status and the body {"error", "error_description"}. */
    static class Fail extends RuntimeException {
        final int status;
        final String error;

        Fail(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    /** One HTTP call: verb, path segments, query, JSON body, bearer token. */
    static class Call {
        final String verb;
        final String[] path;
        final Map<String, String> query;
        final JsonElement body;
        final String token;
        String[] args;

        Call(String verb, String path, Map<String, String> query, JsonElement body, String token) {
            this.verb = verb;
            this.path = path.replaceAll("^/+|/+$", "").split("/");
            this.query = query;
            this.body = body;
            this.token = token;
        }

        /** Matches verb and path, "*" standing for one segment, which goes to args. */
        boolean is(String verb, String pattern) {
            String[] p = pattern.split("/");
            if (!this.verb.equals(verb) || p.length != path.length) return false;
            List<String> a = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) a.add(path[i]);
                else if (!p[i].equals(path[i])) return false;
            }
            args = a.toArray(new String[0]);
            return true;
        }

        JsonObject body() {
            if (body == null || !body.isJsonObject()) throw new Fail(400, "invalid_request", "a JSON object body is required");
            return body.getAsJsonObject();
        }
    }

    private static final Pattern NOW = Pattern.compile("now(?:([+-]\\d+)([mhd]))?");

    private final BiConsumer<String, String> publisher;
    private final JsonObject messages;
    private final JsonObject printPolling;
    private final long expiresIn;
    final List<JsonObject> users, restaurants, tables, dishes, orders, printers, tasks;
    private final Map<String, String> accessTokens = new HashMap<>();

    synchronized boolean tokenValid(String accessToken) {
        return accessTokens.containsKey(accessToken);
    }
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> notifications = new LinkedHashMap<>();
    private final Random random = new Random();
    private long nextOrderNo;
    private int seq = 100;
    private String pushLocale = "zh_CN";
    /** The server's own address, against which the state's relative avatar paths are sent. */
    String base = "";

    State(Path seedFile, BiConsumer<String, String> publisher) throws IOException {
        this.publisher = publisher;
        JsonObject seed;
        try (Reader r = new InputStreamReader(Files.newInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        }
        resolveTimes(seed, System.currentTimeMillis());
        messages = seed.getAsJsonObject("event_messages");
        printPolling = seed.getAsJsonObject("print_polling");
        expiresIn = seed.get("token_expires_in").getAsLong();
        users = list(seed, "users");
        restaurants = list(seed, "restaurants");
        tables = list(seed, "tables");
        dishes = list(seed, "dishes");
        orders = list(seed, "orders");
        printers = list(seed, "printers");
        tasks = list(seed, "print_tasks");
        for (JsonObject o : orders) {
            nextOrderNo = Math.max(nextOrderNo, o.get("order_no").getAsLong() + 1);
            complete(o);
            if (o.has("paid") && o.remove("paid").getAsBoolean()) settle(o, true);
        }
    }

    // ---------------------------------------------------------------- calls

    synchronized JsonElement handle(Call c) {
        if (c.is("POST", "oauth/v1/login")) return login(c.body());
        if (c.is("POST", "oauth/v1/logout")) return logout(c.body());
        if (c.is("POST", "oauth/v1/phone_numbers/*/reset_password_verification_codes")) return requestCode(c.args[0]);
        if (c.is("PUT", "oauth/v1/phone_numbers/*/password")) return resetPassword(c.args[0], c.body());

        String userId = c.token == null ? null : accessTokens.get(c.token);
        if (userId == null) throw new Fail(401, "invalid_token", "missing or unknown access token");
        JsonObject user = find(users, "id", userId);

        if (c.is("PUT", "oauth/v1/users/*/current_restaurant/*")) return switchRestaurant(user, c.args[0], c.args[1]);

        if (c.is("GET", "order/v1/users/*/orders/*")) return orderOut(order(user, c.args[1]), c.query.get("locale"));
        if (c.is("PUT", "order/v1/users/*/orders/*/actions/*")) return action(user, order(user, c.args[1]), c.args[2], c.body);
        if (c.is("PUT", "order/v1/orders/*/picked_up_time")) return addMinutes(order(user, c.args[0]), c.body());
        if (c.is("PUT", "order/v1/orders/*/express")) return express(order(user, c.args[0]), c.body());
        if (c.is("PUT", "order/v1/orders/*/customer_copy_tag")) return copyTag(order(user, c.args[0]));
        if (c.is("GET", "order/v1/restaurants/*/summary")) return summary(restaurant(user, c.args[0]));
        if (c.is("GET", "order/v1/restaurants/*/past_orders")) return pastOrders(restaurant(user, c.args[0]), c.query);
        if (c.is("GET", "order/v1/devices/*/print_tasks")) return deviceTasks(user, c.args[0], c.query.get("printerId"), c.query.get("locale"));
        if (c.is("PUT", "order/v1/print_tasks/*")) return updatePrinted(user, c.args[0], c.body());

        if (c.is("GET", "restaurant/v1/restaurants/*/dishes")) return dishes(restaurant(user, c.args[0]), c.query.get("filter"));
        if (c.is("GET", "restaurant/v1/restaurants/*/tables")) return tables(restaurant(user, c.args[0]));
        if (c.is("GET", "restaurant/v1/restaurants/*/printers")) return printers(restaurant(user, c.args[0]), c.query.get("deviceId"));
        if (c.is("POST", "restaurant/v1/restaurants/*/printers")) return createPrinter(restaurant(user, c.args[0]), c.body());
        if (c.is("PUT", "restaurant/v1/restaurants/*/printers/*")) return updatePrinter(restaurant(user, c.args[0]), c.args[1], c.body());
        if (c.is("DELETE", "restaurant/v1/restaurants/*/printers/*")) return deletePrinter(restaurant(user, c.args[0]), c.args[1]);

        if (c.is("GET", "message/v1/restaurants/*/active_tables")) return activeTables(restaurant(user, c.args[0]), c.query.get("tableId"));
        if (c.is("GET", "message/v1/restaurants/*/preorders")) return preOrders(restaurant(user, c.args[0]), c.query.get("sort"));
        if (c.is("GET", "message/v1/restaurants/*/takeouts")) return takeouts(restaurant(user, c.args[0]), c.query.get("order"));
        if (c.is("GET", "message/v1/restaurants/*/delivery_orders")) return deliveries(restaurant(user, c.args[0]), c.query.get("since"));
        if (c.is("PUT", "message/v1/notifications/*")) return confirmNotification(c.args[0], c.body());

        throw new Fail(404, "not_found", "no such call: " + c.verb + " /" + String.join("/", c.path));
    }

    // ---------------------------------------------------------------- oauth

    private JsonElement login(JsonObject body) {
        JsonObject user = find(users, "mobile", s(body, "mobile"));
        if (user == null || s(body, "password") == null || !s(body, "password").equals(s(user, "password"))) {
            throw new Fail(400, "invalid_grant", "Wrong mobile number or password");
        }
        if (s(body, "locale") != null) pushLocale = s(body, "locale");
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, s(user, "id"));
        refreshTokens.put(refresh, s(user, "id"));
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("refresh_token", refresh);
        token.addProperty("expires_in", expiresIn);
        JsonArray list = new JsonArray();
        JsonObject current = null;
        for (JsonElement id : arr(user, "restaurants")) {
            JsonObject r = find(restaurants, "_id", id.getAsString());
            list.add(restaurantOut(r));
            if (id.getAsString().equals(s(user, "current_restaurant_id"))) current = restaurantOut(r);
        }
        JsonObject out = new JsonObject();
        out.add("token", token);
        out.add("print_polling", printPolling.deepCopy());
        out.add("restaurants", list);
        out.add("current_restaurant", current);
        JsonObject currentUser = strip(user, "mobile", "password", "restaurants");
        if (s(currentUser, "avatarPath") != null) currentUser.addProperty("avatarPath", base + "/" + s(currentUser, "avatarPath"));
        out.add("current_user", currentUser);
        return out;
    }

    private JsonElement logout(JsonObject body) {
        accessTokens.remove(s(body, "access_token"));
        refreshTokens.remove(s(body, "refresh_token"));
        return new JsonObject();
    }

    private JsonElement requestCode(String phone) {
        if (find(users, "mobile", phone) == null) throw new Fail(404, "not_found", "No user with the phone number " + phone);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[backend] verification code for " + phone + ": " + code);
        return new JsonObject();
    }

    private JsonElement resetPassword(String phone, JsonObject body) {
        JsonObject user = find(users, "mobile", phone);
        String code = s(body, "verification_code");
        if (user == null || code == null || !code.equals(codes.get(phone))) {
            throw new Fail(400, "invalid_code", "The verification code is wrong or has expired");
        }
        String password = s(body, "new_password");
        if (password == null || password.isEmpty()) throw new Fail(400, "invalid_request", "The new password is empty");
        user.addProperty("password", password);
        codes.remove(phone);
        return new JsonObject();
    }

    private JsonElement switchRestaurant(JsonObject user, String userId, String restaurantId) {
        if (!userId.equals(s(user, "id"))) throw new Fail(403, "forbidden", "Not your user id");
        restaurant(user, restaurantId);
        user.addProperty("current_restaurant_id", restaurantId);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- orders

    JsonElement action(JsonObject user, JsonObject o, String action, JsonElement body) {
        String type = s(o, "order_type");
        String status = s(o, "status");
        if ("CANCELLED".equals(status)) throw new Fail(409, "conflict", "The order is cancelled");
        switch (action) {
            case "ready":
                needDelivery(o, "PREPARING");
                delivery(o, "READY");
                event(o, "READY_FOR_DELIVERY");
                break;
            case "delivering":
                needDelivery(o, "READY");
                delivery(o, "DELIVERING");
                event(o, "ORDER_DELIVERING");
                break;
            case "picked_up":
                if (!"TAKEOUT".equals(type) && !"PREORDER".equals(type)) throw new Fail(409, "conflict", "Only take-out and pre-orders are picked up");
                if (b(o, "picked_up")) throw new Fail(409, "conflict", "The order is already picked up");
                o.addProperty("picked_up", true);
                if ("PREORDER".equals(type)) o.addProperty("redeemed_time", time(System.currentTimeMillis()));
                event(o, "TAKEOUT".equals(type) ? "PICKED_UP_TAKEOUT" : "REDEEMED_PREORDER");
                break;
            case "close":
                if ("CLOSED".equals(status)) throw new Fail(409, "conflict", "The order is already closed");
                if (paid(o)) {
                    o.addProperty("status", "CLOSED");
                    event(o, "CHECK_OUT");
                } else {
                    settle(o, false);
                    event(o, "TAKEOUT".equals(type) ? "OFFLINE_PAID_TAKEOUT" : "OFFLINE_PAID");
                }
                break;
            case "cancel":
                if ("CLOSED".equals(status)) throw new Fail(409, "conflict", "A closed order cannot be cancelled");
                String reason = body != null && body.isJsonObject() ? s(body.getAsJsonObject(), "reason") : null;
                if (reason == null || reason.trim().isEmpty()) throw new Fail(400, "invalid_request", "A reason is required");
                o.addProperty("status", "CANCELLED");
                o.addProperty("reason", reason);
                o.addProperty("canceled_by", s(user, "dispName"));
                addTasks(o, "CANCEL");
                event(o, "CANCEL_ORDER");
                break;
            default:
                throw new Fail(400, "invalid_request", "Unknown order action " + action);
        }
        return orderOut(o, null);
    }

    private void needDelivery(JsonObject o, String deliveryStatus) {
        if (!"DELIVERY".equals(s(o, "order_type")) || !deliveryStatus.equals(s(o, "delivery_status"))) {
            throw new Fail(409, "conflict", "The delivery status is " + s(o, "delivery_status") + ", not " + deliveryStatus);
        }
    }

    private void delivery(JsonObject o, String deliveryStatus) {
        o.addProperty("delivery_status", deliveryStatus);
        o.addProperty("consumer_delivery_status", deliveryStatus);
    }

    private JsonElement addMinutes(JsonObject o, JsonObject body) {
        int minutes = body.has("add_minutes") ? body.get("add_minutes").getAsInt() : 0;
        if (minutes <= 0) throw new Fail(400, "invalid_request", "add_minutes must be positive");
        long base = Math.max(ms(s(o, "picked_up_time")), System.currentTimeMillis());
        o.addProperty("picked_up_time", time(base + minutes * 60000L));
        o.addProperty("add_minutes", o.get("add_minutes").getAsInt() + minutes);
        return orderOut(o, null);
    }

    private JsonElement express(JsonObject o, JsonObject body) {
        if (!"DELIVERY".equals(s(o, "order_type"))) throw new Fail(409, "conflict", "Not a delivery order");
        if (s(body, "company_name") == null || s(body, "company_name").isEmpty()) throw new Fail(400, "invalid_request", "company_name is required");
        JsonObject express = new JsonObject();
        express.addProperty("company_name", s(body, "company_name"));
        express.addProperty("order_no", s(body, "order_no"));
        o.add("express", express);
        // The courier takes the parcel: a ready order is then on its way.
        if ("READY".equals(s(o, "delivery_status"))) {
            delivery(o, "DELIVERING");
            event(o, "ORDER_DELIVERING");
        }
        return orderOut(o, null);
    }

    private JsonElement copyTag(JsonObject o) {
        o.addProperty("customer_copy_tag", "Duplicate Copy");
        return orderOut(o, null);
    }

    private JsonElement summary(JsonObject r) {
        long start = startOfDay(System.currentTimeMillis());
        JsonObject dineIn = sums();
        JsonObject takeout = sums();
        for (JsonObject o : ordersOf(r)) {
            if (ms(s(o, "create_time")) < start || !paid(o) || "CANCELLED".equals(s(o, "status"))) continue;
            String type = s(o, "order_type");
            JsonObject to = "DINEIN".equals(type) || "PREORDER".equals(type) ? dineIn : takeout;
            JsonObject line = new JsonObject();
            line.add("order_no", o.get("order_no"));
            line.addProperty("tips", d(o, "tip"));
            line.addProperty("split_payment_going_to_restaurant", restaurantShare(o));
            to.getAsJsonArray("order_details").add(line);
            to.addProperty("tips", round(d(to, "tips") + d(o, "tip")));
            to.addProperty("split_to_restaurant", round(d(to, "split_to_restaurant") + restaurantShare(o)));
        }
        JsonObject out = new JsonObject();
        out.add("restaurant", restaurantOut(r));
        out.addProperty("query_time_start", time(start));
        out.add("dine_in", dineIn);
        out.add("takeout", takeout);
        out.addProperty("tips", round(d(dineIn, "tips") + d(takeout, "tips")));
        out.addProperty("split_to_restaurant", round(d(dineIn, "split_to_restaurant") + d(takeout, "split_to_restaurant")));
        return out;
    }

    private static JsonObject sums() {
        JsonObject s = new JsonObject();
        s.addProperty("tips", 0.0);
        s.addProperty("split_to_restaurant", 0.0);
        s.add("order_details", new JsonArray());
        return s;
    }

    private JsonElement pastOrders(JsonObject r, Map<String, String> q) {
        long from = 0;
        if (q.get("date") != null) {
            try {
                from = new SimpleDateFormat("yyyy-MM-dd").parse(q.get("date")).getTime();
            } catch (ParseException e) {
                throw new Fail(400, "invalid_request", "date must be yyyy-MM-dd");
            }
        }
        String type = q.get("type");
        int page = q.get("page") == null ? 1 : Integer.parseInt(q.get("page"));
        int size = q.get("pageSize") == null ? 10 : Integer.parseInt(q.get("pageSize"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : ordersOf(r)) {
            String t = s(o, "order_type");
            if (ms(s(o, "create_time")) < from) continue;
            if ("DINNER_PREORDER".equals(type) && !"DINEIN".equals(t) && !"PREORDER".equals(t)) continue;
            if ("TAKEOUT_DELIVERY".equals(type) && !"TAKEOUT".equals(t) && !"DELIVERY".equals(t)) continue;
            found.add(o);
        }
        sortByTime(found, "create_time", false);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) {
            JsonObject o = found.get(i);
            JsonObject p = new JsonObject();
            p.addProperty("order_id", s(o, "order_id"));
            p.addProperty("order_status", s(o, "status"));
            p.addProperty("order_type", s(o, "order_type"));
            p.addProperty("table_no", s(o, "table_no"));
            p.addProperty("submit_time", s(o, "create_time"));
            p.addProperty("mobile", s(o.getAsJsonObject("user"), "mobile"));
            p.addProperty("delivery_status", s(o, "delivery_status"));
            p.addProperty("is_takeout", b(o, "is_takeout"));
            JsonArray items = new JsonArray();
            for (JsonElement e : arr(o, "order_items")) {
                JsonObject item = new JsonObject();
                item.addProperty("menu_item_name", s(e.getAsJsonObject(), "item_name"));
                items.add(item);
            }
            p.add("order_items", items);
            out.add(p);
        }
        return out;
    }

    // ---------------------------------------------------------------- print tasks

    private JsonElement deviceTasks(JsonObject user, String deviceId, String printerId, String locale) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : tasks) {
            JsonObject p = find(printers, "_id", s(t, "printer_id"));
            if (p == null || !deviceId.equals(s(p, "device_id")) || !has(arr(user, "restaurants"), s(p, "restaurant_id"))) continue;
            if (printerId != null && !printerId.equals(s(p, "_id"))) continue;
            if (t.get("printed_number").getAsInt() < t.get("print_number").getAsInt()) found.add(t);
        }
        sortByTime(found, "create_time", true);
        JsonArray list = new JsonArray();
        for (JsonObject t : found) list.add(taskOut(t, locale));
        JsonObject out = new JsonObject();
        out.add("print_tasks", list);
        return out;
    }

    private JsonElement updatePrinted(JsonObject user, String taskId, JsonObject body) {
        JsonObject t = find(tasks, "_id", taskId);
        JsonObject p = t == null ? null : find(printers, "_id", s(t, "printer_id"));
        if (p == null || !has(arr(user, "restaurants"), s(p, "restaurant_id"))) throw new Fail(404, "not_found", "No print task " + taskId);
        if ("FAILED".equals(s(body, "code"))) {
            System.out.println("[backend] print task " + taskId + " failed: " + s(body, "message"));
        } else {
            int printed = t.get("printed_number").getAsInt() + (body.has("printed_number") ? body.get("printed_number").getAsInt() : 0);
            t.addProperty("printed_number", Math.min(printed, t.get("print_number").getAsInt()));
        }
        return taskOut(t, null);
    }

    /** New tasks for the printers of the order's restaurant whose usages print automatically. */
    private void addTasks(JsonObject o, String printAction) {
        for (JsonObject p : printers) {
            if (!s(o, "restaurant_id").equals(s(p, "restaurant_id"))) continue;
            for (JsonElement e : arr(p, "usages")) {
                JsonObject u = e.getAsJsonObject();
                if (b(u, "order_auto_print")) tasks.add(task(p, o, "ORDER", s(u, "usage"), u.get("order_print_number").getAsInt(), printAction));
                if (b(u, "item_auto_print")) tasks.add(task(p, o, "ITEM", s(u, "usage"), 1, printAction));
            }
        }
    }

    private JsonObject task(JsonObject p, JsonObject o, String type, String usage, int number, String printAction) {
        JsonObject t = new JsonObject();
        t.addProperty("_id", "pt" + (++seq));
        t.addProperty("printer_id", s(p, "_id"));
        t.addProperty("order_id", s(o, "order_id"));
        t.addProperty("print_type", type);
        t.addProperty("print_usage", usage);
        t.addProperty("print_number", number);
        t.addProperty("printed_number", 0);
        t.addProperty("print_action", printAction);
        t.addProperty("create_time", time(System.currentTimeMillis()));
        return t;
    }

    private JsonObject taskOut(JsonObject t, String locale) {
        JsonObject p = find(printers, "_id", s(t, "printer_id"));
        JsonObject o = orderOut(find(orders, "order_id", s(t, "order_id")), locale);
        JsonObject out = t.deepCopy();
        out.addProperty("printer_mac_address", s(p, "mac_address"));
        out.addProperty("printer_size", s(p, "size"));
        out.addProperty("printer_size_type", s(p, "size_type"));
        out.addProperty("device_id", s(p, "device_id"));
        if (!out.has("print_action")) out.addProperty("print_action", "");
        for (String k : new String[]{"order_type", "order_no", "is_takeout", "delivery_address", "table_no", "user", "note",
                "order_items", "come_from", "restaurant", "pickup_place"}) {
            if (o.has(k)) out.add(k, o.get(k));
        }
        if (o.has("table")) out.add("table_id", o.getAsJsonObject("table").get("tableId"));
        return out;
    }

    // ---------------------------------------------------------------- restaurant

    private JsonElement dishes(JsonObject r, String filter) {
        JsonArray out = new JsonArray();
        for (JsonObject d : dishes) {
            if (!s(r, "_id").equals(s(d, "restaurantId"))) continue;
            if (filter != null && !b(d, filter)) continue;
            out.add(strip(d, "is_dinner"));
        }
        return out;
    }

    private JsonElement tables(JsonObject r) {
        JsonArray list = new JsonArray();
        for (JsonObject t : tables) {
            if (s(r, "_id").equals(s(t, "restaurant_id"))) list.add(strip(t, "restaurant_id"));
        }
        JsonObject out = new JsonObject();
        out.add("tables", list);
        return out;
    }

    private JsonElement printers(JsonObject r, String deviceId) {
        JsonArray list = new JsonArray();
        for (JsonObject p : printers) {
            if (!s(r, "_id").equals(s(p, "restaurant_id"))) continue;
            if (deviceId != null && !deviceId.equals(s(p, "device_id"))) continue;
            list.add(strip(p, "restaurant_id"));
        }
        JsonObject out = new JsonObject();
        out.add("printers", list);
        return out;
    }

    private JsonElement createPrinter(JsonObject r, JsonObject body) {
        JsonObject p = body.deepCopy();
        p.addProperty("_id", "p" + (++seq));
        p.addProperty("restaurant_id", s(r, "_id"));
        printers.add(p);
        JsonObject out = new JsonObject();
        out.addProperty("id", s(p, "_id"));
        return out;
    }

    private JsonElement updatePrinter(JsonObject r, String printerId, JsonObject body) {
        JsonObject old = printer(r, printerId);
        JsonObject p = body.deepCopy();
        p.addProperty("_id", printerId);
        p.addProperty("restaurant_id", s(r, "_id"));
        printers.set(printers.indexOf(old), p);
        return strip(p, "restaurant_id");
    }

    private JsonElement deletePrinter(JsonObject r, String printerId) {
        printers.remove(printer(r, printerId));
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (printerId.equals(s(tasks.get(i), "printer_id"))) tasks.remove(i);
        }
        return new JsonObject();
    }

    private JsonObject printer(JsonObject r, String printerId) {
        JsonObject p = find(printers, "_id", printerId);
        if (p == null || !s(r, "_id").equals(s(p, "restaurant_id"))) throw new Fail(404, "not_found", "No printer " + printerId);
        return p;
    }

    // ---------------------------------------------------------------- message lists

    private JsonElement activeTables(JsonObject r, String tableId) {
        long since = System.currentTimeMillis() - 86400000L;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : ordersOf(r)) {
            if (!"DINEIN".equals(s(o, "order_type")) || ms(s(o, "create_time")) < since) continue;
            if (tableId != null && !tableId.equals(s(o, "table_id"))) continue;
            found.add(o);
        }
        sortByTime(found, "update_time", false);
        JsonArray out = new JsonArray();
        for (JsonObject o : found) {
            JsonObject last = lastEvent(o);
            JsonObject a = new JsonObject();
            a.addProperty("table_id", s(o, "table_id"));
            a.addProperty("table_no", s(o, "table_no"));
            a.addProperty("order_id", s(o, "order_id"));
            a.addProperty("code", s(last, "code"));
            a.add("message", message(s(last, "code")));
            a.addProperty("consumer_avatar_path", s(o.getAsJsonObject("user"), "avatar_path"));
            a.addProperty("consumer_disp_name", s(o.getAsJsonObject("user"), "user_name"));
            a.addProperty("update_time", s(last, "time"));
            out.add(a);
        }
        return out;
    }

    private JsonElement preOrders(JsonObject r, String sort) {
        long since = System.currentTimeMillis() - 86400000L;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : ordersOf(r)) {
            if (!"PREORDER".equals(s(o, "order_type")) || "CANCELLED".equals(s(o, "status"))) continue;
            if (ms(s(o, "picked_up_time")) < since) continue;
            found.add(o);
        }
        if ("urgent".equals(sort)) sortByTime(found, "picked_up_time", true);
        else sortByTime(found, "update_time", false);
        JsonArray out = new JsonArray();
        for (JsonObject o : found) {
            JsonObject last = lastEvent(o);
            JsonObject p = new JsonObject();
            p.addProperty("order_id", s(o, "order_id"));
            p.addProperty("code", s(last, "code"));
            p.addProperty("table_no", s(o, "table_no"));
            p.add("message", message(s(last, "code")));
            p.addProperty("user_name", s(o.getAsJsonObject("user"), "user_name"));
            p.addProperty("consumer_avatar_path", s(o.getAsJsonObject("user"), "avatar_path"));
            p.addProperty("pickup_time", s(o, "picked_up_time"));
            p.addProperty("update_time", s(last, "time"));
            out.add(p);
        }
        return out;
    }

    private JsonElement takeouts(JsonObject r, String order) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : ordersOf(r)) {
            if ("TAKEOUT".equals(s(o, "order_type")) && !b(o, "picked_up") && !"CANCELLED".equals(s(o, "status"))) found.add(o);
        }
        sortByTime(found, "picked_up_time", !"DESC".equalsIgnoreCase(order));
        JsonArray out = new JsonArray();
        for (JsonObject o : found) {
            JsonObject t = new JsonObject();
            t.addProperty("order_id", s(o, "order_id"));
            t.addProperty("code", s(lastEvent(o), "code"));
            t.addProperty("consumer_phone", s(o.getAsJsonObject("user"), "mobile"));
            t.addProperty("create_time", s(o, "create_time"));
            t.add("order_items", o.get("order_items").deepCopy());
            if (o.has("pickup_place")) t.add("pickup_place", o.get("pickup_place").deepCopy());
            t.addProperty("pickup_time", s(o, "picked_up_time"));
            out.add(t);
        }
        return out;
    }

    private JsonElement deliveries(JsonObject r, String since) {
        long from = since == null ? 0 : Long.parseLong(since);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : ordersOf(r)) {
            if ("DELIVERY".equals(s(o, "order_type")) && ms(s(o, "create_time")) >= from) found.add(o);
        }
        sortByTime(found, "create_time", false);
        JsonArray out = new JsonArray();
        for (JsonObject o : found) {
            JsonObject d = new JsonObject();
            d.addProperty("order_id", s(o, "order_id"));
            d.addProperty("code", s(lastEvent(o), "code"));
            d.addProperty("consumer_phone", s(o.getAsJsonObject("user"), "mobile"));
            d.addProperty("create_time", s(o, "create_time"));
            d.add("order_items", o.get("order_items").deepCopy());
            out.add(d);
        }
        return out;
    }

    private JsonElement confirmNotification(String id, JsonObject body) {
        JsonObject n = notifications.get(id);
        if (n == null) throw new Fail(404, "not_found", "No notification " + id);
        n.addProperty("delivered", !body.has("delivered") || body.get("delivered").getAsBoolean());
        return new JsonObject();
    }

    // ---------------------------------------------------------------- for tests

    /** Places an order given in the seed's order form; returns its id. "paid": true pays it online at once. */
    synchronized String newOrder(JsonObject o) {
        if (find(restaurants, "_id", s(o, "restaurant_id")) == null) throw new IllegalArgumentException("No restaurant " + s(o, "restaurant_id"));
        boolean paid = o.has("paid") && o.remove("paid").getAsBoolean();
        String type = s(o, "order_type");
        long now = System.currentTimeMillis();
        o.addProperty("order_no", nextOrderNo++);
        o.addProperty("order_id", "o" + o.get("order_no").getAsLong());
        o.addProperty("create_time", time(now));
        o.addProperty("status", "SUBMITTED");
        o.add("events", new JsonArray());
        if ("TAKEOUT".equals(type) && !o.has("picked_up_time")) o.addProperty("picked_up_time", time(now + 20 * 60000L));
        if ("DELIVERY".equals(type) && !o.has("delivery_status")) o.addProperty("delivery_status", "PREPARING");
        complete(o);
        orders.add(o);
        addTasks(o, "");
        if (paid && !"DINEIN".equals(type)) {
            settle(o, true);
            event(o, paidCode(o));
        } else {
            event(o, "SUBMIT_ORDER");
            if (paid) pay(s(o, "order_id"));
        }
        return s(o, "order_id");
    }

    /** A simple order of the restaurant: its first dish, first table or pickup place, a guest. */
    synchronized String newOrder(String restaurantId, String orderType, boolean paid) {
        JsonObject o = new JsonObject();
        o.addProperty("restaurant_id", restaurantId);
        o.addProperty("order_type", orderType);
        o.addProperty("come_from", "FanDine App");
        o.addProperty("paid", paid);
        JsonObject user = new JsonObject();
        user.addProperty("user_name", "Guest");
        user.addProperty("mobile", "8613900000099");
        user.addProperty("avatar_path", "avatars/guest.png");
        o.add("user", user);
        JsonObject note = new JsonObject();
        note.addProperty("remark", "");
        note.addProperty("mobile", "8613900000099");
        note.addProperty("user_name", "Guest");
        o.add("note", note);
        JsonObject r = find(restaurants, "_id", restaurantId);
        if (r == null) throw new IllegalArgumentException("No restaurant " + restaurantId);
        for (JsonObject t : tables) {
            if (("DINEIN".equals(orderType) || "PREORDER".equals(orderType)) && restaurantId.equals(s(t, "restaurant_id"))) {
                o.addProperty("table_id", s(t, "tableId"));
                o.addProperty("customers_count", 2);
                break;
            }
        }
        if ("TAKEOUT".equals(orderType) && arr(r, "pickup_places").size() > 0) o.add("pickup_place", arr(r, "pickup_places").get(0).deepCopy());
        if ("PREORDER".equals(orderType)) {
            note.addProperty("effective_date", time(System.currentTimeMillis() + 2 * 3600000L));
            note.addProperty("customer_number", 2);
        }
        if ("DELIVERY".equals(orderType)) {
            JsonObject address = new JsonObject();
            JsonObject receiver = new JsonObject();
            receiver.addProperty("name", "Guest");
            receiver.addProperty("mobile", "8613900000099");
            JsonObject street = new JsonObject();
            street.addProperty("street_address", "1 Test Street");
            street.addProperty("instruction", "");
            address.add("receiver", receiver);
            address.add("address", street);
            o.add("delivery_address", address);
        }
        JsonArray items = new JsonArray();
        for (JsonObject d : dishes) {
            if (restaurantId.equals(s(d, "restaurantId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("dish", s(d, "_id"));
                item.addProperty("quantity", 1);
                items.add(item);
                break;
            }
        }
        o.add("items", items);
        return newOrder(o);
    }

    /** The customer pays the order online. */
    synchronized void pay(String orderId) {
        JsonObject o = find(orders, "order_id", orderId);
        if (o == null) throw new IllegalArgumentException("No order " + orderId);
        if (paid(o) || "CANCELLED".equals(s(o, "status"))) throw new IllegalStateException("Order " + orderId + " is paid or cancelled");
        settle(o, true);
        event(o, paidCode(o));
    }

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    synchronized boolean delivered(String notificationId) {
        JsonObject n = notifications.get(notificationId);
        return n != null && b(n, "delivered");
    }

    synchronized String lastNotificationId() {
        String id = null;
        for (String key : notifications.keySet()) id = key;
        return id;
    }

    synchronized JsonObject order(String orderId) {
        JsonObject o = find(orders, "order_id", orderId);
        return o == null ? null : orderOut(o, null);
    }

    synchronized JsonObject printerRecord(String printerId) {
        JsonObject p = find(printers, "_id", printerId);
        return p == null ? null : p.deepCopy();
    }

    synchronized JsonObject printTask(String taskId) {
        JsonObject t = find(tasks, "_id", taskId);
        return t == null ? null : t.deepCopy();
    }

    // ---------------------------------------------------------------- order records

    /** Fills what follows from the restaurant, table and dishes: items, table, restaurant fields, money. */
    void complete(JsonObject o) {
        JsonObject r = find(restaurants, "_id", s(o, "restaurant_id"));
        String type = s(o, "order_type");
        if (o.has("items")) {
            JsonArray items = new JsonArray();
            for (JsonElement e : o.remove("items").getAsJsonArray()) {
                JsonObject d = find(dishes, "_id", s(e.getAsJsonObject(), "dish"));
                JsonObject item = new JsonObject();
                item.addProperty("item_id", s(d, "_id"));
                item.addProperty("item_name", name(arr(d, "longNames"), null));
                JsonObject price = new JsonObject();
                price.addProperty("amount", d(d, "BasePrice"));
                item.add("price", price);
                item.addProperty("quantity", e.getAsJsonObject().get("quantity").getAsInt());
                item.addProperty("catalogue", name(arr(d.getAsJsonObject("catalogue_full"), "catalogue_names"), null));
                items.add(item);
            }
            o.add("order_items", items);
        }
        o.addProperty("order_items_record", arr(o, "order_items").size());
        JsonObject t = find(tables, "tableId", s(o, "table_id"));
        if (t != null) {
            o.add("table", strip(t, "restaurant_id"));
            o.addProperty("table_no", s(t, "tableNo"));
        }
        o.add("restaurant", restaurantOut(r));
        o.addProperty("restaurant_name", s(r, "restaurant_name"));
        o.add("restaurant_addresses", r.get("addresses").deepCopy());
        o.addProperty("restaurant_official_phone", s(r, "officialPhone"));
        o.addProperty("restaurant_currency", s(r, "currency"));
        o.addProperty("liked", b(r, "liked"));
        o.addProperty("is_takeout", "TAKEOUT".equals(type));
        if ("PREORDER".equals(type) && !o.has("picked_up_time") && o.has("note")) {
            o.addProperty("picked_up_time", s(o.getAsJsonObject("note"), "effective_date"));
        }
        if (!o.has("picked_up")) o.addProperty("picked_up", false);
        if (!o.has("tip")) o.addProperty("tip", 0.0);
        if (!o.has("add_minutes")) o.addProperty("add_minutes", 0);
        if (!o.has("status")) o.addProperty("status", "SUBMITTED");
        if (!o.has("come_from")) o.addProperty("come_from", "");
        if (!o.has("customer_copy_tag")) o.addProperty("customer_copy_tag", "Original Copy");
        if (!o.has("bill_status")) {
            JsonObject bill = new JsonObject();
            bill.addProperty("is_online_payment", false);
            bill.addProperty("status", "UNPAID");
            o.add("bill_status", bill);
        }
        double subtotal = 0;
        for (JsonElement e : arr(o, "order_items")) {
            JsonObject item = e.getAsJsonObject();
            subtotal += item.getAsJsonObject("price").get("amount").getAsDouble() * item.get("quantity").getAsInt();
        }
        if (o.has("seat_fee")) subtotal += d(o.getAsJsonObject("seat_fee"), "total_seat_fee_amount");
        subtotal = round(subtotal);
        double tax = round(subtotal * d(r, "tax_rate"));
        JsonArray taxes = new JsonArray();
        JsonObject gst = new JsonObject();
        gst.addProperty("amount", tax);
        taxes.add(gst);
        o.add("taxes", taxes);
        o.addProperty("total_tax", tax);
        o.addProperty("sub_total_before_first_visit_savings", subtotal);
        o.addProperty("sub_total_after_discounts", subtotal);
        double total = subtotal + tax + d(o, "tip");
        if (o.has("delivery_payment")) {
            JsonObject dp = o.getAsJsonObject("delivery_payment");
            total += d(dp, "delivery_fee") - d(dp, "delivery_fee_saving");
        }
        o.addProperty("total_amount_to_pay_with_bd_and_gd", round(total));
        o.addProperty("after_tax", round(total));
        o.addProperty("split_payment_going_to_restaurant", round(total));
        JsonObject last = lastEvent(o);
        o.addProperty("update_time", last == null ? s(o, "create_time") : s(last, "time"));
    }

    /** The bill is paid (online or at the counter) and the order closed. */
    private void settle(JsonObject o, boolean online) {
        JsonObject bill = new JsonObject();
        bill.addProperty("is_online_payment", online);
        bill.addProperty("status", "PAID");
        o.add("bill_status", bill);
        o.addProperty("status", "CLOSED");
        double total = d(o, "total_amount_to_pay_with_bd_and_gd");
        if (online) {
            int rate = find(restaurants, "_id", s(o, "restaurant_id")).get("commission_rate_percent").getAsInt();
            double toRestaurant = round(total * rate / 100);
            o.addProperty("restaurant_commission_rate_percent", rate);
            o.addProperty("split_payment_going_to_restaurant", toRestaurant);
            o.addProperty("split_payment_going_to_fandine", round(total - toRestaurant));
            JsonObject payment = new JsonObject();
            payment.addProperty("payment_id", "pay-" + s(o, "order_id"));
            payment.addProperty("payment_time", time(System.currentTimeMillis()));
            payment.addProperty("payment_gold_dollar_amount", 0.0);
            o.add("fandine_payment", payment);
        } else {
            o.addProperty("offline_payment_amount", total);
            o.addProperty("split_payment_going_to_restaurant", total);
        }
    }

    private static boolean paid(JsonObject o) {
        return "PAID".equals(s(o.getAsJsonObject("bill_status"), "status"));
    }

    private static double restaurantShare(JsonObject o) {
        JsonObject bill = o.getAsJsonObject("bill_status");
        return b(bill, "is_online_payment") ? d(o, "split_payment_going_to_restaurant") : d(o, "offline_payment_amount");
    }

    private static String paidCode(JsonObject o) {
        switch (s(o, "order_type")) {
            case "TAKEOUT":
                return "ONLINE_PAID_TAKEOUT";
            case "PREORDER":
                return "ONLINE_PAID_PREORDER";
            case "DELIVERY":
                return "ONLINE_PAID_DELIVERY";
            default:
                return "ONLINE_PAID";
        }
    }

    /** Records an event of the order and pushes it to the restaurant's topic. */
    private void event(JsonObject o, String code) {
        String now = time(System.currentTimeMillis());
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("time", now);
        o.getAsJsonArray("events").add(e);
        o.addProperty("update_time", now);

        String id = "n" + (++seq);
        JsonObject n = new JsonObject();
        n.addProperty("order_id", s(o, "order_id"));
        n.addProperty("code", code);
        n.addProperty("delivered", false);
        notifications.put(id, n);

        String type = s(o, "order_type");
        JsonObject content = new JsonObject();
        content.addProperty("code", code);
        content.addProperty("message_type", "DINEIN".equals(type) ? "ORDER"
                : "DELIVERY".equals(type) && b(o, "liked") ? "EXPRESS_DELIVERY" : type);
        content.addProperty("order_id", s(o, "order_id"));
        content.addProperty("deliver_type", "RELIABLE");
        content.addProperty("notification_id", id);
        JsonObject push = new JsonObject();
        push.addProperty("title", s(o, "restaurant_name"));
        String text = name(message(code), pushLocale);
        push.addProperty("description", o.has("table_no") ? s(o, "table_no") + " " + text : text);
        push.add("custom_content", content);
        publisher.accept("restaurants/" + s(o, "restaurant_id"), push.toString());
    }

    private JsonObject orderOut(JsonObject o, String locale) {
        JsonObject out = strip(o, "restaurant_id", "table_id", "events");
        for (JsonElement e : arr(out, "order_items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject d = find(dishes, "_id", s(item, "item_id"));
            item.addProperty("item_name_locale", d == null ? s(item, "item_name") : name(arr(d, "longNames"), locale));
            if (d != null) item.addProperty("catalogue", name(arr(d.getAsJsonObject("catalogue_full"), "catalogue_names"), locale));
        }
        return out;
    }

    private JsonObject order(JsonObject user, String orderId) {
        JsonObject o = find(orders, "order_id", orderId);
        if (o == null || !has(arr(user, "restaurants"), s(o, "restaurant_id"))) throw new Fail(404, "not_found", "No order " + orderId);
        return o;
    }

    private JsonObject restaurant(JsonObject user, String restaurantId) {
        JsonObject r = find(restaurants, "_id", restaurantId);
        if (r == null) throw new Fail(404, "not_found", "No restaurant " + restaurantId);
        if (!has(arr(user, "restaurants"), restaurantId)) throw new Fail(403, "forbidden", "Not a restaurant of this user");
        return r;
    }

    private static JsonObject restaurantOut(JsonObject r) {
        return strip(r, "tax_rate", "commission_rate_percent", "currency");
    }

    private List<JsonObject> ordersOf(JsonObject r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders) {
            if (s(r, "_id").equals(s(o, "restaurant_id"))) list.add(o);
        }
        return list;
    }

    private static JsonObject lastEvent(JsonObject o) {
        JsonArray events = arr(o, "events");
        return events.size() == 0 ? null : events.get(events.size() - 1).getAsJsonObject();
    }

    /** The event's text as the app's LongName list. */
    private JsonArray message(String code) {
        JsonArray out = new JsonArray();
        JsonObject texts = code == null ? null : messages.getAsJsonObject(code);
        if (texts == null) return out;
        for (Map.Entry<String, JsonElement> e : texts.entrySet()) {
            JsonObject n = new JsonObject();
            n.addProperty("locale", e.getKey());
            n.addProperty("name", e.getValue().getAsString());
            out.add(n);
        }
        return out;
    }

    // ---------------------------------------------------------------- JSON and time helpers

    /** The name in the locale's language, else the first one. */
    private static String name(JsonArray longNames, String locale) {
        if (longNames.size() == 0) return "";
        if (locale != null) {
            String lang = locale.split("_")[0];
            for (JsonElement e : longNames) {
                String l = s(e.getAsJsonObject(), "locale");
                if (l != null && l.startsWith(lang)) return s(e.getAsJsonObject(), "name");
            }
        }
        return s(longNames.get(0).getAsJsonObject(), "name");
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list) {
            if (value.equals(s(o, key))) return o;
        }
        return null;
    }

    private static boolean has(JsonArray a, String value) {
        return a.contains(new JsonPrimitive(value == null ? "" : value));
    }

    private static JsonObject strip(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) c.remove(k);
        return c;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double d(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static void sortByTime(List<JsonObject> list, final String key, final boolean ascending) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Long.compare(ms(s(a, key)), ms(s(b, key)));
                return ascending ? c : -c;
            }
        });
    }

    /** The app's server time: ISO 8601 in UTC with milliseconds (utils/TimeUtils.API_DATE_FORMAT_ISO8601). */
    static String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static long ms(String time) {
        if (time == null) return 0;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static long startOfDay(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Turns the seed's "now", "now-40m", "now+2h", "now-1d" into server times. */
    private static JsonElement resolveTimes(JsonElement e, long now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolveTimes(en.getValue(), now));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveTimes(a.get(i), now));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = NOW.matcher(e.getAsString());
            if (m.matches()) {
                long unit = m.group(2) == null ? 0 : m.group(2).equals("m") ? 60000L : m.group(2).equals("h") ? 3600000L : 86400000L;
                return new JsonPrimitive(time(now + (m.group(1) == null ? 0 : Long.parseLong(m.group(1))) * unit));
            }
        }
        return e;
    }
}
