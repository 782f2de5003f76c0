/*
 * Drives the InAppProvisionGoogle Cordova plugin through a Robolectric-started MainActivity,
 * against a TapAndPay wallet kept in static in-memory state (active wallet id and token list) that
 * every test empties first. Each test passes an action and its JSON args through AppLauncher.call,
 * which idles the main looper so that Task callbacks have run before the assertions read the
 * PageCallback's recorded results. A call that opens the Google Pay screen leaves its callback
 * empty until AppLauncher.answer delivers a result code, so the order is always call, then answer.
 * Payloads go in and come out as Base64-wrapped JSON, built and read by the encode and decode
 * helpers.
 */
package com.almeren.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.ibm.AppLauncher;
import com.ibm.AppLauncher.PageCallback;
import com.ibm.MainActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppProvisionGoogleTest {
    /**
     * Must match the name the plugin is registered under, because it both routes calls and finds
     * the plugin instance.
     */
    private static final String SERVICE = "InAppProvisionGoogle";
    private MainActivity activity;

    /**
     * TapAndPayClient's wallet fields are static and shared by every client, so without this reset
     * a wallet or token from an earlier test would change the next test's answers; the activity
     * starts only after the reset.
     */
    @Before
    public void startWithNoWallet() {
        TapAndPayClient.activeWalletId = null;
        TapAndPayClient.tokens.clear();
        activity = AppLauncher.start();
    }

    private PageCallback call(String action, String args) throws Exception {
        return AppLauncher.call(activity, SERVICE, action, args);
    }

    /**
     * Returns the instance the plugin manager routes calls to, so a field changed on it through
     * reflection affects later calls.
     */
    private InAppProvisionGoogle plugin() {
        return (InAppProvisionGoogle) AppLauncher.plugin(activity, SERVICE);
    }

    /**
     * Only the last result is checked, because an open callback can collect several; the status is
     * compared by ordinal because getStatus returns an int.
     */
    private static void assertResult(PluginResult.Status status, String message, PageCallback callback) {
        PluginResult last = callback.results.get(callback.results.size() - 1);
        assertEquals(status.ordinal(), last.getStatus());
        assertEquals(message, last.getStrMessage());
    }

    private static JSONObject decode(String base64) throws Exception {
        return new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    /**
     * NO_WRAP keeps line breaks out of the output, which lets passRequest drop it unescaped inside
     * a JSON string literal.
     */
    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The card JSON is Base64-encoded into forWalletSdk, and that outer JSON is Base64-encoded
     * again into a one-element args array; lastDigits 4321 is what the pushed token should carry.
     */
    private static String passRequest(String cardNetwork) throws Exception {
        JSONObject address = new JSONObject().put("line1", "1 Main St").put("line2", "").put("city", "Springfield")
                .put("state", "IL").put("country", "US").put("postalCode", "62701");
        JSONObject forWalletSdk = new JSONObject().put("opc", "opaque-card").put("lastDigits", "4321")
                .put("cardNetwork", cardNetwork).put("displayName", "Travel card").put("cardholderName", "Jane Doe")
                .put("phoneNumber", "5550100").put("userAddress", address);
        return "[\"" + encode(new JSONObject().put("walletType", "Google_Pay").put("forWalletSdk", encode(forWalletSdk))) + "\"]";
    }

    /**
     * Puts the token straight into the shared wallet list with network and provider 0, using the
     * argument order that the client's pushTokenize uses.
     */
    private static TokenInfo token(String issuerTokenId, String lastFour, int state) {
        TokenInfo token = new TokenInfo(issuerTokenId, lastFour, state, 0, 0, "card");
        TapAndPayClient.tokens.add(token);
        return token;
    }

    @Test
    public void checkDeviceEligibilityAnswersTheActiveWalletIdOrWhyThereIsNone() throws Exception {
        // With no wallet, getActiveWalletId fails with status 15002 and no status message, so the
        // plugin's error text is just "15002: ".
        assertResult(PluginResult.Status.ERROR, "15002: ", call("checkDeviceEligibility", "[]"));
        TapAndPayClient.activeWalletId = "wallet-1";
        assertResult(PluginResult.Status.OK, "wallet-1", call("checkDeviceEligibility", "[]"));
    }

    @Test
    public void checkCardEligibilityFollowsTheMatchingTokensState() throws Exception {
        // A token ending in another last four (9999) does not block the card; only tokens matching
        // "1234" count.
        token("other", "9999", 5);
        assertResult(PluginResult.Status.OK, "{\"status\":\"eligible\"}", call("checkCardEligibility", "[\"1234\"]"));
        // States 2, 4 and 5 all count as already present. Further down, state 3 asks for identity
        // verification and state 1 still counts as eligible.
        for (int state : new int[] {2, 4, 5}) {
            TapAndPayClient.tokens.clear();
            token("t" + state, "1234", state);
            assertResult(PluginResult.Status.OK, "{\"status\":\"already-in-wallet\"}", call("checkCardEligibility", "[\"1234\"]"));
        }
        TapAndPayClient.tokens.clear();
        token("pending-1", "1234", 3);
        // The answer carries the pending token's issuer id so that the page can later pass it to
        // continuePendingTokenize.
        assertResult(PluginResult.Status.OK, "{\"status\":\"needs-identity-verification\",\"issuerToken\":\"pending-1\"}",
                call("checkCardEligibility", "[\"1234\"]"));
        TapAndPayClient.tokens.clear();
        token("inactive", "1234", 1);
        assertResult(PluginResult.Status.OK, "{\"status\":\"eligible\"}", call("checkCardEligibility", "[\"1234\"]"));
    }

    @Test
    public void generatePassThruDataFromAppGivesTheWalletAndCardPayload() throws Exception {
        TapAndPayClient.activeWalletId = "wallet-1";
        // Robolectric lets the test set ANDROID_ID, which the client's getStableHardwareId reads,
        // so the expected stableHardwareId is known in advance.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "hardware-1");
        PageCallback callback = call("generatePassThruDataFromApp", "[\"1234\",\"VISA\",\"Jane Doe\"]");

        assertEquals(1, callback.results.size());
        // Three layers: the result is JSON whose PASSTHRUFROMAPP_WALLET_INFORMATION field holds
        // Base64 JSON, and inside that, walletData and passthruCardDataFromApp are Base64 JSON
        // again.
        JSONObject payload = decode(new JSONObject(callback.results.get(0).getStrMessage())
                .getString(GooglePayIssuer.PASSTHRUFROMAPP_WALLET_INFORMATION));
        assertEquals("Google_Pay", payload.getString("walletType"));
        // Compared through toString, so this check depends on the plugin putting the keys in this
        // order.
        assertEquals("{\"walletId\":\"wallet-1\",\"stableHardwareId\":\"hardware-1\"}",
                decode(payload.getString("walletData")).toString());
        assertEquals("{\"paymentNetwork\":\"VISA\",\"cardholderName\":\"Jane Doe\"}",
                decode(payload.getString("passthruCardDataFromApp")).toString());
    }

    @Test
    public void generatePassThruDataFromAppStopsAtAnExistingTokenOrNoWallet() throws Exception {
        // Without an active wallet the call fails before any token is looked at.
        assertResult(PluginResult.Status.ERROR, "WALLET NOT INTIALIZED",
                call("generatePassThruDataFromApp", "[\"1234\",\"VISA\",\"Jane Doe\"]"));
        TapAndPayClient.activeWalletId = "wallet-1";
        for (int state : new int[] {2, 4, 5}) {
            TapAndPayClient.tokens.clear();
            token("t" + state, "1234", state);
            assertResult(PluginResult.Status.ERROR, "TOKEN EXISTS IN WALLET",
                    call("generatePassThruDataFromApp", "[\"1234\",\"VISA\",\"Jane Doe\"]"));
        }
        TapAndPayClient.tokens.clear();
        token("pending-1", "1234", 3);
        // A pending (state 3) token does not stop the call; it answers once, with OK and the
        // pending token's id in place of the wallet payload.
        PageCallback pending = call("generatePassThruDataFromApp", "[\"1234\",\"VISA\",\"Jane Doe\"]");
        assertEquals(1, pending.results.size());
        assertResult(PluginResult.Status.OK, "{\"pending_verification_token\":\"pending-1\"}", pending);
    }

    @Test
    public void generatePassThruDataFromAppReportsAFailedWalletIdOrHardwareIdLookup() throws Exception {
        // Anonymous subclasses reach the client's protected constructor; each overrides one lookup
        // so that it fails with an ApiException.
        TapAndPayClient noWalletId = new TapAndPayClient(activity) {
            @Override
            public Task<String> getActiveWalletId() {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
            }
        };
        TapAndPayClient noHardwareId = new TapAndPayClient(activity) {
            @Override
            public Task<String> getStableHardwareId() {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
            }
        };
        TapAndPayClient.activeWalletId = "wallet-1";
        // The plugin keeps its client in the private field tapAndPayClient; swapping it makes the
        // next call use the failing client.
        Field client = InAppProvisionGoogle.class.getDeclaredField("tapAndPayClient");
        client.setAccessible(true);

        client.set(plugin(), noWalletId);
        PageCallback walletIdFailed = call("generatePassThruDataFromApp", "[\"1234\",\"VISA\",\"Jane Doe\"]");
        assertEquals(1, walletIdFailed.results.size());
        // NETWORK_ERROR is status 7 and INTERNAL_ERROR is 8, so each message is "Unknown
        // Exception: " plus the ApiException text, and each failure answers exactly once.
        assertResult(PluginResult.Status.ERROR, "Unknown Exception: 7: ", walletIdFailed);

        client.set(plugin(), noHardwareId);
        PageCallback hardwareIdFailed = call("generatePassThruDataFromApp", "[\"1234\",\"VISA\",\"Jane Doe\"]");
        assertEquals(1, hardwareIdFailed.results.size());
        assertResult(PluginResult.Status.ERROR, "Unknown Exception: 8: ", hardwareIdFailed);
    }

    @Test
    public void sendPassRequestDataToSdkPushesTheCardAndAnswersTheGooglePayScreen() throws Exception {
        // The push adds an active token (last four 4321, state 5) at once, but the callback stays
        // empty until the Google Pay screen is answered.
        PageCallback callback = call("sendPassRequestDataToSdk", passRequest("VISA"));
        assertEquals(1, TapAndPayClient.tokens.size());
        TokenInfo pushed = TapAndPayClient.tokens.get(0);
        assertEquals("4321", pushed.getFpanLastFour());
        assertEquals(5, pushed.getTokenState());
        assertTrue(callback.results.isEmpty());
        // answer returns the request code the screen was started with, which proves the push used
        // REQUEST_CODE_PUSH_TOKENIZE.
        assertEquals(GooglePayIssuer.REQUEST_CODE_PUSH_TOKENIZE, AppLauncher.answer(activity, Activity.RESULT_OK));
        assertResult(PluginResult.Status.OK, "success", callback);
    }

    @Test
    public void theGooglePayScreensAnswerIsReadFromItsResultCode() throws Exception {
        PageCallback canceled = call("sendPassRequestDataToSdk", passRequest("VISA"));
        // RESULT_CANCELED gives "canceled", and any other code that is not OK, such as
        // RESULT_FIRST_USER, gives "Unknown Error".
        AppLauncher.answer(activity, Activity.RESULT_CANCELED);
        assertResult(PluginResult.Status.ERROR, "canceled", canceled);

        PageCallback unknown = call("sendPassRequestDataToSdk", passRequest("VISA"));
        AppLauncher.answer(activity, Activity.RESULT_FIRST_USER);
        assertResult(PluginResult.Status.ERROR, "Unknown Error", unknown);

        PageCallback otherRequest = call("sendPassRequestDataToSdk", passRequest("VISA"));
        // A result for another request code is ignored, so the pending push stays unanswered.
        plugin().onActivityResult(GooglePayIssuer.REQUEST_CREATE_WALLET, Activity.RESULT_OK, null);
        assertTrue(otherRequest.results.isEmpty());
    }

    @Test
    public void sendPassRequestDataToSdkRejectsARequestItCannotRead() throws Exception {
        // This request has no forWalletSdk, so the plugin answers with an error and pushes no
        // token.
        PageCallback callback = call("sendPassRequestDataToSdk", "[\"" + encode(new JSONObject().put("walletType", "Google_Pay")) + "\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.results.get(0).getStatus());
        assertTrue(TapAndPayClient.tokens.isEmpty());
    }

    @Test
    public void continuePendingTokenizeActivatesThePendingToken() throws Exception {
        token("pending-1", "1234", 3);
        // The args are issuer token id, network name and display name; the matching token turns
        // active (3 to 5) before the screen is answered.
        PageCallback callback = call("continuePendingTokenize", "[\"pending-1\",\"VISA\",\"Issuer Bank\"]");
        assertEquals(5, TapAndPayClient.tokens.get(0).getTokenState());
        assertEquals(GooglePayIssuer.REQUEST_CODE_PUSH_TOKENIZE, AppLauncher.answer(activity, Activity.RESULT_OK));
        assertResult(PluginResult.Status.OK, "success", callback);
    }

    @Test
    public void bothTokenizeCallsGiveEachNetworkItsNetworkAndProviderCodes() throws Exception {
        String[] networks = {"VISA", "MASTERCARD", "AMEX", "DISCOVER"};
        // Expected network and token-service-provider codes for each name. The AMEX and DISCOVER
        // pairs differ, so swapping the two codes fails those rows.
        int[][] networkAndProvider = {{4, 4}, {3, 3}, {1, 2}, {2, 5}};
        for (int i = 0; i < networks.length; i++) {
            TapAndPayClient.tokens.clear();
            call("sendPassRequestDataToSdk", passRequest(networks[i]));
            AppLauncher.answer(activity, Activity.RESULT_OK);
            assertEquals(networkAndProvider[i][0], TapAndPayClient.tokens.get(0).getNetwork());
            assertEquals(networkAndProvider[i][1], TapAndPayClient.tokens.get(0).getTokenServiceProvider());

            TapAndPayClient.tokens.clear();
            token("pending-1", "1234", 3);
            // The pending token starts with network and provider 0, so any other value can only
            // come from the tokenize call.
            call("continuePendingTokenize", "[\"pending-1\",\"" + networks[i] + "\",\"Issuer Bank\"]");
            AppLauncher.answer(activity, Activity.RESULT_OK);
            assertEquals(networkAndProvider[i][0], TapAndPayClient.tokens.get(0).getNetwork());
            assertEquals(networkAndProvider[i][1], TapAndPayClient.tokens.get(0).getTokenServiceProvider());
        }
    }

    @Test
    public void registerDataChangeListenerReportsEveryLaterChangeOnItsOpenCallback() throws Exception {
        // Registering leaves the callback open with no result. The wallet notifies its listeners
        // on the push and again on createWallet, even though the create screen is never answered,
        // which gives two results.
        PageCallback callback = call("registerDataChangeListener", "[]");
        assertTrue(callback.results.isEmpty());
        call("sendPassRequestDataToSdk", passRequest("VISA"));
        AppLauncher.answer(activity, Activity.RESULT_OK);
        GooglePayIssuer.getInstance(TapAndPay.getClient(activity), plugin(), activity).createWallet();

        assertEquals(2, callback.results.size());
        for (PluginResult result : callback.results) {
            assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
            assertEquals("", result.getStrMessage());
            // Each update keeps the callback open so that the page's single callback can take
            // later changes.
            assertTrue(result.getKeepCallback());
        }
    }

    @Test
    public void onFailureForGoogleAnswersThePendingCallOnceByCode() throws Exception {
        InAppProvisionGoogle plugin = plugin();
        String[] messages = {"JSON FORMATTING EXCEPTION", "WALLET NOT INTIALIZED", "TOKEN EXISTS IN WALLET", "Unknown Exception: boom"};
        int[] codes = {1, 2, 3, 42};
        for (int i = 0; i < codes.length; i++) {
            PageCallback pending = new PageCallback("pending");
            // execute is called directly so that the looper is not idled before the failure is
            // reported; idling afterwards runs the queued work, and a count of one shows the call
            // is answered only once.
            plugin.execute("generatePassThruDataFromApp", new JSONArray("[\"1234\",\"VISA\",\"Jane Doe\"]"), pending);
            // Codes 1 to 3 give fixed messages; any other code, such as 42, gives "Unknown
            // Exception: " plus the message passed in.
            plugin.onFailureForGoogle(codes[i], "boom");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, pending.results.size());
            assertResult(PluginResult.Status.ERROR, messages[i], pending);
        }
    }

    @Test
    public void createWalletCreatesTheActiveWalletThroughTheGooglePayScreen() throws Exception {
        // The client sets the new wallet id as createWallet opens the screen with
        // REQUEST_CREATE_WALLET; after RESULT_OK, checkDeviceEligibility reports that id.
        GooglePayIssuer.getInstance(TapAndPay.getClient(activity), plugin(), activity).createWallet();
        assertEquals(GooglePayIssuer.REQUEST_CREATE_WALLET, AppLauncher.answer(activity, Activity.RESULT_OK));
        assertResult(PluginResult.Status.OK, TapAndPayClient.activeWalletId, call("checkDeviceEligibility", "[]"));
    }

    @Test
    public void getPaymentNetworkNamesTheFourNetworksAndRejectsOthers() throws Exception {
        // "MASTER" also maps to MASTERCARD, and GooglePayIssuer and SamsungPayBridge map the same
        // way.
        List<String> names = List.of("VISA", "MASTERCARD", "MASTER", "AMEX", "DISCOVER");
        List<String> networks = List.of("VISA", "MASTERCARD", "MASTERCARD", "AMEX", "DISCOVER");
        for (int i = 0; i < names.size(); i++) {
            assertEquals(networks.get(i), GooglePayIssuer.getPaymentNetwork(names.get(i)));
            assertEquals(networks.get(i), SamsungPayBridge.getPaymentNetwork(names.get(i)));
        }
        // Matching is case-sensitive, so "visa" is rejected as well as the unknown "JCB".
        Exception google = assertThrows(Exception.class, () -> GooglePayIssuer.getPaymentNetwork("visa"));
        Exception samsung = assertThrows(Exception.class, () -> SamsungPayBridge.getPaymentNetwork("JCB"));
        assertEquals("Invalid payment network", google.getMessage());
        assertEquals("Invalid payment network", samsung.getMessage());
        // The failure is a checked exception, so callers of getPaymentNetwork must handle it.
        assertFalse(google instanceof RuntimeException);
    }
}
