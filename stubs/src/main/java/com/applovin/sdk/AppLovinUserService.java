// Stand-in for the AppLovin SDK's AppLovinUserService: the consent dialog asks the user, stores
// the answer in AppLovinPrivacySettings and tells the listener when it is dismissed.
package com.applovin.sdk;

import android.app.Activity;
import android.app.AlertDialog;

public class AppLovinUserService {
    public interface OnConsentDialogDismissListener {
        void onDismiss();
    }

    public void showConsentDialog(final Activity activity, final OnConsentDialogDismissListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Personalised ads")
                .setMessage("Allow the app's ad partners to use your data to personalise ads?")
                .setCancelable(false)
                .setPositiveButton("Agree", (d, w) -> AppLovinPrivacySettings.setHasUserConsent(true, activity))
                .setNegativeButton("Disagree", (d, w) -> AppLovinPrivacySettings.setHasUserConsent(false, activity))
                .setOnDismissListener(d -> {
                    if (listener != null) listener.onDismiss();
                })
                .show();
    }
}
