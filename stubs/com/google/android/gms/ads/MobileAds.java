// Stand-in for play-services-ads' MobileAds: rewarded videos that load, then show and close; they
// grant no reward unless a test calls setRewardGranted(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    private static boolean rewardGranted;

    private MobileAds() {
    }

    /**
     * For tests only: true makes the rewarded videos shown from now on grant their reward before
     * they close, as one watched to its end does.
     */
    public static void setRewardGranted(boolean granted) {
        rewardGranted = granted;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new PlaceholderRewardedVideoAd();
    }

    /** Callbacks arrive on the main thread, as from the real SDK. */
    private static final class PlaceholderRewardedVideoAd implements RewardedVideoAd {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;
        private boolean loaded;
        private boolean destroyed;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            loaded = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) return;
                    loaded = true;
                    if (listener != null) listener.onRewardedVideoAdLoaded();
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded && !destroyed;
        }

        @Override
        public void show() {
            if (!isLoaded()) return;
            loaded = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && listener != null) listener.onRewardedVideoAdOpened();
                }
            });
            if (rewardGranted) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) listener.onRewarded(new RewardItem() {
                        });
                    }
                });
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && listener != null) listener.onRewardedVideoAdClosed();
                }
            });
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
            destroyed = true;
        }
    }
}
