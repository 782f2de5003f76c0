/*
 * Subscribes to Google Pay data-change notifications through the given TapAndPay client and
 * forwards each one to a single Cordova callback. After construction, registerListener must be
 * called once. Each later change then sends an empty OK result to the same callback.
 */
package com.almeren.plugin;

import android.util.Log;

import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * Registers a Google Pay data change listener
 * that reports each change to the kept callback
 */
class DataChangeRegistrar {

    private CallbackContext callbackContext;
    private TapAndPayClient client;

    public DataChangeRegistrar(CallbackContext callbackContext, TapAndPayClient tapAndPayClient) {
        this.callbackContext = callbackContext;
        this.client = tapAndPayClient;
    }

    public void registerListener() {
        client.registerDataChangedListener(new TapAndPay.DataChangedListener() {
            @Override
            public void onDataChanged() {
                if (callbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, "");
                    // Keeping the callback stops Cordova from dropping it after the first change,
                    // so later notifications still reach JavaScript.
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                    Log.i("Google Pay", "data change callback triggered");
                }
            }
        });

    }

}
