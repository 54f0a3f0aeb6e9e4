/*
 * Wraps a Play Billing client in a single shared instance and exposes product details, per-SKU
 * purchase states and entitlement events as LiveData. Construction registers this object as the
 * purchase listener and starts the connection. Once setup succeeds, product details and owned
 * purchases are queried; failures and disconnects schedule reconnects on the main thread with a
 * doubling delay. Purchase results go through processPurchases, which checks signatures, updates
 * each product's SkuState, and then consumes configured consumables or acknowledges other
 * purchases. The async results of those calls post the entitlements. purchaseFlowState marks a
 * launched purchase flow so that resume() does not re-query purchases while it is open.
 */
package com.quasavel;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import app.billing.BillingCallback;
import app.billing.HistoryCallback;
import app.billing.ListCallback;
import app.billing.ProductParams;
import app.billing.PurchaseParams;

import app.livedata.EventLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the callbacks itself: onHistoryReceived takes purchase updates, onListReceived takes
 * product-detail lists, and onBillingResult and onFinished take connection setup results and
 * connection loss.
 */
public class BillingDataSource
        implements LifecycleObserver,
        HistoryCallback,
        BillingCallback,
        ListCallback {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile BillingDataSource instance;
    private static final String TAG =
            "Gems:" + BillingDataSource.class.getSimpleName();
    /**
     * Bound to the main looper, so delayed reconnects run on the main thread.
     */
    private static final Handler handler = new Handler(
            Looper.getMainLooper()
    );

    public enum SkuState {
        SKU_STATE_UNPURCHASED,
        SKU_STATE_PENDING,
        SKU_STATE_PURCHASED,
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    private final List inAppSkus;
    private final List subscriptionSkus;
    /**
     * Only consulted in processPurchases to choose consume over acknowledge; a SKU here still
     * needs to be in inAppSkus or subscriptionSkus to get state and details LiveData.
     */
    private final Set consumableSkus;
    private final BillingClient billingClient;
    /**
     * Set true on successful setup and false in onFinished; resume() checks it before querying.
     */
    private boolean connected = false;
    /**
     * SKU to MutableLiveData of SkuState, filled only in initialize, so lookups for any other SKU
     * return null and are logged as unknown.
     */
    private final Map skuStates = new HashMap<>();
    /**
     * SKU to MutableLiveData of ProductDetails, filled by onListReceived; each entry can trigger a
     * re-query on activation when details are stale.
     */
    private final Map skuDetails = new HashMap<>();
    /**
     * Purchases with a consume request in flight, so repeated processPurchases calls do not
     * consume the same purchase twice; entries leave in onConsumeResult.
     */
    private final Set pendingPurchases = new HashSet<>();
    private final EventLiveData nonConsumableEntitlements;
    private final EventLiveData consumableEntitlements;
    /**
     * FALSE from initialize, TRUE after a purchase flow launches successfully, and set back to
     * FALSE by onHistoryReceived.
     */
    private final MutableLiveData purchaseFlowState;
    /**
     * Reconnect delay in ms: doubles after each scheduled retry up to 900000 (15 minutes) and
     * returns to 1000 after a successful setup.
     */
    private long retryDelayMs = 1000;
    /**
     * Starts 14400000 ms (4 hours) in the past, so the first activation of a details LiveData
     * always counts as stale; onListReceived restores this value after a failed query.
     */
    private long lastSkuRefreshMs = -1000 * 60 * 60 * 4;

    private BillingDataSource(Application application,
                              String[] inAppSkuArray,
                              String[] subscriptionSkuArray,
                              String[] consumableSkuArray) {
        nonConsumableEntitlements = new EventLiveData();
        consumableEntitlements = new EventLiveData();
        purchaseFlowState = new MutableLiveData();
        // A null array becomes an empty list, so initSkuMaps can iterate without a null check;
        // Arrays.asList gives a fixed-size view of the passed array.
        inAppSkus = inAppSkuArray == null ? new ArrayList<>() : Arrays.asList(inAppSkuArray);
        subscriptionSkus = subscriptionSkuArray == null ? new ArrayList<>() : Arrays.asList(subscriptionSkuArray);
        consumableSkus = new HashSet<>();
        if (consumableSkuArray != null) {
            consumableSkus.addAll(Arrays.asList(consumableSkuArray));
        }

        // This object is the purchase listener, so purchase updates arrive in onHistoryReceived;
        // enablePendingPurchases lets pending purchases be reported, which updatePurchaseState
        // maps to SKU_STATE_PENDING.
        billingClient =
                BillingClient.newBuilder(application)
                        .setListener(this)
                        .enablePendingPurchases()
                        .build();
        billingClient.startConnection(this);
        // initialize calls setValue, which LiveData allows only on the main thread, so the first
        // getInstance call must happen there.
        initialize();
    }

    private void reconnect() {
        billingClient.startConnection(this);
    }

    /**
     * skus is the SKU list the purchases were queried for. Every SKU in it that no purchase names
     * is set to UNPURCHASED, while null skus (purchase updates) resets nothing. Example: inAppSkus
     * [a, b] with one purchase for a leaves b set to UNPURCHASED.
     */
    private void processPurchases(List purchases, List skus) {
        // Collects known SKUs seen in any purchase, whatever its state, so pending purchases are
        // not reset to unpurchased at the end.
        HashSet purchasedKnownSkus = new HashSet();
        if (purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                boolean isConsumables = false;
                for (String sku : purchase.getProducts()) {
                    MutableLiveData skuStateLiveData = (MutableLiveData) skuStates.get(sku);
                    if (skuStateLiveData == null) {
                        Log.e(TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
                    } else {
                        purchasedKnownSkus.add(sku);
                    }
                }
                int purchaseState = purchase.getPurchaseState();
                // State 1 is the purchased state, as updatePurchaseState maps it to PURCHASED or
                // PURCHASED_AND_ACKNOWLEDGED; any other state only updates SkuState.
                if (purchaseState == 1) {
                    // A purchase that fails SignatureVerifier is logged and left as is: no state
                    // update, no consume, no acknowledge.
                    if (!isSignatureValid(purchase)) {
                        Log.e(TAG, "Invalid signature on purchase. Check to make sure your public key is correct.");
                    } else {
                        updatePurchaseState(purchase);
                        boolean mixed = false;
                        // A non-consumable product listed after a consumable one marks the
                        // purchase mixed, and mixed purchases fall through to acknowledgement.
                        for (String sku : purchase.getProducts()) {
                            if (consumableSkus.contains(sku)) {
                                isConsumables = true;
                                continue;
                            }
                            if (isConsumables) {
                                Log.e(TAG, "Purchase cannot contain a mixture of consumableand non-consumable items: " + purchase.getProducts().toString());
                                mixed = true;
                                break;
                            }
                        }
                        if (isConsumables && !mixed) {
                            consumePurchase(purchase);
                        } else if (!purchase.isAcknowledged()) {
                            billingClient.acknowledgePurchase(PurchaseParams.builder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                    acknowledgePurchaseResult -> onAcknowledgeResult(purchase, acknowledgePurchaseResult));
                        }
                    }
                } else {
                    updatePurchaseState(purchase);
                }
            }
        } else {
            Log.d(TAG, "Empty purchase list.");
        }
        if (skus != null) {
            for (String sku : (List<String>) skus) {
                if (!purchasedKnownSkus.contains(sku)) {
                    setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
                }
            }
        }
    }

    /**
     * Sends at most two async queries, one per product type, and both are answered in
     * onListReceived; an empty SKU list sends no query.
     */
    private void querySkuDetails() {
        if (inAppSkus != null && !inAppSkus.isEmpty()) {
            ArrayList inAppProductList = new ArrayList();
            for (String sku : (List<String>) inAppSkus) {
                inAppProductList.add(com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType("inapp").build());
            }
            com.android.billingclient.api.QueryProductDetailsParams inAppQueryRequest = com.android.billingclient.api.QueryProductDetailsParams.newBuilder().setProductList(inAppProductList).build();
            billingClient.queryProductDetailsAsync(inAppQueryRequest, this);
        }
        if (subscriptionSkus != null && !subscriptionSkus.isEmpty()) {
            ArrayList subscriptionProductList = new ArrayList();
            for (String sku : (List<String>) subscriptionSkus) {
                subscriptionProductList.add(com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType("subs").build());
            }
            com.android.billingclient.api.QueryProductDetailsParams subscriptionQueryRequest = com.android.billingclient.api.QueryProductDetailsParams.newBuilder().setProductList(subscriptionProductList).build();
            billingClient.queryProductDetailsAsync(subscriptionQueryRequest, this);
        }
    }

    private void consumePurchase(Purchase purchase) {
        if (pendingPurchases.contains(purchase)) {
            return;
        }
        pendingPurchases.add(purchase);
        PurchaseParams consumeParams = PurchaseParams.builder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The result arrives in onConsumeResult, which removes the purchase from pendingPurchases.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> onConsumeResult(purchase, billingResult, purchaseToken));
    }

    /**
     * Arguments matter only on the first call; later calls return the existing instance and ignore
     * them.
     */
    public static BillingDataSource getInstance(Application application,
                                                String[] inAppSkuArray,
                                                String[] subscriptionSkuArray,
                                                String[] consumableSkuArray) {
        if (instance == null) {
            synchronized (BillingDataSource.class) {
                if (instance == null) {
                    instance =
                            new BillingDataSource(
                                    application,
                                    inAppSkuArray,
                                    subscriptionSkuArray,
                                    consumableSkuArray);
                }
            }
        }
        return instance;
    }

    /**
     * A SKU in both lists ends up with the subscription pass's LiveData, because the second
     * initSkuMaps call overwrites the map entries.
     */
    private void initialize() {
        initSkuMaps(inAppSkus);
        initSkuMaps(subscriptionSkus);
        purchaseFlowState.setValue(Boolean.FALSE);
    }
    private boolean isSignatureValid(Purchase purchase) {
        return SignatureVerifier.verify(
                purchase.getOriginalJson(), purchase.getSignature());
    }
    /**
     * Response code 0 is the library's OK. On success the products are posted as a consumable
     * entitlement and their state returns to UNPURCHASED. On failure the purchase only leaves
     * pendingPurchases, so a later processPurchases can request consumption again.
     */
    private void onConsumeResult(Purchase purchase, BillingResult billingResult, String purchaseToken) {
        pendingPurchases.remove(purchase);
        if (billingResult.getResponseCode() == 0) {
            Log.d(TAG, "Consumption successful. Delivering entitlement.");
            consumableEntitlements.postValue(purchase.getProducts());
            for (String sku : purchase.getProducts()) {
                setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
            }
            nonConsumableEntitlements.postValue(purchase.getProducts());
        } else {
            Log.e(TAG, "Error while consuming: " + billingResult.getDebugMessage());
        }
    }

    /**
     * On a non-zero code nothing is posted and the SKUs keep their earlier state.
     */
    private void onAcknowledgeResult(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            for (String sku : purchase.getProducts()) {
                setSkuState(sku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
            }
            nonConsumableEntitlements.postValue(purchase.getProducts());
        }
    }

    /**
     * postValue allows calls from billing callback threads; if several values are posted before
     * the main thread runs, LiveData delivers only the latest.
     */
    private void setSkuState(String sku, SkuState skuState) {
        MutableLiveData skuStateLiveData = (MutableLiveData) skuStates.get(sku);
        if (skuStateLiveData == null) {
            Log.e(TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
            return;
        }
        skuStateLiveData.postValue(skuState);
    }

    private void initSkuMaps(List skus) {
        for (String sku : (List<String>) skus) {
            MutableLiveData skuStateLiveData = new MutableLiveData();
            // Anonymous subclass: when this LiveData gains an active observer, it re-queries all
            // product details if the last refresh is more than 14400000 ms (4 hours) old.
            // lastSkuRefreshMs is shared by every SKU, so one query covers them all.
            MutableLiveData skuDetailsLiveData = new MutableLiveData() {

                @Override
                protected void onActive() {
                    if (SystemClock.elapsedRealtime() - lastSkuRefreshMs > 1000 * 60 * 60 * 4) {
                        // Stamped before querying, so other details LiveData that activate before
                        // the reply do not send duplicate queries.
                        lastSkuRefreshMs = SystemClock.elapsedRealtime();
                        Log.v(TAG, "Skus not fresh, requerying");
                        querySkuDetails();
                    }
                }

            };
            skuStates.put(sku, skuStateLiveData);
            skuDetails.put(sku, skuDetailsLiveData);
        }
    }

    /**
     * Maps purchase state 0 to UNPURCHASED, 1 to PURCHASED or PURCHASED_AND_ACKNOWLEDGED depending
     * on isAcknowledged, and 2 to PENDING; any other value is logged and leaves the SKU unchanged.
     */
    private void updatePurchaseState(Purchase purchase) {
        for (String sku : purchase.getProducts()) {
            MutableLiveData skuStateLiveData = (MutableLiveData) skuStates.get(sku);
            if (skuStateLiveData == null) {
                Log.e(TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
                continue;
            }
            SkuState newSkuState = null;
            switch (purchase.getPurchaseState()) {
                case 0: {
                    newSkuState = SkuState.SKU_STATE_UNPURCHASED;
                    break;
                }
                case 1: {
                    if (purchase.isAcknowledged()) {
                        newSkuState = SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;
                        break;
                    }
                    newSkuState = SkuState.SKU_STATE_PURCHASED;
                    break;
                }
                case 2: {
                    newSkuState = SkuState.SKU_STATE_PENDING;
                    break;
                }
                default: {
                    Log.e(TAG, "Purchase in unknown state: " + purchase.getPurchaseState());
                }
            }
            if (newSkuState == null) continue;
            skuStateLiveData.postValue(newSkuState);
        }
    }

    /**
     * Needs ProductDetails already delivered by onListReceived; for a registered SKU whose details
     * have not arrived, it logs and returns. A zero result only means the flow started, and the
     * purchase outcome arrives later in onHistoryReceived.
     */
    public void launchBillingFlow(Activity activity, String sku) {
        com.android.billingclient.api.ProductDetails skuDetails = (com.android.billingclient.api.ProductDetails) ((LiveData) this.skuDetails.get(sku)).getValue();
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build())).build();
            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            if (billingResult.getResponseCode() == 0) {
                purchaseFlowState.postValue(Boolean.TRUE);
            } else {
                Log.e(TAG, "Billing failed: + " + billingResult.getDebugMessage());
            }
        } else {
            Log.e(TAG, "SkuDetails not found for: " + sku);
        }
    }

    /**
     * Two independent async queries; each result is checked only against its own SKU list, so
     * in-app results never reset subscription states and vice versa.
     */
    public void queryPurchases() {
        billingClient.queryPurchasesAsync(ProductParams.newBuilder().setProductType("inapp").build(),
                (billingResult, list) -> handlePurchasesResult(billingResult, list));
        billingClient.queryPurchasesAsync(ProductParams.newBuilder().setProductType("subs").build(),
                (billingResult, list) -> handleSubscriptionsResult(billingResult, list));
    }

    private void handlePurchasesResult(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() != 0) {
            Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
        } else {
            processPurchases(list, inAppSkus);
        }
    }

    private void handleSubscriptionsResult(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() != 0) {
            Log.e(TAG, "Problem getting subscriptions: " + billingResult.getDebugMessage());
        } else {
            processPurchases(list, subscriptionSkus);
        }
    }

    public final LiveData getConsumableEntitlements() {
        return consumableEntitlements;
    }
    /**
     * On success each returned ProductDetails is posted to its SKU's details LiveData, and
     * products not registered in initialize are logged and skipped; any other code leaves existing
     * details untouched.
     */
    @Override
    public void onListReceived(BillingResult billingResult, List list) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case 0: {
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (list == null || list.isEmpty()) {
                    Log.e(TAG, "onSkuDetailsResponse: Found null or empty SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                } else {
                    for (com.android.billingclient.api.ProductDetails skuDetails : (List<com.android.billingclient.api.ProductDetails>)list) {
                        String sku = skuDetails.getProductId();
                        MutableLiveData skuDetailsLiveData = (MutableLiveData) this.skuDetails.get(sku);
                        if (skuDetailsLiveData == null) {
                            Log.e(TAG, "Unknown sku: " + sku);
                            continue;
                        }
                        skuDetailsLiveData.postValue(skuDetails);
                    }
                }
                break;
            }
            case 1: {
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            }
            case -1: {
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            }
            default: {
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            }
        }
        // A failed query puts the timestamp back 4 hours so the next activation retries, while
        // success marks the details fresh.
        lastSkuRefreshMs = responseCode == 0 ? SystemClock.elapsedRealtime() : -1000 * 60 * 60 * 4;
    }
    @Override
    public void onHistoryReceived(BillingResult billingResult, List list) {
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case 0: {
                if (list == null) {
                    Log.d(TAG, "Null Purchase List Returned from OK response!");
                    break;
                }
                // null skus: an update touches only the SKUs its purchases name and resets none to
                // unpurchased.
                processPurchases(list, null);
                return;
            }
            case 1: {
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            }
            case 7: {
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            }
            case 5: {
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                break;
            }
            default: {
                Log.d(TAG, "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
            }
        }
        // Reached by every outcome except an OK response with a non-null list, including cancels
        // and an OK response with a null list.
        purchaseFlowState.postValue(Boolean.FALSE);
    }
    @Override
    public void onBillingResult(BillingResult billingResult) {
        // Setup result: success resets the backoff, marks the connection up and loads details and
        // purchases; any failure schedules another connection attempt.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        if (responseCode == 0) {
            retryDelayMs = 1000;
            connected = true;
            querySkuDetails();
            queryPurchases();
        } else {
            scheduleReconnect();
        }
    }

    /**
     * Posts with the current delay, then doubles it for the next failure: 1000, 2000, 4000 …
     * 512000, after which 1024000 is capped to 900000 ms.
     */
    private void scheduleReconnect() {
        handler.postDelayed(() -> reconnect(), retryDelayMs);
        retryDelayMs = Math.min(retryDelayMs * 2, 1000 * 60 * 15);
    }
    @Override
    public void onFinished() {
        connected = false;
        scheduleReconnect();
    }
    /**
     * Empties, in place, the product list currently held by consumableEntitlements without posting
     * a new value; any Throwable raised while clearing is ignored.
     */
    public void clearPurchaseCache() {
        try {
            if(consumableEntitlements!=null && consumableEntitlements.getValue()!=null) {
                ((List) consumableEntitlements.getValue()).clear();
            }
        } catch (Throwable t) {
        }
    }
    /**
     * Runs on ON_RESUME only when this object is registered as a lifecycle observer. It skips the
     * query while disconnected or while a purchase flow is marked as open.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Log.d(TAG, "ON_RESUME");
        Boolean billingFlowInProcess = (Boolean)purchaseFlowState.getValue();
        if (isConnected() && (billingFlowInProcess == null || !billingFlowInProcess.booleanValue())) {
            queryPurchases();
        }
    }

    /**
     * Returns null both for an unregistered SKU and before its details have arrived.
     */
    public final com.android.billingclient.api.ProductDetails getSkuDetails(String sku) {
        LiveData skuDetailsLiveData = (LiveData)skuDetails.get(sku);
        return skuDetailsLiveData != null ? (com.android.billingclient.api.ProductDetails) skuDetailsLiveData.getValue() : null;
    }


    /**
     * null for any SKU not registered in initialize.
     */
    public final LiveData getSkuStateLiveData(String sku) {
        return (LiveData)skuStates.get(sku);
    }

    public boolean isConnected(){return connected;}

}
