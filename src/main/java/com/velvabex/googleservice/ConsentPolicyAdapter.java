package com.velvabex.googleservice;

import android.app.Activity;

import c.d.a.c.b_2;
import c.d.a.c.c_2;
import c.d.a.c.d_2;
import c.d.a.c.e_2;
import c.d.a.c.f;
import c.d.a.c.g;

import com.google.android.gms.internal.consent_sdk.zzd;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.policy.PolicyAdapter;

/**
 * Results go to b.onResult: 1 when no form has to be shown, -1 when loading the form or the
 * consent info fails.
 */
public class ConsentPolicyAdapter extends PolicyAdapter {
    private c_2 consentInformation;
    private b_2 consentForm;

    /**
     * While the status stays 2, the form is loaded and shown again after every dismissal or show
     * error. The loop ends only when the status changes or a load fails.
     */
    private void loadConsentForm() {
        Activity activity = a;
        g formLoadSuccessListener = consentForm -> {
            this.consentForm = consentForm;
            KLog.d("GooglePolicyAdapter", "ConsentInformation status %d", consentInformation.getConsentStatus());
            // status 2: consent is still required
            if (consentInformation.getConsentStatus() == 2) {
                this.consentForm.show(a, formError -> {
                    if (formError != null) {
                        KLog.d("GooglePolicyAdapter", "Form show error %d:%s", formError.a(), formError.b());
                    }
                    // Reloading re-checks the status, which ends the flow with result 1 once
                    // consent is no longer required.
                    loadConsentForm();
                });
            } else {
                b.onResult(1, "");
            }
        };
        f formLoadFailureListener = formError -> {
            KLog.d("GooglePolicyAdapter", "FormLoadError: %d:%s", formError.a(), formError.b());
            b.onResult(-1, "Form load error.");
        };
        zzd.zza(activity).zzc()
                .zza(formLoadSuccessListener, formLoadFailureListener);
    }

    public void onConsentInfoUpdated() {
        KLog.d("GooglePolicyAdapter", "ConsentInfoUpdate status %d", consentInformation.getConsentStatus());
        // A form is loaded only if one is available and consent is still required; every other
        // case counts as success.
        if (consentInformation.isConsentFormAvailable() && consentInformation.getConsentStatus() == 2) {
            loadConsentForm();
        } else {
            b.onResult(1, "");
        }
    }

    public void onConsentFormError(e_2 consentError) {
        KLog.d("GooglePolicyAdapter", "FormError: %d:%s", consentError.a(), consentError.b());
        b.onResult(-1, "Form error.");
    }

    @Override
    public void showOrRequest(Activity activity, PolicyAdapter.PolicyListener listener) {
        super.showOrRequest(activity, listener);

        consentInformation = zzd.zza(this.a).zzb();

        d_2.a_2 builder = new d_2.a_2();
        // users under 18 are tagged as under the age of consent
        builder.b(SDKManager.getMMKV().getInt("USER_AGE", 0) < 18);
        d_2 params = builder.a();

        consentInformation.requestConsentInfoUpdate(a,
                params, new ConsentSuccessListener(this),
                new ConsentErrorListener(this));

    }
}
