package com.fenreria.sdk.ad;

import com.fenreria.sdk.cache.SdkInfo;
import com.fenreria.sdk.cache.Task2;

/**
 * 广告加载和展示监听器
 */
public interface AdListener {
    /**
     * Load and show failures both report the task together with an SdkInfo error.
     */
    void onLoadFailed(Task2 task, SdkInfo errorMsg);

    void onLoaded(Task2 task);

    void onShown(Task2 task);

    void onClicked(Task2 task);

    void onClosed(Task2 task);

    void onShowFailed(Task2 loadParams, SdkInfo errorMsg);
}
