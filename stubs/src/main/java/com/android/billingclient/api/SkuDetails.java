// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing Library, not served by any registry; Play Billing is a billing service,
// so this stand-in never connects: every call answers BILLING_UNAVAILABLE and no purchase ever succeeds).
package com.android.billingclient.api;

/** Never created here: SKU queries always come back empty. */
public final class SkuDetails {
    private SkuDetails() {
    }
}
