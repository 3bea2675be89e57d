/*
 * Contract for a per-slot ad loader: set the slot and listener, then load, and finally destroy.
 */
package com.fenreria.sdk.ad;

public interface AdController {
    void setSlotId(String slotId);

    void setListener(AdListener listener);

    void destroy();

    void loadAd();
}
