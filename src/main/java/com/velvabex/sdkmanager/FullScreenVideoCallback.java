/*
 * Passes the outcome of a full-screen video ad to the JavaScript side as one call carrying the
 * result code; the success flag is not passed on.
 */
package com.velvabex.sdkmanager;

import com.velvabex.sdkmanager.ad.base.BaseFullscreenVideoAd;

import java.util.Locale;

public final class FullScreenVideoCallback implements BaseFullscreenVideoAd.AdListener {
    public static final FullScreenVideoCallback INSTANCE = new FullScreenVideoCallback();

    private FullScreenVideoCallback() {
    }

    @Override
    public final void onResult(boolean success, int code) {
        // For code 3 the script that runs is GA.invokeFullScreenVideoAdPlayCallback(3).
        JavaScriptProxy.runJSCode(String.format(Locale.CHINA, "%s(%d)", "GA.invokeFullScreenVideoAdPlayCallback", code));
    }
}
