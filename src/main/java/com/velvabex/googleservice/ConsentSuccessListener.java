package com.velvabex.googleservice;

import com.google.android.ump.ConsentInformation;

/**
 * Hands a successful consent info update to the adapter it was created with.
 */
public final class ConsentSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final ConsentPolicyAdapter policyAdapter;

    public ConsentSuccessListener(ConsentPolicyAdapter consentPolicyAdapter) {
        this.policyAdapter = consentPolicyAdapter;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        policyAdapter.onConsentInfoUpdated();
    }

}
