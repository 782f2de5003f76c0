/*
 * Connects an app to the Tap and Pay client to provision payment cards. getWalletInformation lists
 * the wallet's tokens and then chains through getInformation to generatePassThruFromApp. That path
 * ends in one of three outcomes: an existing-token error, a pending-verification bundle, or an
 * encoded wallet-information payload. pushToWallet decodes a Base64 JSON request that holds a
 * second Base64 JSON layer and starts push tokenization. continuePendingTokenize resumes an
 * existing token by its id. Asynchronous results reach GooglePayListener through
 * onSuccessForGoogle and onFailureForGoogle. The tokenize, push and create-wallet calls instead
 * return to issuerActivity as activity results under the REQUEST_ codes.
 */
package com.almeren.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tapandpay.issuer.UserAddress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Instances come only from getInstance, because the constructor is private.
 */
public class GooglePayIssuer {
    /**
     * Values 1 to 4 are error codes sent through onFailureForGoogle.
     */
    public static final int ERROR_CODE_JSON_FORMATTING_EXCEPTION = 1;
    public static final int ERROR_CODE_WALLET_NOT_INITIALIZED = 2;
    public static final int ERROR_CODE_TOKEN_EXISTS_IN_WALLET = 3;
    public static final int ERROR_CODE_WALLET_REQUEST_FAILED = 4;
    /**
     * Result code passed to onSuccessForGoogle when a matching token is in state 3. The bundle
     * then carries the issuer token id under PENDING_VERIFICATION_TOKEN.
     */
    public static final int EXCEPTION_TOKEN_PENDING_STATE = 400;
    /**
     * Request codes 100 and 200 come back to issuerActivity as activity request codes; 300 is only
     * ever a result code passed to onSuccessForGoogle.
     */
    public static final int REQUEST_CREATE_WALLET = 100;
    public static final int REQUEST_CODE_PUSH_TOKENIZE = 200;
    public static final int REQUEST_WALLET_INFORMATION = 300;
    /**
     * Bundle keys: the first holds an issuer token id, the second holds the string produced by
     * generatePassThruFromApp.
     */
    public static final String PENDING_VERIFICATION_TOKEN = "pending_verification_token";
    public static final String PASSTHRUFROMAPP_WALLET_INFORMATION = "passthrufromapp_wallet_information";

    private static final String TAG = "GooglePayIssuer";
    private static final String VISA = "VISA";
    private static final String MASTERCARD = "MASTERCARD";
    private static final String DISCOVER = "DISCOVER";
    private static final String AMEX = "AMEX";
    private static final String GOOGLE_PAY = "Google_Pay";
    private static final String ERROR_MESSAGE_JSON_FORMATTING_EXCEPTION = "JSON Formatting exception, Incorrect data";
    private static final String ERROR_MESSAGE_WALLET_NOT_INITIALIZED = "Wallet not intialized";
    private static final String ERROR_MESSAGE_ENCODING_STRING_EMPTY = "String empty for encoding";
    private static final String ERROR_MESSAGE_DECODING_STRING_EMPTY = "String empty for decoding";
    private static final String ERROR_MESSAGE_TOKEN_EXISTS = "Token already exist in wallet";
    private static final String ERROR_MESSAGE_INVALID_PAYMENT_NETWORK = "Invalid payment network";
    /**
     * Callbacks may arrive on whatever thread the Tap and Pay Task listeners run on. An error path
     * calls onFailureForGoogle once and then stops.
     */
    public interface GooglePayListener {
        void onSuccessForGoogle(int code, Bundle bundle);
        void onFailureForGoogle(int errorCode, String errorMessage);
        void onDataChangeCallback();
    }
    /**
     * All three fields are set once in the constructor. googlePayListener may be null, and every
     * listener call except the one in registerCallBack checks for that first.
     */
    private TapAndPayClient tapAndPayClient;
    private Activity issuerActivity;
    private GooglePayListener googlePayListener;
    private boolean cardPresent = false;
    private String tokenError = "";

    private GooglePayIssuer(TapAndPayClient tapAndPayClient, GooglePayListener googlePayListener, Activity issuerActivity) {
        this.googlePayListener = googlePayListener;
        this.issuerActivity = issuerActivity;
        this.tapAndPayClient = tapAndPayClient;
    }

