// Stand-in for the AppLovin SDK's AppLovinPrivacySettings: the user's age restriction and consent,
// kept in the app's shared preferences as the SDK keeps them across launches.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppLovinPrivacySettings {
    private static final String AGE_RESTRICTED = "age_restricted_user";
    private static final String CONSENT = "has_user_consent";

    private AppLovinPrivacySettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("applovin.privacy", Context.MODE_PRIVATE);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        prefs(context).edit().putBoolean(AGE_RESTRICTED, isAgeRestrictedUser).apply();
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return prefs(context).getBoolean(AGE_RESTRICTED, false);
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        prefs(context).edit().putBoolean(CONSENT, hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return prefs(context).getBoolean(CONSENT, false);
    }
}
