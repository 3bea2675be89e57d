// Stand-in for the User Messaging Platform's ConsentForm: a dialog asking for consent; either
// answer is stored as the user's decision. A form can be shown once.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public final class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation information;
    private boolean used;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        if (used) {
            listener.onConsentFormDismissed(new FormError(FormError.INVALID_OPERATION, "Consent form is used."));
            return;
        }
        used = true;
        // This stub shows a fixed two-button dialog. UMP shows the consent message that is set up
        // for the app.
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app and its partners use your data to personalise ads and measure them.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> {
                    information.storeAnswer(true);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("Do not consent", (dialog, which) -> {
                    information.storeAnswer(false);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
