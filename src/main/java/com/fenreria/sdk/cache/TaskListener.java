package com.fenreria.sdk.cache;

/**
 * Callbacks reporting the lifecycle and outcome of a Task2.
 */
public interface TaskListener {
    void onTaskStarted(Task2 task2);
    void onTaskResult(Task2 task2, SdkInfo sdkInfo);
    void onTaskFailed(Task2 task2, SdkInfo sdkInfo);
    void onTaskCancelled(Task2 task2);
    void onTaskPaused(Task2 task2);
}
