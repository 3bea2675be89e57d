package app.ads.listener;

/**
 * Callback interface for ad load event.
 */
public interface AdLoadListener {
    /**
     * Called when an ad has been loaded.
     */
    void onAdLoaded();
}
