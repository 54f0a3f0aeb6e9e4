// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing Library), with the
// members the app calls under the letters it uses; b_2 stands for its ProductDetailsParams. Builders:
// a() makes one, b() sets a value, a() builds.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    private final List<b_2> productDetailsParams;

    private BillingFlowParams(List<b_2> productDetailsParams) {
        this.productDetailsParams = productDetailsParams;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<b_2> productDetailsParams = new ArrayList<>();

        private Builder() {
        }

        public Builder b(List<b_2> productDetailsParams) {
            this.productDetailsParams = new ArrayList<>(productDetailsParams);
            return this;
        }

        public BillingFlowParams a() {
            return new BillingFlowParams(productDetailsParams);
        }
    }

    /**
     * The product a purchase flow is for.
     */
    public static final class b_2 {
        private final e_2 productDetails;

        private b_2(e_2 productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            private e_2 productDetails;

            private Builder() {
            }

            public Builder b(e_2 productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public b_2 a() {
                return new b_2(productDetails);
            }
        }
    }
}
