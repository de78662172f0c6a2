// Stand-in for com.android.billingclient.api.ConsumeResponseListener (Google Play Billing Library, not served by any registry; Play Billing is a billing service,
// so this stand-in never connects: every call answers BILLING_UNAVAILABLE and no purchase ever succeeds).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
