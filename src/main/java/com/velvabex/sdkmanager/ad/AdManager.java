/*
 * Routes every ad request to a single BaseAdAdapter that init() loads by reflection from a fixed
 * list of class names. Config, age and consent are stored by static setters and read only when
 * init() runs, so those setters must be called before init(). Each show and hide method forwards
 * to the adapter and does nothing without one, except splash and reward video, which report back
 * at once. Impression events are fanned out to registered listeners, and the first-day revenue
 * target is worked out from the stored first-launch time.
 */
package com.velvabex.sdkmanager.ad;

import android.app.Activity;

import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.base.BaseAdAdapter;
import com.velvabex.sdkmanager.ad.base.BaseFullscreenVideoAd;
import com.velvabex.sdkmanager.ad.base.BaseOfferWallAd;
import com.velvabex.sdkmanager.ad.base.BaseRewardVideoAd;
import com.velvabex.sdkmanager.ad.base.BaseSplashAd;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

public class AdManager {
    private static AdModels.AdConfig config;
    private static BaseAdAdapter adapter;
    private static boolean privacyPolicyConsent;
    /**
     * The value -1 means the age was never set. init() passes age and consent to the adapter only
     * when age is 0 or more.
     */
    private static int age = -1;
    private static double targetFirstDayRevenue;
    /**
     * Being a set, adding the same listener twice has no effect, and removal matches by equals.
     */
    private static final Set<ImpressionListener> impressionListeners = new HashSet<>();

    public static void addAdImpressionListener(ImpressionListener listener) {
        impressionListeners.add(listener);
    }

    public interface ImpressionListener {
        void onAdImpression(Object info);
    }

    public static BaseAdAdapter getAdAdapter() {
        return adapter;
    }

    public static double getTargetFirstDayRevenue() {
        // For example, a launch at time T with a target of 5.0 returns 5.0 at T plus 3 hours
        // (10,800,000 ms is under 86,400,000). It returns the base value at T plus 25 hours, or at
        // any time if the target is 0 or below.
        long firstDayMillis = 24 * 60 * 60 * 1000L; // 24 hours in milliseconds
        // If "FirstLaunch" is missing, the default of 0 makes the elapsed time far larger than a
        // day, so the base value is returned.
        long launchTime = SDKManager.getMMKV().getLong("FirstLaunch", 0);
        double baseRevenue = 9.99999999E07;
        boolean inFirstDay = (System.currentTimeMillis() - launchTime) < firstDayMillis;
        return inFirstDay && targetFirstDayRevenue > 0 ? targetFirstDayRevenue : baseRevenue;
    }

    public static void hideBannerAd() {
        if (adapter != null) {
            adapter.hideBannerAd();
        }
    }

    public static void hideNativeAd() {
        if (adapter != null) {
            adapter.hideNativeAd();
        }
    }

