// Stand-in for ironSource's IronSource entry class, offer wall only. After init the offer wall is
// available when the network is connected. Showing it opens a full-screen list of offers over the
// Activity and pays an impression to the impression data listeners; completing an offer credits
// the user (to the listener only with client-side callbacks on; credits the listener did not take
// come again with the next credit); "Close" closes it.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public final class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER
    }

    /** Credits each offer on the wall gives. */
    private static final int[] OFFERS = {100, 50};
    /** What the stand-in network pays for one offer wall impression, in US dollars. */
    private static final double IMPRESSION_REVENUE = 0.005;

    private static final Set<ImpressionDataListener> impressionListeners = new LinkedHashSet<>();
    private static OfferwallListener offerwallListener;
    private static Activity activity;
    private static boolean offerwallAvailable;
    private static int totalCredits;
    private static int pendingCredits;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        IronSource.activity = activity;
        boolean offerwall = false;
        for (AD_UNIT unit : adUnits) offerwall |= unit == AD_UNIT.OFFERWALL;
        if (!offerwall || appKey == null || appKey.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            // In this stub, availability depends only on connectivity when init runs. ironSource
            // decides it from its server's response.
            offerwallAvailable = network != null && network.isConnected();
            if (offerwallListener != null) offerwallListener.onOfferwallAvailable(offerwallAvailable);
        });
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static boolean isOfferwallAvailable() {
        return offerwallAvailable;
    }

    public static void showOfferwall() {
        if (!offerwallAvailable || activity == null) {
            if (offerwallListener != null) {
                offerwallListener.onOfferwallShowFailed(new IronSourceError(520, "Offerwall is not available"));
            }
            return;
        }
        // This stub shows a fixed native dialog with two offers. The ironSource offer wall is a
        // page of offers loaded from its servers.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText("Offerwall");
        layout.addView(title);
        for (final int credits : OFFERS) {
            Button offer = new Button(activity);
            offer.setText("Complete offer +" + credits);
            offer.setOnClickListener(v -> credit(credits));
            layout.addView(offer);
        }
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> {
            if (offerwallListener != null) offerwallListener.onOfferwallClosed();
        });
        dialog.show();
        if (offerwallListener != null) offerwallListener.onOfferwallOpened();
        reportImpression();
    }

    private static void credit(int credits) {
        // These totals live only in memory here and go back to zero when the process restarts.
        // ironSource keeps a user's credits on its servers.
        totalCredits += credits;
        pendingCredits += credits;
        if (offerwallListener != null && SupersonicConfig.getConfigObj().getClientSideCallbacks()
                && offerwallListener.onOfferwallAdCredited(pendingCredits, totalCredits, false)) {
            pendingCredits = 0;
        }
    }

    private static void reportImpression() {
        JSONObject data = new JSONObject();
        try {
            data.put("adUnit", "Offerwall");
            data.put("adNetwork", "ironSource");
            data.put("country", Locale.getDefault().getCountry());
            data.put("revenue", IMPRESSION_REVENUE);
            data.put("precision", "ESTIMATED");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (ImpressionDataListener listener : impressionListeners) {
            listener.onImpressionSuccess(new ImpressionData(data));
        }
    }
}
