// Stand-in for the AppLovin SDK's AppLovinSdkSettings: only the verbose-logging switch, which the
// stand-in ad units read before they log.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;

    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }
}
