package velbeto.fandine.activities;

import velbeto.fandine.Backend;
import velbeto.fandine.network.ConstantsNetwork;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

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
@Config(shadows = ShadowSSLCertificateSocketFactory.class)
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
        old = server.startOld();
        ConstantsNetwork.setBaseUrl(OldServer.BASE + ":" + old.port());
    }

    @After
    public void stopOld() {
        old.stop();
    }
}
