// Stand-in for the AppLovin SDK's entry class AppLovinSdk: one instance per application;
// initialisation answers on the main thread with this device's configuration; the mediation
// debugger shows the settings the app made, over the last Activity the instance was asked from.
package com.applovin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    /**
     * Fixed here; the SDK gives its own release version.
     */
    public static final String VERSION = "stand-in";
    public static final int VERSION_CODE = 0;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinUserService userService = new AppLovinUserService();
    private String mediationProvider;
    private Activity activity;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppLovinSdk(app);
        }
        if (context instanceof Activity) {
            instance.activity = (Activity) context;
        }
        return instance;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onSdkInitialized(configuration);
        });
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinUserService getUserService() {
        return userService;
    }

    /**
     * Only a dialog of the app's own settings here, where MAX's debugger lists the mediated
     * networks and their adapters.
     */
    public void showMediationDebugger() {
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle("Mediation Debugger")
                .setMessage("SDK " + VERSION + "\nMediation provider: " + mediationProvider
                        + "\nVerbose logging: " + settings.isVerboseLoggingEnabled()
                        + "\nAge restricted user: " + AppLovinPrivacySettings.isAgeRestrictedUser(context)
                        + "\nUser consent: " + AppLovinPrivacySettings.hasUserConsent(context))
                .setPositiveButton("Close", null)
                .show();
    }
}
