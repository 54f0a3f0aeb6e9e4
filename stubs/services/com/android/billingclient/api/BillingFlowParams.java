// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing Library), with the
// members the app calls, and its ProductDetailsParams.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    private final List<ProductDetailsParams> productDetailsParams;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParams) {
        this.productDetailsParams = productDetailsParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParams = new ArrayList<>();

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParams) {
            this.productDetailsParams = new ArrayList<>(productDetailsParams);
            return this;
        }

        public BillingFlowParams build() {
            // Play Billing's build throws when no product details params were given; this one
            // accepts an empty list.
            return new BillingFlowParams(productDetailsParams);
        }
    }

    /**
     * The product a purchase flow is for.
     */
    public static final class ProductDetailsParams {
        private final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                // Play Billing throws here when no ProductDetails was set; this one keeps null.
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
