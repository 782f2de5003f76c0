/*
 * Shared Robolectric harness used by the plugin tests and by the command-line run. start brings
 * MainActivity through its lifecycle, plugin reaches a plugin through the web view's plugin
 * manager, call routes one action and idles the main looper, and answer replies to the next
 * activity started for result. A plugin that opens a screen answers only after answer, so calls
 * and answers must come in that order.
 */
package com.ibm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command: starts the app as Android does (MFPApplication from the manifest, then
 * MainActivity), then plays the page, handing each call of -Dcalls ("Service action JSONargs",
 * separated by ';') to the running plugin and printing every result that reaches it. An activity
 * started for result is answered with -DactivityResult (default -1, RESULT_OK).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** A page's callback: keeps and prints every result that reaches it. */
    public static class PageCallback extends CallbackContext {
        /**
         * Results are kept in arrival order; a callback kept open can collect several.
         */
        public final List<PluginResult> results = new ArrayList<>();

        public PageCallback(String callbackId) {
            // The null web view is never used, because sendPluginResult is overridden to record
            // results instead of sending them.
            super(callbackId, null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
            // getStatus gives an ordinal, which is turned back into the Status name for printing.
            System.out.println(getCallbackId() + " " + PluginResult.Status.values()[result.getStatus()] + " "
                    + result.getMessage() + (result.getKeepCallback() ? " (kept)" : ""));
        }
    }

    public static MainActivity start() {
        // Sends Robolectric's Log output to stdout so that plugin logs print next to the results.
        ShadowLog.stream = System.out;
        // setup runs create, start and resume, so the Cordova web view and plugin manager exist
        // when the activity is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static CordovaPlugin plugin(MainActivity activity, String service) {
        CordovaWebViewEngine.EngineView engineView = (CordovaWebViewEngine.EngineView) activity.findViewById(100);
        return engineView.getCordovaWebView().getPluginManager().getPlugin(service);
    }

    /** Hands one call to the running plugin and runs the main looper; null when execute does not handle it. */
    public static PageCallback call(MainActivity activity, String service, String action, String args) throws Exception {
        PageCallback callback = new PageCallback(service + "." + action);
        // execute returns false for an action the plugin does not know; callers then get null.
        if (!plugin(activity, service).execute(action, new JSONArray(args), callback)) {
            System.out.println(callback.getCallbackId() + " not handled");
            return null;
        }
        // Idling runs work posted to the main looper, such as Task listeners, so results are
        // recorded before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    /** Answers the activity started for result, if any, as the user would; returns its request code or -1. */
    public static int answer(MainActivity activity, int resultCode) {
        // Takes the next started intent off the queue, so a second answer with nothing new started
        // returns -1.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return -1;
        }
        // Delivers the result code to onActivityResult, with no data intent.
        shadowOf(activity).receiveResult(started.intent, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
        return started.requestCode;
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = start();
        int resultCode = Integer.parseInt(System.getProperty("activityResult", "-1"));
        for (String line : System.getProperty("calls", "").split(";")) {
            // The limit of 3 keeps spaces inside the JSON args; for example "InAppProvisionGoogle
            // checkDeviceEligibility" has no third part and runs with "[]", and a blank entry is
            // skipped.
            String[] call = line.trim().split(" ", 3);
            if (call.length < 2) {
                continue;
            }
            call(activity, call[0], call[1], call.length > 2 ? call[2] : "[]");
            // Every call is followed by an answer attempt, so a screen the call opened gets the
            // configured result code.
            int requestCode = answer(activity, resultCode);
            if (requestCode != -1) {
                System.out.println("answered request code " + requestCode + " with result " + resultCode);
            }
        }
    }
}
