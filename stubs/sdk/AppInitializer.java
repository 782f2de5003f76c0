/*
 * Stand-in for the app platform SDK's initializer, which no registry serves: it keeps the
 * application it is given and logs that it did.
 */
package sdk;

import android.app.Application;
import android.util.Log;

public class AppInitializer {
    private static Application application;

    public static void initialize(Application app) {
        application = app;
        Log.i("AppInitializer", "initialized " + application.getPackageName());
    }
}
