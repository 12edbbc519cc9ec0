/*
 * Cordova entry point: the "invoke" action reads a JSON string from the first argument, builds an
 * EventsDispatcher bound to this call's callback and launches the target activity.
 */
package com.landatia.nb3.plugin.dpack_ocr;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DpackOCRPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean hasFinish = false;
        if (action.equals("invoke")) {
            String operation = args.getString(0);
            EventsDispatcher dispatcher = new EventsDispatcher(webView.getContext(), operation, callbackContext);
            dispatcher.doDispatcher();
            hasFinish = true;
        }
        // False for any other action lets Cordova report it as unknown; bad or missing invoke JSON
        // throws instead of returning.
        return hasFinish;
    }

}
