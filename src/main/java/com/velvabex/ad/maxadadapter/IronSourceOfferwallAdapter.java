/*
 * Bridges ironSource's offerwall to the app's base offerwall ad. init registers this object as the
 * offerwall listener and adds the impression reporter; ironSource callbacks are then mapped onto
 * the base class's loaded, shown, failed and closed hooks. The listener passed to show receives
 * credit updates, and the offerwall is shown only when ironSource reports it available.
 */
package com.velvabex.ad.maxadadapter;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.ad.base.BaseOfferWallAd;

public class IronSourceOfferwallAdapter extends BaseOfferWallAd implements OfferwallListener {

    @Override
    public void init(String adPosId) {
        IronSource.setOfferwallListener(this);
        IronSource.addImpressionDataListener(ImpressionDataReporter.instance);
    }

    @Override
    public boolean isOfferwallAvailable() {
                return IronSource.isOfferwallAvailable();
            }

    @Override
    public void show(Listener adListener) {
        if (IronSource.isOfferwallAvailable()) {
            // When the offerwall is not available, nothing is shown, the stored listener stays as
            // it was and the caller gets no callback.
            this.listener = adListener;
            IronSource.showOfferwall();
                } 
            }

    @Override
    public void onOfferwallAvailable(boolean isAvailable) {
        onLoaded();
    }

    @Override
    public void onOfferwallOpened() {
        onShown();
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError error) {
        onFailed(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        KLog.d("OfferWallAd", "onOfferwallAdCredited credits:%d totalCredits:%d flag:%b", credits, totalCredits, totalCreditsFlag);
        if (listener != null) {
            listener.onCreditsUpdate(credits, totalCredits);
            // Taken: ironSource would otherwise offer these credits again with the next ones.
            return true;
        }
        // With no listener to receive them, the credits are reported as not taken.
        return false;
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError error) {
        // A failure to fetch credits goes through the same failure hook as a failed show.
        onFailed(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void onOfferwallClosed() {
        onClosed();
    }
}
