/*
 * Serves as the source of an RxJava Observable that prepares device identity before the config
 * request. It first publishes the last saved advertising id to SdkConfig and creates and stores an
 * installation uid if none is stored. It then blocks on the Play services advertising id lookup,
 * stores the result in SdkConfig and preferences, logs build and device details, and emits one
 * TRUE before completing. Because the lookup blocks, the caller subscribes it on the io scheduler.
 */
package com.fenreria.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class DeviceInfoLogger implements ObservableOnSubscribe<Boolean> {
    public final Context context;

    @Override
    public final void subscribe(ObservableEmitter<Boolean> emitter) {
        Context context = this.context;
        SharedPreferences prefs = context.getSharedPreferences("com.fenreria.sdk_preferences", Context.MODE_PRIVATE);
        String oldAdId = prefs.getString("advertiser_id", null);
        // Seeds the shared config with the cached id so readers see a value while the lookup below
        // runs.
        SdkConfig.SdkConfigHolder.instance.advertisingId = oldAdId;
        if (TextUtils.isEmpty(UidStore.getUid(context))) {
            String uid = InstallationId.getInstallationId(context);
            if (uid != null) {
                UidStore.saveUid(context, uid);
            }
        }

        AdvertisingIdClient.Info advertiser = null;
        // getAdvertisingIdInfo blocks and can throw, for instance when Play services is
        // unavailable; any exception falls through to an empty id rather than ending the stream
        // with an error.
        try {
            advertiser = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String adId;
        if (advertiser != null) {
            adId = advertiser.getId();
        } else {
            // An empty id overwrites the cached one in both SdkConfig and preferences.
            adId = "";
        }
        SdkConfig.SdkConfigHolder.instance.advertisingId = adId;
        context.getSharedPreferences("com.fenreria.sdk_preferences", Context.MODE_PRIVATE).edit().putString("advertiser_id", adId).apply();
        StringBuilder msg = new StringBuilder();
        msg.append("[FenreRia SDK]")
                .append("\n")
                .append("======Build Info======")
                .append("\n")
                .append("Version: ")
                .append("0.16.0")
                .append("\n")
                .append("Time: ")
                .append("2022-06-28 17:21:33")
                .append("\n")
                .append("Commit: ")
                .append("dcd1aa4")
                .append("\n")
                .append("======Device Info======")
                .append("\n")
                .append("OS: ")
                .append(Build.VERSION.RELEASE)
                .append(" (API ")
                .append(Build.VERSION.SDK_INT)
                .append(")").append("\n")
                .append("Manufacturer: ")
                .append(Build.MANUFACTURER)
                .append("\n")
                .append("Model: ")
                .append(Build.MODEL)
                .append("\n")
                .append("GAID: ")
                .append(SdkConfig.SdkConfigHolder.instance.advertisingId);
        Log.i("FenreRia", msg.toString());
        // Reached even when the lookup failed, so the downstream init step still runs.
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    public DeviceInfoLogger(Context context) {
        this.context = context;
    }
}
