// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library), with the members
// the app calls; the purchase state is 0 unpurchased, 1 purchased or 2 pending. The stand-in
// BillingClient makes none; a test may make one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final List<String> products;
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    /**
     * Takes each field as given and never parses originalJson, unlike the Billing Library, whose
     * Purchase(json, signature) reads every value from the JSON.
     */
    public Purchase(String originalJson, String signature, List<String> products, int purchaseState, String purchaseToken, boolean acknowledged) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.products = new ArrayList<>(products);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * A new list on each call, so a caller may change it.
     */
    public List<String> getProducts() {
        return new ArrayList<>(products);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
