/*
 * RewardedAdHandler calls it. Unlike RewardedAdListener, it has no closing call.
 */
package com.quaretix.common.ads;

/**
 * Told by a RewardedAdHandler when its rewarded ad grants the reward.
 */
public interface RewardListener {

    void onRewarded();
}
