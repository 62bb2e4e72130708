/*
 * Adapts a FacebookInterstitialAd to AdAdapter. load copies the ad unit ids into a new list,
 * replaces the ad and starts a request whose listener only sets loaded on success. attachContainer
 * shows the ad full screen, and getView returns null. The error, click, impression, display and
 * dismissal callbacks do not reach listener, and pause, resume, destroy and attachContainer need
 * load to have run first.
 */
package com.quaretix.common.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

public class FacebookInterstitialAdapter extends AdAdapter {
    private FacebookInterstitialAd interstitialAd;

    public FacebookInterstitialAdapter() {
        loaded = false;
    }

    @Override
    public void attachContainer(ViewGroup viewGroup) {
        interstitialAd.show();
    }

    @Override
    public void pause() {
        interstitialAd.pause();
    }

    @Override
    public void resume() {
        interstitialAd.resume();
    }

    @Override
    public void destroy(boolean detach) {
        interstitialAd.destroy();
    }

    @Override
    public void load(Activity activity, ResourceGroup resourceGroup) {
        // The ids are copied into an ArrayList before being handed to the ad.
        ArrayList<String> platformIDs = new ArrayList<>();
        platformIDs.addAll(resourceGroup.adUnitIds);
        // Cleared so isLoaded() reads false until onAdLoaded runs; a failed load leaves it false.
        loaded = false;

        interstitialAd = new FacebookInterstitialAd(platformIDs, AdConfig.adConfig, new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                loaded = true;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        interstitialAd.load(activity, null);
    }

    @Override
    public View getView() {
        return null;
    }
}
