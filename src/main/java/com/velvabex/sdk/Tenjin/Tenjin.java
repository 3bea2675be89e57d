/*
 * Static setup for the Tenjin SDK: setApiKey, setAppStore and addEventWhiteList store
 * configuration that init reads, so they must be called before it. init connects the SDK,
 * registers a TenjinEventAdapter with EventManager and reconnects on every activity resume.
 */
package com.velvabex.sdk.Tenjin;

import android.app.Activity;
import android.content.Context;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.event.EventManager;
import com.tenjin.android.TenjinSDK;

import java.util.HashSet;
import java.util.Set;

public class Tenjin {
    private static String apiKey = "";
    private static TenjinSDK.AppStoreType appStore = TenjinSDK.AppStoreType.unspecified;
    private static TenjinSDK tenjinSdk;
    private static final Set<String> eventWhiteList = new HashSet<>();

    public static void addAppLovinAdImpressionEvent() {
        // The method reference binds tenjinSdk when this runs, so calling it before init throws
        // NullPointerException.
        AdManager.addAdImpressionListener(tenjinSdk::eventAdImpressionAppLovin);
    }

    public static void addEventWhiteList(String name) {
        eventWhiteList.add(name);
    }

    public static void init(Context context) {
        KLog.d("Tenjin", "Init TenjinSDK with ApiKey:%s Version:%s", apiKey, "1.12.13");
        tenjinSdk = TenjinSDK.getInstance(context, apiKey);
        tenjinSdk.setAppStore(appStore);
        tenjinSdk.connect();
        TenjinEventAdapter tenjinEventAdapter = new TenjinEventAdapter();
        tenjinEventAdapter.setSdk(tenjinSdk);
        // addAllowedEvents copies the set, so names added to the whitelist after init never reach
        // the adapter.
        tenjinEventAdapter.addAllowedEvents(eventWhiteList);
        EventManager.addEventAdapter(tenjinEventAdapter);
        SDKManager.registActivityListener(new SDKManager.ActivityListener() {
            @Override
            public void onResume(Activity activity) {
                // Uses the apiKey current at resume time to fetch the instance before connecting.
                TenjinSDK.getInstance(activity, apiKey).connect();
            }
        });
    }

    public static void setApiKey(String apiKey) {
        Tenjin.apiKey = apiKey;
    }

    public static void setAppStore(TenjinSDK.AppStoreType appStore) {
        Tenjin.appStore = appStore;
    }
}
