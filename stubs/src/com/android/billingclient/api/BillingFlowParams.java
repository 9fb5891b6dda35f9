/* Stand-in for Google Play Billing 1.x (not served): see BillingClient. */
package com.android.billingclient.api;

/**
 * Carries sku and type; BillingClient's stub launchBillingFlow reads neither.
 */
public class BillingFlowParams {
    String sku;
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
