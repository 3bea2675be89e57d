/*
 * Logs the JSON response or error from an HTTP request, using the adType of the attached ad as the
 * log tag.
 */
package com.velvabex.sdkmanager.ad.base;

import com.velvabex.sdkmanager.HttpUtils;
import com.velvabex.sdkmanager.KLog;

import org.json.JSONObject;

class EcpmReportListener implements HttpUtils.HttpListener {
    /**
     * This must be set before either callback runs, because both read ad.adType.
     */
    BaseAd ad;

    @Override
    public void onSuccess(JSONObject res) {
        KLog.d(ad.adType, "report ecpm " + res.toString());
    }

    @Override
    public void onFail(JSONObject error) {
        KLog.d(ad.adType, "report ecpm error " + error.toString());
    }
}
