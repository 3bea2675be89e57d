// Stand-in for Tenjin's TenjinSDK (com.tenjin:android-sdk): one instance per API key that keeps
// what it is sent (connections, event names, transactions, ad impressions) instead of posting it
// to Tenjin's servers.
package com.tenjin.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TenjinSDK {
    public enum AppStoreType {
        unspecified, googleplay, amazon, other
    }

    private static final Map<String, TenjinSDK> instances = new HashMap<>();

    private final List<String> sent = new ArrayList<>();
    private AppStoreType appStore = AppStoreType.unspecified;
    private int connections;

    private TenjinSDK() {
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (apiKey == null) {
            throw new IllegalArgumentException("You must provide a valid API Key");
        }
        TenjinSDK sdk = instances.get(apiKey);
        if (sdk == null) {
            sdk = new TenjinSDK();
            instances.put(apiKey, sdk);
        }
        return sdk;
    }

    public synchronized void setAppStore(AppStoreType store) {
        appStore = store;
    }

    public synchronized void connect() {
        connections++;
        sent.add("connect " + appStore);
    }

    public synchronized void eventWithName(String name) {
        sent.add("event " + name);
    }

    public synchronized void transaction(String productName, String currencyCode, int quantity, double unitPrice,
                                         String purchaseData, String dataSignature) {
        sent.add(String.format(Locale.US, "transaction %s %s %d %.2f", productName, currencyCode, quantity, unitPrice));
    }

    /** The real method takes AppLovin's MaxAd, which is not on this class path. */
    public synchronized void eventAdImpressionAppLovin(Object ad) {
        sent.add("impression " + ad);
    }

    /** Stand-in only: how often connect() ran. */
    public synchronized int getConnectCount() {
        return connections;
    }

    /** Stand-in only: what was sent, in order, e.g. "event NAME" or "transaction ID USD 1 0.99". */
    public synchronized List<String> getSent() {
        return new ArrayList<>(sent);
    }
}
