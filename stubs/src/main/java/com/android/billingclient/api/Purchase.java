// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library, not served by any registry; Play Billing is a billing service,
// so this stand-in never connects: every call answers BILLING_UNAVAILABLE and no purchase ever succeeds).
package com.android.billingclient.api;

/** Never created here, since purchases never succeed; the getters exist for the app's purchase handling. */
public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private int mPurchaseState;
    private boolean mAcknowledged;
    private String mPurchaseToken, mOriginalJson, mOrderId, mSignature;

    private Purchase() {
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSignature() {
        return mSignature;
    }
}
