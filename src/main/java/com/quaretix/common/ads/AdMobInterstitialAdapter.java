/*
 * Adapts a full-screen ManagedInterstitialAd to the AdAdapter contract. load replaces any previous
 * ad with one built from the ad unit ids and AdConfig.adConfig, then forwards load, failure and
 * close callbacks to listener. attachContainer ignores its argument and shows the ad. pause,
 * resume, destroy and attachContainer use interstitialAd directly, so load must run first.
 */
package com.quaretix.common.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adkit.mediation.core.ManagedInterstitialAd;
import com.quaretix.common.ads.AdListener;

public class AdMobInterstitialAdapter extends AdAdapter {
    private ManagedInterstitialAd interstitialAd;

    public AdMobInterstitialAdapter() {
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
        // resourceGroup must be non-null. Each load destroys the previous ad and clears loaded
        // until this request's load callback runs.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        loaded = false;
        // Success sets loaded; failure leaves it false from the reset just above.
        interstitialAd = new ManagedInterstitialAd(resourceGroup.adUnitIds.toArray(new String[0]), AdConfig.adConfig, new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdClosed() {
                // Runs AdListener's own close handling before the event is forwarded.
                super.onAdClosed();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        interstitialAd.load(activity, null);
    }

    @Override
    public View getView() {
        // Nothing is embedded; the ad displays itself full screen when attachContainer calls show.
        return null;
    }
}
