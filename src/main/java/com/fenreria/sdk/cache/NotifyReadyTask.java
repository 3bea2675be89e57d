package com.fenreria.sdk.cache;

/**
 * Runnable wrapper that runs AdSdk.notifyCallbacks for this sdk.
 */
public final class NotifyReadyTask implements Runnable {
    public final AdSdk sdk;

    @Override
    public final void run() {
        AdSdk.notifyCallbacks(this.sdk);
    }

    public NotifyReadyTask(AdSdk sdk) {
        this.sdk = sdk;
    }
}
