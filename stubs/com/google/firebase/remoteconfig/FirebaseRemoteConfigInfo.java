// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (pre-v19 API), which no
// registry serves.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings getConfigSettings();
}
