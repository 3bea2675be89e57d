// Stand-in for Play Games Services v2's PlayGames (com.google.android.gms:play-services-games-v2):
// a local games service where sign-in always succeeds, saved games are files in the app's
// files/snapshots folder and leaderboards keep the best score submitted.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {
    }

    private static void checkInitialized() {
        if (PlayGamesSdk.appContext == null) {
            throw new IllegalStateException("PlayGamesSdk.initialize has not been called");
        }
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        checkInitialized();
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        checkInitialized();
        return new PlayersClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        checkInitialized();
        return new SnapshotsClient(new java.io.File(PlayGamesSdk.appContext.getFilesDir(), "snapshots"));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        checkInitialized();
        return new LeaderboardsClient();
    }
}
