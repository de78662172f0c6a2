/*
 * Keeps one lazily created Google Play BillingClient: init builds it with pending purchases
 * enabled and the purchase-update listener, then starts an asynchronous connection whose result
 * sets isInitSucc. getBillingClient returns null until init has run, and isInitSucc is still false
 * right after init returns, becoming true only once setup reports OK.
 */
package com.melrevik.dailymenu.manager;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class GooglePayManager {
    private static GooglePayManager sInstance = null;

    /**
     * Set only by the connection callbacks: true on an OK setup result, false on any other
     * response code or on a disconnect.
     */
    private boolean isInitSucc = false;
    private BillingClient billingClient;

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        }
    };


    private GooglePayManager() {

    }

    public boolean isInitSucc() {
        return isInitSucc;
    }

    public static GooglePayManager getInstance() {
        if (sInstance == null) {
            sInstance = new GooglePayManager();
        }
        return sInstance;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Each call builds and connects a new client, replacing the previous reference in
     * billingClient.
     */
    public void init(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    isInitSucc = true;
                } else {
                    isInitSucc = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isInitSucc = false;
            }
        });

    }

}