    public static void init(Activity activity) {
        Set<String> adapterClassNames = new HashSet<>();
        adapterClassNames.add("com.velvabex.openmediationad.OpenMediationAdAdapter");
        adapterClassNames.add("com.velvabex.gromoreadapter.GroMoreAdapter");
        adapterClassNames.add("com.velvabex.ironsourceadapter.IronSourceAdapter");
        adapterClassNames.add("com.velvabex.tencentadwithdataplugin.TencentAdWithDataPlugin");
        adapterClassNames.add("com.velvabex.ad.oppoadadapter.OppoAdAdapter");
        adapterClassNames.add("com.velvabex.ad.xiaomiadadapter.XiaomiAdAdapter");
        adapterClassNames.add("com.velvabex.ad.m233adadapter.M233AdAdapter");
        adapterClassNames.add("com.velvabex.ad.huaweiadadapter.HuaweiAdAdapter");
        adapterClassNames.add("com.velvabex.ad.momoyuadadapter.MomoyuAdAdapter");
        adapterClassNames.add("com.velvabex.sdk.transsionadapter.TranssionAdapter");
        adapterClassNames.add("com.velvabex.ad.maxadadapter.MaxAdAdapter");
        // The adapter is cleared first, so a repeated init that finds no class leaves no adapter
        // from an earlier call.
        adapter = null;
        // The first class that loads and builds wins, and the loop stops there. A HashSet gives no
        // fixed iteration order, so if several adapter classes are present, the list order does
        // not decide which one is chosen.
        for (String name : adapterClassNames) {
            try {
                Class<?> clazz = Class.forName(name);
                // Each adapter needs a public no-argument constructor. A missing class or a failed
                // constructor is logged at info level, and the next name is tried.
                Constructor<?> build = clazz.getConstructor();
                adapter = (BaseAdAdapter) build.newInstance();
                break;
            } catch (ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException ex) {
                KLog.i("AdManager", ex.toString());
            }
        }

        // The adapter is initialised only when both an adapter and a config exist. Otherwise a
        // warning is logged.
        if (adapter != null && config != null) {
            if (age >= 0) {
                adapter.setPrivacyPolicyConsent(privacyPolicyConsent);
                adapter.setAge(age);
            }
            adapter.init(activity, config);
        } else {
            KLog.w("AdManager", "未集成广告SDK或配置为空。");
        }
    }

    public static boolean isOfferwallAvailable() {
        if (adapter != null) {
            return adapter.isOfferwallAvailable();
        }
        return false;
    }

    public static boolean isRewardVideoAdReady() {
        return true;
    }

    /**
     * Listeners are called in set order. A listener must not add or remove listeners during this
     * call, because the HashSet iterator is fail-fast.
     */
    public static void onAdImpression(Object info) {
        for (ImpressionListener listener : impressionListeners) {
            listener.onAdImpression(info);
        }
    }

    public static void removeAdImpressionListener(ImpressionListener listener) {
        impressionListeners.remove(listener);
    }

    public static void setAge(int value) {
        age = value;
    }

    public static void setConfig(AdModels.AdConfig adConfig) {
        config = adConfig;
    }

    public static void setPrivacyPolicyConsent(boolean value) {
        privacyPolicyConsent = value;
    }

    public static void setTargetFirstDayRevenue(double value) {
        targetFirstDayRevenue = value;
    }

    public static void showBannerAd(final Activity activity, final int x, final int y, final int width, final int height) {
        if (adapter != null) {
            adapter.showBannerAd(activity, x, y, width, height);
        }
    }

    public static void showFullscreenVideoAd() {
        if (adapter != null) {
            adapter.showFullscreenVideoAd();
        }
    }

    public static void showInterstitialAd() {
        if (adapter != null) {
            adapter.showInterstitialAd();
        }
    }

    public static void showNativeAd(final Activity activity, final int x, final int y, final int width, final int height) {
        if (adapter != null) {
            adapter.showNativeAd(activity, x, y, width, height);
        }
    }

    public static void showOfferWallAd(BaseOfferWallAd.Listener listener) {
        if (adapter != null) {
            adapter.showOfferWallAd(listener);
        }
    }

    public static void showRewardVideoAd(BaseRewardVideoAd.AdListener listener) {
        if (adapter != null) {
            adapter.showRewardVideoAd(listener);
        } else {
            listener.onResult(false, false, 0);
        }
    }

    public static void showSplashAd(Activity activity, BaseSplashAd.AdListener listener) {
        if (adapter != null) {
            adapter.showSplashAd(activity, listener);
        } else if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * This overload passes a result listener on. The no-argument overload above calls the
     * adapter's listener-less method.
     */
    public static void showFullscreenVideoAd(BaseFullscreenVideoAd.AdListener listener) {
        if (adapter != null) {
            adapter.showFullscreenVideoAd(listener);
        }
    }

    /**
     * This overload adds a type argument that is passed straight to the adapter's six-int
     * showNativeAd.
     */
    public static void showNativeAd(final Activity activity, final int type, final int x, final int y, final int width, final int height) {
        if (adapter != null) {
            adapter.showNativeAd(activity, type, x, y, width, height);
        }
    }
}
