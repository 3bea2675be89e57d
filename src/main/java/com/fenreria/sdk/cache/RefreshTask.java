package com.fenreria.sdk.cache;

/**
 * Runnable wrapper that runs AdSdk.clearCallbacks for this sdk.
 */
public final class RefreshTask implements Runnable {
    public final AdSdk sdk;

    @Override
    public final void run() {
        AdSdk.clearCallbacks(this.sdk);
    }

    public RefreshTask(AdSdk sdk) {
        this.sdk = sdk;
    }
}
