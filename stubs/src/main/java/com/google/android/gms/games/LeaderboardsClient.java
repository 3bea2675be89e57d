// Stand-in for Play Games Services v2's LeaderboardsClient: keeps each leaderboard's best score;
// the leaderboard "screen" is an Intent carrying the board's id and best score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * The highest score per board is kept in memory for this process only. Play Games keeps scores on
 * its servers, and its boards can rank smaller scores as better.
 */
public final class LeaderboardsClient {
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
    private static final Map<String, Long> bestScores = new HashMap<>();

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (leaderboardId == null || leaderboardId.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Leaderboard id must not be empty"));
        }
        Intent intent = new Intent(ACTION_VIEW_LEADERBOARD)
                .putExtra("leaderboardId", leaderboardId);
        synchronized (bestScores) {
            if (bestScores.containsKey(leaderboardId)) {
                intent.putExtra("bestScore", (long) bestScores.get(leaderboardId));
            }
        }
        return Tasks.forResult(intent);
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (bestScores) {
            Long best = bestScores.get(leaderboardId);
            // In this stub a larger score always wins.
            if (best == null || score > best) {
                bestScores.put(leaderboardId, score);
            }
        }
    }
}
