// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase Remote Config),
// with only the members the app calls. The app sets nothing on it.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
