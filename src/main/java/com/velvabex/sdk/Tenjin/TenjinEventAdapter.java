/*
 * Passes allowed analytics event names and purchase transactions to the Tenjin SDK; setSdk must be
 * called before sendEvent or transaction, since both use tenjinSdk. The remaining overrides do
 * nothing.
 */
package com.velvabex.sdk.Tenjin;

import android.os.Bundle;

import com.velvabex.sdkmanager.event.BaseEventAdapter;
import com.tenjin.android.TenjinSDK;

import java.util.HashSet;
import java.util.Set;

public class TenjinEventAdapter extends BaseEventAdapter {
    private final Set<String> allowedEvents = new HashSet<>();
    private TenjinSDK tenjinSdk;

    public void addAllowedEvents(Set<String> events) {
        this.allowedEvents.addAll(events);
    }

    public void setSdk(TenjinSDK sdk) {
        this.tenjinSdk = sdk;
        // These two names are allowed whether or not they are whitelisted.
        allowedEvents.add("AchieveTargetFirstDayRevenue");
        allowedEvents.add("REACH_REWARDVIDEO_TIMES_TARGET");
    }

    @Override
    public void sendEvent(String event, Bundle bundle) {
        if (allowedEvents.contains(event)) {
            // Only the name is sent; the bundle is not passed.
            tenjinSdk.eventWithName(event);
        }
    }

    @Override
    public void transaction(String productId, String currencyCode, int quantity, double unitPrice, String digitalSku, String dollarPrice) {
        // The unit price is divided by a million: 1990000 becomes 1.99.
        tenjinSdk.transaction(productId, currencyCode, quantity, unitPrice / 1e6, digitalSku, dollarPrice);
    }

    @Override
    public void setDefaultEventParameters(Bundle bundle) {

    }

    @Override
    public void setUserId(String id) {

    }

    @Override
    public void setUserproperty(String name, String value) {

    }
}
