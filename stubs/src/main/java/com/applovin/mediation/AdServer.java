// Stand-in helper, no class of the AppLovin MAX SDK: serves the ads that the stand-in ad units load.
// A load answers on the main thread; it needs a live Activity (else MAX's -5601) and a connected
// network (else -1009); the stand-in network fills every request at the format's eCPM.
package com.applovin.mediation;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;

public final class AdServer {
    public interface Callback {
        void onLoaded(MaxAd ad);

        void onFailed(MaxError error);
    }

    private AdServer() {
    }

    public static void load(final Activity activity, final String adUnitId, final MaxAdFormat format,
                            final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxError error = check(activity);
            boolean verbose = activity != null
                    && AppLovinSdk.getInstance(activity).getSettings().isVerboseLoggingEnabled();
            if (verbose) {
                Log.d("AppLovinSdk", format.getDisplayName() + " " + adUnitId + " load: "
                        + (error == null ? "filled" : error.getMessage()));
            }
            if (error == null) {
                // Every load with a live Activity and a network fills here; MAX can also fail with
                // no fill, code 204.
                callback.onLoaded(new ServedAd(adUnitId, format));
            } else {
                callback.onFailed(error);
            }
        });
    }

    public static MaxError check(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return error(-5601, "No Activity");
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return error(-1009, "No Network");
        }
        return null;
    }

    public static MaxError error(final int code, final String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }

    /**
     * The ad's creative: a text naming the format and the network; a tap on it is the ad's click.
     */
    public static TextView creative(Context context, MaxAd ad, Runnable onClick) {
        TextView view = new TextView(context);
        view.setText(ad.getFormat().getDisplayName() + " ad by " + ad.getNetworkName());
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> onClick.run());
        return view;
    }

    private static final class ServedAd implements MaxAd {
        private final String adUnitId;
        private final MaxAdFormat format;

        ServedAd(String adUnitId, MaxAdFormat format) {
            this.adUnitId = adUnitId;
            this.format = format;
        }

        @Override
        public MaxAdFormat getFormat() {
            return format;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public String getNetworkName() {
            // Always "AppLovin"; MAX names whichever mediated network filled the ad.
            return "AppLovin";
        }

        @Override
        public double getRevenue() {
            // The format's eCPM over a thousand, so Rewarded's 10.0 gives 0.01 dollars; MAX
            // reports what the impression earned.
            return format.ecpm / 1000;
        }

        @Override
        public String getRevenuePrecision() {
            // Always "estimated" here; MAX also reports "exact", "publisher_defined" or
            // "undefined".
            return "estimated";
        }
    }
}
