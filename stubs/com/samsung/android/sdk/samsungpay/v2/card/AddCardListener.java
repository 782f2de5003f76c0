/*
 * Stand-in for the device's Samsung Pay (Samsung Pay SDK), which no registry serves.
 */
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;

public interface AddCardListener {
    void onSuccess(int status, Card card);

    void onFail(int errorCode, Bundle errorData);

    void onProgress(int progress, int limit, Bundle data);
}
