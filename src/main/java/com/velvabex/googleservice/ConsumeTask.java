/*
 * Keeps the purchase list and the purchase being consumed so the consume callback's result and
 * purchase token can be forwarded with them to BillingHelper.onConsumeResponse.
 */
package com.velvabex.googleservice;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public final class ConsumeTask {

    public final List purchases;
    public final Purchase purchase;

    public ConsumeTask(List purchases, Purchase purchase) {
        this.purchases = purchases;
        this.purchase = purchase;
    }

    public final void onConsumeResponse(BillingResult result, String token) {
        GSSDK.BillingHelper.onConsumeResponse(purchases, purchase, result, token);
    }
}
