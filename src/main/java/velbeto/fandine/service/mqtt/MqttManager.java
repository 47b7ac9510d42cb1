package velbeto.fandine.service.mqtt;

import velbeto.fandine.model.Push;
import velbeto.fandine.network.ConstantsNetwork;
import velbeto.fandine.push.IPushStrategy;
import velbeto.fandine.push.OrderPushStrategy;
import velbeto.fandine.push.TextPushStrategy;
import velbeto.fandine.utils.L;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Receives pushes from the MQTT broker on tcp://<server host>:1883, topics
 * "restaurants/<restaurantId>" and "users/<userId>". Each message is a Push in JSON; it is handed
 * on the main thread to OrderPushStrategy when it has custom_content, else to TextPushStrategy.
 */
public class MqttManager {

    private static MqttManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MqttAsyncClient client;
    /**
     * Read on the client's thread when it (re)connects.
     */
    private volatile String[] topics;

    public static synchronized MqttManager getInstance() {
        if (instance == null) {
            instance = new MqttManager();
        }
        return instance;
    }

    /**
     * Connects anew; the topics are subscribed on every (re)connect.
     */
    public void startWork(String restaurantId, String userId) {
        stopWork();
        topics = topics(restaurantId, userId);
        String host = ConstantsNetwork.getBaseUrl().split(":")[0];
        try {
            final MqttAsyncClient mqttClient = new MqttAsyncClient("tcp://" + host + ":1883",
                    MqttAsyncClient.generateClientId(), new MemoryPersistence());
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    subscribe(mqttClient);
                }

                @Override
                public void connectionLost(Throwable cause) {
                    L.e(cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    try {
                        handle(new Gson().fromJson(new String(message.getPayload(), "UTF-8"), Push.class));
                    } catch (JsonSyntaxException e) {
                        // Thrown on, it would drop the connection.
                        L.e(e);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            mqttClient.connect(options);
            client = mqttClient;
        } catch (MqttException e) {
            L.e(e);
        }
    }

    /**
     * Moves the subscription to another restaurant (and user).
     */
    public void subscribeToTopic(String restaurantId, String userId) {
        String[] old = topics;
        topics = topics(restaurantId, userId);
        if (client != null && client.isConnected()) {
            try {
                client.unsubscribe(old);
            } catch (MqttException e) {
                L.e(e);
            }
            subscribe(client);
        }
    }

    public void stopWork() {
        if (client == null) return;
        client.setCallback(null);
        try {
            // The disconnect packet is sent only over a live connection; a client still
            // connecting or waiting to reconnect is just torn down.
            client.disconnectForcibly(0, 1000, client.isConnected());
            client.close();
        } catch (MqttException e) {
            L.e(e);
        }
        client = null;
    }

    private static String[] topics(String restaurantId, String userId) {
        return new String[]{"restaurants/" + restaurantId, "users/" + userId};
    }

    private void subscribe(MqttAsyncClient mqttClient) {
        try {
            mqttClient.subscribe(topics, new int[]{1, 1});
        } catch (MqttException e) {
            L.e(e);
        }
    }

    private void handle(final Push push) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                IPushStrategy strategy = push.getCustom_content() == null ? new TextPushStrategy() : new OrderPushStrategy();
                strategy.execute(push);
            }
        });
    }
}
