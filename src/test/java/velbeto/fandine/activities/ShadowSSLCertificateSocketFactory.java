package velbeto.fandine.activities;

import android.net.SSLCertificateSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The device's TLS provider: Android's SSLCertificateSocketFactory makes its sockets with the "AndroidOpenSSL"
 * provider and casts them to that provider's socket class, which a JVM does not have; here the JDK's TLS makes them,
 * with the trust managers the app gives.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {

    @RealObject
    private SSLCertificateSocketFactory real;

    @Implementation
    protected SSLSocketFactory makeSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers, trustManagers, null);
        return context.getSocketFactory();
    }

    @Implementation
    protected Socket createSocket() throws IOException {
        return reflector(Factory.class, real).getDelegate().createSocket();
    }

    @Implementation
    protected Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return reflector(Factory.class, real).getDelegate().createSocket(socket, host, port, autoClose);
    }

    @ForType(SSLCertificateSocketFactory.class)
    interface Factory {
        SSLSocketFactory getDelegate();
    }
}
