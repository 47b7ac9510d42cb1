/*
 * The backend stand-in written for this project: a small working replacement of the app's server. It answers the
 * REST calls of api/HttpClient over HTTP (com.sun.net.httpserver) from the state in State, and pushes model.Push
 * JSON to the topic restaurants/<restaurantId> of an embedded moquette MQTT broker, which service/mqtt/MqttManager
 * subscribes to. Both listen on the loopback address only.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

public class BackendServer {

    private final HttpServer http;
    private final Server broker = new Server();
    private final State state;

    private BackendServer(int httpPort, int mqttPort) throws IOException {
        String host = host();
        state = new State(Paths.get("stubs/server/seed.json"), new BiConsumer<String, String>() {
            @Override
            public void accept(String topic, String json) {
                publish(topic, json);
            }
        });
        Properties p = new Properties();
        p.setProperty("host", host);
        p.setProperty("port", String.valueOf(mqttPort));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(p));
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), httpPort), 0);
        } catch (IOException e) {
            broker.stopServer();
            throw e;
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.createContext("/avatars/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                avatar(exchange);
            }
        });
        http.start();
        state.base = "http://" + host + ":" + port();
    }

    /** Starts the HTTP server (port 0: any free port) and the MQTT broker, with the state loaded from the seed. */
    public static BackendServer start(int httpPort, int mqttPort) {
        try {
            return new BackendServer(httpPort, mqttPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The loopback address that both servers listen on: 127.0.0.1, or -Dbackend.host. */
    public static String host() {
        return System.getProperty("backend.host", "127.0.0.1");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        broker.stopServer();
    }

    /** Starts the older versions' stand-in (OldServer: HTTPS services and socket.io chat) on this state; stop it apart. */
    public OldServer startOld() {
        return OldServer.start(host(), state);
    }

    /** The last password reset code sent to the phone (with country code, e.g. "8613800000001"), or null. */
    public String lastCode(String phone) {
        return state.lastCode(phone);
    }

    /**
     * A customer places an order, given as JSON in the seed's order form (restaurant_id, order_type DINEIN, TAKEOUT,
     * PREORDER or DELIVERY, items [{dish, quantity}], table_id, user, note, pickup_place, delivery_address, ...;
     * "paid": true pays it online at once). Print tasks are made and a push is sent; returns the order id.
     */
    public String newOrder(String orderJson) {
        return state.newOrder(new JsonParser().parse(orderJson).getAsJsonObject());
    }

    /** A guest's order of the restaurant's first dish, at its first table or pickup place. */
    public String newOrder(String restaurantId, String orderType, boolean paid) {
        return state.newOrder(restaurantId, orderType, paid);
    }

    /** The customer pays the order online (a push follows). */
    public void pay(String orderId) {
        state.pay(orderId);
    }

    /** Whether the app has confirmed the push with this notification_id. */
    /** Whether the access token is still honoured (logout revokes it). */
    public boolean tokenValid(String accessToken) {
        return state.tokenValid(accessToken);
    }

    public boolean delivered(String notificationId) {
        return state.delivered(notificationId);
    }

    /** The notification_id of the last push sent, or null. */
    public String lastNotificationId() {
        return state.lastNotificationId();
    }

    /** The order as the app gets it (model.Order JSON), or null. */
    public JsonObject order(String orderId) {
        return state.order(orderId);
    }

    /** The printer as the server keeps it (with restaurant_id and device_id), or null. */
    public JsonObject printer(String printerId) {
        return state.printerRecord(printerId);
    }

    /** The print task as the server keeps it (print_number, printed_number, ...), or null. */
    public JsonObject printTask(String taskId) {
        return state.printTask(taskId);
    }

    private void publish(String topic, String json) {
        System.out.println("[backend] push " + topic + " " + json);
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(json.getBytes(StandardCharsets.UTF_8)))
                .build(), "backend");
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") && auth.length() > 7 ? auth.substring(7).trim() : null;
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonElement body = text.trim().isEmpty() ? null : new JsonParser().parse(text);
            out = state.handle(new State.Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    query(exchange.getRequestURI().getRawQuery()), body, token));
        } catch (State.Fail f) {
            status = f.status;
            out = error(f.error, f.getMessage());
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            status = 400;
            out = error("invalid_request", String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = error("server_error", String.valueOf(e));
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /** GET /avatars/NAME: a 64x64 PNG in a colour of its own for each name (the avatar paths of the state). */
    private static void avatar(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = exchange.getRequestURI().getPath().hashCode() | 0x404040;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        System.out.println("[backend] GET " + exchange.getRequestURI() + " -> 200");
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        OutputStream os = exchange.getResponseBody();
        png.writeTo(os);
        os.close();
    }

    private static JsonObject error(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    /** Starts the stand-in on 8080/1883, or on the HTTP and MQTT ports given, until the process ends. */
    public static void main(String[] args) {
        final BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 1883);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        String host = host();
        System.out.println("Backend stand-in: http://" + host + ":" + server.port() + ", MQTT tcp://" + host + ":"
                + (args.length > 1 ? args[1] : "1883"));
    }
}
