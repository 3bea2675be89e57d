// Stand-in for the AppLovin MAX SDK's MaxAd: the ad a load served, with what one impression paid.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    double getRevenue();

    String getRevenuePrecision();
}
