/*
 * Stand-in for the device's Google Pay wallet (TapAndPay issuer API), which no registry serves.
 */
package com.google.android.gms.tapandpay;

import android.app.Activity;

public class TapAndPay {
    public interface DataChangedListener {
        void onDataChanged();
    }

    public static TapAndPayClient getClient(Activity activity) {
        return new TapAndPayClient(activity);
    }
}
