package com.fenreria.sdk.ad;

import com.fenreria.sdk.cache.Ad;
import com.fenreria.sdk.cache.SdkInfo;

/**
 * 广告加载和展示监听器
 */
public interface AdListener {
    /**
     * Load and show failures both report the ad together with an SdkInfo error.
     */
    void onLoadFailed(Ad ad, SdkInfo error);

    void onLoaded(Ad ad);

    void onShown(Ad ad);

    void onClicked(Ad ad);

    void onClosed(Ad ad);

    void onShowFailed(Ad ad, SdkInfo error);
}
