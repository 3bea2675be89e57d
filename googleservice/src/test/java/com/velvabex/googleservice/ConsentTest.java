/*
 * Checks start-up outside the mainland, where the game's splash end is held back until consent is
 * settled. A stored age makes the consent form ask the user, and the Consent button both saves
 * USER_AGREEMENT and releases the splash-end JavaScript. If ConsentServer cannot be reached, a
 * retry dialog is shown, and a retry once it is reachable again goes on with start-up.
 */
package com.velvabex.googleservice;

import com.google.android.ump.ConsentServer;
import com.velvabex.sdkmanager.SDKManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start-up outside the mainland goes through ConsentPolicyAdapter. */
public class ConsentTest extends GameTest {
    private static final String AFTER_SPLASH = "AppProxy.afterSplashAd();console.log('Splash is end.');";

    @Test
    public void anAdultIsAskedForConsentAndStartUpGoesOnAfterTheAnswer() {
        // The age is stored before start() so start-up sees an adult.
        store().putInt("USER_AGE", 20);
        start();
        assertFalse(SDKManager.isInChianMainland());
        assertEquals("GooglePlay", store().getString("DISTRIBUTION_CHANNEL", ""));
        assertFalse(store().getBoolean("USER_AGREEMENT", false));
        // Until the user answers, the JavaScript that ends the splash must not have run.
        assertFalse(js.contains(AFTER_SPLASH));

        press("Consent");
        assertNull(shownDialog());
        assertTrue(store().getBoolean("USER_AGREEMENT", false));
        assertTrue(js.contains(AFTER_SPLASH));
    }

    @Test
    public void aFailedConsentRequestShowsTheRetryDialogAndRetryGoesOn() {
        // The server is made unreachable before start() so the first consent request fails.
        ConsentServer.setReachable(false);
        start();
        assertFalse(store().getBoolean("USER_AGREEMENT", false));
        assertFalse(js.contains(AFTER_SPLASH));

        // Reachability must come back before the retry is pressed, or the retry would fail again.
        ConsentServer.setReachable(true);
        press(activity.getString(com.velvabex.sdkmanager.R.string.tryagain));
        // No age was asked, so the user counts as under the age of consent and no form is needed.
        assertTrue(store().getBoolean("USER_AGREEMENT", false));
        assertTrue(js.contains(AFTER_SPLASH));
    }
}
