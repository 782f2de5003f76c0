/*
 * Stand-in for the device's Samsung Pay (Samsung Pay SDK), which no registry serves: one card in
 * the wallet, of one issuer; its card info holds last4Fpan and last4Dpan, or what it was added with.
 */
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This stub's card has no card ID or card status, unlike Samsung Pay's Card, which carries both.
 */
public class Card implements Parcelable {
    private final String issuerName;
    private final Bundle cardInfo;

    public Card(String issuerName, Bundle cardInfo) {
        this.issuerName = issuerName;
        this.cardInfo = cardInfo;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public Bundle getCardInfo() {
        return cardInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(issuerName);
        parcel.writeBundle(cardInfo);
    }
}
