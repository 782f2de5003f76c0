/*
 * Drives the InAppProvisionSamsung plugin through a Robolectric-started MainActivity, against a
 * Samsung Pay SDK whose readiness status and card list are static and reset before each test.
 * Cards are matched against the issuer name read from the app's spay_issuer_name string resource,
 * so the tests build their cards with that name. Each call must give exactly one result, read
 * through PluginResult.getMessage, which JSON-encodes string messages; that is why the expected
 * strings carry quotes while booleans and numbers do not.
 */
package com.almeren.plugin;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.util.Base64;

import com.ibm.AppLauncher;
import com.ibm.AppLauncher.PageCallback;
import com.ibm.MainActivity;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.card.Card;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class InAppProvisionSamsungTest {
    private static final String SERVICE = "InAppProvisionSamsung";
    private static final String PASS_THRU_ARGS = "[\"1234\",\"VISA\",\"Jane Doe\",\"Travel card\"]";
    private MainActivity activity;
    private String issuerName;

    @Before
    public void startWithSamsungPayReadyAndNoCards() {
        SpaySdk.status = SpaySdk.SPAY_READY;
        SpaySdk.cards.clear();
        activity = AppLauncher.start();
        // The issuer name comes from the app's resources at run time, so these tests follow
        // whatever the resource holds.
        issuerName = activity.getString(activity.getResources().getIdentifier("spay_issuer_name", "string", "com.ibm"));
    }

    private PageCallback call(String action, String args) throws Exception {
        return AppLauncher.call(activity, SERVICE, action, args);
    }

    private static void assertResult(PluginResult.Status status, String message, PageCallback callback) {
        assertEquals(1, callback.results.size());
        assertEquals(status.ordinal(), callback.results.get(0).getStatus());
        assertEquals(message, callback.results.get(0).getMessage());
    }

    private static JSONObject decode(String base64) throws Exception {
        return new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The card fields are Base64-encoded into forWalletSdk, which is itself inside a
     * Base64-encoded outer JSON, the same two-layer shape as the Google request.
     */
    private static String passRequest(String cardType, String tokenizationProvider) throws Exception {
        JSONObject forWalletSdk = new JSONObject().put("cardDetail", "opaque-card").put("cardType", cardType)
                .put("tokenizationProvider", tokenizationProvider);
        return "[\"" + encode(new JSONObject().put("walletType", "Samsung_Pay").put("forWalletSdk", encode(forWalletSdk))) + "\"]";
    }

    /**
     * Each card gets both a funding (Fpan) and a device (Dpan) last four, so the tests can tell
     * which one the plugin compares.
     */
    private static void card(String issuer, String last4Fpan, String last4Dpan) {
        Bundle cardInfo = new Bundle();
        cardInfo.putString("last4Fpan", last4Fpan);
        cardInfo.putString("last4Dpan", last4Dpan);
        SpaySdk.cards.add(new Card(issuer, cardInfo));
    }

    @Test
    public void checkDeviceEligibilityFollowsTheSamsungPayStatus() throws Exception {
        // Each error message ends in the raw status value, and a status outside the known ones (7)
        // falls to the unknown-exception text.
        assertResult(PluginResult.Status.OK, "\"walletDMId\"", call("checkDeviceEligibility", "[]"));
        SpaySdk.status = SpaySdk.SPAY_NOT_READY;
        assertResult(PluginResult.Status.ERROR, "\"SPay not ready : 1\"", call("checkDeviceEligibility", "[]"));
        SpaySdk.status = SpaySdk.SPAY_NOT_SUPPORTED;
        assertResult(PluginResult.Status.ERROR, "\"SPay not supported : 0\"", call("checkDeviceEligibility", "[]"));
        SpaySdk.status = 7;
        assertResult(PluginResult.Status.ERROR, "\"Error: Unknown exception : 7\"", call("checkDeviceEligibility", "[]"));
    }

    @Test
    public void checkCardEligibilityIsFalseWhenAnIssuerCardEndsInTheLastFour() throws Exception {
        // A card from another issuer ending in 1234 does not count. For this issuer's cards,
        // either the Fpan or the Dpan last four makes the card ineligible.
        card("Another Bank", "1234", "1234");
        card(issuerName, "9999", "8888");
        assertResult(PluginResult.Status.OK, "true", call("checkCardEligibility", "[\"1234\"]"));
        assertResult(PluginResult.Status.OK, "false", call("checkCardEligibility", "[\"9999\"]"));
        assertResult(PluginResult.Status.OK, "false", call("checkCardEligibility", "[\"8888\"]"));
        SpaySdk.status = SpaySdk.SPAY_NOT_READY;
        // Status is checked first; when the SDK is not ready, the answer is an error whatever
        // cards exist.
        assertResult(PluginResult.Status.ERROR, "\"Error:-1, errorReason:1\"", call("checkCardEligibility", "[\"1234\"]"));
    }

    @Test
    public void generatePassThruDataFromAppGivesTheWalletAndCardPayload() throws Exception {
        PageCallback callback = call("generatePassThruDataFromApp", PASS_THRU_ARGS);
        assertEquals(PluginResult.Status.OK.ordinal(), callback.results.get(0).getStatus());
        JSONObject payload = decode(callback.results.get(0).getStrMessage());
        assertEquals("Samsung_Pay", payload.getString("walletType"));
        JSONObject walletData = decode(payload.getString("walletData"));
        // walletId and deviceId are copied from the SDK's walletInfo fields walletUserId and
        // deviceId.
        assertEquals(SpaySdk.walletInfo.getString("walletUserId"), walletData.getString("walletId"));
        assertEquals(SpaySdk.walletInfo.getString("deviceId"), walletData.getString("deviceId"));
        assertEquals("{\"cardNickname\":\"Travel card\",\"paymentNetwork\":\"VISA\",\"cardholderName\":\"Jane Doe\"}",
                decode(payload.getString("passthruCardDataFromApp")).toString());
    }

    @Test
    public void generatePassThruDataFromAppChecksStatusThenTheCardsFpan() throws Exception {
        // Only last4Fpan counts here: 1234 as a Dpan does not block the call, and an empty last
        // four never matches, even a card whose last4Fpan is also empty.
        card(issuerName, "5555", "1234");
        card(issuerName, "", "0000");
        assertEquals(PluginResult.Status.OK.ordinal(), call("generatePassThruDataFromApp", PASS_THRU_ARGS).results.get(0).getStatus());
        assertEquals(PluginResult.Status.OK.ordinal(),
                call("generatePassThruDataFromApp", "[\"\",\"VISA\",\"Jane Doe\",\"Travel card\"]").results.get(0).getStatus());
        card(issuerName, "1234", "7777");
        // An existing card is reported with an OK status, not an error.
        assertResult(PluginResult.Status.OK, "\"Card already exists in wallet\"", call("generatePassThruDataFromApp", PASS_THRU_ARGS));
        // Any status other than ready stops the call before the cards are looked at.
        for (int status : new int[] {SpaySdk.SPAY_NOT_SUPPORTED, SpaySdk.SPAY_NOT_READY, 7}) {
            SpaySdk.status = status;
            assertResult(PluginResult.Status.ERROR, "\"Error Wallet not initialized\"", call("generatePassThruDataFromApp", PASS_THRU_ARGS));
        }
    }

    @Test
    public void sendPassRequestDataToSdkAddsTheCardToSamsungPay() throws Exception {
        // Uppercase CREDIT is kept, MDES becomes "MC", cardDetail is passed on as
        // provisionPayload, and the issuer is the resource name.
        assertResult(PluginResult.Status.OK, "2", call("sendPassRequestDataToSdk", passRequest("CREDIT", "MDES")));
        Card added = SpaySdk.cards.get(0);
        assertEquals(issuerName, added.getIssuerName());
        assertEquals("CREDIT", added.getCardInfo().getString("cardType"));
        assertEquals("MC", added.getCardInfo().getString("tokenizationProvider"));
        assertEquals("opaque-card", added.getCardInfo().getString("provisionPayload"));
    }

    @Test
    public void sendPassRequestDataToSdkMapsOtherValuesToDebitAndVisaOrFails() throws Exception {
        // Matching is case-sensitive, so lowercase values fall back to DEBIT and VI.
        call("sendPassRequestDataToSdk", passRequest("credit", "mdes"));
        assertEquals("DEBIT", SpaySdk.cards.get(0).getCardInfo().getString("cardType"));
        assertEquals("VI", SpaySdk.cards.get(0).getCardInfo().getString("tokenizationProvider"));
        SpaySdk.status = SpaySdk.SPAY_NOT_READY;
        // When the SDK is not ready, the push fails and adds no card, so the count stays at 1.
        assertResult(PluginResult.Status.ERROR, "\"Push to wallet failed\"", call("sendPassRequestDataToSdk", passRequest("CREDIT", "MDES")));
        assertEquals(1, SpaySdk.cards.size());
    }
}
