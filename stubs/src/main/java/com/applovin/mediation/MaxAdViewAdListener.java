// Stand-in for the AppLovin MAX SDK's MaxAdViewAdListener (callbacks of a banner view).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
