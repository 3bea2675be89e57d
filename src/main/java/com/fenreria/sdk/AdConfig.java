/*
 * Holds the ad SDK's remote configuration as Gson maps it from JSON. The @SerializedName keys pick
 * the JSON names, and the nested classes mirror the nested objects. Most members only hand back
 * what was parsed, so a key missing from the JSON leaves an object field null, an int 0 and a
 * boolean false. AdStyleConfig alone reads into raw JSON: it answers per-style questions from its
 * styles object, with a fixed fallback for each when the style or key is absent or malformed.
 * StyleWids decides whether a wid belongs to one ad format by a linear search of that format's
 * list.
 */
package com.fenreria.sdk;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class AdConfig {

    /**
     * Read from the JSON key uid, not userId.
     */
    @SerializedName("uid")
    private String userId;

    @SerializedName("publisherName")
    private String publisherName;

    @SerializedName("apiHost")
    private String apiHost;

    @SerializedName("easyLogInfo")
    private LogInfo logInfo;

    /**
     * Kept as a raw JsonElement, so it may hold any JSON type, or be null when the key is absent;
     * callers must check its shape before use.
     */
    @SerializedName("publisher_flag")
    private JsonElement publisherFlag;

    /**
     * Both int settings stay 0 when their keys are absent from the JSON.
     */
    @SerializedName("interstitial_skip_time")
    private int interstitialSkipTime;

    @SerializedName("ad_expire_time")
    private int adExpireTime;

    @SerializedName("feature_config")
    private FeatureConfig featureConfig;

    @SerializedName("styleWids")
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

    public JsonElement getPublisherFlag() {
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

    /**
     * Mirrors the easyLogInfo object; each getter returns the string as parsed, or null when its
     * key is absent.
     */
    public static class LogInfo {

        @SerializedName("scheme")
        private String scheme;

        @SerializedName("host")
        private String host;

        @SerializedName("path")
        private String path;

        @SerializedName("key")
        private String key;

        @SerializedName("secret")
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
    /**
     * Groups the per-format settings; general, interstitial and reward_video are reached through
     * the getters below.
     */
    public static class FeatureConfig {

        @SerializedName("splash_ad")
        private SkipConfig splashAd;

        @SerializedName("interstitial")
        private AdStyleConfig interstitial;

        @SerializedName("reward_video")
        private AdStyleConfig rewardVideo;

        @SerializedName("general")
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

        /**
         * One class serves both interstitial and reward_video. styles stays a raw JsonObject keyed
         * by style id, so each lookup below walks it on demand.
         */
        public static class AdStyleConfig {
            @SerializedName("general")
            private FeedbackConfig general;

            @SerializedName("styles")
            private JsonObject styles;

            /**
             * Returns null when styles is absent, when the style id is missing or not an object,
             * or when click_areas is missing. The array is filled completely before it is
             * assigned. So if any element fails getAsString, for example a nested object, the
             * exception is swallowed and null comes back rather than a partial array. Example:
             * ["title","button"] gives {"title","button"}, and an empty JSON array gives a
             * zero-length array, not null.
             */
            public String[] getClickAreas(String styleId) {
                if (styles == null) {
                    return null;
                }
                JsonElement config = styles.get(styleId);
                if (config != null && config instanceof JsonObject) {
                    JsonObject json = config.getAsJsonObject();
                    String[] clickAreas = null;
                    if (json.has("click_areas")) {
                        try {
                            JsonArray array = json.get("click_areas").getAsJsonArray();
                            String[] areas = new String[array.size()];
                            for (int i = 0; i < array.size(); i++) {
                                areas[i] = array.get(i).getAsString();
                            }
                            clickAreas = areas;
                        } catch (Exception e) {
                        }
                    }
                    return clickAreas;
                }
                return null;
            }

            /**
             * -1 means no value. It is returned when styles, the style or close_icon_show_time is
             * missing, or when the value cannot be read as an int, such as a non-numeric string. A
             * stored 5 returns 5 and a stored 0 returns 0, so callers must tell 0 apart from -1.
             */
            public int getCloseIconShowTime(String styleId) {
                if (styles == null) {
                    return -1;
                }
                JsonElement config = styles.get(styleId);
                if (config != null && config instanceof JsonObject) {
                    JsonObject json = config.getAsJsonObject();
                    int cti = -1;
                    if (json.has("close_icon_show_time")) {
                        try {
                            cti = json.get("close_icon_show_time").getAsInt();
                        } catch (Exception e) {
                        }
                    }
                    return cti;
                }
                return -1;
            }

            /**
             * Defaults to true at every missing or bad step. When last_overlay_ad is absent,
             * json.get returns null and the getAsJsonObject call throws; the catch turns that into
             * ad == null. The same happens when the value is not an object. Only a readable
             * play_area_clickable value, such as false, changes the answer.
             */
            public boolean isPlayAreaClickable(String styleId) {
                if (styles == null) {
                    return true;
                }
                JsonElement config = styles.get(styleId);
                if (config != null && config instanceof JsonObject) {
                    JsonObject json = config.getAsJsonObject();
                    JsonObject ad = null;
                    try {
                        ad = json.get("last_overlay_ad").getAsJsonObject();
                    } catch (Exception e) {
                    }
                    if (ad == null) {
                        return true;
                    }
                    boolean clickable = true;
                    if (ad.has("play_area_clickable")) {
                        try {
                            clickable = ad.get("play_area_clickable").getAsBoolean();
                        } catch (Exception e) {
                        }
                    }
                    return clickable;
                }
                return true;
            }

            /**
             * Uses the same last_overlay_ad lookup as isPlayAreaClickable, but falls back to null.
             * It reads position through AppUtils.optString with null as the default.
             */
            public String getLastOverlayPosition(String styleId) {
                if (styles == null) {
                    return null;
                }
                JsonElement config = styles.get(styleId);
                if (config != null && config instanceof JsonObject) {
                    JsonObject json = config.getAsJsonObject();
                    JsonObject ad = null;
                    try {
                        ad = json.get("last_overlay_ad").getAsJsonObject();
                    } catch (Exception e) {
                    }
                    if (ad == null) { return null; }
                    return AppUtils.optString(ad, "position", null);
                }
                return null;
            }

            public JsonObject getStyles() {
                return styles;
            }

            public FeedbackConfig getGeneral() {
                return general;
            }

            public static class FeedbackConfig {

                @SerializedName("neg_feedback")
                private FeedbackThreshold negFeedback;

                public FeedbackThreshold getNegFeedback() {
                    return negFeedback;
                }

                /**
                 * Both counts stay 0 when their keys are absent.
                 */
                public static class FeedbackThreshold {
                    @SerializedName("close_times_threshold")
                    private int closeTimesThreshold;

                    @SerializedName("total_show_times")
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
            @SerializedName("skip_ad_interval")
            private int skipAdInterval;
        }

        /**
         * repull_ad_before_expire is false when the key is absent.
         */
        public static class GeneralFeature {
            @SerializedName("repull_ad_before_expire")
            private boolean repullAdBeforeExpire;

            public boolean isRepullAdBeforeExpire() {
                return repullAdBeforeExpire;
            }
        }
    }

    /**
     * Each array lists the wids of one ad format. Nothing here stops an id from appearing in
     * several arrays. The getters return the arrays as parsed, or null when a key is absent.
     */
    public static class StyleWids {

        @SerializedName("splashWids")
        private String[] splashWids;

        @SerializedName("bannerWids")
        private String[] bannerWids;

        @SerializedName("nativeWids")
        private String[] nativeWids;

        @SerializedName("interstitialWids")
        private String[] interstitialWids;

        @SerializedName("rewardedVideoWids")
        private String[] rewardedVideoWids;

        @SerializedName("floatIconWids")
        private String[] floatIconWids;

        @SerializedName("popupBannerWids")
        private String[] popupBannerWids;

        @SerializedName("landingPageWids")
        private String[] landingPageWids;

        /**
         * Example: with bannerWids ["w1","w2"], isBanner("w2") is true and isBanner("w3") is
         * false; a null bannerWids makes every call false.
         */
        public boolean isBanner(String wid) {
            return containsString(bannerWids, wid);
        }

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
         * TextUtils.equals treats two nulls as equal, so a null value matches a null entry; the
         * search stops at the first match.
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
