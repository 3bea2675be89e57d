// Stand-in for Play Games Services v2's PlayersClient: the signed-in player's id.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class PlayersClient {
    private static String playerId;

    public Task<String> getCurrentPlayerId() {
        if (!GamesSignInClient.signedIn) {
            return Tasks.forException(new IllegalStateException("Not signed in"));
        }
        if (playerId == null) {
            // This stub makes a random id in each process. Play Games returns the player's lasting
            // id.
            playerId = UUID.randomUUID().toString();
        }
        return Tasks.forResult(playerId);
    }
}
