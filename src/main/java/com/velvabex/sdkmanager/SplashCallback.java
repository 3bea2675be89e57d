package com.velvabex.sdkmanager;

import com.velvabex.sdkmanager.common.ApiCallback;
import com.velvabex.sdkmanager.iap.IAPManager;

public final class SplashCallback implements ApiCallback {
    public static final SplashCallback INSTANCE = new SplashCallback();

    private SplashCallback() {
    }

    @Override // com.velvabex.sdkmanager.common.ApiCallback
    public final void onResult(boolean success, int code, String message) {
        if (success) {
            // A JavaScriptIAPListener is installed only when an IAP adapter is present, so games
            // without IAP skip it.
            if (IAPManager.getIAPAdapter() != null) {
                IAPManager.setIAPListener(new JavaScriptIAPListener());
            }
            // This runs the script-side after-splash handler and logs to the JS console.
            JavaScriptProxy.runJSCode("AppProxy.afterSplashAd();console.log('Splash is end.');");
        }
    }
}
