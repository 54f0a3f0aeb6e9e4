// Stand-in for the Play Games achievements API (Games.Achievements), with only the members the app
// calls. Each needs a connected client, which the stand-in GoogleApiClient never is.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Achievements {

    Achievements() {
    }

    public void unlock(GoogleApiClient client, String id) {
        Games.checkConnected(client);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Games.checkConnected(client);
        return new Intent();
    }
}
