/*
 * Cordova plugin that routes JavaScript actions to the Samsung Pay SDK: device status, whether a
 * card is already in the wallet, and generating and pushing provisioning data. initialize reads
 * the issuer name and partner id from string resources, and every SDK object is built with that
 * partner id, so initialize must run before any action. Status and card checks call the SDK
 * directly with anonymous listeners. The data and push actions go through SamsungPayBridge, which
 * reports to a per-request SamsungCallbackListener holding that request's callback. The only
 * fields, issuer name and partner id, are set in initialize and only read afterwards.
 */
package com.almeren.plugin;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.card.Card;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;
import com.samsung.android.sdk.samsungpay.v2.card.GetCardListener;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class InAppProvisionSamsung extends CordovaPlugin {

    /**
     * Set from the spay_issuer_name string resource in initialize and used to filter the card
     * list.
     */
    private String issuerName;

    /**
     * Set from the spay_sid string resource in initialize and used for every PartnerInfo and
     * bridge lookup.
     */
    private String partnerId;

    /**
     * Resolves a string resource by name at runtime. If no resource has that name, getIdentifier
     * returns 0 and getString throws Resources.NotFoundException, which initialize does not catch.
     */
    private String getStringResource(String resourceId) {
        int id = cordova.getActivity().getResources().getIdentifier(resourceId, "string", cordova.getActivity().getPackageName());
        return cordova.getActivity().getString(id);
    }

    /**
     * Each instance serves one request. It obtains the bridge with itself as listener, and every
     * result or error it receives goes to the callback it was built with.
     */
    private class SamsungCallbackListener implements
            SamsungPayBridge.SamsungUtilityListener {

        /**
         * Fixed per listener, so results from one request's bridge call cannot reach another
         * request's callback through this object.
         */
        private final CallbackContext callbackContext;
        public final SamsungPayBridge wallet;

        private SamsungCallbackListener(
                String issuerName, String sid, CallbackContext callbackContext){

            wallet =
                    SamsungPayBridge.getInstance(this, cordova.getActivity(),
                            issuerName, partnerId);
            this.callbackContext = callbackContext;
        }

        @Override
        public void onFailureForSamsung(int errorCode, Bundle errorBundle) {
            // Three bridge error codes and code 200 map to fixed messages. Any other code is
            // reported with its number, so code 7 gives "Unexpected error errorCode:7".
            switch (errorCode) {
                case SamsungPayBridge.ERROR_CODE_JSON_FORMATTING_EXCEPTION:
                    callbackContext.error("Error while formatting JSON");
                    break;
                case SamsungPayBridge.ERROR_CODE_WALLET_NOT_INITIALIZED:
                    callbackContext.error("Error Wallet not initialized");
                    break;
                case SamsungPayBridge.ERROR_CODE_PUSH_TO_WALLET_FAILURE:
                    errorBundle.getInt(SamsungPayBridge.SAMSUNG_PUSH_TO_WALLET_FAILURE_ERROR_CODE);
                    callbackContext.error("Push to wallet failed");
                    break;
                case 200:
                    callbackContext.error("Card already exists in wallet");
                    break;
                default:
                    callbackContext.error("Unexpected error errorCode:" + errorCode);
            }
        }

        @Override
        public void onSuccessForSamsung(int requestCode, Bundle successBundle) {
            // The request code chooses which bundle entry holds the result: an int push status,
            // the wallet information string or the card status string. An unknown request code
            // still succeeds, with a message naming the code.
            switch(requestCode){
                case SamsungPayBridge.REQUEST_CODE_PUSH_CARD_TO_WALLET:
                    int successType = successBundle.getInt(SamsungPayBridge.SAMSUNG_PUSH_TO_WALLET_SUCCESS_STATUS);
                    // Sent through success(int), so JavaScript receives the push status as a
                    // number.
                    callbackContext.success(successType);
                    break;
                case SamsungPayBridge.REQUEST_WALLET_INFORMATION:
                    String walletInformation =successBundle.getString(SamsungPayBridge.PASSTHRUFROMAPP_WALLET_INFORMATION);
                    callbackContext.success(walletInformation);
                    break;
                case SamsungPayBridge.REQUEST_CARD_STATUS:
                    String cardIdStatus = successBundle.getString(SamsungPayBridge.CARD_STATUS);
                    callbackContext.success(cardIdStatus);
                    break;
                default:
                    callbackContext.success("Unhandled success response - requestCode: " + requestCode);
            }
        }

        /**
         * Progress updates are ignored. The request is answered only by the final success or
         * failure call.
         */
        @Override
        public void addToWalletInProgressForSamsung(int currentAmount,
                                           int totalAmount, Bundle statusUpdate) {
        }

    }

    /**
     * Called by the app to check if the card is not yet in the Samsung wallet
     *
     * @param callbackContext
     */
    public void checkCardEligibility(final String cardLastFour, final CallbackContext callbackContext) {
        // Lists the issuer's cards and answers true when none matches cardLastFour on either its
        // funding or device last four digits, and false when one does. For example, a card whose
        // last4Dpan is "4321", checked with "4321", ends the loop and sends false. A null or empty
        // list yields true.
        try {
            Bundle spayBundle = new Bundle();
            spayBundle.putString("issuerName", issuerName);
            Bundle serviceTypeBundle = new Bundle();
            serviceTypeBundle.putString("PartnerServiceType", SpaySdk.ServiceType.APP2APP.toString());
            PartnerInfo partnerInfo = new PartnerInfo(partnerId,serviceTypeBundle);
            CardManager cardManager = new CardManager(cordova.getActivity(), partnerInfo);
            cardManager.getAllCards(spayBundle, new GetCardListener() {
                @Override
                public void onSuccess(List<Card> cards) {
                    boolean isCardIsInWallet = false;
                    if (cards != null && !cards.isEmpty()) {
                        for (Card c : cards) {
                            // Cards without card info are skipped and cannot match.
                            if (c.getCardInfo() != null) {
                                String lastFpan = c.getCardInfo().getString("last4Fpan");
                                String lastDpan = c.getCardInfo().getString("last4Dpan");
                                if (TextUtils.equals(lastDpan, cardLastFour) || TextUtils.equals(lastFpan, cardLastFour)) {
                                    isCardIsInWallet = true;
                                    break;
                                }

                            }
                        }
                    }
                    PluginResult plresult = new PluginResult(PluginResult.Status.OK, !isCardIsInWallet);
                    callbackContext.sendPluginResult(plresult);
                }

                @Override
                public void onFail(int error, Bundle errorData) {
                    // errorReason defaults to 999 when the bundle lacks it, so error -1 without a
                    // reason gives "Error:-1, errorReason:999".
                    int errorReason = errorData.getInt("errorReason", 999);
                    callbackContext.error("Error:" + error + ", errorReason:" + errorReason);
                }
            });
        } catch (Exception e) {
            // Catches synchronous failures while building the partner info, the card manager or
            // the request.
            callbackContext.error("Unhandled exception: " + e.getMessage());
        }
    }

    /**
     * Entry point
     *
     * @param action
     * @param args
     * @param callbackContext
     * @return
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // Each recognized action returns true and reports failures through its callback. This
        // includes the JSONException from args.getString when an argument is missing. Unknown
        // actions return false.
        if (action.equals("checkDeviceEligibility")) {
            try {
                checkDeviceEligibility(callbackContext);
            } catch (Exception e) {
                Log.e("Samsung_Pay", "checkDeviceEligibility failed :", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("checkCardEligibility")) {
            try {
                String cardLastFour = args.getString(0);
                checkCardEligibility(cardLastFour, callbackContext);
            } catch (Exception e) {
                Log.e("Samsung_Pay", "checkCardEligibility failed :", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("generatePassThruDataFromApp")) {
            try {
                String cardLastFour = args.getString(0);
                String network = args.getString(1);
                String holderName = args.getString(2);
                // This action needs four arguments, and a missing one is reported through the
                // catch below.
                String cardDescription = args.getString(3);
                generatePassThruDataFromApp(cardLastFour, network, holderName, cardDescription, callbackContext);
            } catch (Exception e) {
                Log.e("Samsung_Pay", "addCardToWallet failed :", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("sendPassRequestDataToSdk")) {
            try {
                String passRequestData = args.getString(0);
                sendPassRequestDataToSdk(passRequestData, callbackContext);
            } catch (Exception e) {
                Log.e("Samsung_Pay", "sendPassRequestDataToSdk failed :", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        return false;
    }

    /**
     * Fetch the Samsung Pay status of the device
     *
     * @param callbackContext
     */
    public void checkDeviceEligibility(final CallbackContext callbackContext) {
        // Asks the SDK for Samsung Pay status using app-to-app partner info. Only SPAY_READY
        // succeeds, and it sends a fixed string. Not ready, not supported, any other status, and
        // onFail all go to the error path with the numeric status in the message.
        try {
            final Bundle consumerBundle = new Bundle();
            consumerBundle.putString("PartnerServiceType", SpaySdk.ServiceType.APP2APP.toString());
            PartnerInfo partnerInfo = new PartnerInfo(this.partnerId, consumerBundle);
            SamsungPay spay = new SamsungPay(cordova.getActivity(), partnerInfo);

            spay.getSamsungPayStatus(new StatusListener() {
                @Override
                public void onSuccess(int status, Bundle bundle) {
                    switch (status) {
                        case SpaySdk.SPAY_READY:
                            callbackContext.success("walletDMId");
                            break;
                        case SpaySdk.SPAY_NOT_READY:
                            callbackContext.error("SPay not ready : " + status);
                            break;
                        case SpaySdk.SPAY_NOT_SUPPORTED:
                            callbackContext.error("SPay not supported : " + status);
                            break;
                        default:
                            callbackContext.error("Error: Unknown exception : " + status);
                            break;
                    }
                }

                @Override
                public void onFail(int i, Bundle bundle) {
                    callbackContext.error("Error: Unknown exception : " + i);
                }
            });
        }catch (Exception e){
            callbackContext.error("Unhandled exception: " + e.getMessage());
        }
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Resource lookups go through cordova.getActivity(), so they run after super.initialize.
        this.issuerName = getStringResource("spay_issuer_name");
        this.partnerId = getStringResource("spay_sid");
    }


    public void generatePassThruDataFromApp(String cardLastFour, String network, String holderName, String cardDescription,
                                            final CallbackContext callbackContext) {
        // A new listener per call ties the bridge's eventual success or failure to this request's
        // callback.
        SamsungCallbackListener listener= new SamsungCallbackListener(issuerName, partnerId, callbackContext);
        SamsungPayBridge wallet = listener.wallet;
        try {
            wallet.getWalletInformation(cardLastFour, network, holderName, cardDescription);
        } catch (Exception e) {
            // Only exceptions thrown synchronously by the bridge call are reported here.
            callbackContext.error("Unhandled exception: " + e.getMessage());
        }

    }

    public void sendPassRequestDataToSdk(String passRequestData, final CallbackContext callbackContext) {
        // As with wallet information, a per-call listener routes the push result to this callback.
        // The push status arrives as an int through onSuccessForSamsung.
        SamsungCallbackListener listener= new SamsungCallbackListener(issuerName, partnerId, callbackContext);
        SamsungPayBridge wallet =  listener.wallet;

        try {
            wallet.pushToWallet(passRequestData);
        } catch (Exception e) {
            callbackContext.error("Unhandled exception: " + e.getMessage());
        }
    }
}
