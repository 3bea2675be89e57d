/*
 * Keeps the preloaded ads of one placement in insertion order, with one entry per video URL when
 * ads are added through putAd. Loaders read the list through a copy, and a lookup must match both
 * the name and the URL.
 */
package com.fenreria.sdk.video;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenreria.sdk.PreloadedAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 广告缓存列表
 */
class AdCacheList {
    private final LinkedList<PreloadedAd> ads = new LinkedList<>();

    /**
     * Drops the first older entry that has the same URL, then appends the new one, so a
     * re-downloaded ad moves to the tail.
     */
    public void putAd(PreloadedAd ad) {
        // 去重，如果存在相同的广告，删除旧的
        for (Iterator<PreloadedAd> iterator = ads.iterator(); iterator.hasNext(); ) {
            PreloadedAd current = iterator.next();
            if (TextUtils.equals(current.getUrl(), ad.getUrl())) {
                iterator.remove();
                break;
            }
        }
        this.ads.add(ad);
    }

    @Nullable
    public PreloadedAd findAd(String crid, String adUrl) {
        for (PreloadedAd ad : this.ads) {
            if (TextUtils.equals(ad.getName(), crid) && TextUtils.equals(ad.getUrl(), adUrl)) {
                return ad;
            }
        }
        return null;
    }

    public void removeAd(PreloadedAd ad) {
        this.ads.remove(ad);
    }

    /**
     * Handing out a snapshot lets callers remove entries from the live list while they iterate the
     * copy.
     */
    public List<PreloadedAd> copyAds() {
        return new ArrayList<>(this.ads);
    }

    public int size() {
        return this.ads.size();
    }
}
