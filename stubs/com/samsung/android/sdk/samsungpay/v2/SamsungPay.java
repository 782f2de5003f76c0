/*
 * Stand-in for the device's Samsung Pay (Samsung Pay SDK), which no registry serves: answers from
 * the device held in SpaySdk.
 */
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class SamsungPay extends SpaySdk {
    private final PartnerInfo partnerInfo;

    /**
     * In this stub the context is ignored; Samsung Pay's own class uses it to reach the Samsung
     * Pay app on the device.
     */
    public SamsungPay(Context context, PartnerInfo partnerInfo) {
        this.partnerInfo = partnerInfo;
    }

    public void getSamsungPayStatus(StatusListener listener) {
        Log.i("SamsungPay", "status " + status + " for partner " + partnerInfo.getServiceId());
        // This stub always passes an empty bundle, even when the status is SPAY_NOT_READY, unlike
        // Samsung Pay, which then puts the error reason in it.
        listener.onSuccess(status, new Bundle());
    }

    public void getWalletInfo(List<String> keys, StatusListener listener) {
        Bundle errorData = notReadyError();
        if (errorData != null) {
            listener.onFail(ERROR_NOT_READY, errorData);
            return;
        }
        Bundle info = new Bundle();
        for (String key : keys) {
            info.putString(key, walletInfo.getString(key));
        }
        listener.onSuccess(status, info);
    }
}
