// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library), with the members
// the app calls under the letters it uses: a() = original JSON, b() = product ids, c() = purchase
// state (0 unpurchased, 1 purchased, 2 pending), d() = purchase token, e() = signature,
// f() = acknowledged. The stand-in BillingClient makes none; a test may make one.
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

    public Purchase(String originalJson, String signature, List<String> products, int purchaseState, String purchaseToken, boolean acknowledged) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.products = new ArrayList<>(products);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public String a() {
        return originalJson;
    }

    /**
     * A new list on each call, so a caller may change it.
     */
    public List<String> b() {
        return new ArrayList<>(products);
    }

    public int c() {
        return purchaseState;
    }

    public String d() {
        return purchaseToken;
    }

    public String e() {
        return signature;
    }

    public boolean f() {
        return acknowledged;
    }
}
