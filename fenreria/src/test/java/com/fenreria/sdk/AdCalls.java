/*
 * Records every AdListener callback as a short string in a thread-safe list, so tests can assert
 * the exact order of ad events. Failures carry the SDK error code, for example "loadFailed 5002".
 * The load helper registers the recorder on a slot's AdManager before loading, then polls until
 * "loaded" appears.
 */
package com.fenreria.sdk;

import com.fenreria.sdk.ad.AdListener;
import com.fenreria.sdk.ad.AdManager;
import com.fenreria.sdk.cache.Ad;
import com.fenreria.sdk.cache.SdkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An AdListener that writes down each callback, with the error code for failures. */
public class AdCalls implements AdListener {
    /**
     * A copy-on-write list, because SDK callbacks add entries while the test thread reads and
     * polls the same list.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public boolean has(String call) {
        return calls.contains(call);
    }

    /** Listens to the slot's interstitial, loads it and waits for onLoaded. */
    public AdManager load(String slot) throws InterruptedException {
        AdManager ad = AdManager.getInstance(slot);
        // The listener is set before loadAd, so a failure reported during loadAd itself is still
        // recorded.
        ad.setListener(this);
        ad.loadAd();
        SdkTestSupport.waitFor(() -> has("loaded"));
        return ad;
    }

    @Override
    public void onLoadFailed(Ad ad, SdkInfo error) {
        calls.add("loadFailed " + error.getCode());
    }

    @Override
    public void onLoaded(Ad ad) {
        calls.add("loaded");
    }

    @Override
    public void onShown(Ad ad) {
        calls.add("shown");
    }

    @Override
    public void onClicked(Ad ad) {
        calls.add("clicked");
    }

    @Override
    public void onClosed(Ad ad) {
        calls.add("closed");
    }

    @Override
    public void onShowFailed(Ad ad, SdkInfo error) {
        calls.add("showFailed " + error.getCode());
    }
}
