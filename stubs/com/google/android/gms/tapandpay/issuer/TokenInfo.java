/*
 * Stand-in for the device's Google Pay wallet (TapAndPay issuer API), which no registry serves:
 * one token in the wallet.
 */
package com.google.android.gms.tapandpay.issuer;

/**
 * Holds the six values given to its constructor unchanged; toString joins all of them, display
 * name included, into one line.
 */
public class TokenInfo {
    private final String issuerTokenId;
    private final String fpanLastFour;
    private final int tokenState;
    private final int network;
    private final int tokenServiceProvider;
    private final String displayName;

    public TokenInfo(String issuerTokenId, String fpanLastFour, int tokenState, int network, int tokenServiceProvider,
                     String displayName) {
        this.issuerTokenId = issuerTokenId;
        this.fpanLastFour = fpanLastFour;
        this.tokenState = tokenState;
        this.network = network;
        this.tokenServiceProvider = tokenServiceProvider;
        this.displayName = displayName;
    }

    public String getIssuerTokenId() {
        return issuerTokenId;
    }

    public String getFpanLastFour() {
        return fpanLastFour;
    }

    public int getTokenState() {
        return tokenState;
    }

    public int getNetwork() {
        return network;
    }

    public int getTokenServiceProvider() {
        return tokenServiceProvider;
    }

    @Override
    public String toString() {
        return "token " + issuerTokenId + " (" + displayName + ", last four " + fpanLastFour + ", state " + tokenState
                + ", network " + network + ", provider " + tokenServiceProvider + ")";
    }
}
