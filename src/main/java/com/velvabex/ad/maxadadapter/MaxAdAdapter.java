/*
 * Connects the game's generic ad layer to AppLovin MAX, with IronSource for the offerwall. init
 * applies SDK settings and starts AppLovin's asynchronous initialization. When its callback fires,
 * the consent dialog is handled, Facebook data-processing options are set, and one wrapper is
 * built for each configured ad format. Until then, and for any format with an empty id, the unit
 * fields stay null, so ready checks return false and show calls do nothing or report failure.
 * Every MAX unit reports revenue back to this class, which turns positive amounts into analytics
 * events.
 */
package com.velvabex.ad.maxadadapter;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.AdManager;
import com.velvabex.sdkmanager.ad.AdModels;
import com.velvabex.sdkmanager.ad.base.BaseAdAdapter;
import com.velvabex.sdkmanager.ad.base.BaseFullscreenVideoAd;
import com.velvabex.sdkmanager.ad.base.BaseOfferWallAd;
import com.velvabex.sdkmanager.ad.base.BaseRewardVideoAd;
import com.velvabex.sdkmanager.ad.base.BaseSplashAd;
import com.velvabex.sdkmanager.event.EventManager;

public class MaxAdAdapter extends BaseAdAdapter implements MaxAdRevenueListener {
    /**
     * The unit fields are filled only by initAdUnits. Each stays null when its id in the config is
     * empty.
     */
    private MaxRewardVideoAdapter rewardVideoAd;
    private MaxInterstitialAdapter fullscreenAd;
    private MaxBannerAd bannerAd;
    private MaxNativeAdAdapter nativeAd;
    private IronSourceOfferwallAdapter offerWallAd;

    /**
     * Stored by init before the SDK starts, so initAdUnits can read it later from the
     * initialization callback.
     */
    private AdModels.AdConfig adConfig;

    /**
     * Requires adConfig and each of its id strings to be non-null, since length() is called on
     * every id. Each MAX unit registers this adapter as its revenue listener.
     */
    private void initAdUnits()
    {
        if ( adConfig.rewardVideoAdId.length() > 0 )
        {
            rewardVideoAd = new MaxRewardVideoAdapter();
            rewardVideoAd.init(adConfig.rewardVideoAdId);
            rewardVideoAd.setRevenueListener( this );
        }

        // Interstitial unit takes precedence over the fullscreen video unit
        if ( adConfig.interstitialAdId.length() > 0 )
        {
            fullscreenAd = new MaxInterstitialAdapter();
            fullscreenAd.init( adConfig.interstitialAdId );
            fullscreenAd.setRevenueListener(this);
        }
        else if(adConfig.fullscreenVideoAdId.length() > 0)
        {
            // Both the interstitial id and the fullscreen video id feed the same
            // MaxInterstitialAdapter. So showInterstitialAd and showFullscreenVideoAd play
            // whichever single unit was created.
            fullscreenAd = new MaxInterstitialAdapter();
            fullscreenAd.init( adConfig.fullscreenVideoAdId );
            fullscreenAd.setRevenueListener(this);
        }

        if ( adConfig.bannerAdId.length() > 0 )
        {
            bannerAd = new MaxBannerAd();
            bannerAd.init(adConfig.bannerAdId);
            bannerAd.setRevenueListener(this);
        }

        if ( adConfig.nativeAdId.length() > 0 )
        {
            nativeAd = new MaxNativeAdAdapter();
            nativeAd.init( adConfig.nativeAdId );
            nativeAd.setRevenueListener( this );
        }

        if(adConfig.offerWallAdId.length() > 0)
        {
            // The offerwall id is passed to IronSource.init, limited to the OFFERWALL unit, while
            // the wrapper itself is initialized with an empty string.
            IronSource.init(SDKManager.getGameActivity(), adConfig.offerWallAdId, IronSource.AD_UNIT.OFFERWALL);
            offerWallAd = new IronSourceOfferwallAdapter();
            offerWallAd.init("");
            IronSource.addImpressionDataListener(NoOpImpressionListener.instance);
        }
    }

    /**
     * Reached only through the SDK initialization callback set up in init. initAdUnits runs right
     * after the consent branch in every consent state; it does not wait for the dialog to be
     * dismissed.
     */
    private void onSdkInitialized(final Activity activity, final AppLovinSdkConfiguration configuration )
    {
        KLog.d( "MaxAd", "sdk initialized." );

        if(configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES)
        {
            KLog.d("MaxAd", "Show Consent dialog.");
            AppLovinSdk.getInstance(activity).getUserService().showConsentDialog(activity, ConsentDialogDismissListener.instance);
        }
        else if(configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY)
        {
            KLog.d("MaxAd", "No need to show consent dialog.");
        }
        else
        {
            KLog.d("MaxAd", "Consent dialog state is unknown.");
        }

        // Facebook Limited Data Use
        AdSettings.setDataProcessingOptions(new String[]{"LDU"});

        initAdUnits();
    }

    @Override
    public void hideBannerAd() {
        if(bannerAd != null)
        {
            bannerAd.hide();
        }
    }

