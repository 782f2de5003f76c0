/*
 * Stand-in for the app platform SDK's plugin setup, which no registry serves: it keeps the
 * application it is given and logs that it did.
 */
package setup;

import android.app.Application;
import android.util.Log;

public class PluginSetup {
    private static Application application;

    public static void register(Application app) {
        application = app;
        Log.i("PluginSetup", "registered " + application.getPackageName());
    }
}