    /**
     * Inverse of generateBase64Encoding. A null argument throws a checked Exception, which
     * sneakyThrow lets escape even though the method declares none. Malformed Base64 surfaces as
     * the exception Base64.decode throws.
     */
    private String decodeBase64Encoding(String base64EncodedData) {
        try {
            byte[] decodedBytes;
            if (base64EncodedData != null) {
                try {
                    decodedBytes = Base64.decode(base64EncodedData, Base64.DEFAULT);
                } catch (Exception exception) {
                    throw exception;
                }
                return new String(decodedBytes, StandardCharsets.UTF_8);
            }
            throw new Exception(ERROR_MESSAGE_DECODING_STRING_EMPTY);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Encodes with NO_WRAP, so the result has no line breaks and can be placed in a JSON string
     * value as is. A null argument raises a checked Exception through sneakyThrow, as in
     * decodeBase64Encoding.
     */
    private String generateBase64Encoding(String textToEncode) {
        try {
            if (textToEncode != null) {
                try {
                    return Base64.encodeToString(textToEncode.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                } catch (Exception exception) {
                    throw exception;
                }
            }
            throw new Exception(ERROR_MESSAGE_ENCODING_STRING_EMPTY);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Runs two asynchronous lookups in order, because the payload needs both values: first the
     * active wallet id, then inside its callback the stable hardware id.
     */
    private void getInformation(String paymentNetwork, String cardHolderName, String cardNickName) {
        this.tapAndPayClient.getActiveWalletId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    String activeWalletId = task.getResult();
                    tapAndPayClient.getStableHardwareId().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (task.isSuccessful()) {
                                try {
                                    // activeWalletId is captured from the outer callback, while
                                    // task here is the hardware-id task that shadows the outer
                                    // one.
                                    String passThroughCardDataFromApp = generatePassThruFromApp(activeWalletId, task.getResult(), paymentNetwork, cardHolderName, cardNickName);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(PASSTHRUFROMAPP_WALLET_INFORMATION, passThroughCardDataFromApp);
                                    if (googlePayListener != null) {
                                        googlePayListener.onSuccessForGoogle(REQUEST_WALLET_INFORMATION, bundle);
                                    }
                                } catch (Exception exception) {
                                    sendErrorStatus(ERROR_CODE_JSON_FORMATTING_EXCEPTION, ERROR_MESSAGE_JSON_FORMATTING_EXCEPTION);
                                }
                            } else {
                                sendErrorStatus(ERROR_CODE_WALLET_REQUEST_FAILED, task.getException().getMessage());
                            }
                        }
                    });
                    // The return keeps the failure handling below from running on the success
                    // path.
                    return;
                }
                // The cast assumes the failed task's exception is an ApiException, because the
                // status code is read from it.
                ApiException apiException = (ApiException) task.getException();
                // 15002: no active wallet on the device
                if (apiException.getStatusCode() == 15002) {
                    sendErrorStatus(ERROR_CODE_WALLET_NOT_INITIALIZED, ERROR_MESSAGE_WALLET_NOT_INITIALIZED);
                } else {
                    sendErrorStatus(ERROR_CODE_WALLET_REQUEST_FAILED, apiException.getMessage());
                }
            }
        });
    }

    /**
     * Builds the issuer and registers the data-changed listener straight away. As a result,
     * googlePayListener receives onDataChangeCallback for as long as the client keeps the
     * registration.
     */
    public static GooglePayIssuer getInstance(TapAndPayClient tapAndPayClient, GooglePayListener googlePayListener, Activity issuerActivity) {
        GooglePayIssuer googlePayIssuer = new GooglePayIssuer(tapAndPayClient, googlePayListener, issuerActivity);
        googlePayIssuer.registerCallBack(googlePayListener);

        return googlePayIssuer;
    }

    /**
     * Maps an incoming network name to one of the four constants that continuePendingTokenize and
     * pushToWallet switch on. For example, "MASTER" and "MASTERCARD" both return "MASTERCARD".
     * Matching is case-sensitive, so "visa" throws InvalidPaymentNetworkException. A null argument
     * throws NullPointerException from the String switch instead.
     */
    public static String getPaymentNetwork(String paymentNetwork) throws InvalidPaymentNetworkException {
        switch (paymentNetwork) {
            case "AMEX":
                return AMEX;
            case "DISCOVER":
                return DISCOVER;
            case "MASTER":
            case "MASTERCARD":
                return MASTERCARD;
            case "VISA":
                return VISA;
            default:
                throw new InvalidPaymentNetworkException();
        }
    }

    /**
     * Central failure path; with no listener the error is dropped silently.
     */
    private void sendErrorStatus(int errorCode, String errorMessage) {
        if (googlePayListener != null) {
            googlePayListener.onFailureForGoogle(errorCode, errorMessage);
        }
    }

    /**
     * cardNetwork must match one of the four constants exactly. A null value throws
     * NullPointerException from the switch. For AMEX and DISCOVER the two codes differ (2 and 1, 5
     * and 2), so they cannot be merged into one value.
     */
    public void continuePendingTokenize(String tokenID, String cardNetwork, String issuerName) {
        int cardNetworkType = 0;
        int tokenServiceProvider = 0;

        // Tap and Pay token service provider and card network codes
        switch (cardNetwork) {
            case VISA:
                tokenServiceProvider = 4;
                cardNetworkType = 4;
                break;
            case MASTERCARD:
                tokenServiceProvider = 3;
                cardNetworkType = 3;
                break;
            case AMEX:
                tokenServiceProvider = 2;
                cardNetworkType = 1;
                break;
            case DISCOVER:
                tokenServiceProvider = 5;
                cardNetworkType = 2;
                break;
        }

        // The result returns to issuerActivity as an activity result with REQUEST_CODE_PUSH_TOKENIZE.
        tapAndPayClient.tokenize(issuerActivity, tokenID, tokenServiceProvider, issuerName, cardNetworkType, REQUEST_CODE_PUSH_TOKENIZE);
    }

    /**
     * Builds three nested layers, each Base64-encoded UTF-8 JSON. For example, walletId "w" and
     * hardware id "h" become {"walletId":"w","stableHardwareId":"h"}, and that is encoded. The
     * card details are encoded the same way. Both strings go into a WalletPayload whose walletType
     * is the GOOGLE_PAY constant, and the whole payload is encoded once more. The receiver
     * therefore has to decode the outer layer and then walletData and passthruCardDataFromApp
     * separately.
     */
    public String generatePassThruFromApp(String walletId, String stableHardwareId, String paymentNetwork, String cardHolderName, String cardNickName) {
        // A plain new Gson() ignores the @Expose annotations and leaves out null fields, so a null
        // card nickname is absent from the JSON rather than written as null.
        Gson gson = new Gson();
        WalletIdentity walletIdentity = new WalletIdentity(walletId, stableHardwareId);
        String walletIdentityJson = gson.toJson(walletIdentity);
        walletIdentityJson = generateBase64Encoding(walletIdentityJson);
        CardDetails cardDetails = new CardDetails(cardNickName, paymentNetwork, cardHolderName);
        String cardDetailsJson = gson.toJson(cardDetails);
        cardDetailsJson = generateBase64Encoding(cardDetailsJson);
        WalletPayload walletPayload = new WalletPayload(GOOGLE_PAY, walletIdentityJson, cardDetailsJson);
        String walletPayloadJson = gson.toJson(walletPayload);
        walletPayloadJson = generateBase64Encoding(walletPayloadJson);
        return walletPayloadJson;
    }

    /**
     * cardLastFour is compared with each token's FPAN last four digits. TextUtils.equals treats
     * two nulls as equal.
     */
    public void getWalletInformation(String paymentNetwork, String cardHolderName, String cardNickName, String cardLastFour) {
        tapAndPayClient.listTokens().addOnCompleteListener(new OnCompleteListener<List<TokenInfo>>() {
            @Override
            public void onComplete(Task<List<TokenInfo>> task) {
                if (task.isSuccessful()) {
                    // Stops at the first matching token in state 5, 2 or 4. A state-3 match only
                    // reports the pending token and keeps scanning. In that case the listener can
                    // get one EXCEPTION_TOKEN_PENDING_STATE callback per state-3 match, followed
                    // by the REQUEST_WALLET_INFORMATION result. For example, a single token ending
                    // in "1234" in state 3 yields its issuer token id and then the payload.
                    List<TokenInfo> tokenInfoList = task.getResult();
                    for (TokenInfo tokenInfo : tokenInfoList) {
                        if (TextUtils.equals(tokenInfo.getFpanLastFour(), cardLastFour)) {
                            // active (5), pending (2) or suspended (4) tokens already exist in the wallet
                            if (tokenInfo.getTokenState() == 5 || tokenInfo.getTokenState() == 2 || tokenInfo.getTokenState() == 4) {
                                sendErrorStatus(ERROR_CODE_TOKEN_EXISTS_IN_WALLET, ERROR_MESSAGE_TOKEN_EXISTS);
                                return;
                            }
                            // token needs identity verification
                            if (tokenInfo.getTokenState() == 3) {
                                Bundle bundle = new Bundle();
                                bundle.putString(PENDING_VERIFICATION_TOKEN, tokenInfo.getIssuerTokenId());
                                if (googlePayListener != null) {
                                    googlePayListener.onSuccessForGoogle(EXCEPTION_TOKEN_PENDING_STATE, bundle);
                                }
                            }
                        }
                    }
                    getInformation(paymentNetwork, cardHolderName, cardNickName);
                } else {
                    getInformation(paymentNetwork, cardHolderName, cardNickName);
                }
            }
        });
    }

    /**
     * Expects Base64 of a WalletRequest JSON whose forWalletSdk field is itself Base64 of a
     * TokenizeRequestData JSON. Decoding errors, and a null forWalletSdk, propagate out of this
     * method unchecked.
     */
    public void pushToWallet(String pushRequestData) {
        Gson gson = new Gson();
        WalletRequest request = gson.fromJson(decodeBase64Encoding(pushRequestData), WalletRequest.class);
        String forWalletSdk = request.getForWalletSdk();
        String tokenizeRequestJson = decodeBase64Encoding(forWalletSdk);
        TokenizeRequestData tokenizeRequestData = gson.fromJson(tokenizeRequestJson, TokenizeRequestData.class);
        // The network and provider codes both come from cardNetwork; the request's tokenProvider
        // field is not read here. As in continuePendingTokenize, a null cardNetwork throws
        // NullPointerException from the switch.
        String cardNetwork = tokenizeRequestData.getCardNetwork();
        int cardNetworkType = 0;
        int tokenProvider = 0;

        // Tap and Pay card network and token service provider codes
        switch (cardNetwork) {
            case VISA:
                cardNetworkType = 4;
                tokenProvider = 4;
                break;
            case MASTERCARD:
                cardNetworkType = 3;
                tokenProvider = 3;
                break;
            case AMEX:
                cardNetworkType = 1;
                tokenProvider = 2;
                break;
            case DISCOVER:
                cardNetworkType = 2;
                tokenProvider = 5;
                break;
        }
        // Every address part is read from the nested userAddress object, so the request JSON must
        // include it.
        UserAddress userAddress = UserAddress.newBuilder()
                .setAddress1(tokenizeRequestData.getUserAddress().getLine1())
                .setAddress2(tokenizeRequestData.getUserAddress().getLine2())
                .setCountryCode(tokenizeRequestData.getUserAddress().getCountry())
                .setLocality(tokenizeRequestData.getUserAddress().getCity())
                .setAdministrativeArea(tokenizeRequestData.getUserAddress().getState())
                .setName(tokenizeRequestData.getCardholderName())
                .setPhoneNumber(tokenizeRequestData.getPhoneNumber())
                .setPostalCode(tokenizeRequestData.getUserAddress().getPostalCode())
                .build();

        PushTokenizeRequest pushTokenizeRequest = new PushTokenizeRequest.Builder()
                .setOpaquePaymentCard(tokenizeRequestData.getOpc().getBytes())
                .setNetwork(cardNetworkType)
                .setUserAddress(userAddress)
                .setTokenServiceProvider(tokenProvider)
                .setDisplayName(tokenizeRequestData.getDisplayName())
                .setLastDigits(tokenizeRequestData.getLastDigits())
                .build();

        // The outcome arrives as an activity result on issuerActivity with
        // REQUEST_CODE_PUSH_TOKENIZE, not through GooglePayListener.
        tapAndPayClient.pushTokenize(issuerActivity, pushTokenizeRequest, REQUEST_CODE_PUSH_TOKENIZE);
    }

    /**
     * The result returns to issuerActivity under REQUEST_CREATE_WALLET.
     */
    public void createWallet() {
        tapAndPayClient.createWallet(issuerActivity, REQUEST_CREATE_WALLET);
    }

    /**
     * The listener is captured as passed, without the null check used elsewhere, so
     * onDataChangeCallback is called on it directly.
     */
    public void registerCallBack(final GooglePayListener listener) {
        tapAndPayClient.registerDataChangedListener(new TapAndPay.DataChangedListener() {
            @Override
            public void onDataChanged() {
                listener.onDataChangeCallback();
            }
        });
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Checked exception thrown only by getPaymentNetwork, with a fixed message.
     */
    private static class InvalidPaymentNetworkException extends Exception {
        private InvalidPaymentNetworkException() {
            super(ERROR_MESSAGE_INVALID_PAYMENT_NETWORK);
        }
    }

    /**
     * Serialized by generatePassThruFromApp into the card-details layer. Each key matches its
     * field name.
     */
    private class CardDetails {
        @Expose
        @SerializedName("cardNickname")
        private String cardNickname;
        @Expose
        @SerializedName("paymentNetwork")
        private String paymentNetwork;
        @Expose
        @SerializedName("cardholderName")
        private String cardholderName;

        private CardDetails(String cardNickname, String paymentNetwork, String cardholderName) {
            this.cardNickname = cardNickname;
            this.paymentNetwork = paymentNetwork;
            this.cardholderName = cardholderName;
        }

        public String getCardNickname() {
            return cardNickname;
        }

        public String getCardholderName() {
            return cardholderName;
        }

        public String getPaymentNetwork() {
            return paymentNetwork;
        }

        public void setCardNickname(String cardNickname) {
            this.cardNickname = cardNickname;
        }

        public void setCardholderName(String cardholderName) {
            this.cardholderName = cardholderName;
        }

        public void setPaymentNetwork(String paymentNetwork) {
            this.paymentNetwork = paymentNetwork;
        }
    }

    /**
     * Target for the inner JSON layer decoded in pushToWallet. Gson fills the fields by their
     * serialized names, and userAddress is a nested object.
     */
    private class TokenizeRequestData {
        @Expose
        @SerializedName("phoneNumber")
        private String phoneNumber;
        @Expose
        @SerializedName("opc")
        private String opc;
        @Expose
        @SerializedName("lastDigits")
        private String lastDigits;
        @Expose
        @SerializedName("cardNetwork")
        private String cardNetwork;
        @Expose
        @SerializedName("displayName")
        private String displayName;
        @Expose
        @SerializedName("tokenProvider")
        private String tokenProvider;
        @Expose
        @SerializedName("cardholderName")
        private String cardholderName;
        @Expose
        @SerializedName("userAddress")
        private UserAddressData userAddress;

        private String getCardNetwork() {
            return cardNetwork;
        }

        private String getCardholderName() {
            return cardholderName;
        }

        private String getDisplayName() {
            return displayName;
        }

        private String getLastDigits() {
            return lastDigits;
        }

        private String getOpc() {
            return opc;
        }

        private String getPhoneNumber() {
            return phoneNumber;
        }

        private String getTokenProvider() {
            return tokenProvider;
        }

        private UserAddressData getUserAddress() {
            return userAddress;
        }

        private void setCardNetwork(String cardNetwork) {
            this.cardNetwork = cardNetwork;
        }

        private void setCardholderName(String cardholderName) {
            this.cardholderName = cardholderName;
        }

        private void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        private void setLastDigits(String lastDigits) {
            this.lastDigits = lastDigits;
        }

        private void setOpc(String opc) {
            this.opc = opc;
        }

        private void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        private void setTokenProvider(String tokenProvider) {
            this.tokenProvider = tokenProvider;
        }

        private void setUserAddress(UserAddressData userAddress) {
            this.userAddress = userAddress;
        }
    }

    /**
     * Nested address object inside TokenizeRequestData. pushToWallet maps city to locality, state
     * to administrative area and country to country code.
     */
    private class UserAddressData {
        @Expose
        @SerializedName("country")
        private String country;
        @Expose
        @SerializedName("city")
        private String city;
        @Expose
        @SerializedName("state")
        private String state;
        @Expose
        @SerializedName("line1")
        private String line1;
        @Expose
        @SerializedName("line2")
        private String line2;
        @Expose
        @SerializedName("postalCode")
        private String postalCode;

        private String getCity() {
            return city;
        }

        private String getCountry() {
            return country;
        }

        private String getLine1() {
            return line1;
        }

        private String getLine2() {
            return line2;
        }

        private String getPostalCode() {
            return postalCode;
        }

        private String getState() {
            return state;
        }

        private void setCity(String city) {
            this.city = city;
        }

        private void setCountry(String country) {
            this.country = country;
        }

        private void setLine1(String line1) {
            this.line1 = line1;
        }

        private void setLine2(String line2) {
            this.line2 = line2;
        }

        private void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        private void setState(String state) {
            this.state = state;
        }
    }

    /**
     * Innermost layer of the wallet-information payload; both values come from the Tap and Pay
     * client in getInformation.
     */
    private class WalletIdentity {
        @Expose
        @SerializedName("walletId")
        private String walletId;
        @Expose
        @SerializedName("stableHardwareId")
        private String stableHardwareId;

        private WalletIdentity(String walletId, String stableHardwareId) {
            this.walletId = walletId;
            this.stableHardwareId = stableHardwareId;
        }

        public String getStableHardwareId() {
            return stableHardwareId;
        }

        public String getWalletId() {
            return walletId;
        }

        public void setStableHardwareId(String stableHardwareId) {
            this.stableHardwareId = stableHardwareId;
        }

        public void setWalletId(String walletId) {
            this.walletId = walletId;
        }
    }

    /**
     * Outer layer of the wallet-information payload. walletData and passthruCardDataFromApp each
     * hold an already Base64-encoded JSON string.
     */
    private class WalletPayload {
        @Expose
        @SerializedName("walletType")
        private String walletType;
        @Expose
        @SerializedName("walletData")
        private String walletData;
        @Expose
        @SerializedName("passthruCardDataFromApp")
        private String passthruCardDataFromApp;

        private WalletPayload(String walletType, String walletData, String passthruCardDataFromApp) {
            this.walletType = walletType;
            this.walletData = walletData;
            this.passthruCardDataFromApp = passthruCardDataFromApp;
        }

        public String getPassthruCardDataFromApp() {
            return passthruCardDataFromApp;
        }

        public String getWalletData() {
            return walletData;
        }

        public String getWalletType() {
            return walletType;
        }

        public void setPassthruCardDataFromApp(String passthruCardDataFromApp) {
            this.passthruCardDataFromApp = passthruCardDataFromApp;
        }

        public void setWalletData(String walletData) {
            this.walletData = walletData;
        }

        public void setWalletType(String walletType) {
            this.walletType = walletType;
        }
    }

    /**
     * Outer layer decoded in pushToWallet. Only forWalletSdk is read, and it holds the Base64 of
     * the TokenizeRequestData JSON.
     */
    private class WalletRequest {
        @Expose
        @SerializedName("forWalletSdk")
        private String forWalletSdk;
        @Expose
        @SerializedName("walletType")
        private String walletType;

        private WalletRequest() {
        }

        private void setForWalletSdk(String forWalletSdk) {
            this.forWalletSdk = forWalletSdk;
        }

        private void setWalletType(String walletType) {
            this.walletType = walletType;
        }

        private String getForWalletSdk() {
            return forWalletSdk;
        }

        private String getWalletType() {
            return walletType;
        }
    }
}
