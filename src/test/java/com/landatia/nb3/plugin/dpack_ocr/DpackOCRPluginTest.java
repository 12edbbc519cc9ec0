/*
 * Drives DpackOCRPlugin through a real Cordova PluginManager whose web view records each result by
 * callback id, standing in for what the JavaScript side would receive. exec sends one JSON
 * operation string as the only argument. Each test then checks either the Intent started on the
 * Robolectric host or the results map. Results from the camera screens are faked with local
 * broadcasts on EventsDispatcher's action, delivered by idling the main looper.
 */
package com.landatia.nb3.plugin.dpack_ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import androidx.appcompat.app.AppCompatActivity;

import com.landatia.plugins.ocr.activity.CameraActivity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the plug-in in Cordova's own PluginManager, as a Cordova app calls it. */
@RunWith(RobolectricTestRunner.class)
public class DpackOCRPluginTest {
    private static final String SERVICE = "DpackOCRPlugin";
    private static final String CAMERA = CameraActivity.class.getName();

    /**
     * A later result for the same callback id replaces the earlier one, which the broadcast test
     * relies on when it reads id 1 a second time.
     */
    private final Map<String, PluginResult> results = new LinkedHashMap<>();
    private Activity host;
    private PluginManager pluginManager;

    @Before
    public void setUp() {
        // This Activity is what HostInterface.getContext returns, so activities the plug-in starts
        // are recorded on its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Overriding sendPluginResult captures every result by callback id instead of passing it
        // on to the web page, since super is never called.
        CordovaWebViewImpl webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(host, new CordovaPreferences())) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                results.put(callbackId, result);
            }
        };
        // The entry is given an instance, so PluginManager uses this object rather than creating
        // one from a class name.
        pluginManager = new PluginManager(webView, new HostInterface(),
                Collections.singletonList(new PluginEntry(SERVICE, new DpackOCRPlugin())));
    }

    private void exec(String callbackId, String action, String operation) {
        // The array holds one string element, the operation's JSON text, so the plug-in receives
        // the operation as text, not as a nested object.
        pluginManager.exec(SERVICE, action, callbackId, new JSONArray().put(operation).toString());
    }

    private static String operation(int type, String targetClassName) throws Exception {
        // Nothing listens on port 9; the URL only has to be passed through to the started Intent.
        return new JSONObject().put("url", "http://127.0.0.1:9/ocr").put("type", type)
                .put("targetClassName", targetClassName).toString();
    }

    private static void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(intent.setAction(EventsDispatcher.ACTION_INTENT_FILTER));
        // LocalBroadcastManager delivers on the main looper, so idling it runs the receiver before
        // this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void invokeOpensTheNamedActivityWithTheUrlAndTheShootFlag() throws Exception {
        // Type 1 sets the only-shoot flag to true and type 0 sets it to false, as the two calls
        // check.
        exec("1", "invoke", operation(1, CAMERA));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CAMERA, started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/ocr", started.getStringExtra("url"));
        assertTrue(started.getBooleanExtra(CameraActivity.FLAG_INTENT_IS_ONLY_SHOOT, false));

        exec("2", "invoke", operation(0, CAMERA));
        assertFalse(shadowOf(host).getNextStartedActivity().getBooleanExtra(CameraActivity.FLAG_INTENT_IS_ONLY_SHOOT, true));
        // No result is sent when the screen starts; the only answer comes from a later broadcast.
        assertTrue(results.isEmpty());
    }

    @Test
    public void anotherActionOrABadOperationGivesAnErrorAndOpensNothing() throws Exception {
        exec("1", "scan", operation(1, CAMERA));
        // Ordinals are compared because PluginResult exposes its status as an int.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), results.get("1").getStatus());

        // Empty text, broken JSON, a missing targetClassName and a class that does not exist must
        // each produce ERROR.
        exec("2", "invoke", "");
        exec("3", "invoke", "{not json");
        exec("4", "invoke", "{\"url\": \"http://127.0.0.1:9/ocr\", \"type\": 1}");
        exec("5", "invoke", operation(1, "com.landatia.plugins.ocr.activity.NoSuchActivity"));
        for (String id : new String[]{"2", "3", "4", "5"}) {
            assertEquals(id, PluginResult.Status.ERROR.ordinal(), results.get(id).getStatus());
        }
        // getNextStartedActivity would return the first queued Intent, so null proves that none of
        // these calls started a screen.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aResultBroadcastReachesTheCallbackAsJson() throws Exception {
        exec("1", "invoke", operation(1, CAMERA));
        // The broadcast carries status, data and path as extras, and the plug-in repacks them into
        // one JSON message.
        broadcast(new Intent().putExtra("status", 1).putExtra("data", "{\"status\":0}").putExtra("path", "/photos/a.jpg"));

        PluginResult result = results.get("1");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject json = new JSONObject(result.getStrMessage());
        assertEquals(1, json.getInt("status"));
        assertEquals("{\"status\":0}", json.getString("data"));
        assertEquals("/photos/a.jpg", json.getString("path"));
        // An extra that was not sent is left out of the JSON rather than set to null.
        assertFalse(json.has("error"));

        // A second broadcast still reaches callback id 1, so the callback stayed open after the
        // first result.
        broadcast(new Intent().putExtra("status", -1).putExtra("error", "refused"));
        assertEquals("refused", new JSONObject(results.get("1").getStrMessage()).getString("error"));
    }

    @Test
    public void onDestroyEndsTheSession() throws Exception {
        exec("1", "invoke", operation(1, CAMERA));
        // onDestroy=1 tells the plug-in that the screen has closed; after it, later broadcasts
        // must reach no callback.
        broadcast(new Intent().putExtra("onDestroy", 1));
        broadcast(new Intent().putExtra("status", -1).putExtra("error", "late"));
        // An empty map also shows that the onDestroy broadcast itself sends no result back.
        assertTrue(results.isEmpty());
    }

    /** The part of the Cordova host that the plug-in reaches: its Activity as context. */
    private class HostInterface implements CordovaInterface {
        @Override
        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        }

        @Override
        public void setActivityResultCallback(CordovaPlugin plugin) {
        }

        @Override
        public AppCompatActivity getActivity() {
            // No AppCompatActivity is supplied; started Intents are read from the shadow of the
            // host that getContext returns.
            return null;
        }

        @Override
        public Context getContext() {
            return host;
        }

        @Override
        public Object onMessage(String id, Object data) {
            return null;
        }

        @Override
        public ExecutorService getThreadPool() {
            // A plug-in that asked for a thread pool here would receive null.
            return null;
        }

        @Override
        public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        }

        @Override
        public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        }

        @Override
        public boolean hasPermission(String permission) {
            // Every permission reads as granted, so no permission-request path is exercised.
            return true;
        }
    }
}
