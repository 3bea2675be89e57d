/*
 * Runs the Google UMP consent flow and reports its outcome through the inherited listener.
 * showOrRequest fetches the consent info and requests an update; ConsentSuccessListener routes
 * success to onConsentInfoUpdated and ConsentErrorListener routes failure to onConsentFormError.
 * When a form is needed, loadConsentForm loads and shows it, repeating while consent stays
 * required. consentInformation is written in showOrRequest and must be set before either callback
 * reads it.
 */
package com.velvabex.googleservice;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.policy.PolicyAdapter;

/**
 * Results go to listener.onResult: 1 when no form has to be shown, -1 when loading the form or the
 * consent info fails.
 */
public class ConsentPolicyAdapter extends PolicyAdapter {
    /**
     * Assigned in showOrRequest before the update request starts; onConsentInfoUpdated and
     * loadConsentForm read its status, so neither may run before showOrRequest.
     */
    private ConsentInformation consentInformation;
    /**
     * Holds the most recently loaded form; each reload replaces it.
     */
    private ConsentForm consentForm;

    /**
     * While the status stays REQUIRED, the form is loaded and shown again after every dismissal or show
     * error. The loop ends only when the status changes or a load fails.
     */
    private void loadConsentForm() {
        Activity activity = this.activity;
        UserMessagingPlatform.OnConsentFormLoadSuccessListener formLoadSuccessListener = consentForm -> {
            this.consentForm = consentForm;
            KLog.d("GooglePolicyAdapter", "ConsentInformation status %d", consentInformation.getConsentStatus());
            // consent is still required
            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                this.consentForm.show(activity, formError -> {
                    if (formError != null) {
                        KLog.d("GooglePolicyAdapter", "Form show error %d:%s", formError.getErrorCode(), formError.getMessage());
                    }
                    // Reloads rather than reusing the dismissed form; the reload's success handler
                    // rechecks the status, so once the user has answered, the next round reports
                    // result 1.
                    loadConsentForm();
                });
            } else {
                listener.onResult(1, "");
            }
        };
        UserMessagingPlatform.OnConsentFormLoadFailureListener formLoadFailureListener = formError -> {
            KLog.d("GooglePolicyAdapter", "FormLoadError: %d:%s", formError.getErrorCode(), formError.getMessage());
            listener.onResult(-1, "Form load error.");
        };
        UserMessagingPlatform.loadConsentForm(activity, formLoadSuccessListener, formLoadFailureListener);
    }

    public void onConsentInfoUpdated() {
        KLog.d("GooglePolicyAdapter", "ConsentInfoUpdate status %d", consentInformation.getConsentStatus());
        // A form is loaded only when one is available and the status is REQUIRED; NOT_REQUIRED,
        // OBTAINED, or REQUIRED without an available form reports 1 at once.
        if (consentInformation.isConsentFormAvailable() && consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            loadConsentForm();
        } else {
            listener.onResult(1, "");
        }
    }

    public void onConsentFormError(FormError consentError) {
        KLog.d("GooglePolicyAdapter", "FormError: %d:%s", consentError.getErrorCode(), consentError.getMessage());
        listener.onResult(-1, "Form error.");
    }

    @Override
    public void showOrRequest(Activity activity, PolicyAdapter.PolicyListener listener) {
        super.showOrRequest(activity, listener);

        consentInformation = UserMessagingPlatform.getConsentInformation(this.activity);

        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        // users under 18 are tagged as under the age of consent
        builder.setTagForUnderAgeOfConsent(SDKManager.getMMKV().getInt("USER_AGE", 0) < 18);
        ConsentRequestParameters params = builder.build();

        consentInformation.requestConsentInfoUpdate(activity,
                params, new ConsentSuccessListener(this),
                new ConsentErrorListener(this));

    }
}
