// Stand-in for the User Messaging Platform's UserMessagingPlatform entry point.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One ConsentInformation is shared, and is made anew when the application context changes;
 * loadConsentForm answers by posting to the main looper, so no listener runs before it returns.
 */
public final class UserMessagingPlatform {
    private static ConsentInformation information;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (information == null || information.context != context.getApplicationContext()) {
            information = new ConsentInformation(context.getApplicationContext());
        }
        return information;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        ConsentInformation info = getConsentInformation(context);
        Handler main = new Handler(Looper.getMainLooper());
        if (!ConsentServer.isReachable()) {
            main.post(() -> onFailure.onConsentFormLoadFailure(new FormError(FormError.INTERNET_ERROR, "No internet connection.")));
        } else if (!info.isConsentFormAvailable()) {
            main.post(() -> onFailure.onConsentFormLoadFailure(new FormError(FormError.INVALID_OPERATION, "No available form can be built.")));
        } else {
            main.post(() -> onSuccess.onConsentFormLoadSuccess(new ConsentForm(info)));
        }
    }
}
