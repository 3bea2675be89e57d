/*
 * Carries the purchase list and the single purchase being acknowledged, so when the billing
 * callback fires, onAcknowledged can forward its result together with both to
 * BillingHelper.onAcknowledged.
 */
package com.velvabex.googleservice;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public final class AcknowledgeTask {
    public final List purchases;
    public final Purchase purchase;

    public AcknowledgeTask(List purchases, Purchase purchase) {
        this.purchases = purchases;
        this.purchase = purchase;
    }

    public final void onAcknowledged(BillingResult result) {
        GSSDK.BillingHelper.onAcknowledged(purchases, purchase, result);
    }
}
