// Stand-in for com.android.billingclient.api.SkuDetailsParams (Google Play Billing Library, not served by any registry; Play Billing is a billing service,
// so this stand-in never connects: every call answers BILLING_UNAVAILABLE and no purchase ever succeeds).
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The parameters are not kept: the stand-in client never asks Play for anything. */
    public static final class Builder {
        public Builder setSkusList(List<String> skus) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
