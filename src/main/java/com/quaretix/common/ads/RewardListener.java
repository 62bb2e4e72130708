package com.quaretix.common.ads;

/**
 * Told by an AdController when its rewarded ad grants the reward.
 */
public interface RewardListener {

    void onRewarded();
}
