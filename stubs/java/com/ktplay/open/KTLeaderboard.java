/*
 * Stand-in for KTPlay leaderboards: a score report answers success for the signed-in guest.
 */
package com.ktplay.open;

import android.util.Log;

public class KTLeaderboard {

    public interface OnReportScoreListener {
        void onReportScoreResult(boolean success, String leaderboardId, long score, String userId, KTError error);
    }

    public static void reportScore(long score, String leaderboardId, String scoreTag, OnReportScoreListener listener) {
        Log.i("KTPlay", "score " + score + " to " + leaderboardId);
        KTUser user = KTAccountManager.currentAccount();
        listener.onReportScoreResult(user != null, leaderboardId, score, user == null ? null : user.getNickname(), null);
    }
}
