// Stand-in for com.android.billingclient.api.ProductDetails (Google Play Billing Library), under the
// letter the app uses (e_2), with the members it calls: a() = one-time purchase offer (whose a() is
// the formatted price), b() = product id. The stand-in BillingClient finds no products.
package com.android.billingclient.api;

public final class e_2 {
    private final String productId;
    private final OneTimePurchaseOfferDetails offerDetails;

    public e_2(String productId, String formattedPrice) {
        this.productId = productId;
        this.offerDetails = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public OneTimePurchaseOfferDetails a() {
        return offerDetails;
    }

    public String b() {
        return productId;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String a() {
            return formattedPrice;
        }
    }
}
