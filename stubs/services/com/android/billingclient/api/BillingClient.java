// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library), with the
// members the app calls. The callback types are the app's own (app.billing). There is no Play
// Store here: the client never connects, every request answers "service disconnected", nothing is
// ever paid, and no answer comes before the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.billing.BillingCallback;
import app.billing.HistoryCallback;
import app.billing.ListCallback;
import app.billing.ProductParams;
import app.billing.PurchaseParams;
import app.billing.PurchasesCallback;
import app.billing.TokenCallback;

public class BillingClient {
    /**
     * The response code of every request: the billing service is not connected.
     */
    private static final int SERVICE_DISCONNECTED = -1;

    /**
     * The client built last; deliverPurchasesForTest hands its purchases to this client's listener.
     */
    private static BillingClient lastBuilt;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final HistoryCallback purchasesUpdatedListener;
    private BillingCallback connectionListener;

    private BillingClient(Builder builder) {
        context = builder.context;
        purchasesUpdatedListener = builder.purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * For tests only: hands purchases to the purchases-updated listener of the client built last,
     * later on the main thread, as a purchase flow's OK result would. Nothing else in the stand-in
     * ever produces a purchase.
     */
    public static void deliverPurchasesForTest(final List<Purchase> purchases) {
        final BillingClient client = lastBuilt;
        if (client == null || client.purchasesUpdatedListener == null) {
            return;
        }
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                client.purchasesUpdatedListener.onHistoryReceived(new BillingResult(0, ""), new ArrayList<Purchase>(purchases));
            }
        });
    }

    private static BillingResult notConnected() {
        return new BillingResult(SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    public void acknowledgePurchase(PurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(notConnected());
            }
        });
    }

    public void consumeAsync(final PurchaseParams params, final TokenCallback listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenReceived(notConnected(), params.getPurchaseToken());
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return notConnected();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ListCallback listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onListReceived(notConnected(), new ArrayList<ProductDetails>());
            }
        });
    }

    public void queryPurchasesAsync(ProductParams params, final PurchasesCallback listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesReceived(notConnected(), new ArrayList<Purchase>());
            }
        });
    }

    /**
     * Keeps the listener; the connection is never made, so it is never told of one.
     */
    public void startConnection(BillingCallback listener) {
        connectionListener = listener;
    }

    public static final class Builder {
        private final Context context;
        private HistoryCallback purchasesUpdatedListener;
        private boolean pendingPurchasesEnabled = false;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(HistoryCallback listener) {
            purchasesUpdatedListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        /**
         * Play Billing's build throws when no purchases-updated listener was set or pending
         * purchases were not enabled; this one accepts both.
         */
        public BillingClient build() {
            BillingClient client = new BillingClient(this);
            lastBuilt = client;
            return client;
        }
    }
}
