// Stand-in for the AppLovin SDK's AppLovinMediationProvider: the names a mediation provider is set by.
package com.applovin.sdk;

public final class AppLovinMediationProvider {
    public static final String MAX = "max";

    private AppLovinMediationProvider() {
    }
}
