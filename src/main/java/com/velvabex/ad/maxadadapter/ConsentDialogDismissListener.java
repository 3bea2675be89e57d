/*
 * Singleton AppLovin consent-dialog dismiss callback that only writes a debug log line under the
 * MaxAd tag and changes no state.
 */
package com.velvabex.ad.maxadadapter;

import com.applovin.sdk.AppLovinUserService;
import com.velvabex.sdkmanager.KLog;

public final class ConsentDialogDismissListener implements AppLovinUserService.OnConsentDialogDismissListener {
    public static final ConsentDialogDismissListener instance = new ConsentDialogDismissListener();

    @Override
    public final void onDismiss() {
        KLog.d("MaxAd", "Consent dialog on dismiss.");
    }

    private ConsentDialogDismissListener() {
    }
}
