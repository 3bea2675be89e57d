package com.velvabex.googleservice;

import com.android.billingclient.api.f;

import java.util.List;

/**
 * Stateless singleton; whatever a receives is passed unchanged to
 * BillingHelper.onPurchasesUpdated.
 */
public final class PurchasesListener implements com.android.billingclient.api.m {

    public static final PurchasesListener instance = new PurchasesListener();

    private PurchasesListener() {
    }

    @Override
    public final void a(f result, List purchases) {
        GSSDK.BillingHelper.onPurchasesUpdated(result, purchases);
    }
}
