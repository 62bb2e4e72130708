/*
 * One abstract class fills all three roles, so the same object can be handed to a Play services
 * ad, an Audience Network ad and an AdHandler. A subclass overrides only the callbacks its role
 * uses.
 */
package com.quaretix.common.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

/**
 * The ad layer's one listener. It is a Play services ads listener (onAdLoaded, onAdFailedToLoad,
 * onAdOpened, onAdClosed, onAdLeftApplication, onAdClicked), an Audience Network listener (onError
 * and the callbacks that take the Ad), and the listener an app sets on an AdHandler and an adapter
 * reports to (onAdLoaded, onAdFailed, onAdShown, onAdClosed, onAdClicked, onRewarded). Every
 * callback is empty.
 */
public abstract class AdListener extends com.google.android.gms.ads.AdListener implements com.facebook.ads.AdListener {

    /**
     * No resource group gave an ad.
     */
    public void onAdFailed() {
    }

    /**
     * The ad view was put into its container.
     */
    public void onAdShown() {
    }

    /**
     * A rewarded ad granted its reward.
     */
    public void onRewarded() {
    }

    /**
     * This is Audience Network's per-ad failure. AdHandler's onAdFailed is separate and comes only
     * after every group has failed.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
