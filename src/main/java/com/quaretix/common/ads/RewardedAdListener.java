/*
 * AdMobRewardedAd calls onRewarded when the reward is granted and onClose after every closing.
 */
package com.quaretix.common.ads;

/**
 * The reward side of an AdMobRewardedAd: the reward was granted, the ad was closed.
 */
public interface RewardedAdListener {

    void onRewarded();

    void onClose();
}
