/*
 * Records the Play Billing connection outcome in the shared BillingHelper.connectionState field,
 * writing 3 on successful setup and 4 on failed setup or a later disconnect; failed setups are
 * logged with code and message.
 */
package com.velvabex.googleservice;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.velvabex.sdkmanager.KLog;

class BillingSetupListener implements BillingClientStateListener {
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        // Response code 0 is the billing library's OK code; every other code counts as a failed
        // setup.
        if (result.getResponseCode() == 0) {
            // 3: connected
            GSSDK.BillingHelper.connectionState = 3;
            KLog.d("GSSDK", "Billing service connected.");
        } else {
            // 4: disconnected
            GSSDK.BillingHelper.connectionState = 4;
            KLog.d("GSSDK", "Billing setup finished code:%d msg:%s", result.getResponseCode(), result.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        GSSDK.BillingHelper.connectionState = 4;
    }
}
