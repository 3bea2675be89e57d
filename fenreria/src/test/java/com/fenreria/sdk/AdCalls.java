package com.fenreria.sdk;

import com.fenreria.sdk.ad.AdListener;
import com.fenreria.sdk.ad.AdManager;
import com.fenreria.sdk.cache.SdkInfo;
import com.fenreria.sdk.cache.Task2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An AdListener that writes down each callback, with the error code for failures. */
public class AdCalls implements AdListener {
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public boolean has(String call) {
        return calls.contains(call);
    }

    /** Listens to the slot's interstitial, loads it and waits for onLoaded. */
    public AdManager load(String slot) throws InterruptedException {
        AdManager ad = AdManager.getInstance(slot);
        ad.setListener(this);
        ad.loadAd();
        SdkTestSupport.waitFor(() -> has("loaded"));
        return ad;
    }

    @Override
    public void onLoadFailed(Task2 task, SdkInfo error) {
        calls.add("loadFailed " + error.getCode());
    }

    @Override
    public void onLoaded(Task2 task) {
        calls.add("loaded");
    }

    @Override
    public void onShown(Task2 task) {
        calls.add("shown");
    }

    @Override
    public void onClicked(Task2 task) {
        calls.add("clicked");
    }

    @Override
    public void onClosed(Task2 task) {
        calls.add("closed");
    }

    @Override
    public void onShowFailed(Task2 task, SdkInfo error) {
        calls.add("showFailed " + error.getCode());
    }
}
