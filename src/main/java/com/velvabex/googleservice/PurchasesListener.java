/*
 * Routes Play Billing purchase updates through one shared instance to GSSDK.BillingHelper, where
 * the purchase handling itself takes place.
 */
package com.velvabex.googleservice;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Stateless singleton; whatever onPurchasesUpdated receives is passed unchanged to
 * BillingHelper.onPurchasesUpdated.
 */
public final class PurchasesListener implements PurchasesUpdatedListener {

    public static final PurchasesListener instance = new PurchasesListener();

    /**
     * The private constructor leaves instance as the only object of this class.
     */
    private PurchasesListener() {
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        GSSDK.BillingHelper.onPurchasesUpdated(result, purchases);
    }
}
