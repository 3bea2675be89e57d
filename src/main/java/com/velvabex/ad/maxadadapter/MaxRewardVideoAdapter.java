/*
 * Wraps an AppLovin MAX rewarded ad. init gets the ad for the unit, registers this object as its
 * listener and starts loading. show plays a ready ad and otherwise reports false, false, 0 to the
 * caller; the base class hooks then receive start, click, reward, close and failure events.
 * Closing the ad loads the next one, and failures retry after a delay that doubles up to 64
 * seconds and resets on a successful load.
 */
package com.velvabex.ad.maxadadapter;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.velvabex.sdkmanager.SDKManager;
import com.velvabex.sdkmanager.ad.base.BaseRewardVideoAd;

import java.util.concurrent.TimeUnit;

/**
 * 1.创建ad实例 2.设置监听 3.加载广告
 */
public class MaxRewardVideoAdapter extends BaseRewardVideoAd implements MaxRewardedAdListener {

	private MaxRewardedAd rewardedAd;
	/**
	 * Counts failures since the last successful load. Only the delay calculation caps it at 6; the
	 * count itself keeps growing.
	 */
	private int retryCount = 0;

	@Override
	public void init(String adPosId) {
		this.adPosId = adPosId;
		this.rewardedAd = MaxRewardedAd.getInstance(adPosId, SDKManager.getGameActivity());
		this.rewardedAd.setListener(this);
		this.rewardedAd.loadAd();
	}

	@Override
	public boolean isReadyToShow() {
		return rewardedAd.isReady();
	}

	@Override
	public void show(AdListener listener) {
		if (rewardedAd.isReady()) {
			// The caller's listener is reached only through the base class hooks; nothing in this
			// class clears it.
			this.listener = listener;
			rewardedAd.showAd();
		} else {
			listener.onResult(false, false, 0);
		}
	}

	@Override
	public void onAdLoaded(MaxAd ad) {
		// Rewarded ad is ready to be shown.

		// Reset retry count
		retryCount = 0;

		onLoaded();
	}

	@Override
	public void onAdDisplayFailed(MaxAd ad, MaxError error) {
		onFailed(error.getCode(), error.getMessage());
	}

	@Override
	public void onAdDisplayed(MaxAd ad) {

	}

	@Override
	public void onAdHidden(MaxAd ad) {
		onClosed();
		rewardedAd.loadAd();
	}

	@Override
	public void onAdClicked(MaxAd ad) {
		onClicked();
	}

	@Override
	public void onAdLoadFailed(String adUnitId, MaxError error) {
		// Rewarded ad failed to load; retried with exponentially higher delays, up to a maximum delay of 64 seconds.
		onFailed(error.getCode(), error.getMessage());
	}

	@Override
	public void onRewardedVideoStarted(MaxAd ad) {
		// The shown hook fires when the video starts, because onAdDisplayed does nothing.
		onShown();
	}

	@Override
	public void onRewardedVideoCompleted(MaxAd ad) {

	}

	@Override
	public void onUserRewarded(MaxAd ad, MaxReward reward) {
		// Rewarded ad was displayed and user should receive the reward
		onRewarded();
	}

	protected void setRevenueListener(MaxAdRevenueListener revenueListener) {
		rewardedAd.setRevenueListener(revenueListener);
	}

	@Override
	protected void onFailed(int errorCode, String errorMessage) {
		super.onFailed(errorCode, errorMessage);
		retryCount++;
		long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
		// Example: a third consecutive failure waits 2^3 = 8 s before reloadAd runs on the main
		// thread.
		new Handler(Looper.getMainLooper()).postDelayed(() -> reloadAd(this), delayMillis);
	}
	public static void reloadAd(MaxRewardVideoAdapter adapter) {
		adapter.rewardedAd.loadAd();
	}
}
