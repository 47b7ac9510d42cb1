/*
 * The work behind the calls of the older versions' network/WebService, written for this project, on the state of
 * the backend stand-in (State): its users, restaurants, tables and dishes. JSON names are those of the app's
 * basis.model classes. Staff roles per restaurant come from the seed's "staff_roles".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class OldApi {

    private final State state;
    private final JsonObject staffRoles;
    private final long expiresIn;
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int seq;

    OldApi(State state) throws IOException {
        this.state = state;
        JsonObject seed;
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        }
        staffRoles = seed.getAsJsonObject("staff_roles");
        expiresIn = seed.get("token_expires_in").getAsLong();
    }

    /** The user id of an access token, or null. */
    String userOf(String token) {
        synchronized (state) {
            return token == null ? null : accessTokens.get(token);
        }
    }

    JsonElement handle(String service, State.Call c) {
        synchronized (state) {
            if (service.equals("oauth") && c.is("POST", "oauth/token")) return token(c.body());
            if (service.equals("oauth") && c.is("POST", "v2/phone_numbers/*/reset_password_verification_codes")) {
                return state.handle(new State.Call("POST", "oauth/v1/phone_numbers/" + c.args[0] + "/reset_password_verification_codes", c.query, null, null));
            }
            if (service.equals("oauth") && c.is("GET", "v1/users/*/userInfo")) {
                JsonArray out = new JsonArray();
                JsonObject user = find("mobile", c.args[0]);
                if (user != null) out.add(userOut(user, "_id"));
                return out;
            }
            if (service.equals("oauth") && c.is("PUT", "v2/users/*/passwords")) {
                JsonObject user = find("id", c.args[0]);
                if (user == null) throw new State.Fail(404, "not_found", "No user " + c.args[0]);
                return state.handle(new State.Call("PUT", "oauth/v1/phone_numbers/" + State.s(user, "mobile") + "/password", c.query, c.body, null));
            }
            if (service.equals("oauth") && c.is("POST", "phone_numbers/*/verificationCodes")) {
                codes.put(c.args[0], String.format("%06d", random.nextInt(1000000)));
                System.out.println("[backend] sign-up code for " + c.args[0] + ": " + codes.get(c.args[0]));
                return new JsonObject();
            }

            String userId = c.token == null ? null : accessTokens.get(c.token);
            if (userId == null) throw new State.Fail(401, "invalid_token", "missing or unknown access token");

            if (service.equals("oauth") && c.is("POST", "v1/users/byUserPass")) return signUp(c.body());
            JsonObject user = find("id", userId);
            if (user == null) throw new State.Fail(403, "forbidden", "The client token has no user");
            if (service.equals("oauth") && c.is("GET", "oauth/currentuser")) return userOut(user, "id");
            if (service.equals("restaurant") && c.is("GET", "v1/restaurants")) return restaurants(user, c.query.get("ids"));
            if (service.equals("restaurant") && c.is("GET", "v1/restaurants/*/menus")) return menus(staff(user, c.args[0]), c.query);
            if (service.equals("restaurant") && c.is("GET", "v1/restaurants/*")) return restaurant(c.args[0]);
            if (service.equals("restaurant") && c.is("GET", "v1/tableBarCodes/*")) return tableOf(c.args[0]);
            if (service.equals("order") && c.is("GET", "v1/restaurants/*/tableAssignments")) return assignments(staff(user, c.args[0]));
            if (service.equals("order") && c.is("PUT", "v1/restaurants/*/tableAssignments")) return assign(staff(user, c.args[0]), c.body());
            if (service.equals("order") && c.is("POST", "v1/users/*/orders")) return placeOrder(user, c.args[0], c.body());
            if (service.equals("order") && c.is("GET", "v1/users/*/orders/*")) return orderOut(order(user, c.args[1]));
            if (service.equals("order") && c.is("PUT", "v1/users/*/orders/*/actions/*")) return orderAction(user, order(user, c.args[1]), c.args[2]);
            if (service.equals("order") && c.is("DELETE", "v1/users/*/orders/*/orderItems/*")) return removeItem(order(user, c.args[1]), c.args[2]);
            if (service.equals("order") && c.is("PUT", "v1/users/*/orders/*/orderItems")) return addItems(order(user, c.args[1]), c.body());

            throw new State.Fail(404, "not_found", "no such call: " + c.verb + " https://" + service + "./" + String.join("/", c.path));
        }
    }

    // ---------------------------------------------------------------- oauth

    /** The token grants: password (username MOBILE:<cc><number> or EMAIL:<email>), refresh_token, client_credentials. */
    private JsonElement token(JsonObject form) {
        String grant = State.s(form, "grant_type");
        String userId;
        if ("password".equals(grant)) {
            String name = State.s(form, "username");
            JsonObject user = name == null ? null : name.startsWith("MOBILE:") ? find("mobile", name.substring(7))
                    : name.startsWith("EMAIL:") ? find("email", name.substring(6)) : null;
            if (user == null || !State.s(user, "password").equals(State.s(form, "password"))) {
                throw new State.Fail(400, "invalid_grant", "Wrong user name or password");
            }
            userId = State.s(user, "id");
        } else if ("refresh_token".equals(grant)) {
            userId = refreshTokens.remove(State.s(form, "refresh_token"));
            if (userId == null) throw new State.Fail(400, "invalid_grant", "Invalid refresh token");
        } else if ("client_credentials".equals(grant)) {
            userId = "";
        } else {
            throw new State.Fail(400, "unsupported_grant_type", "Unsupported grant type " + grant);
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", access);
        out.addProperty("refresh_token", refresh);
        out.addProperty("expires_in", expiresIn);
        return out;
    }

    /** A new staff user with no restaurant yet; by phone, with the code sent to it. */
    private JsonElement signUp(JsonObject form) {
        String email = State.s(form, "email");
        String mobile = State.s(form, "mobile");
        if (email == null || email.isEmpty()) {
            if (mobile == null || mobile.isEmpty() || !String.valueOf(codes.get(mobile)).equals(State.s(form, "verification_code"))) {
                throw new State.Fail(400, "invalid_code", "The verification code is wrong or has expired");
            }
            codes.remove(mobile);
        }
        if ((email != null && !email.isEmpty() && find("email", email) != null) || (mobile != null && !mobile.isEmpty() && find("mobile", mobile) != null)) {
            throw new State.Fail(409, "user_exists", "A user with this email or phone number exists");
        }
        String password = State.s(form, "password");
        if (password == null || password.isEmpty()) throw new State.Fail(400, "invalid_request", "The password is empty");
        JsonObject user = new JsonObject();
        user.addProperty("id", "u" + (1000 + ++seq));
        user.addProperty("mobile", mobile == null || mobile.isEmpty() ? null : mobile);
        user.addProperty("email", email == null || email.isEmpty() ? null : email);
        user.addProperty("password", password);
        user.addProperty("dispName", State.s(form, "dispName"));
        user.add("restaurants", new JsonArray());
        state.users.add(user);
        return new JsonObject();
    }

    private JsonObject userOut(JsonObject user, String idKey) {
        JsonObject out = new JsonObject();
        out.addProperty(idKey, State.s(user, "id"));
        for (String k : new String[]{"dispName", "email", "avatarPath", "invitationCode"}) {
            if (user.has(k)) out.add(k, user.get(k));
        }
        JsonObject roles = new JsonObject();
        JsonObject mine = staffRoles.getAsJsonObject(State.s(user, "id"));
        if (mine != null) {
            for (Map.Entry<String, JsonElement> e : mine.entrySet()) roles.add("D-" + e.getKey(), e.getValue());
        }
        out.add("roles", roles);
        return out;
    }

    // ---------------------------------------------------------------- restaurants

    private JsonElement restaurants(JsonObject user, String ids) {
        JsonArray out = new JsonArray();
        if (ids == null || ids.isEmpty()) return out;
        for (String id : ids.split(",")) {
            JsonObject r = null;
            for (JsonObject o : state.restaurants) if (id.equals(State.s(o, "_id"))) r = o;
            if (r == null || !user.getAsJsonArray("restaurants").toString().contains("\"" + id + "\"")) continue;
            out.add(restaurantOut(r));
        }
        return out;
    }

    /** Any restaurant, as the one at a checked-in table: in a one-element array. */
    private JsonElement restaurant(String id) {
        for (JsonObject r : state.restaurants) {
            if (id.equals(State.s(r, "_id"))) {
                JsonArray out = new JsonArray();
                out.add(restaurantOut(r));
                return out;
            }
        }
        throw new State.Fail(404, "not_found", "No restaurant " + id);
    }

    /** The table that carries the bar code, as in the restaurant's tables. */
    private JsonElement tableOf(String barCode) {
        for (JsonObject t : state.tables) if (barCode.equals(State.s(t, "tableBarCode"))) return tableOut(t);
        throw new State.Fail(404, "not_found", "No table with bar code " + barCode);
    }

    /** A table as basis.model.restaurant.Table. */
    private static JsonObject tableOut(JsonObject t) {
        JsonObject o = t.deepCopy();
        o.remove("restaurant_id");
        o.addProperty("restaurantId", State.s(t, "restaurant_id"));
        return o;
    }

    private JsonObject restaurantOut(JsonObject r) {
        String id = State.s(r, "_id");
        JsonObject out = new JsonObject();
        out.addProperty("_id", id);
        JsonArray shortNames = new JsonArray();
        JsonObject name = new JsonObject();
        name.addProperty("name", State.s(r, "restaurant_name"));
        shortNames.add(name);
        out.add("shortNames", shortNames);
        out.add("longNames", r.get("longNames"));
        out.addProperty("sharedServerMode", false);
        JsonArray tables = new JsonArray();
        for (JsonObject t : state.tables) if (id.equals(State.s(t, "restaurant_id"))) tables.add(tableOut(t));
        out.add("tables", tables);
        JsonArray catalogues = new JsonArray();
        for (JsonObject d : state.dishes) {
            JsonObject c = d.getAsJsonObject("catalogue_full");
            if (!id.equals(State.s(d, "restaurantId")) || c == null) continue;
            JsonObject cat = new JsonObject();
            cat.add("catalogueId", c.get("catalogueId"));
            cat.add("catalogueName", c.get("catalogueName"));
            if (!catalogues.contains(cat)) catalogues.add(cat);
        }
        out.add("catalogues", catalogues);
        return out;
    }

    /** The restaurant's menu items, a page (from, pageSize) at a time. */
    private JsonElement menus(String restaurantId, Map<String, String> q) {
        int from = q.get("from") == null ? 0 : Integer.parseInt(q.get("from"));
        int size = q.get("pageSize") == null ? 50 : Integer.parseInt(q.get("pageSize"));
        JsonArray all = new JsonArray();
        for (JsonObject d : state.dishes) {
            if (!restaurantId.equals(State.s(d, "restaurantId"))) continue;
            JsonObject m = new JsonObject();
            m.add("_id", d.get("_id"));
            m.addProperty("restaurantId", restaurantId);
            m.addProperty("catalogue", State.s(d.getAsJsonObject("catalogue_full"), "catalogueName"));
            m.add("BasePrice", d.get("BasePrice"));
            JsonArray shortNames = new JsonArray();
            for (JsonElement n : d.getAsJsonArray("longNames")) {
                if ("en_US".equals(State.s(n.getAsJsonObject(), "locale"))) shortNames.add(n);
            }
            m.add("shortNames", shortNames);
            m.add("longNames", d.get("longNames"));
            all.add(m);
        }
        JsonArray out = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) out.add(all.get(i));
        return out;
    }

    // ---------------------------------------------------------------- table assignments

    /** Per restaurant: table id to {tableId, servers:[{userId}], bussers:[{userId}]}. */
    private final Map<String, Map<String, JsonObject>> assignments = new HashMap<>();

    JsonObject handleAssignments(String restaurantId) {
        synchronized (state) {
            return assignments(restaurantId).getAsJsonObject();
        }
    }

    /** Every table of the restaurant with its servers and bussers, none when not assigned. */
    private JsonElement assignments(String restaurantId) {
        JsonArray tables = new JsonArray();
        Map<String, JsonObject> mine = assignments.get(restaurantId);
        for (JsonObject t : state.tables) {
            if (!restaurantId.equals(State.s(t, "restaurant_id"))) continue;
            JsonObject a = mine == null ? null : mine.get(State.s(t, "tableId"));
            if (a == null) {
                a = new JsonObject();
                a.add("tableId", t.get("tableId"));
                a.add("servers", new JsonArray());
                a.add("bussers", new JsonArray());
            }
            tables.add(a);
        }
        JsonObject out = new JsonObject();
        out.add("tables", tables);
        return out;
    }

    private JsonElement assign(String restaurantId, JsonObject body) {
        if (!body.has("tables")) throw new State.Fail(400, "invalid_request", "tables is required");
        Map<String, JsonObject> mine = assignments.get(restaurantId);
        if (mine == null) assignments.put(restaurantId, mine = new java.util.LinkedHashMap<>());
        for (JsonElement e : body.getAsJsonArray("tables")) {
            JsonObject a = e.getAsJsonObject();
            String tableId = State.s(a, "tableId");
            if (table(restaurantId, tableId) == null) throw new State.Fail(404, "not_found", "No table " + tableId);
            for (String k : new String[]{"servers", "bussers"}) {
                if (!a.has(k)) continue;
                for (JsonElement u : a.getAsJsonArray(k)) {
                    if (find("id", State.s(u.getAsJsonObject(), "userId")) == null) throw new State.Fail(404, "not_found", "No user " + u);
                }
            }
            mine.put(tableId, a);
        }
        return assignments(restaurantId);
    }

    // ---------------------------------------------------------------- orders

    /** Staff seat a guest at a table of their restaurant: a dine-in order of the guest with no items yet. */
    private JsonElement placeOrder(JsonObject user, String guestId, JsonObject body) {
        String restaurantId = staff(user, State.s(body, "restaurantId"));
        if (table(restaurantId, State.s(body, "tableId")) == null) throw new State.Fail(404, "not_found", "No table " + State.s(body, "tableId"));
        JsonObject o = new JsonObject();
        o.addProperty("restaurant_id", restaurantId);
        o.addProperty("order_type", "DINEIN");
        o.addProperty("table_id", State.s(body, "tableId"));
        o.addProperty("customers_count", 1);
        o.addProperty("come_from", "FanDine App");
        JsonObject guest = new JsonObject();
        guest.addProperty("user_id", guestId);
        guest.addProperty("user_name", State.s(body, "userName"));
        o.add("user", guest);
        o.add("items", new JsonArray());
        JsonObject out = new JsonObject();
        out.addProperty("id", state.newOrder(o));
        return out;
    }

    private JsonObject order(JsonObject user, String orderId) {
        for (JsonObject o : state.orders) {
            if (orderId.equals(State.s(o, "order_id"))) {
                staff(user, State.s(o, "restaurant_id"));
                return o;
            }
        }
        throw new State.Fail(404, "not_found", "No order " + orderId);
    }

    /** pay: the guest paid the staff at the table (offline); close: as the newer versions' close (paid offline if not yet). */
    private JsonElement orderAction(JsonObject user, JsonObject o, String action) {
        if ("pay".equals(action)) {
            String status = State.s(o, "status");
            if ("CLOSED".equals(status) || "CANCELLED".equals(status)) throw new State.Fail(409, "conflict", "The order is " + status);
            if ("PAID".equals(State.s(o.getAsJsonObject("bill_status"), "status"))) throw new State.Fail(409, "conflict", "The order is already paid");
            JsonObject bill = new JsonObject();
            bill.addProperty("is_online_payment", false);
            bill.addProperty("status", "PAID");
            o.add("bill_status", bill);
            o.add("offline_payment_amount", o.get("total_amount_to_pay_with_bd_and_gd"));
            o.add("split_payment_going_to_restaurant", o.get("total_amount_to_pay_with_bd_and_gd"));
        } else if ("close".equals(action)) {
            state.action(user, o, action, null);
        } else {
            throw new State.Fail(400, "invalid_request", "Unknown order action " + action);
        }
        return orderOut(o);
    }

    /** Puts dishes of the order's restaurant onto an order that is still open, at the menu's prices; the totals follow. */
    private JsonElement addItems(JsonObject o, JsonObject body) {
        if (!"SUBMITTED".equals(State.s(o, "status"))) throw new State.Fail(409, "conflict", "The order is " + State.s(o, "status"));
        if (!body.has("orderItems") || body.getAsJsonArray("orderItems").size() == 0) throw new State.Fail(400, "invalid_request", "orderItems is required");
        JsonArray added = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("orderItems")) {
            String dishId = State.s(e.getAsJsonObject(), "itemId");
            JsonObject d = null;
            for (JsonObject x : state.dishes) if (String.valueOf(dishId).equals(State.s(x, "_id")) && State.s(o, "restaurant_id").equals(State.s(x, "restaurantId"))) d = x;
            if (d == null) throw new State.Fail(404, "not_found", "No dish " + dishId);
            int quantity = e.getAsJsonObject().get("quantity").getAsInt();
            if (quantity < 1) throw new State.Fail(400, "invalid_request", "The quantity must be at least 1");
            JsonObject item = new JsonObject();
            item.addProperty("item_id", dishId);
            item.add("item_name", d.getAsJsonArray("longNames").get(0).getAsJsonObject().get("name"));
            JsonObject price = new JsonObject();
            price.add("amount", d.get("BasePrice"));
            item.add("price", price);
            item.addProperty("quantity", quantity);
            item.add("catalogue", d.getAsJsonObject("catalogue_full").getAsJsonArray("catalogue_names").get(0).getAsJsonObject().get("name"));
            item.addProperty("order_item_id", State.s(o, "order_id") + "-" + (++seq));
            o.getAsJsonArray("order_items").add(item);
            JsonObject id = new JsonObject();
            id.add("id", item.get("order_item_id"));
            added.add(id);
        }
        state.complete(o);
        JsonObject out = new JsonObject();
        out.add("result", added);
        return out;
    }

    /** Takes an item off an order that is still open; the totals follow. */
    private JsonElement removeItem(JsonObject o, String orderItemId) {
        if (!"SUBMITTED".equals(State.s(o, "status"))) throw new State.Fail(409, "conflict", "The order is " + State.s(o, "status"));
        JsonArray items = o.getAsJsonArray("order_items");
        for (int i = 0; i < items.size(); i++) {
            if (orderItemId.equals(State.s(items.get(i).getAsJsonObject(), "order_item_id"))) {
                items.remove(i);
                state.complete(o);
                return new JsonObject();
            }
        }
        throw new State.Fail(404, "not_found", "No item " + orderItemId + " in order " + State.s(o, "order_id"));
    }

    /** The order as basis.model.order.Order, in a one-element array. */
    private JsonElement orderOut(JsonObject o) {
        String currency = null;
        for (JsonObject r : state.restaurants) if (State.s(o, "restaurant_id").equals(State.s(r, "_id"))) currency = State.s(r, "currency");
        JsonObject out = new JsonObject();
        out.add("_id", o.get("order_id"));
        out.add("tableId", o.get("table_id"));
        out.add("restaurantId", o.get("restaurant_id"));
        out.add("status", o.get("status"));
        out.add("tip", o.get("tip"));
        JsonObject user = o.getAsJsonObject("user").deepCopy();
        out.add("user", user);
        JsonArray customers = new JsonArray();
        JsonObject customer = new JsonObject();
        customer.add("userId", user.get("user_id"));
        customer.add("userName", user.get("user_name"));
        customers.add(customer);
        out.add("customers", customers);
        out.add("subTotal", money(o.get("sub_total_after_discounts").getAsDouble(), currency));
        out.add("totalTax", money(o.get("total_tax").getAsDouble(), currency));
        out.add("total", money(o.get("after_tax").getAsDouble(), currency));
        JsonArray items = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("order_items")) {
            JsonObject i = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("type", "MENU_ITEM");
            item.add("itemId", i.get("item_id"));
            item.add("itemName", i.get("item_name"));
            item.add("price", money(i.getAsJsonObject("price").get("amount").getAsDouble(), currency));
            item.add("quantity", i.get("quantity"));
            if (!i.has("order_item_id")) i.addProperty("order_item_id", State.s(o, "order_id") + "-" + (++seq));
            item.add("order_item_id", i.get("order_item_id"));
            items.add(item);
        }
        out.add("orderItems", items);
        JsonArray list = new JsonArray();
        list.add(out);
        return list;
    }

    private static JsonObject money(double amount, String currency) {
        JsonObject m = new JsonObject();
        m.addProperty("currencyCode", currency);
        m.addProperty("exponent", 0);
        m.addProperty("amount", Math.round(amount * 100) / 100.0);
        return m;
    }

    // ---------------------------------------------------------------- helpers

    /** The restaurant id, when the user has a role there. */
    private String staff(JsonObject user, String restaurantId) {
        JsonObject mine = staffRoles.getAsJsonObject(State.s(user, "id"));
        if (mine == null || !mine.has(restaurantId)) throw new State.Fail(403, "forbidden", "No role at restaurant " + restaurantId);
        return restaurantId;
    }

    private JsonObject table(String restaurantId, String tableId) {
        for (JsonObject t : state.tables) {
            if (restaurantId.equals(State.s(t, "restaurant_id")) && String.valueOf(tableId).equals(State.s(t, "tableId"))) return t;
        }
        return null;
    }

    private JsonObject find(String key, String value) {
        if (value == null) return null;
        for (JsonObject u : state.users) if (value.equals(State.s(u, key))) return u;
        return null;
    }
}
