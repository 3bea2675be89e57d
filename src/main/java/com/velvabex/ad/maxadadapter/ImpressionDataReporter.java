/*
 * Forwards each ironSource impression to the event system as two events: first one carrying every
 * field of the impression's JSON data as string parameters, then one carrying only its revenue
 * under af_revenue. Any exception while copying or sending is printed and stops the remaining
 * steps, so a failure while copying fields means neither event is sent.
 */
package com.velvabex.ad.maxadadapter;

import android.os.Bundle;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.event.EventManager;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Sends the impression data and its revenue as events
 */
public final class ImpressionDataReporter implements ImpressionDataListener {
    /**
     * Shared instance that the offerwall adapter registers with ironSource in init.
     */
    public static final ImpressionDataReporter instance = new ImpressionDataReporter();

    @Override
    public final void onImpressionSuccess(ImpressionData impressionData) {
        Bundle params = new Bundle();
        JSONObject jsonObject = impressionData.getAllData();
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                params.putString(key, value);
            }
            // 发送报告
            EventManager.sendEvent("HTK_AdImpressionData", params);
            KLog.d("OfferWallAd", "AdImpression : %s", impressionData.getAllData().toString());
            Bundle revenueParams = new Bundle();
            revenueParams.putDouble("af_revenue", impressionData.getRevenue());
            EventManager.sendEvent("KRQ_OfferWallAdRevenue", revenueParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ImpressionDataReporter() {
    }
}
