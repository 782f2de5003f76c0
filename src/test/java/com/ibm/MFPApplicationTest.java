/*
 * Checks that Robolectric creates MFPApplication from the manifest and that starting MainActivity
 * registers both provisioning plugins. It then checks that isSplashScreenEnabled follows the
 * parsed config, by using reflection to replace the private configParser with one parsed from an
 * inline config.
 */
package com.ibm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.almeren.plugin.InAppProvisionGoogle;
import com.almeren.plugin.InAppProvisionSamsung;

import org.apache.cordova.ConfigXmlParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MFPApplicationTest {

    @Test
    public void startCreatesTheApplicationThenCordovaWithBothPlugins() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MFPApplication);
        MainActivity activity = AppLauncher.start();
        assertTrue(AppLauncher.plugin(activity, "InAppProvisionGoogle") instanceof InAppProvisionGoogle);
        assertTrue(AppLauncher.plugin(activity, "InAppProvisionSamsung") instanceof InAppProvisionSamsung);
    }

    @Test
    public void splashScreenIsEnabledOnlyByAPluginEntryOfItsClass() throws Exception {
        MFPApplication app = (MFPApplication) RuntimeEnvironment.getApplication();
        // The app's own config has no SplashScreen plugin entry of that class, so this starts
        // false.
        assertFalse(app.isSplashScreenEnabled());

        XmlPullParser xml = Xml.newPullParser();
        // The feature's android-package param names the splash screen class that makes the check
        // true.
        xml.setInput(new StringReader("<widget><feature name=\"SplashScreen\"><param name=\"android-package\""
                + " value=\"org.apache.cordova.splashscreen.SplashScreen\" /></feature></widget>"));
        ConfigXmlParser withSplashScreen = new ConfigXmlParser();
        withSplashScreen.parse(xml);
        Field configParser = MFPApplication.class.getDeclaredField("configParser");
        configParser.setAccessible(true);
        configParser.set(app, withSplashScreen);
        assertTrue(app.isSplashScreenEnabled());
    }
}
