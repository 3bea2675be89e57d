package com.velvabex.googleservice;

import com.android.billingclient.api.f;
import com.android.billingclient.api.l;

import java.util.ArrayList;
import java.util.List;

public final class PurchasesResponseListener implements l {
    public final ArrayList purchases;

    public PurchasesResponseListener(ArrayList purchases) {
        this.purchases = purchases;
    }

    @Override
    public final void a(f result, List purchaseList) {
        ArrayList purchases = this.purchases;
        // Only code 0 adds entries. On any other code the list passed in is reported unchanged,
        // possibly empty.
        if (result.b() == 0) {
            for (com.android.billingclient.api.j purchase : (List<com.android.billingclient.api.j>) purchaseList) {
                if (purchase.g()) {
                    purchases.addAll(purchase.c());
                }
            }
        }
        // onRestorePurchases is called on every response, whether it succeeded or not.
        GSSDK.mServiceListener.onRestorePurchases(purchases);
    }
}
