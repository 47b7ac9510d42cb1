package velbeto.fandine.activities;

import velbeto.fandine.Backend;
import velbeto.fandine.activities.auth.AuthActivity;
import velbeto.fandine.network.ChatService;
import velbeto.fandine.network.ConstantsNetwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import backend.BackendServer;
import backend.OldServer;

/**
 * Base of the tests of the older versions' screens: also starts the older versions' stand-in (backend.OldServer) and
 * sets the device up for it: its names (<service>.fandine.test) lead to the stand-in's loopback address through the
 * test JVM's hosts file (-Djdk.net.hosts.file), its CA is among the device's trusted ones, and the server setting
 * is fandine.test:port. TLS is the JDK's (Robolectric's Conscrypt provider off).
 */
@Config(shadows = {ShadowSSLCertificateSocketFactory.class, ShadowAsyncQueryHandlerPosted.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class OldBackend extends Backend {

    protected OldServer old;

    @Before
    public void startOld() throws IOException, GeneralSecurityException {
        String names = OldServer.BASE;
        for (String service : new String[]{"oauth", "order", "restaurant", "chat"}) {
            names += " " + service + "." + OldServer.BASE;
        }
        Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")),
                ("127.0.0.1 localhost\n" + BackendServer.host() + " " + names + "\n").getBytes(StandardCharsets.UTF_8));
        String trustStore = Paths.get(System.getProperty("jdk.net.hosts.file")).resolveSibling("device-ca.p12").toString();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        try (InputStream in = new FileInputStream("src/main/assets/gdig2.crt"); OutputStream out = new FileOutputStream(trustStore)) {
            ks.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
            ks.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // A spinner tells of a selection only when it changes, as on Android (Robolectric's own would call the
        // listener on each setSelection, which the sign-up screen's listener does).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        old = server.startOld();
        ConstantsNetwork.setBaseUrl(OldServer.BASE + ":" + old.port());
    }

    @After
    public void stopOld() {
        ChatService.getInstance().checkOut();
        old.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** From the splash to the login screen, logs in with the seed's first user, to the restaurant picker. */
    protected void logInOld() {
        host.open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        host.waitFor(() -> host.current() instanceof AuthActivity, 5000);
        host.type("fragment_login_email", "13800000001");
        host.type("fragment_login_pass", "fandine1");
        host.click("fragment_login_textview_login");
        host.waitFor(() -> host.current() instanceof RestaurantsActivity && host.screen().contains("Green Market"), 8000);
    }

    /** Taps the picker's first restaurant (r1, where the user is host and waiter), checks "host" and checks in. */
    protected void checkIn() {
        ListView list = (ListView) host.current().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog roles = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        roles.getListView().getAdapter().getView(0, null, roles.getListView()).performClick();
        roles.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> ChatService.getInstance().isCheckedIn(), 8000);
        host.settle(500);
    }
}
