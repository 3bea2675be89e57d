// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: the consent dialog applies where the
// device's region falls under the GDPR (EEA, UK, Switzerland), is unknown without a region.
package com.applovin.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }

    private static final List<String> GDPR_REGIONS = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");

    private final ConsentDialogState consentDialogState;

    AppLovinSdkConfiguration(Context context) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        if (country.isEmpty()) {
            consentDialogState = ConsentDialogState.UNKNOWN;
        } else {
            consentDialogState = GDPR_REGIONS.contains(country)
                    ? ConsentDialogState.APPLIES : ConsentDialogState.DOES_NOT_APPLY;
        }
    }

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }
}
