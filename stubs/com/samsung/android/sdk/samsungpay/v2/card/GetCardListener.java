/*
 * Stand-in for the device's Samsung Pay (Samsung Pay SDK), which no registry serves.
 */
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;

import java.util.List;

public interface GetCardListener {
    void onSuccess(List<Card> cards);

    void onFail(int errorCode, Bundle errorData);
}
