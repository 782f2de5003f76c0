/*
 * Connects a host Android activity to the Samsung Pay SDK for two jobs: gathering wallet details
 * before a card is provisioned, and adding a provisioned card to the wallet. The public
 * getWalletInformation checks Samsung Pay's status. When a last-four value is given, it then scans
 * the registered cards for a match, and only after that asks the wallet for its user and device
 * ids, which it packs into a nested Base64 JSON pass-through string. pushToWallet unwraps a doubly
 * Base64-encoded JSON payload and hands its card detail to CardManager.addCard. Outcomes reach the
 * host asynchronously through SamsungUtilityListener, as request codes on success and error codes
 * on failure, and each such call is skipped when the listener is null.
 */
package com.almeren.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.card.AddCardInfo;
import com.samsung.android.sdk.samsungpay.v2.card.AddCardListener;
import com.samsung.android.sdk.samsungpay.v2.card.Card;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;
import com.samsung.android.sdk.samsungpay.v2.card.GetCardListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SamsungPayBridge {
    /**
     * MDES and CREDIT are compared case-sensitively against the push payload, while the network
     * names are what getPaymentNetwork returns.
     */
    private final static String MDES="MDES";
    private final static String AMEX="AMEX";
    private final static String DISCOVER="DISCOVER";
    private final static String MASTERCARD="MASTERCARD";
    private final static String CREDIT="CREDIT";
    private final static String VISA="VISA";
    /**
     * Written as walletType at the top level of every pass-through payload built by
     * generatePassThruFromApp.
     */
    private final static String SAMSUNG_PAY="Samsung_Pay";
    private final static String ERROR_MESSAGE_ENCODING_STRING_EMPTY="String empty for encoding";
    private final static String ERROR_MESSAGE_DECODING_STRING_EMPTY="String empty for decoding";
    private final static String ERROR_MESSAGE_JSON_FORMATTING_EXCEPTION="JSON Formatting exception, Incorrect data";
    private final static String ERROR_MESSAGE_WALLET_NOT_INITIALIZED="Wallet not initialized";
    private final static String ERROR_MESSAGE_INVALID_PAYMENT_NETWORK="Invalid payment network";
    private final static String ERROR_MESSAGE_PUSH_TO_WALLET_FAILURE="Push to wallet failure";
    private final static String ERROR_MESSAGE_CARD_EXISTS="Card already exists in wallet";
    public final static String PASSTHRUFROMAPP_WALLET_INFORMATION= "passthrufromapp_wallet_information";
    /**
     * Request codes passed to onSuccessForSamsung: 100 carries the pass-through string, 200 the
     * duplicate-card status and 300 the added card, so the host tells the results apart by this
     * value alone.
     */
    public final static int REQUEST_WALLET_INFORMATION= 100;
    /**
     * Error codes passed to onFailureForSamsung; each failure bundle also carries a message under
     * ERROR_MESSAGE.
     */
    public final static int ERROR_CODE_JSON_FORMATTING_EXCEPTION= 1;
    public final static int ERROR_CODE_WALLET_NOT_INITIALIZED= 2;
    public final static int ERROR_CODE_PUSH_TO_WALLET_FAILURE= 3;
    /**
     * Bundle keys the host reads inside the failure bundle of a push: the SDK's own error code and
     * its untouched error bundle.
     */
    public final static String SAMSUNG_PUSH_TO_WALLET_FAILURE_ERROR_BUNDLE="samsung_push_to_wallet_failure_error_bundle";
    public final static String SAMSUNG_PUSH_TO_WALLET_FAILURE_ERROR_CODE= "samsung_push_to_wallet_failure_error_code";
    public final static String ERROR_MESSAGE="error_message";
    public final static int REQUEST_CODE_PUSH_CARD_TO_WALLET=300;
    public final static String SAMSUNG_PUSH_TO_WALLET_SUCCESS_CARD_INFORMATION= "samsung_push_to_wallet_succes_card_inforamtion";
    public final static String SAMSUNG_PUSH_TO_WALLET_SUCCESS_STATUS= "samsung_push_to_wallet_succes_status";
    public final static int REQUEST_CARD_STATUS= 200;
    public final static String CARD_STATUS= "card_status";
    /**
     * All four fields are set once by the constructor and reused, unchanged, by every SDK call
     * this bridge makes.
     */
    private String serviceId;
    private String issuerName;
    /**
     * Passed as the context to every SamsungPay and CardManager built here, so it is held for the
     * bridge's whole lifetime.
     */
    private Activity partnerActivity;
    /**
     * May be null; every callback checks it first, so a null listener makes all results silently
     * dropped.
     */
    private SamsungUtilityListener samsungUtilityListener;


    /**
     * serviceId is the service id given to every PartnerInfo this class creates.
     */
    private SamsungPayBridge(SamsungUtilityListener samsungUtilityListener, Activity partnerActivity, String issuerName, String serviceId){
        this.partnerActivity=partnerActivity;
        this.samsungUtilityListener=samsungUtilityListener;
        this.serviceId= serviceId;
        this.issuerName= issuerName;
    }

    /**
     * Decodes Base64 into UTF-8 text. Null input raises an Exception, and malformed Base64 raises
     * Android Base64's IllegalArgumentException; both escape undeclared through sneakyThrow, so
     * pushToWallet need not declare them.
     */
    private String decodeBase64Encoding(String base64String) {
        try {
            if(base64String==null){
                throw new Exception(ERROR_MESSAGE_DECODING_STRING_EMPTY);
            }else {
                try{
                    // DEFAULT decoding tolerates line breaks, so input wrapped at any width still
                    // decodes.
                    byte[] decodedBytes = Base64.decode(base64String,Base64.DEFAULT);
                    return new String(decodedBytes, StandardCharsets.UTF_8);
                }catch(Exception e){
                    throw e;
                }

            }
        } catch (Exception exception) {
            throw sneakyThrow(exception);
        }
    }

    /**
     * Inverse of decodeBase64Encoding, except that null input is reported as a declared checked
     * Exception.
     */
    private String generateBase64Encoding(String stringToBeEncoded) throws Exception {
        if(stringToBeEncoded==null){
            throw new Exception(ERROR_MESSAGE_ENCODING_STRING_EMPTY);
        }else{
            try{
                // NO_WRAP keeps the output on one line, so a long JSON string becomes a single
                // unbroken token.
                return Base64.encodeToString(stringToBeEncoded.getBytes(StandardCharsets.UTF_8),Base64.NO_WRAP);
            }catch(Exception e){
                throw e;
            }

        }
    }

    /**
     * Builds three nested layers, each serialized by Gson and then Base64-encoded: the wallet
     * identity, the cardholder details, and a wrapper holding both encoded strings plus the
     * Samsung_Pay tag. For walletUserId "u1" and deviceId "d1", the walletData layer is the Base64
     * of {"walletId":"u1","deviceId":"d1"}. Gson omits null fields by default, so a missing id
     * simply drops its key.
     */
    private String generatePassThruFromApp(String walletUserId,String deviceId, String paymentNetwork, String cardholderName, String cardNickname) throws Exception {
        Gson gson = new Gson();
        WalletIdentity walletIdentity= new WalletIdentity(walletUserId,deviceId);
        // The constructor takes nickname, network and then name, which is not the order of this
        // method's parameters.
        CardHolderInfo cardHolderInfo= new CardHolderInfo(cardNickname,paymentNetwork,cardholderName);
        String walletIdentityEncoded= generateBase64Encoding(gson.toJson(walletIdentity));
        String cardHolderDetailsEncoded= generateBase64Encoding(gson.toJson(cardHolderInfo));
        PassThruPayload passThruPayload= new PassThruPayload(SAMSUNG_PAY,walletIdentityEncoded,cardHolderDetailsEncoded);
        return generateBase64Encoding(gson.toJson(passThruPayload));

    }

    /**
     * Normalizes a network name with exact, case-sensitive matches: "MASTER" and "MASTERCARD" both
     * give "MASTERCARD", while "visa" or any unlisted value throws. A null argument throws
     * NullPointerException from the string switch.
     */
    public static String getPaymentNetwork(String paymentNetwork) throws InvalidPaymentNetworkException {
        switch(paymentNetwork) {
            case "MASTER": return MASTERCARD;
            case "MASTERCARD": return MASTERCARD;
            case "AMEX": return AMEX;
            case "VISA": return VISA;
            case "DISCOVER": return DISCOVER;
            default: throw new InvalidPaymentNetworkException();
        }
    }


     /**
      * Duplicate check that runs between the status check and the wallet-info request. A null or
      * empty last-four skips it entirely. Only a match ends the chain with REQUEST_CARD_STATUS; an
      * empty list, no match or a failed listing all continue to wallet info, so a listing error
      * never blocks provisioning.
      */
     private void getRegisteredCards(final String cardLastFour, final String paymentNetwork, final String cardholderName, final String cardNickname){
         if(TextUtils.isEmpty(cardLastFour)){
             getWalletInformation(paymentNetwork, cardholderName,cardNickname);
         } else {
             Bundle extraDataBundle = new Bundle();
             // issuerName travels in the getAllCards request here rather than in the PartnerInfo
             // bundle.
             extraDataBundle.putString("issuerName", issuerName);

             Bundle pInfo = new Bundle();
             pInfo.putString("PartnerServiceType", SpaySdk.ServiceType.APP2APP.toString());
             PartnerInfo partnerInfo = new PartnerInfo(serviceId, pInfo);
             CardManager cardManager = new CardManager(partnerActivity, partnerInfo);
             cardManager.getAllCards(extraDataBundle, new GetCardListener() {
                 @Override
                 public void onSuccess(List<Card> cards) {
                     if (cards == null || cards.isEmpty()) {
                         getWalletInformation(paymentNetwork, cardholderName, cardNickname);
                         return;
                     }

                     for (Card card : cards) {
                         // Only the last four digits of the funding PAN are compared; the network
                         // is not, so any registered card with the same digits counts as existing.
                         if (card.getCardInfo() != null && TextUtils.equals(card.getCardInfo().getString("last4Fpan"), cardLastFour)) {
                             Bundle bundle = new Bundle();
                             bundle.putString(CARD_STATUS, ERROR_MESSAGE_CARD_EXISTS);
                             if (samsungUtilityListener != null) {
                                 samsungUtilityListener.onSuccessForSamsung(REQUEST_CARD_STATUS, bundle);
                             }
                             // Returning here stops the wallet-info request, so the host gets the
                             // status result instead of a pass-through string.
                             return;
                         }
                     }
                         getWalletInformation(paymentNetwork, cardholderName, cardNickname);
                 }

                 @Override
                 public void onFail(int errorCode, Bundle errorData) {
                     getWalletInformation(paymentNetwork, cardholderName, cardNickname);
                 }
             });
         }
    }

     /**
      * Private three-argument step of the public chain. It asks the wallet for its ids and reports
      * either REQUEST_WALLET_INFORMATION with the pass-through string or a failure code.
      */
     private void getWalletInformation(final String paymentNetwork, final String cardholderName, final String cardNickname){
        Bundle extraDataBundle = new Bundle();
        extraDataBundle.putString("PartnerServiceType", SpaySdk.ServiceType.APP2APP.toString());
        extraDataBundle.putString("issuerName", issuerName);
        PartnerInfo partnerInfo = new PartnerInfo(serviceId, extraDataBundle);
        ArrayList<String> cardInfo = new ArrayList<String>();
        // Three keys are requested, but only walletUserId and deviceId are read back in onSuccess.
        cardInfo.add("walletDMId");
        cardInfo.add("deviceId");
        cardInfo.add("walletUserId");
        StatusListener statusListener = new StatusListener() {
            @Override
            public void onSuccess(int status, Bundle bundle) {
                // Any exception while reading the bundle or building the payload, including a null
                // bundle, is reported as ERROR_CODE_JSON_FORMATTING_EXCEPTION (1) rather than
                // thrown.
                try {
                    String walletUserId = bundle.getString("walletUserId");
                    String deviceId = bundle.getString("deviceId");
                    String passThruFromApp = generatePassThruFromApp(walletUserId,deviceId,paymentNetwork,cardholderName,cardNickname);
                    Bundle data= new Bundle();
                    data.putString(PASSTHRUFROMAPP_WALLET_INFORMATION,passThruFromApp);
                    if(samsungUtilityListener!=null){
                        samsungUtilityListener.onSuccessForSamsung(REQUEST_WALLET_INFORMATION,data);
                    }
                } catch ( Exception exception){
                    Bundle data= new Bundle();
                    data.putString(ERROR_MESSAGE,ERROR_MESSAGE_JSON_FORMATTING_EXCEPTION);
                    if(samsungUtilityListener!=null){
                        samsungUtilityListener.onFailureForSamsung(ERROR_CODE_JSON_FORMATTING_EXCEPTION,data);
                    }
                }

            }

            @Override
            public void onFail(int code, Bundle bundle) {
                // A wallet-info failure is reported with the same code 2 as an unready wallet, so
                // the host cannot tell the two apart.
                walletNotInitializedError();
            }
        };

         new SamsungPay(partnerActivity, partnerInfo).getWalletInfo(cardInfo, statusListener);
    }

    /**
     * Shared failure path for every status problem and for a failed wallet-info request; it sends
     * code 2 with its message.
     */
    private void walletNotInitializedError(){
        Bundle data= new Bundle();
        data.putString(ERROR_MESSAGE,ERROR_MESSAGE_WALLET_NOT_INITIALIZED);
        if(samsungUtilityListener!=null){
            samsungUtilityListener.onFailureForSamsung(ERROR_CODE_WALLET_NOT_INITIALIZED,data);
        }
    }

    /**
     * Input is the Base64 of JSON with forWalletSdk and walletType keys, and forWalletSdk is
     * itself the Base64 of JSON with cardDetail, cardType and tokenizationProvider. Decoding or
     * JSON errors are thrown to the caller synchronously, while the add-card outcome arrives later
     * through the listener.
     */
    public void pushToWallet(String forSamsungEncoded) {
        String forSamsung = decodeBase64Encoding(forSamsungEncoded);
        WalletSdkPayload walletSdkPayload= new Gson().fromJson(forSamsung, WalletSdkPayload.class);
        PushCardPayload pushCardPayload= new Gson().fromJson(decodeBase64Encoding(walletSdkPayload.getForWalletSdk()), PushCardPayload.class);
        Bundle extraDataBundle = new Bundle();
        extraDataBundle.putString("issuerName",issuerName);
        extraDataBundle.putString("PartnerServiceType", SpaySdk.ServiceType.APP2APP.toString());
        PartnerInfo partnerInfo= new PartnerInfo(serviceId,extraDataBundle);
        AddCardInfo addCardInfo;
        // Exact match only: "MDES" becomes "MC", and any other value, including "mdes", becomes
        // "VI". A null tokenizationProvider or cardType throws NullPointerException on these
        // calls.
        String tokenizationProvider=pushCardPayload.getTokenizationProvider().equals(MDES)?"MC":"VI";
        String cardType=pushCardPayload.getCardType().equals(CREDIT)?"CREDIT":"DEBIT";
        Bundle bundle=new Bundle();
        // The card detail is forwarded opaquely as the SDK's provisionPayload without being
        // decoded here.
        bundle.putString("provisionPayload",pushCardPayload.getCardDetail());
        addCardInfo= new AddCardInfo(cardType, tokenizationProvider, bundle);
        AddCardListener addCardListener = new AddCardListener() {
            @Override
            public void onSuccess(int status, Card card) {
                Bundle bundle = new Bundle();
                // The SDK's Card goes to the host as a Parcelable alongside the SDK status, under
                // the push success keys.
                bundle.putParcelable(SAMSUNG_PUSH_TO_WALLET_SUCCESS_CARD_INFORMATION,card);
                bundle.putInt(SAMSUNG_PUSH_TO_WALLET_SUCCESS_STATUS,status);
                if(samsungUtilityListener!=null){
                    samsungUtilityListener.onSuccessForSamsung(REQUEST_CODE_PUSH_CARD_TO_WALLET, bundle);
                }

            }

            @Override
            public void onFail(int errorCode, Bundle errorData) {
                Bundle bundle = new Bundle();
                bundle.putInt(SAMSUNG_PUSH_TO_WALLET_FAILURE_ERROR_CODE,errorCode);
                // The SDK's error bundle is nested unchanged, so the host can inspect details this
                // bridge does not interpret.
                bundle.putBundle(SAMSUNG_PUSH_TO_WALLET_FAILURE_ERROR_BUNDLE,errorData);
                bundle.putString(ERROR_MESSAGE,ERROR_MESSAGE_PUSH_TO_WALLET_FAILURE);
                if(samsungUtilityListener!=null){
                    samsungUtilityListener.onFailureForSamsung(ERROR_CODE_PUSH_TO_WALLET_FAILURE, bundle);
                }
            }

            @Override
            public void onProgress(int progress, int limit, Bundle data) {
                if(samsungUtilityListener!=null){
                    samsungUtilityListener.addToWalletInProgressForSamsung(progress, limit,data);
                }
            }
        };
        CardManager cardManager= new CardManager(partnerActivity, partnerInfo);
        cardManager.addCard(addCardInfo, addCardListener);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private class WalletSdkPayload{
        @SerializedName("forWalletSdk")
        @Expose
        private String forWalletSdk;
        @SerializedName("walletType")
        @Expose
        private String walletType;

        private WalletSdkPayload(){ }

        private String getForWalletSdk() {
            return forWalletSdk;
        }

        private String getWalletType() {
            return walletType;
        }

        private void setForWalletSdk(String forWalletSdk) {
            this.forWalletSdk = forWalletSdk;
        }
        private void setWalletType(String walletType) {
            this.walletType = walletType;
        }
    }
    /**
     * Inner payload decoded from forWalletSdk; its three fields drive the AddCardInfo built in
     * pushToWallet.
     */
    private class PushCardPayload{
        @SerializedName("cardDetail")
        @Expose
        private String cardDetail;
        @SerializedName("cardType")
        @Expose
        private String cardType;
        @SerializedName("tokenizationProvider")
         @Expose
        private String tokenizationProvider;

        private PushCardPayload () {  }

        private String getCardDetail() {
             return cardDetail;
        }

        private String getCardType() {
             return cardType;
        }

        private String getTokenizationProvider() {
            return tokenizationProvider;
        }

        private void setCardDetail(String cardDetail) {
            this.cardDetail = cardDetail;
        }

        private void setCardType(String cardType) {
            this.cardType = cardType;
        }

       private void setTokenizationProvider(String tokenizationProvider) {
            this.tokenizationProvider = tokenizationProvider;
        }


    }

    /**
     * Serialized into walletData. The field walletId receives the wallet's walletUserId, so the
     * JSON key differs from the SDK key.
     */
    private class WalletIdentity{
        private String walletId;
        private String deviceId;

        private WalletIdentity(String walletId, String deviceId){
            this.walletId= walletId;
            this.deviceId= deviceId;
        }

        private String getDeviceId() {
            return deviceId;
        }

        private String getWalletId() {
            return walletId;
        }

        private void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        private void setWalletId(String walletId) {
            this.walletId = walletId;
        }
    }
    /**
     * Serialized into passthruCardDataFromApp; the field names become the JSON keys.
     */
    private class CardHolderInfo{
        private String cardNickname;
        private String paymentNetwork;
        private String cardholderName;

        private CardHolderInfo(String cardNickname, String paymentNetwork,String cardholderName){
            this.cardNickname=cardNickname;
            this.paymentNetwork=paymentNetwork;
            this.cardholderName=cardholderName;
        }

        private String getCardNickname() {
            return cardNickname;
        }

        private String getCardholderName() {
            return cardholderName;
        }

        private String getPaymentNetwork() {
            return paymentNetwork;
        }

        private void setCardNickname(String cardNickname) {
            this.cardNickname = cardNickname;
        }

        private void setCardholderName(String cardholderName) {
            this.cardholderName = cardholderName;
        }

        private void setPaymentNetwork(String paymentNetwork) {
            this.paymentNetwork = paymentNetwork;
        }

    }
    /**
     * Outermost pass-through layer. walletData and passthruCardDataFromApp each hold an already
     * Base64-encoded JSON string, so a reader must decode twice to reach their fields.
     */
    private class PassThruPayload{
        private String walletType;
        private String walletData;
        private String passthruCardDataFromApp;

        private PassThruPayload(String walletType, String walletData, String passthruCardDataFromApp){
            this.walletType = walletType;
            this.walletData = walletData;
            this.passthruCardDataFromApp = passthruCardDataFromApp;
        }

        private String getPassthruCardDataFromApp() {
            return passthruCardDataFromApp;
        }

        private String getWalletData() {
            return walletData;
        }

        private String getWalletType() {
            return walletType;
        }

        private void setPassthruCardDataFromApp(String passthruCardDataFromApp) {
            this.passthruCardDataFromApp = passthruCardDataFromApp;
        }

        private void setWalletData(String walletData) {
            this.walletData = walletData;
        }

        private void setWalletType(String walletType) {
            this.walletType = walletType;
        }
    }

    /**
     * Being private, code outside this class can catch it from getPaymentNetwork only as
     * Exception.
     */
    private static class InvalidPaymentNetworkException extends Exception {
        private InvalidPaymentNetworkException(){
            super(ERROR_MESSAGE_INVALID_PAYMENT_NETWORK);
        }
    }

    /**
     * Implemented by the host. Every result of this bridge arrives through these three methods,
     * and none is called while the listener is null.
     */
    public interface SamsungUtilityListener {
        void onSuccessForSamsung(final int requestCode, final Bundle data);
        void onFailureForSamsung(final int errorCode, final Bundle data);
        void addToWalletInProgressForSamsung(final int currentAmount, final int totalAmount, Bundle statusUpdate);
    }

    /**
     * Public entry point. The chain runs status check, then the duplicate-card check, then wallet
     * info. It ends in exactly one listener call: REQUEST_WALLET_INFORMATION (100),
     * REQUEST_CARD_STATUS (200) or ERROR_CODE_WALLET_NOT_INITIALIZED (2).
     */
    public void getWalletInformation(final String cardLastFour,final String paymentNetwork, final String cardholderName, final String cardNickname) {
        // This status-check PartnerInfo carries only the service type; issuerName is added by the
        // later calls in the chain.
        Bundle extraDataBundle = new Bundle();
        extraDataBundle.putString("PartnerServiceType", SpaySdk.ServiceType.APP2APP.toString());
        PartnerInfo partnerInfo= new PartnerInfo(serviceId,extraDataBundle);
        SamsungPay samsungPay= new SamsungPay(partnerActivity,partnerInfo);

        samsungPay.getSamsungPayStatus(new StatusListener() {
            @Override
            public void onSuccess(int status, Bundle bundle) {
                // Only SPAY_READY continues to the card check; not supported, not ready, any other
                // status and onFail all end with code 2.
                switch (status) {
                    case SpaySdk.SPAY_NOT_SUPPORTED:
                        walletNotInitializedError();
                        break;
                    case SpaySdk.SPAY_NOT_READY:// Samsung pay supported but not ready
                        walletNotInitializedError();
                        break;
                    case SpaySdk.SPAY_READY:
                        getRegisteredCards(cardLastFour,paymentNetwork, cardholderName,cardNickname);
                        break;
                    default:
                        walletNotInitializedError();
                        break;
                }
            }
            @Override
            public void onFail(int status, Bundle bundle) {
                walletNotInitializedError();
            }
        });
    }

    /**
     * Always builds a new bridge; nothing is cached, so separate calls give independent instances
     * with their own listener and activity.
     */
    public static SamsungPayBridge getInstance(SamsungUtilityListener samsungUtilityListener, Activity partnerActivity,String issuerName, String serviceId) {
            return new SamsungPayBridge(samsungUtilityListener, partnerActivity,issuerName,serviceId);
    }

}
