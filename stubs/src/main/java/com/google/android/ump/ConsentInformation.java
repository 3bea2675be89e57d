// Stand-in for the User Messaging Platform's ConsentInformation: consent is required until the
// user answers the form (the answer is kept in the app's preferences), and not required for users
// tagged under the age of consent. Listeners run on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    final Context context;
    private final SharedPreferences prefs;
    /**
     * Each new instance starts UNKNOWN here, even with a stored answer. UMP returns the status
     * cached from its last update.
     */
    private int status = ConsentStatus.UNKNOWN;

    ConsentInformation(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    public synchronized int getConsentStatus() {
        return status;
    }

    public synchronized boolean isConsentFormAvailable() {
        return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!ConsentServer.isReachable()) {
            main.post(() -> onFailure.onConsentInfoUpdateFailure(new FormError(FormError.INTERNET_ERROR, "No internet connection.")));
            return;
        }
        synchronized (this) {
            if (params.tagForUnderAgeOfConsent) {
                status = ConsentStatus.NOT_REQUIRED;
            } else {
                // This stub requires consent everywhere until the user answers. UMP also gives
                // NOT_REQUIRED where the user's region has no consent rules.
                status = prefs.contains("answer") ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            }
        }
        main.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    synchronized void storeAnswer(boolean consented) {
        prefs.edit().putBoolean("answer", consented).apply();
        status = ConsentStatus.OBTAINED;
    }
}
