/*
 * AdHandler reads these hooks when it displays an ad, and AdManager reads isPersistent when it
 * releases handlers.
 */
package com.quaretix.common.ads;

/**
 * Hooks a screen sets on an AdHandler with setCallback. The defaults: not persistent, never
 * blocked, nothing to do on load.
 */
public abstract class AdCallback {

    /**
     * True keeps the handler registered with AdManager when the screen that made it goes away, so
     * the next screen can take the loaded ad.
     */
    public boolean isPersistent() {
        return false;
    }

    /**
     * True holds the ad back instead of displaying it.
     */
    public boolean shouldBlockAd() {
        // This is checked before onAdLoaded, so a blocked ad never produces an onAdLoaded call.
        return false;
    }

    /**
     * The ad is loaded and is being displayed; a view ad's getAdView() is ready now.
     */
    public void onAdLoaded() {
    }
}
