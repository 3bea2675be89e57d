package com.velvabex.googleservice;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * Hands a failed consent info update to the adapter it was created with.
 */
public final class ConsentErrorListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final ConsentPolicyAdapter policyAdapter;

    public ConsentErrorListener(ConsentPolicyAdapter consentPolicyAdapter) {
        this.policyAdapter = consentPolicyAdapter;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
        policyAdapter.onConsentFormError(error);
    }

}
