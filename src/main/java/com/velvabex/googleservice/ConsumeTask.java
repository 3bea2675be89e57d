package com.velvabex.googleservice;

import com.android.billingclient.api.f;

import java.util.List;

/**
 * Captures the purchase list and the purchase being consumed, so BillingHelper gets them together
 * with the result and token.
 */
public final class ConsumeTask {

    public final List purchases;
    public final com.android.billingclient.api.j purchase;

    public ConsumeTask(List purchases, com.android.billingclient.api.j purchase) {
        this.purchases = purchases;
        this.purchase = purchase;
    }

    public final void onConsumeResponse(f result, String token) {
        GSSDK.BillingHelper.access$4400(purchases, purchase, result, token);
    }
}
