package com.fenreria.sdk;

import android.text.TextUtils;

import c.d.c.d0.b_2;

public class AdConfig {

    /**
     * Key strings mix camelCase and snake_case, and each must match the payload exactly as
     * written.
     */
    @b_2("uid")
    private String userId;

    @b_2("publisherName")
    private String publisherName;

    @b_2("apiHost")
    private String apiHost;

    @b_2("easyLogInfo")
    private LogInfo logInfo;

    @b_2("publisher_flag")
    private c.d.c.q publisherFlag;

    @b_2("interstitial_skip_time")
    private int interstitialSkipTime;

    @b_2("ad_expire_time")
    private int adExpireTime;

    @b_2("feature_config")
    private FeatureConfig featureConfig;

    @b_2("styleWids")
    private StyleWids styleWids;

    public int getAdExpireTime() {
        return adExpireTime;
    }

    public String getApiHost() {
        return apiHost;
    }

    public LogInfo getLogInfo() {
        return logInfo;
    }

    public FeatureConfig getFeatureConfig() {
        return featureConfig;
    }

    public c.d.c.q getPublisherFlag() {
        return publisherFlag;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public int getInterstitialSkipTime() {
        return interstitialSkipTime;
    }

    public StyleWids getStyleWids() {
        return styleWids;
    }

    public String getUserId() {
        return userId;
    }

    public static class LogInfo {

        @b_2("scheme")
        private String scheme;

        @b_2("host")
        private String host;

        @b_2("path")
        private String path;

        @b_2("key")
        private String key;

        @b_2("secret")
        private String secret;

        public String getHost() {
            return host;
        }

        public String getKey() {
            return key;
        }

        public String getPath() {
            return path;
        }

        public String getScheme() {
            return scheme;
        }

        public String getSecret() {
            return secret;
        }
    }
    public static class FeatureConfig {

        @b_2("splash_ad")
        private SkipConfig splashAd;

        @b_2("interstitial")
        private AdStyleConfig interstitial;

        @b_2("reward_video")
        private AdStyleConfig rewardVideo;

        @b_2("general")
        private GeneralFeature general;

        public GeneralFeature getGeneral() {
            return general;
        }

        public AdStyleConfig getInterstitial() {
            return interstitial;
        }

        public AdStyleConfig getRewardVideo() {
            return rewardVideo;
        }

        public static class AdStyleConfig {
            @b_2("general")
            private FeedbackConfig general;

            @b_2("styles")
            private c.d.c.t styles;

            /**
             * Returns null when styles is unset, the style id is missing or not of the same type
             * as styles, click_areas is absent, or any element fails to convert. Example:
             * {"s1":{"click_areas":["a","b"]}} with s1 gives [a, b].
             */
            public String[] getClickAreas(String styleId) {
                if (styles == null) {
                    return null;
                }
                c.d.c.q config = styles.s(styleId);
                if (config != null && config instanceof c.d.c.t) {
                    c.d.c.t json = config.h();
                    String[] clickAreas = null;
                    if (json.v("click_areas")) {
                        try {
                            c.d.c.n array = json.s("click_areas").g();
                            String[] areas = new String[array.size()];
                            for (int i = 0; i < array.size(); i++) {
                                areas[i] = array.o(i).k();
                            }
                            // Assigned only after every element has converted, so a failure midway
                            // leaves the result null and never partial.
                            clickAreas = areas;
                        } catch (Exception e) {
                        }
                    }
                    return clickAreas;
                }
                return null;
            }

            /**
             * -1 means no value: no styles, an unknown style, a missing key, or a value that fails
             * integer conversion.
             */
            public int getCloseIconShowTime(String styleId) {
                if (styles == null) {
                    return -1;
                }
                c.d.c.q config = styles.s(styleId);
                if (config != null && config instanceof c.d.c.t) {
                    c.d.c.t json = config.h();
                    int cti = -1;
                    if (json.v("close_icon_show_time")) {
                        try {
                            cti = json.s("close_icon_show_time").e();
                        } catch (Exception e) {
                        }
                    }
                    return cti;
                }
                return -1;
            }

            /**
             * Defaults to true at every step. Only an explicit play_area_clickable under
             * last_overlay_ad can make it false.
             */
            public boolean isPlayAreaClickable(String styleId) {
                if (styles == null) {
                    return true;
                }
                c.d.c.q config = styles.s(styleId);
                if (config != null && config instanceof c.d.c.t) {
                    c.d.c.t json = config.h();
                    c.d.c.t ad = null;
                    // Any failure reading last_overlay_ad leaves ad null, which counts as
                    // clickable.
                    try {
                        ad = json.s("last_overlay_ad").h();
                    } catch (Exception e) {
                    }
                    if (ad == null) {
                        return true;
                    }
                    boolean clickable = true;
                    if (ad.v("play_area_clickable")) {
                        try {
                            clickable = ad.s("play_area_clickable").b();
                        } catch (Exception e) {
                        }
                    }
                    return clickable;
                }
                return true;
            }

            /**
             * Null unless the style has a last_overlay_ad carrying a position value.
             */
            public String getLastOverlayPosition(String styleId) {
                if (styles == null) {
                    return null;
                }
                c.d.c.q config = styles.s(styleId);
                if (config != null && config instanceof c.d.c.t) {
                    c.d.c.t json = config.h();
                    c.d.c.t ad = null;
                    try {
                        ad = json.s("last_overlay_ad").h();
                    } catch (Exception e) {
                    }
                    if (ad == null) { return null; }
                    String position = AppUtils.optString(ad, "position", null);
                    return position;
                }
                return null;
            }

            /**
             * Returns the stored object itself, so changes made by callers affect later lookups.
             */
            public c.d.c.t getStyles() {
                return styles;
            }

            public FeedbackConfig getGeneral() {
                return general;
            }

            public static class FeedbackConfig {

                @b_2("neg_feedback")
                private FeedbackThreshold negFeedback;

                public FeedbackThreshold getNegFeedback() {
                    return negFeedback;
                }

                public static class FeedbackThreshold {
                    @b_2("close_times_threshold")
                    private int closeTimesThreshold;

                    @b_2("total_show_times")
                    private int totalShowTimes;

                    public int getCloseTimesThreshold() {
                        return closeTimesThreshold;
                    }

                    public int getTotalShowTimes() {
                        return totalShowTimes;
                    }
                }
            }
        }

        public static class SkipConfig {
            @b_2("skip_ad_interval")
            private int skipAdInterval;
        }

        public static class GeneralFeature {
            @b_2("repull_ad_before_expire")
            private boolean repullAdBeforeExpire;

            public boolean isRepullAdBeforeExpire() {
                return repullAdBeforeExpire;
            }
        }
    }

    public static class StyleWids {

        @b_2("splashWids")
        private String[] splashWids;

        @b_2("bannerWids")
        private String[] bannerWids;

        @b_2("nativeWids")
        private String[] nativeWids;

        @b_2("interstitialWids")
        private String[] interstitialWids;

        @b_2("rewardedVideoWids")
        private String[] rewardedVideoWids;

        @b_2("floatIconWids")
        private String[] floatIconWids;

        @b_2("popupBannerWids")
        private String[] popupBannerWids;

        @b_2("landingPageWids")
        private String[] landingPageWids;

        public boolean isBanner(String wid) {
            return containsString(bannerWids, wid);
        }

        /**
         * The array itself is returned, so changes made by a caller alter later isBanner results.
         */
        public String[] getBannerWids() {
            return bannerWids;
        }

        public String[] getFloatIconWids() {
            return floatIconWids;
        }

        public boolean isInterstitial(String wid) {
            return containsString(interstitialWids, wid);
        }

        public String[] getInterstitialWids() {
            return interstitialWids;
        }

        public String[] getLandingPageWids() {
            return landingPageWids;
        }

        public boolean isNative(String wid) {
            return containsString(nativeWids, wid);
        }

        public String[] getNativeWids() {
            return nativeWids;
        }

        public String[] getPopupBannerWids() {
            return popupBannerWids;
        }

        public boolean isRewardedVideo(String wid) {
            return containsString(rewardedVideoWids, wid);
        }

        public String[] getRewardedVideoWids() {
            return rewardedVideoWids;
        }

        public String[] getSplashWids() {
            return splashWids;
        }

        /**
         * A null list never matches. A null value matches a null entry, since TextUtils.equals
         * treats two nulls as equal.
         */
        private static boolean containsString(String[] values, String value) {
            if (values == null) {
                return false;
            }
            for (String s : values) {
                if (TextUtils.equals(s, value)) {
                    return true;
                }
            }
            return false;
        }
    }
}
