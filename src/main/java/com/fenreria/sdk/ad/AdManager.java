/*
 * Keeps one AdManager per slot id in a static map and forwards each AdController call to an
 * InterstitialAdManager built for that slot. getInstance creates entries lazily under the map's
 * lock, destroy removes them, and a static weak reference holds the current Activity for code that
 * needs one.
 */
package com.fenreria.sdk.ad;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告管理器，每个slotId对应一个实例。
 */
public class AdManager implements AdController {
    private static final Map<String, AdManager> instances = new HashMap<>();
    private static WeakReference<Activity> currentActivity;

    private final String key;
    private final AdController delegate;

    private AdManager(String key) {
        this.key = key;
        delegate = new InterstitialAdManager(key);
    }

    /**
     * The same slotId returns the same instance until destroy is called; a null slotId is accepted
     * as a HashMap key.
     */
    public static AdManager getInstance(String slotId) {
        synchronized (instances) {
            AdManager instance = instances.get(slotId);
            if (instance != null) {
                return instance;
            }
            instance = new AdManager(slotId);
            instances.put(slotId, instance);
            return instance;
        }
    }

    public static void setCurrentActivity(Activity activity) {
        // Null is ignored, so the last non-null Activity stays until it is collected.
        if (activity != null) {
            currentActivity = new WeakReference<>(activity);
        }
    }

    public static Activity getActivity() {
        // The field is read once into a local, so a concurrent setCurrentActivity can't swap it
        // between the null check and get.
        WeakReference<Activity> ref = currentActivity;
        if (ref == null) {
            return null;
        }
        return ref.get();
    }

    @Override
    public void setSlotId(String slotId) {
        delegate.setSlotId(slotId);
    }

    @Override
    public void setListener(AdListener listener) {
        delegate.setListener(listener);
    }

    @Override
    public void destroy() {
        // Removing the entry first means a later getInstance(key) builds a fresh manager rather
        // than returning this destroyed one.
        synchronized (instances) {
            instances.remove(key);
        }
        delegate.destroy();
    }

    @Override
    public void loadAd() {
        delegate.loadAd();
    }
}
