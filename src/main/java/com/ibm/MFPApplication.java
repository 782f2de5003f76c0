package com.ibm;

import android.app.Application;

import setup.PluginSetup;

import sdk.AppInitializer;

import sdk.WalletSdk;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;

public class MFPApplication extends Application {
	private ConfigXmlParser configParser;
	
	/**
	 * Reads configParser, which is only set at the end of onCreate, so call this only after
	 * onCreate has run. Returns true when any plugin entry uses the splash screen class.
	 */
	public Boolean isSplashScreenEnabled() {
        for (PluginEntry entry : configParser.getPluginEntries()) {
        	if (entry.pluginClass.equals("org.apache.cordova.splashscreen.SplashScreen")) {
        	    return true;
            }
        }
        return false;
    }


	@Override
	public void onCreate() {
		super.onCreate();
		
		PluginSetup.register(this);

		AppInitializer.initialize(this);
		
		// Turn on the NETWORK event and turn on the LIFECYCLE event.
		WalletSdk.init(this);
		WalletSdk.enableEvent(WalletSdk.WalletEventType.NETWORK);
		WalletSdk.enableEvent(WalletSdk.WalletEventType.LIFECYCLE);

		// Parse config.xml so the plugin entries can be checked later
		configParser = new ConfigXmlParser();
		// Parsing runs last, after the setup and SDK calls above.
		configParser.parse(this);
	}
}
