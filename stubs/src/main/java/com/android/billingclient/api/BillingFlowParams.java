// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing Library, not served by any registry; Play Billing is a billing service,
// so this stand-in never connects: every call answers BILLING_UNAVAILABLE and no purchase ever succeeds).
package com.android.billingclient.api;

public final class BillingFlowParams {
    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The parameters are not kept: the stand-in client never asks Play for anything. */
    public static final class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
