// Stand-in for the Play Games leaderboards API (Games.Leaderboards), with only the members the app
// calls. Each needs a connected client, which the stand-in GoogleApiClient never is.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Leaderboards {

    Leaderboards() {
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Games.checkConnected(client);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        Games.checkConnected(client);
        return new Intent();
    }
}
