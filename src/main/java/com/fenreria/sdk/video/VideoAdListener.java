package com.fenreria.sdk.video;

import com.fenreria.sdk.cache.SdkInfo;

/**
 * 视频广告监听接口
 */
public interface VideoAdListener {
    /**
     * 广告展示的回调
     *
     * @param adData ad data
     */
    void onShowed(CachedAd adData);

    /**
     * 广告关闭的回调
     *
     * @param adData ad data
     */
    void onClosed(CachedAd adData);

    /**
     * 广告展示错误回调
     *
     * @param adData ad data
     * @param error  error
     */
    void onShowError(CachedAd adData, SdkInfo error);

    /**
     * 广告点击回调
     *
     * @param adData ad data
     */
    void onClicked(CachedAd adData);

    /**
     * 视频播放完毕回调
     *
     * @param adData ad data
     */
    void onCompleted(CachedAd adData);
}
