/*
 * Keeps one static IAP adapter and one listener linked: whichever of setIAPListener, setAdapter or
 * init runs later, the current listener is passed to the current adapter. init tries a set of
 * adapter class names and keeps the first that can be built and initialized.
 */
package com.velvabex.sdkmanager.iap;

import android.app.Activity;

import com.velvabex.sdkmanager.KLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;

public class IAPManager {

    private static IAPAdapter.IAPListener listener;
    private static IAPAdapter adapter;

    public static IAPAdapter getIAPAdapter() {
        return adapter;
    }

    public static void init(Activity activity)  {
        // A HashSet has no defined iteration order, so if more than one of these classes is
        // present, the add order does not decide which one wins.
        HashSet<String> adapterClassNames = new HashSet<>();
        adapterClassNames.add("com.velvabex.sdk.transsioniap.TranssionIAP");
        adapterClassNames.add("com.velvabex.huawei.hmshelper.HMSIAPHelper");
        adapterClassNames.add("com.velvabex.sdk.Paynicorn.Paynicorn");

        for (String className : adapterClassNames) {
            try {
                Class<?> clazz = Class.forName(className);
                // Needs a public no-argument constructor; any reflective failure is logged at info
                // level and the next name is tried, with adapter left as it was.
                adapter = (IAPAdapter) clazz.getConstructor().newInstance();
                // A listener stored earlier reaches the new adapter, as with setAdapter.
                if (listener != null) {
                    adapter.setIAPListener(listener);
                }
                adapter.init(activity);
                // Stops after the first adapter that was built and initialized.
                break;
            } catch (ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                KLog.i("IAPManager", e.toString());
            }
        }
    }

    /**
     * Replaces any adapter picked by init; null is accepted only while no listener is stored,
     * since otherwise setIAPListener is called on it.
     */
    public static void setAdapter(IAPAdapter adapter)  {
        IAPManager.adapter = adapter;
        if (listener != null) {
            adapter.setIAPListener(listener);
        }
    }

    /**
     * Stored even when no adapter exists yet, so a later init or setAdapter passes it on.
     */
    public static void setIAPListener(IAPAdapter.IAPListener listener) {
        IAPManager.listener = listener;
        if (adapter != null) {
            adapter.setIAPListener(listener);
        }
    }
}
