/*
 * Stand-in for Firebase Remote Config (not served by any registry here): there is no config
 * server, so every fetch fails as it does offline and the in-app defaults decide. Called members
 * only.
 */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {

    public static final class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
