/*
 * Bridges one Cordova call to a native activity and back. The constructor parses the operation
 * JSON (url, type, targetClassName) and then registers a receiver on the app-wide
 * LocalBroadcastManager, and doDispatcher must follow to launch the activity named by
 * targetClassName. Broadcasts on ACTION_INTENT_FILTER become JSON results on the kept callback
 * until one arrives with onDestroy set to 1, which unregisters the receiver and drops the
 * callback. Each dispatcher registers its own receiver, so overlapping invocations each get every
 * broadcast.
 */
package com.landatia.nb3.plugin.dpack_ocr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsDispatcher {

    /**
     * Action the receiver filters on; result broadcasts must use this exact string to reach the
     * callback.
     */
    public static final String ACTION_INTENT_FILTER = "com.landatia.nb3.ocr.action";
    /**
     * The same extra name as CameraActivity.FLAG_INTENT_IS_ONLY_SHOOT, so the launched camera
     * screen reads this flag.
     */
    private static final String FLAG_INTENT_IS_ONLY_SHOOT = "isOnlyShoot";

    @SuppressWarnings("unused")
    private Context mContext = null;
    private Operation mOperation = null;
    private CallbackContext mCallbackContext = null;
    /**
     * Guards against registering the same receiver twice and against unregistering one that was
     * never registered.
     */
    private boolean mIsRegisterReceiver = false;

    public EventsDispatcher(Context context, String operation, CallbackContext callbackContext) {
        Log.d(EventsDispatcher.class.getSimpleName(), "init EventsDispatcher()");
        mContext = context;
        mCallbackContext = callbackContext;

        // An empty or null operation fails before any receiver is registered, so there is nothing
        // to clean up.
        if (TextUtils.isEmpty(operation)) {
            throw new IllegalArgumentException("Json is empty!");
        }

        // Missing keys or a non-integer type raise JSONException, rethrown unchecked; the receiver
        // is still unregistered at this point.
        try {
            JSONObject json = new JSONObject(operation);
            mOperation = new Operation();

            mOperation.url = json.getString("url");
            mOperation.type = json.getInt("type");
            mOperation.targetClassName = json.getString("targetClassName");

        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }

        registerReceiver();
    }

    private void registerReceiver() {
        if (!mIsRegisterReceiver) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext())
                    .registerReceiver(mActionBroadcastRecv, new IntentFilter(ACTION_INTENT_FILTER));
            mIsRegisterReceiver = true;
        }

    }

    private void unRegisterReceiver() {
        if (mIsRegisterReceiver) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext())
                    .unregisterReceiver(mActionBroadcastRecv);
        }

        // The flag is cleared even when nothing was registered, so a later registerReceiver
        // registers afresh.
        mIsRegisterReceiver = false;
    }

    private BroadcastReceiver mActionBroadcastRecv = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Absent extras default to 0 for the two ints and to null for the three strings.
            int status = intent.getIntExtra("status", 0);
            String data = intent.getStringExtra("data");
            String error = intent.getStringExtra("error");
            String local_path = intent.getStringExtra("path");
            int onDestroy = intent.getIntExtra("onDestroy", 0);

            // onDestroy 1 ends the session: that broadcast sends no result, and later broadcasts
            // no longer reach this receiver.
            if (onDestroy == 1) {
                unRegisterReceiver();
                mCallbackContext = null;
            } else {
                JSONObject jsonres = new JSONObject();
                try {
                    jsonres.put("status", status);
                    // JSONObject.put with a null value removes the key, so a missing error, data
                    // or path extra is simply absent from the JSON sent.
                    jsonres.put("error", error);
                    jsonres.put("data", data);
                    jsonres.put("path", local_path);
                    if (null != mCallbackContext) {
                        // Each result broadcast is sent with keep-callback, so later results of the
                        // session still reach the page.
                        PluginResult result = new PluginResult(PluginResult.Status.OK, jsonres.toString());
                        result.setKeepCallback(true);
                        mCallbackContext.sendPluginResult(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new IllegalArgumentException(e);
                }
            }
        }
    };

    /**
     * An unknown class name removes the receiver and becomes IllegalArgumentException. isOnlyShoot
     * is true only when type is 1.
     */
    public void doDispatcher() {
        try {
            Class<?> targetClazz = Class.forName(mOperation.getTargetClassName());

            // The url and the boolean derived from type are the only extras the target activity
            // receives.
            Intent newActivityIntent = new Intent(mContext, targetClazz);
            newActivityIntent.putExtra("url", mOperation.getUrl());
            newActivityIntent.putExtra(FLAG_INTENT_IS_ONLY_SHOOT, mOperation.getType() == 1);
            mContext.startActivity(newActivityIntent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            unRegisterReceiver();
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * 操作对象
     * 
     */
    public static class Operation {

        /**
         * type:1，表示只拍照
         */
        private int type;
        private String url;
        private String targetClassName;

        public Operation() {
        }

        /**
         * Sets all three fields at once; EventsDispatcher itself uses the empty constructor and
         * assigns the fields directly.
         */
        public Operation(String url, int type, String targetClassName) {
            super();
            this.url = url;
            this.type = type;
            this.targetClassName = targetClassName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTargetClassName() {
            return targetClassName;
        }

        public void setTargetClassName(String targetClassName) {
            this.targetClassName = targetClassName;
        }
    }

}
