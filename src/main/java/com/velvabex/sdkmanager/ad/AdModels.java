package com.velvabex.sdkmanager.ad;

/**
 * Data the game hands to AdManager.
 */
public class AdModels {
    /**
     * Ad unit ids for each format. An empty id means the format is not used.
     */
    public static class AdConfig {
        public String rewardVideoAdId = "";
        public String interstitialAdId = "";
        public String fullscreenVideoAdId = "";
        public String bannerAdId = "";
        public String nativeAdId = "";
        public String offerWallAdId = "";
        public boolean enableDebug = false;
    }
}
