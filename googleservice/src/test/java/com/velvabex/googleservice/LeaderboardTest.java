/*
 * Checks Play Games leaderboards: submitted scores and the leaderboard id reach the Intent that
 * starts the leaderboard screen. Closing that screen, or failing to open it, is reported to
 * JavaScript as OnLeaderboardDismiss.
 */
package com.velvabex.googleservice;

import android.app.Activity;
import android.content.Intent;

import com.velvabex.sdkmanager.SDKManager;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeaderboardTest extends GameTest {
    @Test
    public void theLeaderboardOpensWithTheScoreAndItsDismissalReachesJs() {
        start();
        takeJs();
        GSSDK.submitScore("weekly", 120);
        // The lower score of 80 comes after 120, and the Intent must still carry 120 as the best
        // score.
        GSSDK.submitScore("weekly", 80);
        GSSDK.showLeaderboard("weekly");
        idle();
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("weekly", shown.getStringExtra("leaderboardId"));
        assertEquals(120, shown.getLongExtra("bestScore", 0));
        // Opening the leaderboard sends no JavaScript; the dismissal is sent only once the result
        // comes back.
        assertTrue(takeJs().isEmpty());

        // The game's Activity forwards the result when the player closes the leaderboard.
        SDKManager.onActivityResult(activity, 9004, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("AppProxy.invokeListener('OnLeaderboardDismiss')"), takeJs());
    }

    @Test
    public void aLeaderboardThatCannotOpenIsReportedDismissedAtOnce() {
        start();
        takeJs();
        // An empty id starts no Activity, and the dismissal is sent without waiting for a result.
        GSSDK.showLeaderboard("");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("AppProxy.invokeListener('OnLeaderboardDismiss')"), takeJs());
    }
}
