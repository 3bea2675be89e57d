// Stand-in for the AppLovin MAX SDK's MaxAdFormat. The eCPM (US dollars per thousand impressions)
// is the stand-in network's price for the format.
package com.applovin.mediation;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("Banner", 0.5);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("Interstitial", 6.0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("Rewarded", 10.0);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("Native", 2.0);

    private final String displayName;
    final double ecpm;

    private MaxAdFormat(String displayName, double ecpm) {
        this.displayName = displayName;
        this.ecpm = ecpm;
    }

    public String getDisplayName() {
        return displayName;
    }
}
