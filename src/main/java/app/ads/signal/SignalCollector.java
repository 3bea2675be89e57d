/*
 * Declares one collect operation that takes a context, two string arrays of providers and a
 * SignalsHandler.
 */
package app.ads.signal;

import android.content.Context;

import com.unity3d.services.ads.gmascar.handlers.SignalsHandler;

public interface SignalCollector {
    void collect(Context context, String[] allProviders, String[] selectedProviders, SignalsHandler handler);
}
