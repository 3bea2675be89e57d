package com.velvabex.googleservice;

import com.android.billingclient.api.f;

import java.util.List;

/**
 * Keeps the requested SKU type and callback so the details response is routed back to
 * BillingHelper with them.
 */
public final class SkuDetailsQuery {

    public final String skuType;
    public final GSSDK.ResultCallback callback;

    public SkuDetailsQuery(String type, GSSDK.ResultCallback listener) {
        skuType = type;
        callback = listener;
    }

    public final void onSkuDetailsResponse(f billingResult, List skuDetails) {
        GSSDK.BillingHelper.access$4500(skuType, callback, billingResult, skuDetails);
    }
}
