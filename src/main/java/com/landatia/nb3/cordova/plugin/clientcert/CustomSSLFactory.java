/*
 * Builds a TLS socket factory that presents a client certificate read from a PKCS12 file in the
 * app's assets. The one password unlocks both the keystore and its private key, and any failure is
 * printed and turned into a null result instead of an exception.
 */
package com.landatia.nb3.cordova.plugin.clientcert;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class CustomSSLFactory {
	
	private static final String KEY_STORE_TYPE_P12="PKCS12";
	
	public static SSLSocketFactory getSocketFactory(Context context, 
				String client_p12_path, String client_p12_password) {
		SSLSocketFactory result = null;
		InputStream clientcer_fis = null;
		try {
			clientcer_fis = context.getResources().getAssets()
					.open(client_p12_path);
			SSLContext sslContext = SSLContext.getInstance("TLS"); 
			KeyStore clientp12 = KeyStore.getInstance(KEY_STORE_TYPE_P12);
			
			clientp12.load(clientcer_fis, client_p12_password.toCharArray());
			
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()); 
			kmf.init(clientp12, client_p12_password.toCharArray());
			// Null trust managers make SSLContext use the platform's default trust store, so only
			// the client side of the handshake is customised here.
			sslContext.init(kmf.getKeyManagers(), null, new SecureRandom());
			result = sslContext.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// the asset may have failed to open
				if (clientcer_fis != null) {
					clientcer_fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
