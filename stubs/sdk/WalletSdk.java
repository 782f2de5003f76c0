/*
 * Stand-in for the app platform SDK's wallet events, which no registry serves: it keeps the
 * application and the events turned on, and logs each activity event (LIFECYCLE) and each
 * connectivity change (NETWORK).
 */
package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

/**
 * init must run first, because enableEvent uses the stored application. Enabling a type already in
 * the set returns early, so each type registers its callback once per init.
 */
public class WalletSdk {
    private static final String TAG = "WalletSdk";
    private static Application application;
    private static final Set<WalletEventType> enabledEvents = EnumSet.noneOf(WalletEventType.class);

    public enum WalletEventType { NETWORK, LIFECYCLE }

    public static void init(Application app) {
        application = app;
        enabledEvents.clear();
    }

    public static void enableEvent(WalletEventType event) {
        if (!enabledEvents.add(event)) {
            return;
        }
        switch (event) {
            case LIFECYCLE:
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity activity, Bundle state) { log("created", activity); }
                    public void onActivityStarted(Activity activity) { log("started", activity); }
                    public void onActivityResumed(Activity activity) { log("resumed", activity); }
                    public void onActivityPaused(Activity activity) { log("paused", activity); }
                    public void onActivityStopped(Activity activity) { log("stopped", activity); }
                    public void onActivitySaveInstanceState(Activity activity, Bundle state) { log("state saved", activity); }
                    public void onActivityDestroyed(Activity activity) { log("destroyed", activity); }
                });
                break;
            case NETWORK:
                ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivity.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) { Log.i(TAG, "network available: " + network); }

                    @Override
                    public void onLost(Network network) { Log.i(TAG, "network lost: " + network); }
                });
                break;
        }
        Log.i(TAG, "event enabled: " + event);
    }

    private static void log(String event, Activity activity) {
        Log.i(TAG, "activity " + event + ": " + activity.getClass().getSimpleName());
    }
}
