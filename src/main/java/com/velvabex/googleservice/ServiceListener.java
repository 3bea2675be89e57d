/*
 * Callbacks the Google service layer reports to; EmptyServiceListener ignores them all and
 * JsServiceListener forwards each to JavaScript, passing file contents as temporary file paths.
 */
package com.velvabex.googleservice;

import java.util.List;

public interface ServiceListener {
    void onSaveFile(boolean success);

    void onRemoteConfigSynced(boolean success);

    void onSignInFailed(String reason);

    void onPendingOrder(List<String> skus);

    void onPurchaseResult(String sku, boolean success);

    void onSignIn();

    void onLoadSaveFile(boolean success, String file);

    void onGotSkuDetail(boolean success, String file);

    void onSignOut();

    void onRestorePurchases(List<String> skus);
}
