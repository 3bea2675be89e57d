/*
 * Implements every ServiceListener callback with an empty body, so any event delivered to it is
 * dropped; JsServiceListener implements the same callbacks by forwarding them to JavaScript.
 */
package com.velvabex.googleservice;

import java.util.List;

/**
 * Holds no state, so one instance can be shared by any number of callers.
 */
public class EmptyServiceListener implements ServiceListener {
    @Override
    public void onSaveFile(boolean success) {
    }

    @Override
    public void onRemoteConfigSynced(boolean updated) {
    }

    @Override
    public void onSignInFailed(String reason) {
    }

    @Override
    public void onPendingOrder(List<String> skus) {
    }

    @Override
    public void onPurchaseResult(String sku, boolean success) {
    }

    @Override
    public void onSignIn() {
    }

    @Override
    public void onLoadSaveFile(boolean success, String content) {
    }

    @Override
    public void onGotSkuDetail(boolean success, String content) {
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void onRestorePurchases(List<String> skus) {
    }
}
