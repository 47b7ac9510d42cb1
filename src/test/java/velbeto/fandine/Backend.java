package velbeto.fandine;

import velbeto.fandine.network.ConstantsNetwork;
import velbeto.fandine.service.mqtt.MqttManager;

import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Base of the tests that run the app against the backend stand-in in stubs/server: starts it with its MQTT
 * broker, points the app's server setting at it, and gives this device the id that the seed's printers know.
 */
public abstract class Backend {

    public static final String DEVICE_ID = "robolectric-device";

    protected BackendServer server;
    protected AppHost host;

    public static BackendServer startFor(int httpPort) {
        BackendServer server = BackendServer.start(httpPort, 1883);
        ConstantsNetwork.setBaseUrl("http://" + BackendServer.host() + ":" + server.port());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        return server;
    }

    @Before
    public void startBackend() {
        server = startFor(0);
        host = new AppHost();
    }

    @After
    public void stopBackend() {
        MqttManager.getInstance().stopWork();
        server.stop();
    }

    /** Logs in from the launcher with the seed's first user, whose current restaurant is r1. */
    protected void logIn() {
        host.startLauncher();
        // A user takes a while to type; the login screen stops the pushes 1.5 s after it shows.
        host.settle(1600);
        host.type("et_account", "13800000001");
        host.type("et_password", "fandine1");
        host.click("tv_login");
        host.waitFor(new AppHost.Check() {
            @Override
            public boolean holds() {
                return host.current() instanceof velbeto.fandine.ui.activities.MainActivity;
            }
        }, 5000);
        host.settle(1000);
    }
}
