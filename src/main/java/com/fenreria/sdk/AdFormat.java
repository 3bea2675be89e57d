/*
 * Lists the ad formats, each paired with a string code and the AdObject subclass that holds ads of
 * that format. The codes are not in declaration order, so ordinal() does not give a format's code.
 */
package com.fenreria.sdk;

public enum  AdFormat {

    /**
     *   广告类型为原生图片
     *
     */

    NATIVE_IMG_S_ONE("23", FlowImgBAdObject.class),

    /**
     *   广告类型为原生图片3图
     *
     */

    NATIVE_IMG_S_THREE("2", NativeImageThreeAd.class),

    /**
     *   广告类型为原生图片大图，与 NATIVE_IMG_S_ONE 使用同一个对象类型
     *
     */

    NATIVE_IMG_B("3", FlowImgBAdObject.class),

    /**
     *   广告类型为原生视频
     *
     */

    NATIVE_VIDEO("5", FlowVideoAdObject.class),

    /**
     *   广告类型为激励视频
     *
     */

    REWARDED_VIDEO("8", RewardedVideoAdObject.class),

    /**
     *   广告类型为激励视频
     *
     */

    REWARDED_VIDEO1("9", RewardedVideo1AdObject.class),

    /**
     *   广告类型为激励视频
     *
     */

    REWARDED_VIDEO2("10", RewardedVideo2AdObject.class),

    /**
     *   广告类型为激励视频
     *
     */

    REWARDED_VIDEO3("11", RewardedVideo3AdObject.class),

    /**
     *   广告类型为激励视频
     *
     */

    REWARDED_VIDEO4("12", RewardedVideo4AdObject.class),

    /**
     *   广告类型为开屏图片
     *
     */

    SPLASH_IMG("19", SplashImgAdObject.class),


    /**
     *   广告类型为开屏视频
     *
     */

    SPLASH_VIDEO("21", SplashVideoAdObject.class);

    /**
     * Compare codes as strings, for example "23" for NATIVE_IMG_S_ONE, not as numbers.
     */
    public final String code;
    /**
     * NATIVE_IMG_S_ONE and NATIVE_IMG_B both map to FlowImgBAdObject, so the class alone cannot
     * tell those two formats apart.
     */
    public final Class<? extends AdObject>adClass;

    AdFormat(String code, Class<? extends AdObject> adClass) {
        this.code = code;
        this.adClass = adClass;
    }




}
