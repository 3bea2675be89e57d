package com.fenreria.sdk.cache;

/**
 * Callbacks reporting the lifecycle and outcome of an Ad.
 */
public interface TaskListener {
    void onTaskStarted(Ad ad);
    void onTaskResult(Ad ad, SdkInfo sdkInfo);
    void onTaskFailed(Ad ad, SdkInfo sdkInfo);
    void onTaskCancelled(Ad ad);
    void onTaskPaused(Ad ad);
}
