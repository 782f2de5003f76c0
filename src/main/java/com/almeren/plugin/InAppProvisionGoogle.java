/*
 * Cordova plugin that routes JavaScript actions to the Google Pay TapAndPay client: wallet id
 * lookup, card token checks, provisioning through GooglePayIssuer, and data-change subscriptions.
 * initialize creates the client that every action uses, so it must run before execute.
 * Provisioning requests store their callback in the shared callbackContext field. The issuer
 * callbacks and onActivityResult later answer that stored callback and then clear it, so a newer
 * request replaces the callback of an older one still waiting. Data-change subscriptions use their
 * own registrar and callback instead of that field.
 */
package com.almeren.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppProvisionGoogle extends CordovaPlugin implements GooglePayIssuer.GooglePayListener {

    /**
     * Callback of the latest add, push or continue request. onSuccessForGoogle and
     * onFailureForGoogle return early while it is null.
     */
    private CallbackContext callbackContext = null;
    private TapAndPayClient tapAndPayClient;

    /**
     * Holds the latest registrar so its listener stays referenced. A later
     * registerDataChangeListener call replaces it.
     */
    private DataChangeRegistrar dataChangeRegistrar = null;

    /**
     * Fetch the active Google wallet id
     *
     * @param callbackContext
     */

    public void checkDeviceEligibility(final CallbackContext callbackContext) {
        // On success the active wallet id string is returned. onComplete ignores unsuccessful
        // tasks, so a failed task is answered by the failure listener with the exception message.
        // A canceled task gets the fixed error "Cancelled" from the canceled listener.
        tapAndPayClient.getActiveWalletId().addOnCompleteListener(
                new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            String activeWalletId = task.getResult();
                            callbackContext.success(activeWalletId);
                        }
                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.i("Google Pay", "onFailure (getActiveWalletID) - " + e.getMessage());
                                callbackContext.error(e.getMessage());
                            }
                        })
                .addOnCanceledListener(
                        new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                Log.i("Google Pay", "onCanceled (getActiveWalletID) - ");
                                callbackContext.error("Cancelled");
                            }
                        });
    }

    /**
     * Called by the app to check if the card is elegible for provisioning, is in the wallet,
     * or has the option to be identity verified
     *
     * @param cardLastFour
     * @param callbackContext
     */
    private void checkCardEligibility(final String cardLastFour, final CallbackContext callbackContext
    ) {
        // Searches the device's tokens for one whose funding card ends in cardLastFour, and the
        // first match decides the answer. With no match, or when listing fails, the card is
        // reported eligible. Every outcome is sent as a JSON string, for example
        // {"status":"eligible"}.
        tapAndPayClient.listTokens()
                .addOnCompleteListener(new OnCompleteListener<List<TokenInfo>>() {
                    @Override
                    public void onComplete(Task<List<TokenInfo>> task) {
                        try {
                            JSONObject returnObject = new JSONObject();
                            if (task.isSuccessful()) {
                                List<TokenInfo> tokenInfos = task.getResult();
                                for (TokenInfo tokenInfo : tokenInfos) {
                                    if (TextUtils.equals(tokenInfo.getFpanLastFour(), cardLastFour)) {
                                        Log.i("Google Pay", "card found " + cardLastFour + " token state: " + tokenInfo.getTokenState());
                                        // Token states 2, 4 and 5 map to already-in-wallet, and 3
                                        // maps to needs-identity-verification plus the issuer
                                        // token id. Any other state counts as eligible. Each
                                        // branch returns, so the not-found answer below is not
                                        // sent as well.
                                        switch (tokenInfo.getTokenState()) {
                                            case 2:
                                            case 4:
                                            case 5:
                                                returnObject.put("status", "already-in-wallet");
                                                callbackContext.success(returnObject.toString());
                                                return;
                                            case 3:
                                                returnObject.put("status", "needs-identity-verification");
                                                returnObject.put("issuerToken", tokenInfo.getIssuerTokenId());
                                                callbackContext.success(returnObject.toString());
                                                return;
                                            default:
                                                returnObject.put("status", "eligible");
                                                callbackContext.success(returnObject.toString());
                                                return;
                                        }


                                    }
                                }

                                // Reached only when no token had the same last four digits.
                                Log.i("Google Pay", "card not found " + cardLastFour);
                                returnObject.put("status", "eligible");
                                callbackContext.success(returnObject.toString());
                            } else {
                                returnObject.put("status", "eligible");
                                callbackContext.success(returnObject.toString());
                            }

                        } catch (JSONException e) {
                            // Any JSONException from building the status object is sent to the
                            // same callback as an error.
                            callbackContext.error(e.getMessage());
                        }

                    }
                });
    }

    private void addCardToWallet(String cardLastFour, String cardNetwork,
                                 String cardholderName, CallbackContext callbackContext) {
        // Stored before the issuer call so that the later onSuccessForGoogle or onFailureForGoogle
        // can answer this request.
        this.callbackContext = callbackContext;
        GooglePayIssuer.getInstance(tapAndPayClient, this, cordova.getActivity())
                .getWalletInformation(cardNetwork, cardholderName, null, cardLastFour);

    }

    private void pushPassRequestToWallet(String passRequestData,
                                         CallbackContext callbackContext) {
        try {
            // Set before pushing so that the issuer callbacks and onActivityResult answer this
            // request.
            this.callbackContext = callbackContext;
            GooglePayIssuer.getInstance(tapAndPayClient, this, cordova.getActivity()).pushToWallet(passRequestData);
        } catch (Exception e) {
            callbackContext.error(e.getLocalizedMessage());
            // On a synchronous exception the error is sent here and the field is cleared, so
            // issuer callbacks that follow return early instead of answering again.
            this.callbackContext = null;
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
        // includes the JSONException that args.getString throws for a missing argument. Unknown
        // actions return false, so Cordova treats them as not handled.
        if (action.equals("checkDeviceEligibility")) {
            try {
                checkDeviceEligibility(callbackContext);
            } catch (Exception e) {
                Log.e("Google Pay", "checkDeviceEligibility failed :", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("checkCardEligibility")) {
            try {
                String cardLastFour = args.getString(0);
                checkCardEligibility(cardLastFour, callbackContext);
            } catch (Exception e) {
                Log.e("Google Pay", "checkCardEligibility failed :", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("generatePassThruDataFromApp")) {
            try {
                String cardLastFour = args.getString(0);
                String cardNetwork = args.getString(1);
                String cardholderName = args.getString(2);
                addCardToWallet(cardLastFour, cardNetwork, cardholderName, callbackContext);
            } catch (Exception e) {
                Log.e("Google Pay", "addCardToWallet failed :", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("sendPassRequestDataToSdk")) {
            try {
                String passRequestData = args.getString(0);
                // Registers this plugin for activity results before pushing, so the push-tokenize
                // result handled in onActivityResult reaches this plugin.
                cordova.setActivityResultCallback(this);
                pushPassRequestToWallet(passRequestData, callbackContext);

            } catch (Exception e) {
                Log.e("Google Pay", "sendPassRequestDataToSdk failed :", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("continuePendingTokenize")) {
            try {
                // Registered before the arguments are read, so the activity result of the
                // continued tokenization comes back to this plugin.
                cordova.setActivityResultCallback(this);
                String opc = args.getString(0);
                String issuerToken = args.getString(1);
                String lastFour = args.getString(2);

                continuePendingTokenize(opc, issuerToken, lastFour, callbackContext);
            } catch (Exception e) {
                Log.e("Google Pay", "continuePendingTokenize failed :", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("registerDataChangeListener")) {
            try {
                // Each call builds a new registrar bound to this call's callback, which stays open
                // for repeated change notifications.
                dataChangeRegistrar = new DataChangeRegistrar(callbackContext, tapAndPayClient);
                dataChangeRegistrar.registerListener();
                Log.i("Google Pay", "data changed listener instantiated and registerdatachangedlistener called");
            } catch (Exception e) {
                Log.e("Google Pay", "register data change callback failed :", e);
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        return false;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        // The single client shared by every action and by each registrar.
        tapAndPayClient = TapAndPay.getClient(cordova.getActivity());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Google Pay", "onActivityResult - requestCode: " + requestCode + "resultCode: " + resultCode);

        // Only push-tokenize results are translated, and each answer keeps the callback open.
        // RESULT_CANCELED (0) becomes the error "canceled", RESULT_OK (-1) becomes "success", and
        // any other code becomes "Unknown Error".
        if (requestCode == GooglePayIssuer.REQUEST_CODE_PUSH_TOKENIZE)
        {
            if (resultCode == Activity.RESULT_CANCELED)//resultCancelled --> 0
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "canceled");
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
            } else if (resultCode == Activity.RESULT_OK)//resultSuccess --> -1
            {
                PluginResult result = new PluginResult(PluginResult.Status.OK, "success");
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
            } else {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Unknown Error");
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
            }
        }
        // Cleared for every request code, so issuer success or failure callbacks that arrive
        // afterwards return early.
        callbackContext = null;

    }//end onActivityResult

    @Override
    public void onSuccessForGoogle(int responseCode, Bundle successBundle) {
        // No request is waiting, for example after onActivityResult or an earlier issuer callback
        // cleared the field.
        if (callbackContext == null) {
            return;
        }
        JSONObject returnObject = new JSONObject();
        // Copies each bundle entry into JSON via JSONObject.wrap, so a bundle with key "a" holding
        // 5 becomes {"a":5}. A JSONException stops the copy, and the entries added so far are
        // still sent.
        for (String key : successBundle.keySet()) {
            try {
                returnObject.put(key, JSONObject.wrap(successBundle.get(key)));
            } catch (JSONException e) {
                break;
            }
        }
        Log.i("Google Pay", "onSuccessForGoogle - " + returnObject.toString());
        callbackContext.success(returnObject.toString());
        // Cleared so a second callback for the same request is ignored.
        callbackContext = null;

    }

    @Override
    public void onFailureForGoogle(int responseCode, String errorMsg) {
        if (callbackContext == null) {
            return;
        }
        // Three issuer codes map to fixed messages. Any other code forwards errorMsg, so errorMsg
        // "x" gives "Unknown Exception: x".
        switch (responseCode) {
            case GooglePayIssuer.ERROR_CODE_JSON_FORMATTING_EXCEPTION:
                callbackContext.error("JSON FORMATTING EXCEPTION");
                break;
            case GooglePayIssuer.ERROR_CODE_WALLET_NOT_INITIALIZED:
                callbackContext.error("WALLET NOT INTIALIZED");
                break;
            case GooglePayIssuer.ERROR_CODE_TOKEN_EXISTS_IN_WALLET:
                callbackContext.error("TOKEN EXISTS IN WALLET");
                break;
            default:
                callbackContext.error("Unknown Exception: " + errorMsg);
                break;
        }
        // Cleared after answering so later issuer callbacks do nothing.
        callbackContext = null;
    }


    @Override
    public void onDataChangeCallback() {
        //not doing anything here. not needed. we use the callbackContext instance from outside object dataChangeRegistrar
    }


    /**
     * Hands opc, issuerToken and lastFour to the issuer after storing the callback. The answer
     * comes back through the shared field, which onSuccessForGoogle, onFailureForGoogle and
     * onActivityResult all read.
     */
    public void continuePendingTokenize(String opc, String issuerToken,
                                        String lastFour, CallbackContext callbackContext) {
        try {
            this.callbackContext = callbackContext;
            GooglePayIssuer.getInstance(tapAndPayClient, this, cordova.getActivity()).continuePendingTokenize(opc, issuerToken, lastFour);
        } catch (Exception e) {
            Log.e("Google Pay", "continuePendingTokenize method call failed:", e);
            callbackContext.error(e.getLocalizedMessage());
            // Cleared after the synchronous error so no later callback answers this request a
            // second time.
            this.callbackContext = null;
        }
    }
}
