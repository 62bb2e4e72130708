/*
 * It is public, static and mutable, so anything put into it reaches every request built from it
 * afterwards.
 */
package com.quaretix.common.ads;

import android.os.Bundle;

/**
 * Holds the ad config that the AdMob native and interstitial requests and the Audience Network
 * interstitial are built with. It is empty: the requests use the networks' defaults.
 */
public class AdConfig {
    public static Bundle adConfig = new Bundle();
}
