/*
 * Stand-in for the device's Samsung Pay (Samsung Pay SDK), which no registry serves: the card an
 * issuer asks Samsung Pay to add.
 */
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;

public class AddCardInfo {
    private final String cardType;
    private final String tokenizationProvider;
    private final Bundle cardDetail;

    public AddCardInfo(String cardType, String tokenizationProvider, Bundle cardDetail) {
        this.cardType = cardType;
        this.tokenizationProvider = tokenizationProvider;
        this.cardDetail = cardDetail;
    }

    public String getCardType() {
        return cardType;
    }

    public String getTokenizationProvider() {
        return tokenizationProvider;
    }

    public Bundle getCardDetail() {
        return cardDetail;
    }
}
