/*
 * It adds only a second receiver for the reward; loading and display are those of
 * InterstitialAdHandler.
 */
package com.quaretix.common.ads;

import java.util.ArrayList;

/**
 * Handler of a rewarded ad (kind 6): a full-screen ad that also tells its RewardListener when the
 * reward is granted.
 */
public class RewardedAdHandler extends InterstitialAdHandler {
    private RewardListener rewardListener;

    public RewardedAdHandler(ArrayList<ResourceGroup> groups, int kind, String placement) {
        super(groups, kind, placement);
    }

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    protected void onRewarded() {
        // The handler's AdListener hears of the reward first, then the RewardListener; either one
        // may be unset.
        super.onRewarded();
        if (rewardListener != null) {
            rewardListener.onRewarded();
        }
    }
}
