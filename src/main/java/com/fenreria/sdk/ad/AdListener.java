package com.fenreria.sdk.ad;

import com.fenreria.sdk.cache.SdkInfo;
import com.fenreria.sdk.cache.Task;

/**
 * 广告加载和展示监听器
 */
public interface AdListener {
    /**
     * Load and show failures both report the task together with an SdkInfo error.
     */
    void onLoadFailed(Task task, SdkInfo errorMsg);

    void onLoaded(Task task);

    void onShown(Task task);

    void onClicked(Task task);

    void onClosed(Task task);

    void onShowFailed(Task loadParams, SdkInfo errorMsg);
}
