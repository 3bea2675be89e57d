package com.fenreria.sdk.video;

import com.fenreria.sdk.cache.SdkInfo;

/**
 * 广告加载监听接口
 */
public interface LoadListener {
    /**
     * 加载成功
     *
     * @param ad 下载的广告数据
     */
    void onLoaded(CachedAd ad);

    /**
     * 加载失败回调。
     *
     * @param error       错误。
     */
    void onFailed(SdkInfo error);
}
