package com.velvabex.googleservice;

import androidx.annotation.NonNull;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f;
import com.velvabex.sdkmanager.KLog;

/**
 * Keeps BillingHelper.connectionState in step with the billing connection. A successful setup sets
 * 3; a failed setup or a disconnect sets 4.
 */
class BillingSetupListener implements d_2 {
    @Override
    public void a(@NonNull f result) {
        if (result.b() == 0) {
            // 3: connected
            GSSDK.BillingHelper.connectionState = 3;
            KLog.d("GSSDK", "Billing service connected.");
        } else {
            // 4: disconnected
            GSSDK.BillingHelper.connectionState = 4;
            KLog.d("GSSDK", "Billing setup finished code:%d msg:%s", result.b(), result.a());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A disconnect leaves the same state as a failed setup.
        GSSDK.BillingHelper.connectionState = 4;
    }
}
