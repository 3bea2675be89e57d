// Stand-in for the AppLovin MAX SDK's MaxNativeAdView: the view a native ad is rendered into.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(Context context) {
        super(context);
    }
}
