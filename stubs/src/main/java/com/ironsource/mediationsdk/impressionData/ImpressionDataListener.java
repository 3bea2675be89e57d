// Stand-in for ironSource's ImpressionDataListener (told of each paid impression).
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
