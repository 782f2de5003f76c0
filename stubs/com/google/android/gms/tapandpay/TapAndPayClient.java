/*
 * Stand-in for the device's Google Pay wallet (TapAndPay issuer API), which no registry serves.
 * Every client shares one wallet held in memory; each call answers with a play-services Task, and
 * each call that opens the Google Pay screen starts it for result on the activity it is given.
 */
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TapAndPayClient {
    /** The device's active wallet id; null until a wallet is created. */
    public static String activeWalletId;
    /** The tokens in the device's wallet. */
    public static final List<TokenInfo> tokens = new ArrayList<>();

    private static final String TAG = "TapAndPay";
    private static final int STATUS_NO_ACTIVE_WALLET = 15002;
    private static final int TOKEN_STATE_ACTIVE = 5;
    private static final List<TapAndPay.DataChangedListener> listeners = new ArrayList<>();

    private final Activity activity;

    protected TapAndPayClient(Activity activity) {
        this.activity = activity;
    }

    public Task<String> getActiveWalletId() {
        if (activeWalletId == null) {
            return Tasks.forException(new ApiException(new Status(STATUS_NO_ACTIVE_WALLET)));
        }
        return Tasks.forResult(activeWalletId);
    }

    public Task<String> getStableHardwareId() {
        return Tasks.forResult(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public Task<List<TokenInfo>> listTokens() {
        return Tasks.forResult(new ArrayList<>(tokens));
    }

    public Task<Void> registerDataChangedListener(TapAndPay.DataChangedListener listener) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    /**
     * This stub adds the token as active and notifies listeners before the screen opens, whatever
     * result code comes back; Google Pay adds a token only when the user completes its flow.
     */
    public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
        TokenInfo token = new TokenInfo(UUID.randomUUID().toString(), request.getLastDigits(), TOKEN_STATE_ACTIVE,
                request.getNetwork(), request.getTokenServiceProvider(), request.getDisplayName());
        tokens.add(token);
        Log.i(TAG, "pushTokenize added " + token);
        changed(activity, "PUSH_TOKENIZE", requestCode);
    }

    public void tokenize(Activity activity, String issuerTokenId, int tokenServiceProvider, String displayName,
                         int network, int requestCode) {
        for (int i = 0; i < tokens.size(); i++) {
            TokenInfo token = tokens.get(i);
            if (token.getIssuerTokenId().equals(issuerTokenId)) {
                tokens.set(i, new TokenInfo(issuerTokenId, token.getFpanLastFour(), TOKEN_STATE_ACTIVE,
                        network, tokenServiceProvider, displayName));
                Log.i(TAG, "tokenize activated " + tokens.get(i));
            }
        }
        changed(activity, "TOKENIZE", requestCode);
    }

    /**
     * The stub creates the wallet id before the screen is answered, even if it is then canceled;
     * Google Pay creates the wallet only when its flow completes.
     */
    public void createWallet(Activity activity, int requestCode) {
        activeWalletId = UUID.randomUUID().toString();
        Log.i(TAG, "createWallet created " + activeWalletId);
        changed(activity, "CREATE_WALLET", requestCode);
    }

    /** Tells every listener of the change, then opens the Google Pay screen for the user's answer. */
    private static void changed(Activity activity, String screen, int requestCode) {
        for (TapAndPay.DataChangedListener listener : new ArrayList<>(listeners)) {
            listener.onDataChanged();
        }
        activity.startActivityForResult(new Intent("com.google.android.gms.tapandpay." + screen), requestCode);
    }
}
