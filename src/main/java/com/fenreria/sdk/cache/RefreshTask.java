package com.fenreria.sdk.cache;

/**
 * Runnable wrapper that runs AdSdk.clearCallbacks for this worker's sdk.
 */
public final class RefreshTask implements Runnable {
    public final AdSdk.Worker worker;

    @Override
    public final void run() {
        AdSdk.clearCallbacks(this.worker.sdk);
    }

    public RefreshTask(AdSdk.Worker worker) {
        this.worker = worker;
    }
}
