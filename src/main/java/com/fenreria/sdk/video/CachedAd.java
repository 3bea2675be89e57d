/*
 * Holds one loaded ad with its video asset, its creation time, its load and show listeners and a
 * showing flag. Its validity check and its remaining lifetime both use the same expiry rule.
 */
package com.fenreria.sdk.video;

import com.fenreria.sdk.AdAsset;
import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.cache.SdkConfig;

/**
 * 加载到的视频广告
 */
public class CachedAd {
    private AdvertData ad;
    private final long createdAt;
    private AdAsset.AdAssetVideo video;
    // 加载回调
    private LoadListener listener;
    private VideoAdListener showListener;
    private boolean showing;

    /**
     * 判断是否合法，广告是合法的，时间戳不超过预加载超时
     */
    public boolean isValid() {
        if (ad == null || !ad.isValid()) {
            return false;
        }
        // adExpireTime is in seconds, and values under 60 become 3000 seconds: 30 gives 3,000,000
        // ms, while 120 gives 120,000 ms.
        int second = SdkConfig.getInstance().adExpireTime;
        if (second < 60) {
            second = 3000;
        }
        long milliSeconds = second * 1000L;
        // The age test is inclusive, so an ad stays valid up to exactly createdAt plus the expiry.
        return System.currentTimeMillis() - createdAt <= milliSeconds;
    }

    public CachedAd(AdvertData ad, AdAsset.AdAssetVideo video) {
        this.ad = ad;
        this.video = video;
        this.createdAt = System.currentTimeMillis();
    }

    // 有效期剩余毫秒数
    public long remainingTime() {
        int timeoutSeconds = SdkConfig.getInstance().adExpireTime;
        // 低于一分钟时使用默认值
        if (timeoutSeconds < 60) {
            timeoutSeconds = 3000;
        }
        long timeoutMilliSeconds = timeoutSeconds * 1000L;
        // Negative once the ad has expired; with a 120 s expiry and an ad created 150 s ago, this
        // returns -30000.
        return (createdAt + timeoutMilliSeconds) - System.currentTimeMillis();
    }

    /**
     * NetworkLoadCallback sets this to the caller's listener so the download result reaches the
     * caller; DownloadTask.release sets it back to null.
     */
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void setShowListener(VideoAdListener showListener) {
        this.showListener = showListener;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public AdvertData getAd() {
        return ad;
    }

    public LoadListener getListener() {
        return listener;
    }

    /**
     * The video URL doubles as the key; null when there is no video.
     */
    public String getAdKey() {
        if (video != null) {
            return video.getUrl();
        } else {
            return null;
        }
    }

    public VideoAdListener getShowListener() {
        return showListener;
    }

    public AdAsset.AdAssetVideo getVideo() {
        return video;
    }

    public boolean isShowing() {
        return showing;
    }
}
