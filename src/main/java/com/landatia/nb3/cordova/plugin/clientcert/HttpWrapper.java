/*
 * Replaces the TRUSTED_FACTORY field of the HttpRequest class, looked up by name at run time, with
 * the given socket factory so that class's requests use it; a missing class or field is only
 * printed.
 */
package com.landatia.nb3.cordova.plugin.clientcert;

import java.lang.reflect.Field;

import javax.net.ssl.SSLSocketFactory;

public class HttpWrapper {

    public static void wrapper(SSLSocketFactory factory) {
        try {
            Class<?> httpRequestClass = Class.forName("com.github.kevinsawicki.http.HttpRequest");
            Field trustedField = httpRequestClass.getDeclaredField("TRUSTED_FACTORY");
            trustedField.setAccessible(true);
            // Field.set ignores its first argument when the field is static.
            trustedField.set(trustedField, factory);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
