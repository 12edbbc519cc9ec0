/*
 * Builds a TLS socket factory that presents the client certificate stored as a PKCS12 file in the
 * app assets. One password opens the key store and unlocks its keys, the keys feed a
 * KeyManagerFactory, and its key managers initialise an SSLContext whose socket factory is
 * returned.
 */
package com.landatia.plugins.ocr.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SSLFactoryUtil {
    private final static String KEY_STORE_TYPE_P12 = "PKCS12";
    private final static String KEY_STORE_PASSWORD = "YOUR_KEY_STORE_PASSWORD";

    public static SSLSocketFactory getSocketFactory(Context context) {
        InputStream keyInput = null;
        SSLSocketFactory factory = null;
        try {
            // The asset path is fixed, so the certificate must ship under www/assets.
            keyInput = context.getResources().getAssets().open("www/assets/client_cert.p12");

            SSLContext sslContext = SSLContext.getInstance("TLS");
            KeyStore clientKeyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
            clientKeyStore.load(keyInput, KEY_STORE_PASSWORD.toCharArray()); // password

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, KEY_STORE_PASSWORD.toCharArray()); // password

            // finally, create SSL socket factory
            sslContext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
            factory = sslContext.getSocketFactory();
        } catch (Exception e) {
            // Every exception ends here and leaves factory null, so callers must handle a null
            // return.
            e.printStackTrace();
        }finally {
            try {
                if (keyInput != null) {
                    keyInput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return factory;
    }
}
