/*
 * All three loader calls build RequestParams with the OS version and the placement as wid, then go
 * through request(), which sends the form to the ad server's load path and binds the answer's data
 * object into a LoadResponse. Network and cached loads share AdCallback and return a Cancelable
 * that a queued request can cancel; a preload only reports through AdLoadCallback. getVideo is the
 * one place that finds the video asset across the five rewarded-video object classes.
 */
package com.fenreria.sdk.rewardedvideo;

import android.text.TextUtils;

import com.fenreria.sdk.AdAsset;
import com.fenreria.sdk.AdObject;
import com.fenreria.sdk.AdSize;
import com.fenreria.sdk.AdvertData;
import com.fenreria.sdk.Cancelable;
import com.fenreria.sdk.JsonBinder;
import com.fenreria.sdk.LoadCallback;
import com.fenreria.sdk.PreloadedAd;
import com.fenreria.sdk.RequestParams;
import com.fenreria.sdk.RewardedVideo2AdObject;
import com.fenreria.sdk.RewardedVideo3AdObject;
import com.fenreria.sdk.RewardedVideo1AdObject;
import com.fenreria.sdk.RewardedVideo4AdObject;
import com.fenreria.sdk.RewardedVideoAdObject;
import com.fenreria.sdk.SdkUtils;
import com.fenreria.sdk.cache.SdkConfig;
import com.fenreria.sdk.video.AdLoadCallback;
import com.fenreria.sdk.video.CachedAd;
import com.fenreria.sdk.video.LoadAdapter;
import com.fenreria.sdk.video.LoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the ad server (the config's API host) for a placement's video ads. The answer's "data" holds
 * the ads, parsed through AdObjectAdapter, and for a preload the placement's cache settings.
 */
public class VideoAdLoader implements LoadAdapter, RewardedVideoAdapter {
    static final String LOAD_PATH = "/sdk/ad/load";

    /**
     * Filled by JsonBinder from the answer's data object; ads may be null, and config is read only
     * by a preload.
     */
    static class LoadResponse {
        AdSize config;
        AdvertData[] ads;
    }

    @Override
    public Cancelable createNetworkLoad(String placementId, LoadListener callback) {
        return request(new RequestParams(SdkConfig.getInstance().osVersion).put("wid", placementId), new AdCallback(callback));
    }

    /**
     * The server picks among the cached ads, named by their creative ids.
     */
    @Override
    public Cancelable createCachedLoad(String placementId, List<PreloadedAd> ads, LoadListener callback) {
        // For ads built by preloadAd the name is the creative id, so cached ads a1 and b2 are sent
        // as cached=a1,b2; an empty list sends an empty string.
        List<String> names = new ArrayList<>();
        for (PreloadedAd ad : ads) {
            names.add(ad.getName());
        }
        return request(new RequestParams(SdkConfig.getInstance().osVersion).put("wid", placementId)
                .put("cached", TextUtils.join(",", names)), new AdCallback(callback));
    }

    /**
     * Hands on every ad that can be shown, as its creative id and video URL.
     */
    @Override
    public void preloadAd(String placementId, AdLoadCallback callback) {
        // The Cancelable from this request is dropped, so a preload can't be stopped once sent.
        request(new RequestParams(SdkConfig.getInstance().osVersion).put("wid", placementId).put("preload", "1"),
                new LoadCallback<LoadResponse>() {
                    @Override
                    public void onSuccess(LoadResponse response) {
                        List<PreloadedAd> ads = new ArrayList<>();
                        // A null ads array counts as empty; null, invalid or videoless entries and
                        // empty URLs are skipped, so the callback may get an empty list.
                        for (AdvertData ad : response.ads != null ? response.ads : new AdvertData[0]) {
                            AdAsset.AdAssetVideo video = ad != null && ad.isValid() ? getVideo(ad.getAdObject()) : null;
                            if (video != null && !TextUtils.isEmpty(video.getUrl())) {
                                ads.add(new PreloadedAd(ad.getCrid(), video.getUrl()));
                            }
                        }
                        // The placement's cache settings are passed as received, even when the
                        // answer had none.
                        callback.onAdsLoaded(response.config, ads);
                    }

                    @Override
                    public void onError(int code, String message, String response) {
                        // Network and server failures reach the preload caller with their own code
                        // and message.
                        callback.onAdsFailed(new AdError(code, message));
                    }
                });
    }

    private static Cancelable request(RequestParams params, LoadCallback<LoadResponse> callback) {
        Map<String, String> form = params.toStringMap();
        // The address is the configured API host followed by LOAD_PATH.
        return SdkUtils.fetchStringWithParams(SdkConfig.getInstance().apiHost + LOAD_PATH, form,
                new JsonBinder<>(LoadResponse.class, "data"), callback);
    }

    /**
     * The video asset of a rewarded-video ad object (formats "8" to "12"), else null.
     */
    static AdAsset.AdAssetVideo getVideo(AdObject o) {
        // A null object matches no instanceof check and yields null, as does any other ad format.
        if (o instanceof RewardedVideoAdObject) {
            return ((RewardedVideoAdObject) o).getVideo();
        } else if (o instanceof RewardedVideo1AdObject) {
            return ((RewardedVideo1AdObject) o).getVideo();
        } else if (o instanceof RewardedVideo2AdObject) {
            return ((RewardedVideo2AdObject) o).getVideo();
        } else if (o instanceof RewardedVideo3AdObject) {
            return ((RewardedVideo3AdObject) o).getVideo();
        } else if (o instanceof RewardedVideo4AdObject) {
            return ((RewardedVideo4AdObject) o).getVideo();
        }
        return null;
    }

    /**
     * The first ad of the answer becomes the loaded ad, with its video as the asset to download.
     */
    static class AdCallback implements LoadCallback<LoadResponse> {
        private final LoadListener listener;

        AdCallback(LoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(LoadResponse response) {
            // Only the first ad is used; any others in the answer are ignored.
            AdvertData ad = response.ads != null && response.ads.length > 0 ? response.ads[0] : null;
            // A missing or invalid first ad fails with 5005, while a usable ad without a video URL
            // fails with 5006.
            if (ad == null || !ad.isValid()) {
                listener.onFailed(AdError.AD_INVALID);
                return;
            }
            AdAsset.AdAssetVideo video = getVideo(ad.getAdObject());
            if (video == null || TextUtils.isEmpty(video.getUrl())) {
                listener.onFailed(AdError.VIDEO_UNAVAILABLE);
                return;
            }
            // CachedAd pairs the ad with its video asset for the download step.
            listener.onLoaded(new CachedAd(ad, video));
        }

        @Override
        public void onError(int code, String message, String response) {
            listener.onFailed(new AdError(code, message));
        }
    }
}
