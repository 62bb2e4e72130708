/*
 * Adapts an AdMobRewardedAd to AdAdapter so the shared listener receives load, failure, reward and
 * close events. Each call to load creates a new ad with the resource group's ad unit ids, a load
 * listener and a reward listener, then starts the request. attachContainer shows the ad instead of
 * embedding it, and getView returns null. The other methods do nothing until load has created an
 * ad.
 */
package com.quaretix.common.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quaretix.common.ads.AdListener;

public class AdMobRewardedAdapter extends AdAdapter {

    private AdMobRewardedAd rewardedAd;

    public AdMobRewardedAdapter() {
        loaded = false;
    }

    @Override
    public void attachContainer(ViewGroup viewGroup) {
        if (rewardedAd != null)
            rewardedAd.show();
    }

    @Override
    public void pause() {
        if (rewardedAd != null) {
            rewardedAd.pause();
        }
    }

    @Override
    public void resume() {
        if (rewardedAd != null)
            rewardedAd.resume();
    }

    /**
     * The force flag is ignored. Any ad that was created is destroyed, but the reference is kept.
     */
    @Override
    public void destroy(boolean force) {
        if (rewardedAd != null)
            rewardedAd.destroy();
    }

    @Override
    public void load(Activity activity, ResourceGroup resourceGroup) {
        // resourceGroup must be non-null. The ad unit ids are passed as a collection. Cleared so
        // isLoaded() stays false until this request's load callback runs.
        loaded = false;
        rewardedAd = new AdMobRewardedAd(resourceGroup.adUnitIds, new AdListener() {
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
                // Runs AdListener's own close handling before forwarding the event.
                super.onAdClosed();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        // This onClose and the onAdClosed above both forward to listener.onAdClosed(); which of
        // them fires depends on AdMobRewardedAd.
        rewardedAd.setRewardListener(new RewardedAdListener() {
            @Override
            public void onRewarded() {
                if (listener != null) {
                    listener.onRewarded();
                }
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        // The null second argument matches the other adapters' load calls.
        rewardedAd.load(activity, null);
    }

    @Override
    public View getView() {
        return null;
    }
}
