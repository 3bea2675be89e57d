/*
 * Remembers the requested SKU type and the caller's callback so the SKU details response can be
 * forwarded with both to BillingHelper.onSkuDetailsResponse.
 */
package com.velvabex.googleservice;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class SkuDetailsQuery {

    public final String skuType;
    public final GSSDK.ResultCallback callback;

    public SkuDetailsQuery(String type, GSSDK.ResultCallback listener) {
        skuType = type;
        callback = listener;
    }

    public final void onSkuDetailsResponse(BillingResult billingResult, List skuDetails) {
        GSSDK.BillingHelper.onSkuDetailsResponse(skuType, callback, billingResult, skuDetails);
    }
}
