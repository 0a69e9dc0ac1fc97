// Stand-in for Firebase Remote Config, which is not served here. The app sets its settings and
// defaults and asks for a fetch, but reads no value, so there is nothing to keep or fetch.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaultsAsync(int xmlResId) {
    }

    /** No server here: nothing is fetched. */
    public void fetchAndActivate() {
    }
}
