/*
 * Wraps the Play services rewarded video instance for one activity. load installs a listener and
 * asks for the first unit id. Each load failure moves unitIndex on and asks for the next id, and
 * only the last failure reaches the AdListener, with its error code. Every unit is requested with
 * the same request. show, pause, resume and destroy act on the instance that load obtained, so
 * load must run first.
 */
package com.quaretix.common.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A Play services rewarded video over a list of ad unit ids, tried in turn until one loads. Load,
 * opening and closing go to the AdListener; the reward and the closing to the RewardedAdListener.
 */
public class AdMobRewardedAd {
    private final ArrayList<String> adUnitIds;
    private final AdListener listener;
    private RewardedAdListener rewardListener;
    private RewardedVideoAd rewardedVideoAd;
    private Activity activity;
    private AdRequest request;
    private int unitIndex;

    public AdMobRewardedAd(Collection<String> adUnitIds, AdListener listener) {
        // The ids are copied, so later changes to the caller's collection cannot shift the unit
        // indexes.
        this.adUnitIds = new ArrayList<>(adUnitIds);
        this.listener = listener;
    }

    public void setRewardListener(RewardedAdListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    /**
     * A null request loads with a default one.
     */
    public void load(Activity activity, AdRequest request) {
        this.activity = activity;
        this.request = request != null ? request : new AdRequest.Builder().build();
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // With ids [a, b], a failure of a loads b, and a failure of b reports b's error
                // code.
                unitIndex++;
                if (unitIndex < adUnitIds.size()) {
                    loadUnit();
                } else {
                    listener.onAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                listener.onAdOpened();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (rewardListener != null) {
                    rewardListener.onRewarded();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                listener.onAdClosed();
                // The AdListener hears of the closing first, then the reward listener; onClose
                // comes whether or not onRewarded came.
                if (rewardListener != null) {
                    rewardListener.onClose();
                }
            }
        });
        // This is reset after the listener is installed, so every load starts over at the first
        // id.
        unitIndex = 0;
        loadUnit();
    }

    public void show() {
        // If no video is loaded, nothing happens and no event reports it.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    public void pause() {
        rewardedVideoAd.pause(activity);
    }

    public void resume() {
        rewardedVideoAd.resume(activity);
    }

    public void destroy() {
        rewardedVideoAd.destroy(activity);
    }

    private void loadUnit() {
        rewardedVideoAd.loadAd(adUnitIds.get(unitIndex), request);
    }
}