    @Override
    public void hideNativeAd() {
        if(nativeAd != null)
        {
            nativeAd.hide();
        }
    }

    @Override
    public void init(final Activity activity, AdModels.AdConfig config) {

        // Logs the SDK version name and numeric version code.
        KLog.d( "MaxAd", "SDK version:%s(%d)", AppLovinSdk.VERSION, AppLovinSdk.VERSION_CODE );

        adConfig = config;

        final AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(activity);

        // The mediation provider, verbose logging and the IronSource client-side callback flag are
        // all set before initializeSdk is called.
        appLovinSdk.setMediationProvider( AppLovinMediationProvider.MAX );

        if (config.enableDebug) {
            appLovinSdk.getSettings().setVerboseLogging(true);
        }

        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Forwards to the private method, passing the activity given to init.
                MaxAdAdapter.this.onSdkInitialized( activity, configuration );
            }
        });
    }

    @Override
    public boolean isFullscreenVideoAdReady() {
        // Returns false until the SDK callback has created the unit, or when neither an
        // interstitial id nor a fullscreen video id was configured.
        if ( fullscreenAd != null )
        {
            return fullscreenAd.isReadyToShow();
        }

        return false;
    }

    @Override
    public boolean isOfferwallAvailable() {
        if(offerWallAd != null)
        {
            return offerWallAd.isOfferwallAvailable();
        }
        return false;
    }

    @Override
    public boolean isRewardVideoAdReady() {
        if ( rewardVideoAd != null )
        {
            return rewardVideoAd.isReadyToShow();
        }

        return false;
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Impressions with zero or negative revenue send no events.
        if(ad.getRevenue() > 0)
        {
            // One paid impression produces two events plus the AdManager notification. For
            // example, revenue 0.0025 is sent as af_revenue 0.0025 in KRQ_AdRevenue and as value
            // 0.0025 in ad_impression. The ad_impression event carries a fixed platform string and
            // USD as the currency.
            Bundle af = new Bundle();
            af.putDouble("af_revenue", ad.getRevenue());
            EventManager.sendEvent("KRQ_AdRevenue", af);

            Bundle ga4 = new Bundle();
            ga4.putString("ad_platform", "MoPub");
            ga4.putString("ad_source", ad.getNetworkName());
            ga4.putString("ad_format", ad.getFormat().getDisplayName());
            ga4.putString("ad_unit_name", ad.getAdUnitId());
            ga4.putDouble("value", ad.getRevenue());
            ga4.putString("currency", "USD");
            ga4.putString("precision", ad.getRevenuePrecision());
            EventManager.sendEvent("ad_impression", ga4);
            AdManager.onAdImpression(ad);
        }
    }

    @Override
    public void setAge(int age) {
        // Users under 16 are marked age-restricted: 15 gives true, 16 gives false.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(age < 16, SDKManager.getGameActivity());
    }

    @Override
    public void setPrivacyPolicyConsent(boolean hasUserConsent) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, SDKManager.getGameActivity());
    }

    @Override
    public void setUserId(String id)
    {

    }

    @Override
    public void showBannerAd(Activity activity, int x, int y, int width, int height) {
        if ( bannerAd != null )
        {
            bannerAd.show( activity, x, y, width, height);
        }
    }

    @Override
    public void showFullscreenVideoAd(BaseFullscreenVideoAd.AdListener listener) {
        // With no unit, a non-null listener gets onResult(false, 0) at once, so the caller is not
        // left waiting.
        if ( fullscreenAd != null )
        {
            fullscreenAd.show(listener);
        }
        else if(listener != null)
        {
            listener.onResult(false, 0);
        }
    }

    @Override
    public void showInterstitialAd() {
        if(fullscreenAd != null)
        {
            fullscreenAd.show();
        }
    }

    /**
     * Does nothing when no native unit exists.
     */
    @Override
    public void showNativeAd(Activity activity, int x, int y, int width, int height) {
        if ( nativeAd != null )
        {
            nativeAd.show( activity, x, y, width, height );
        }
    }

    @Override
    public void showNativeAd(Activity activity, int type, int x, int y, int width, int height) {
        // The layout type is ignored; every call uses the same native unit and the given bounds.
        showNativeAd( activity, x, y, width, height );
    }

    @Override
    public void showOfferWallAd(BaseOfferWallAd.Listener listener) {
        if(offerWallAd != null)
        {
            offerWallAd.show(listener);
        }
    }

    @Override
    public void showRewardVideoAd(BaseRewardVideoAd.AdListener listener) {
        // With no unit, failure is reported immediately as onResult(false, false, 0). Unlike the
        // fullscreen path, the listener is not checked for null here.
        if ( rewardVideoAd != null )
        {
            rewardVideoAd.show(listener);
        }
        else
        {
            listener.onResult(false, false, 0);
        }
    }

    @Override
    public void showSplashAd(Activity activity, BaseSplashAd.AdListener listener) {
        // No splash ad is shown; the listener is told the ad closed so the caller can continue.
        listener.onClosed();
    }

    public void showTest()
    {
        // Opens the MAX mediation debugger on the game activity.
        AppLovinSdk.getInstance(SDKManager.getGameActivity()).showMediationDebugger();
    }
}
