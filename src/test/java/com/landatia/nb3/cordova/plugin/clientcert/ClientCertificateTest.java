/*
 * Checks client-certificate TLS under Robolectric. A socket factory built from a PKCS12 asset must
 * present its key to a local server that demands client authentication. It must give null for a
 * wrong password or a missing asset. It must also be the factory that HttpRequest connections
 * carry after HttpWrapper.wrapper. The server side is a real SSLServerSocket made from the same
 * key store, accepting on an executor thread while the test connects as the client.
 */
package com.landatia.nb3.cordova.plugin.clientcert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.landatia.plugins.ocr.network.SSLFactoryUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientCertificateTest {
    /** A test key made with keytool, in the asset and under the password that SSLFactoryUtil names. */
    private static final String ASSET = "www/assets/client_cert.p12";
    private static final String PASSWORD = "YOUR_KEY_STORE_PASSWORD";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theFactoryPresentsTheAssetsKeyToAServerThatRequiresOne() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The key store is read from the source tree as a file, because the trust-store property
        // below needs a path.
        String keyFile = "src/test/assets/" + ASSET;
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        // The server shows and trusts the same self-signed certificate; the client's platform
        // default trust takes it from the trust store named here.
        System.setProperty("javax.net.ssl.trustStore", keyFile);
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising trust with the same key store makes the server trust the certificate it
        // holds, which is the one the client presents.
        tmf.init(keys);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        SSLSocketFactory factory = CustomSSLFactory.getSocketFactory(context, ASSET, PASSWORD);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Port 0 lets the system pick a free port, read back with getLocalPort; try-with-resources
        // closes the server even when an assertion fails.
        try (final SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0)) {
            // With client authentication required, the handshake fails unless the factory supplies
            // a key, so getting a peer name proves the key was sent.
            server.setNeedClientAuth(true);
            // accept and the server-side handshake block until the client connects, so they run on
            // the executor while this thread acts as the client.
            Future<String> peer = executor.submit(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.startHandshake();
                    // The peer principal is the subject of the client certificate, compared below
                    // with the test key's CN.
                    return socket.getSession().getPeerPrincipal().getName();
                }
            });
            try (SSLSocket client = (SSLSocket) factory.createSocket("127.0.0.1", server.getLocalPort())) {
                client.startHandshake();
                // The 10-second bound stops a stalled handshake from hanging the test.
                assertEquals("CN=ocr-test-client", peer.get(10, TimeUnit.SECONDS));
            }
        } finally {
            // This runs after the server socket has been closed, so a thread still blocked in
            // accept has already been released.
            executor.shutdownNow();
        }

        // Both misuses are expected to give null rather than throw.
        assertNull(CustomSSLFactory.getSocketFactory(context, ASSET, "wrong password"));
        assertNull(CustomSSLFactory.getSocketFactory(context, "www/assets/missing.p12", PASSWORD));
    }

    @Test
    public void httpRequestsTrustAllCertsConnectionsUseTheWrappedFactory() {
        SSLSocketFactory factory = CustomSSLFactory.getSocketFactory(context, ASSET, PASSWORD);
        // After wrapper, the test expects trustAllCerts connections to carry this very factory
        // instance.
        HttpWrapper.wrapper(factory);
        // Port 9 is never contacted, because getConnection only builds the connection object and
        // does not connect.
        HttpsURLConnection connection = (HttpsURLConnection) HttpRequest.get("https://127.0.0.1:9/ocr")
                .trustAllCerts().getConnection();
        assertSame(factory, connection.getSSLSocketFactory());
    }

    @Test
    public void sslFactoryUtilReadsTheBundledCertificateWithItsOwnPassword() {
        // Only non-null is checked, so this passes whenever SSLFactoryUtil can open its bundled
        // certificate with its own password.
        assertNotNull(SSLFactoryUtil.getSocketFactory(context));
    }
}
