package com.velvabex.googleservice;

import com.android.billingclient.api.f;

import java.util.List;

/**
 * Captures the purchase list and the single purchase so the acknowledge result is handled with
 * both.
 */
public final class AcknowledgeTask {
    public final List purchases;
    public final com.android.billingclient.api.j purchase;

    public AcknowledgeTask(List purchases, com.android.billingclient.api.j purchase) {
        this.purchases = purchases;
        this.purchase = purchase;
    }

    public final void onAcknowledged(f result) {
        GSSDK.BillingHelper.access$4300(purchases, purchase, result);
    }
}
