/*
 * Turns a purchase query result into a restore report: product ids of acknowledged purchases are
 * appended to the caller's list, which is then handed to
 * GSSDK.mServiceListener.onRestorePurchases.
 */
package com.velvabex.googleservice;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public final class PurchasesResponseListener implements com.android.billingclient.api.PurchasesResponseListener {
    public final List<String> purchases;

    public PurchasesResponseListener(List<String> purchases) {
        this.purchases = purchases;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchaseList) {
        List<String> purchases = this.purchases;
        if (result.getResponseCode() == 0) {
            for (Purchase purchase : purchaseList) {
                if (purchase.isAcknowledged()) {
                    purchases.addAll(purchase.getProducts());
                }
            }
        }
        // Runs even when the query fails, reporting the list as it was passed in; unacknowledged
        // purchases never add ids.
        GSSDK.mServiceListener.onRestorePurchases(purchases);
    }
}
