/*
 * load starts at the first placement id. Each attempt destroys the previous interstitial, builds
 * one for the current id with a fresh listener, and loads it. Errors move on to the next id and
 * reach the given listener only after the last one. Loaded, clicked, impression, displayed and
 * dismissed events are passed on as they come.
 */
package com.quaretix.common.ads;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

/**
 * An Audience Network interstitial in the shape of the adkit ManagedInterstitialAd, over a list of
 * placement ids tried in turn until one loads.
 */
public class FacebookInterstitialAd {
    private final ArrayList<String> placementIds;
    private final InterstitialAdListener listener;
    private InterstitialAd interstitialAd;
    private Activity activity;
    private int placementIndex;

    /**
     * The config is the shared one of the ManagedInterstitialAd shape; an Audience Network
     * interstitial takes no options.
     */
    public FacebookInterstitialAd(ArrayList<String> placementIds, Bundle config, InterstitialAdListener listener) {
        // The caller's list is kept as is, not copied, so changing it later changes the ids that
        // get tried.
        this.placementIds = placementIds;
        this.listener = listener;
    }

    /**
     * The request is the AdMob one of the ManagedInterstitialAd shape; Audience Network takes none.
     */
    public void load(Activity activity, AdRequest request) {
        this.activity = activity;
        // Reset so that a new load starts over, even after earlier errors moved the index on.
        placementIndex = 0;
        loadPlacement();
    }

    public void show() {
        // Before the ad loads, or after destroy, nothing happens and no event reports it.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    // An Audience Network interstitial has nothing to pause or resume.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    private void loadPlacement() {
        // The interstitial for the previous id is released first, so at most one is held at a
        // time.
        destroy();
        interstitialAd = new InterstitialAd(activity, placementIds.get(placementIndex));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // With ids [a, b], an error on a loads b, and an error on b is passed on with b's
                // Ad and error.
                placementIndex++;
                if (placementIndex < placementIds.size()) {
                    loadPlacement();
                } else {
                    listener.onError(ad, adError);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                listener.onLoggingImpression(ad);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                listener.onInterstitialDisplayed(ad);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                listener.onInterstitialDismissed(ad);
            }
        });
        interstitialAd.loadAd();
    }
}
