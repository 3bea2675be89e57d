/*
 * Singleton ironSource impression listener that ignores every impression; it serves where a
 * listener is needed but no reporting is wanted.
 */
package com.velvabex.ad.maxadadapter;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

/**
 * dummy implementation
 */
public final class NoOpImpressionListener implements ImpressionDataListener {
    public static final NoOpImpressionListener instance = new NoOpImpressionListener();


    @Override
    public final void onImpressionSuccess(ImpressionData impressionData) {

    }

    private NoOpImpressionListener() {
    }
}
