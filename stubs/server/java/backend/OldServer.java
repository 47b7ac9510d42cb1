/*
 * The backend stand-in of the older versions' screens, written for this project: one HTTPS port (key and
 * certificate in stubs/server/backend.p12, signed by the CA that the app ships as the asset gdig2.crt) that serves
 * network/WebService's services, named by the host (oauth.<base>, order.<base>, restaurant.<base>), through OldApi,
 * and, for chat.<base>, the socket.io 1.x chat (Engine.IO v3, netty-socketio) of network/ChatService. Both work on
 * the state of the BackendServer that started it.
 */
package backend;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

public class OldServer {

    /** The base host of the older versions' services: the app's server setting is BASE + ":" + port. */
    public static final String BASE = "fandine.test";

    private final SocketIOServer io;
    private final OldApi api;
    /** The chat rooms (restaurant ids): user id to {client, name, role}; a guest of guestJoins has no client. */
    private final Map<String, Map<String, Object[]>> rooms = new HashMap<>();
    private final List<JsonObject> said = new ArrayList<>();
    private int messageSeq;

    OldServer(String host, State state) throws IOException {
        api = new OldApi(state);
        Configuration c = new Configuration();
        c.setHostname(host);
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName(host))) {
            c.setPort(free.getLocalPort());
        }
        c.setKeyStoreFormat("PKCS12");
        c.setKeyStore(new FileInputStream("stubs/server/backend.p12"));
        c.setKeyStorePassword("fandine");
        c.setAllowCustomRequests(true);
        SocketConfig sc = new SocketConfig();
        sc.setReuseAddress(true);
        c.setSocketConfig(sc);
        io = new SocketIOServer(c);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(PACKET_HANDLER, "rest", new Rest());
            }
        });
        io.addEventListener("message", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String data, AckRequest ack) {
                chat(client, new JsonParser().parse(data).getAsJsonObject());
            }
        });
        io.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                leave(client);
            }
        });
        io.start();
    }

    public int port() {
        return io.getConfiguration().getPort();
    }

    public void stop() {
        io.stop();
    }

    /** The user ids checked in to the restaurant's chat room. */
    public synchronized List<String> checkedIn(String restaurantId) {
        Map<String, Object[]> room = rooms.get(restaurantId);
        return room == null ? new ArrayList<String>() : new ArrayList<>(room.keySet());
    }

    /** The chat messages that staff sent in the room so far, as the server got them. */
    public synchronized List<JsonObject> said(String restaurantId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : said) if (restaurantId.equals(State.s(m, "room"))) out.add(m);
        return out;
    }

    /** The restaurant's table assignments as the server keeps them: {"tables": [{tableId, servers, bussers}]}. */
    public JsonObject tableAssignments(String restaurantId) {
        return api.handleAssignments(restaurantId);
    }

    /** The last sign-up code sent to the phone (with country code, e.g. "8613900000099"), or null. */
    public String signUpCode(String phone) {
        return api.codes.get(phone);
    }

    /** A guest joins the restaurant's chat room, as the guest's app logs in there: the room is told its users. */
    public synchronized void guestJoins(String restaurantId, String guestId, String guestName) {
        rooms.computeIfAbsent(restaurantId, k -> new LinkedHashMap<>()).put(guestId, new Object[]{null, guestName, "customer", restaurantId});
        users(restaurantId);
    }

    /** A guest at the restaurant sends a chat message to its staff (e.g. "NOTIFY_C_WATER_TABLENO:A1"). */
    public synchronized void guestSays(String restaurantId, String guestId, String guestName, String message, String tableId, String orderId) {
        JsonObject m = new JsonObject();
        m.addProperty("room", restaurantId);
        m.addProperty("userid", guestId);
        m.addProperty("toall", "true");
        m.addProperty("message", message);
        if (tableId != null) m.addProperty("tableid", tableId);
        if (orderId != null) m.addProperty("orderid", orderId);
        relay(m, guestName);
    }

    // ---------------------------------------------------------------- chat

    private synchronized void chat(SocketIOClient client, JsonObject m) {
        System.out.println("[chat] " + m);
        String command = State.s(m, "command");
        if ("login".equals(command)) {
            String token = State.s(m, "accesstoken");
            String userId = api.userOf(token != null && token.startsWith("Bearer ") ? token.substring(7) : null);
            if (userId == null || !userId.equals(State.s(m, "userid"))) {
                client.sendEvent("message", "{\"command\":\"error\",\"message\":\"invalid_token\"}");
                return;
            }
            String roomId = State.s(m, "room");
            Map<String, Object[]> room = rooms.get(roomId);
            if (room == null) rooms.put(roomId, room = new LinkedHashMap<>());
            Object[] before = room.get(userId);
            if (before != null && before[0] != client) {
                ((SocketIOClient) before[0]).sendEvent("message", "{\"command\":\"loginAtAnotherDevice\"}");
            }
            room.put(userId, new Object[]{client, State.s(m, "name"), State.s(m, "role"), roomId});
            client.joinRoom(roomId);
            users(roomId);
        } else if ("chat".equals(command)) {
            Object[] me = member(client);
            if (me == null) return;
            said.add(m);
            relay(m, (String) me[1]);
        } else if ("quit".equals(command) || "leave".equals(command)) {
            leave(client);
        }
    }

    /** Hands a chat message on as a broadcast: to one user, to the users of a role, or to all others in the room. */
    private void relay(JsonObject m, String name) {
        Map<String, Object[]> room = rooms.get(State.s(m, "room"));
        if (room == null) return;
        JsonObject b = new JsonObject();
        b.addProperty("command", "broadcast");
        b.addProperty("userid", State.s(m, "userid"));
        b.addProperty("name", name);
        b.addProperty("timestamp", System.currentTimeMillis());
        b.addProperty("messageId", "m" + (++messageSeq));
        b.addProperty("message", State.s(m, "message"));
        for (String k : new String[]{"tableid", "orderid"}) if (m.has(k)) b.add(k, m.get(k));
        String target = State.s(m, "targetuserid");
        String role = State.s(m, "targetrolename");
        for (Map.Entry<String, Object[]> e : room.entrySet()) {
            if (e.getKey().equals(State.s(m, "userid"))) continue;
            if (target != null && !target.equals(e.getKey())) continue;
            if (target == null && role != null && !("," + e.getValue()[2] + ",").contains("," + role + ",")) continue;
            if (e.getValue()[0] == null) continue;
            ((SocketIOClient) e.getValue()[0]).sendEvent("message", b.toString());
        }
    }

    private Object[] member(SocketIOClient client) {
        for (Map<String, Object[]> room : rooms.values()) {
            for (Object[] v : room.values()) if (v[0] == client) return v;
        }
        return null;
    }

    private synchronized void leave(SocketIOClient client) {
        for (Map.Entry<String, Map<String, Object[]>> r : rooms.entrySet()) {
            for (Map.Entry<String, Object[]> e : new ArrayList<>(r.getValue().entrySet())) {
                if (e.getValue()[0] != client) continue;
                r.getValue().remove(e.getKey());
                JsonObject leave = new JsonObject();
                leave.addProperty("command", "leave");
                leave.addProperty("userid", e.getKey());
                client.sendEvent("message", leave.toString());
                io.getRoomOperations(r.getKey()).sendEvent("message", leave.toString());
                users(r.getKey());
            }
        }
    }

    /** Sends the room's users to everyone in it. */
    private void users(String roomId) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Object[]> e : rooms.get(roomId).entrySet()) {
            JsonObject u = new JsonObject();
            u.addProperty("userid", e.getKey());
            u.addProperty("name", (String) e.getValue()[1]);
            u.addProperty("status", "online");
            u.addProperty("role", (String) e.getValue()[2]);
            list.add(u);
        }
        JsonObject out = new JsonObject();
        out.addProperty("command", "users");
        out.add("users", list);
        for (Object[] v : rooms.get(roomId).values()) if (v[0] != null) ((SocketIOClient) v[0]).sendEvent("message", out.toString());
    }

    // ---------------------------------------------------------------- REST

    /** WebService's calls: the service is the host's first label, e.g. oauth.fandine.test. */
    private class Rest extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/socket.io/")) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest req = (FullHttpRequest) msg;
            try {
                serve(ctx, req);
            } finally {
                req.release();
            }
        }

        private void serve(ChannelHandlerContext ctx, FullHttpRequest req) {
            String host = req.headers().get(HttpHeaderNames.HOST, "");
            String service = host.contains(".") ? host.substring(0, host.indexOf('.')) : host;
            QueryStringDecoder uri = new QueryStringDecoder(req.uri());
            Map<String, String> query = new HashMap<>();
            for (Map.Entry<String, List<String>> e : uri.parameters().entrySet()) query.put(e.getKey(), e.getValue().get(0));
            String text = req.content().toString(StandardCharsets.UTF_8);
            String auth = req.headers().get(HttpHeaderNames.AUTHORIZATION);
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            int status = 200;
            JsonElement out;
            try {
                JsonElement body = null;
                String type = req.headers().get(HttpHeaderNames.CONTENT_TYPE, "");
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    JsonObject form = new JsonObject();
                    for (String pair : text.split("&")) {
                        int i = pair.indexOf('=');
                        if (i > 0) form.addProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                    body = form;
                } else if (!text.trim().isEmpty()) {
                    body = new JsonParser().parse(text);
                }
                out = api.handle(service, new State.Call(req.method().name(), uri.path(), query, body, token));
            } catch (State.Fail f) {
                status = f.status;
                out = error(f.error, f.getMessage());
            } catch (JsonParseException | IllegalStateException | NumberFormatException | IOException e) {
                status = 400;
                out = error("invalid_request", String.valueOf(e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                out = error("server_error", String.valueOf(e));
            }
            System.out.println("[backend] " + req.method() + " https://" + host + req.uri() + " -> " + status);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(status),
                    Unpooled.copiedBuffer(out.toString(), StandardCharsets.UTF_8));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8");
            res.headers().set(HttpHeaderNames.CONTENT_LENGTH, res.content().readableBytes());
            res.headers().set(HttpHeaderNames.CONNECTION, "close");
            ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
        }
    }

    private static JsonObject error(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }

    static OldServer start(String host, State state) {
        try {
            return new OldServer(host, state);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
