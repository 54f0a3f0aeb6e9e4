// Stand-in for com.android.billingclient.api.QueryProductDetailsParams (Google Play Billing Library),
// under the letter the app uses (f_2); b_2 stands for its Product. Builders: a() makes one, b()/c()
// set values, a() builds.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class f_2 {
    private final List<b_2> products;

    private f_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<b_2> products = new ArrayList<>();

        private Builder() {
        }

        public Builder b(List<b_2> products) {
            this.products = new ArrayList<>(products);
            return this;
        }

        public f_2 a() {
            return new f_2(products);
        }
    }

    /**
     * One product to query: its id and its type ("inapp" or "subs").
     */
    public static final class b_2 {
        private final String productId;
        private final String productType;

        private b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            private String productType;

            private Builder() {
            }

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            public b_2 a() {
                return new b_2(productId, productType);
            }
        }
    }
}
