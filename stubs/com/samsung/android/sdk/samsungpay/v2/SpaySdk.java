/*
 * Stand-in for the device's Samsung Pay (Samsung Pay SDK), which no registry serves. The device,
 * shared by every SamsungPay and CardManager, is held in memory here.
 */
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.card.Card;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SpaySdk {
    public static final int SPAY_NOT_SUPPORTED = 0;
    public static final int SPAY_NOT_READY = 1;
    public static final int SPAY_READY = 2;

    /** The device's Samsung Pay status. */
    public static int status = SPAY_READY;
    /** The device's wallet information: walletDMId, deviceId and walletUserId. */
    public static final Bundle walletInfo = new Bundle();
    /** The cards in the device's wallet, of every issuer. */
    public static final List<Card> cards = new ArrayList<>();

    static {
        // These IDs are new random UUIDs each time the process starts in this stub, unlike Samsung
        // Pay, which gives the wallet's own lasting IDs.
        walletInfo.putString("walletDMId", UUID.randomUUID().toString());
        walletInfo.putString("deviceId", UUID.randomUUID().toString());
        walletInfo.putString("walletUserId", UUID.randomUUID().toString());
    }

    public enum ServiceType { APP2APP }

    /** The error code of a call made while Samsung Pay is not ready; its errorReason is the status. */
    public static final int ERROR_NOT_READY = -1;

    /** The error data of a call made while Samsung Pay is not ready, or null when it is ready. */
    public static Bundle notReadyError() {
        if (status == SPAY_READY) {
            return null;
        }
        Bundle errorData = new Bundle();
        errorData.putInt("errorReason", status);
        return errorData;
    }
}
