/*
 * Stand-in for the device's Samsung Pay (Samsung Pay SDK), which no registry serves: lists and
 * adds the cards of the device held in SpaySdk.
 */
package com.samsung.android.sdk.samsungpay.v2.card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import java.util.ArrayList;
import java.util.List;

public class CardManager {
    private final PartnerInfo partnerInfo;

    public CardManager(Context context, PartnerInfo partnerInfo) {
        this.partnerInfo = partnerInfo;
    }

    /** Gives the cards of the issuer named issuerName in the bundle. */
    public void getAllCards(Bundle cardFilter, GetCardListener listener) {
        Bundle errorData = SpaySdk.notReadyError();
        if (errorData != null) {
            listener.onFail(SpaySdk.ERROR_NOT_READY, errorData);
            return;
        }
        List<Card> issuerCards = new ArrayList<>();
        for (Card card : SpaySdk.cards) {
            if (TextUtils.equals(card.getIssuerName(), cardFilter.getString("issuerName"))) {
                issuerCards.add(card);
            }
        }
        listener.onSuccess(issuerCards);
    }

    /** Adds the card for the partner's issuer; the status it answers with is the device's. */
    public void addCard(AddCardInfo addCardInfo, AddCardListener listener) {
        Bundle errorData = SpaySdk.notReadyError();
        if (errorData != null) {
            listener.onFail(SpaySdk.ERROR_NOT_READY, errorData);
            return;
        }
        Bundle cardInfo = new Bundle(addCardInfo.getCardDetail());
        cardInfo.putString("cardType", addCardInfo.getCardType());
        cardInfo.putString("tokenizationProvider", addCardInfo.getTokenizationProvider());
        listener.onProgress(0, 1, cardInfo);
        Card card = new Card(partnerInfo.getData().getString("issuerName"), cardInfo);
        // This stub adds the card at once with no step for the user, unlike Samsung Pay, whose
        // addCard takes the user through its own screens to confirm the card.
        SpaySdk.cards.add(card);
        Log.i("SamsungPay", "addCard added a " + addCardInfo.getCardType() + " card of "
                + card.getIssuerName() + " through " + addCardInfo.getTokenizationProvider());
        listener.onProgress(1, 1, cardInfo);
        listener.onSuccess(SpaySdk.status, card);
    }
}
