/*
 * Shows two ads through the shared AdManager: a main banner and a splash interstitial. Each method
 * returns early if a handler under its name is already registered. It then builds one
 * ResourceGroup of three unit ids and attaches a listener that unregisters the handler when the ad
 * closes. Finally it shows the ad and registers the handler. The splash ad also needs the flag
 * that RemoteConfig stores, so it stays off until a successful fetch sets that flag true.
 */
package com.quaretix.selfiecamera.app.util;

import android.app.Activity;

import com.quaretix.common.ads.AdHandler;
import com.quaretix.common.ads.InterstitialAdHandler;
import com.quaretix.common.ads.AdListener;
import com.quaretix.common.ads.AdManager;
import com.quaretix.common.ads.ResourceGroup;
import com.quaretix.common.store.StoreHolder.Store;
import com.quaretix.common.util.Analytics;
import com.quaretix.photoeditor.tools.AdState;
import com.quaretix.selfiecamera.app.component.AppComponents;

import java.util.ArrayList;

public class AdLoader {

    public static void showMainBanner(final Activity activity) {

        // Ad-free users get no banner, and nothing is registered.
        if (FeatureFlags.isAdFree()) return;

        if (AdManager.getInstance().hasHandler("mainBanner")) {
            return;
        }

        ArrayList<ResourceGroup> groups = new ArrayList<>();

        String[] unitIds = new String[]{
            "ca-app-pub-0000000000000000/0000000001",
            "ca-app-pub-0000000000000000/0000000002",
            "ca-app-pub-0000000000000000/0000000003"
        };
        groups.add(new ResourceGroup(unitIds, 104, 1));

        final AdHandler banner = new AdHandler(groups, 5, "mainBanner");
        banner.setAdListener(new AdListener() {
            // The handler is removed from AdManager when its ad closes; load and failure events
            // are ignored.
            @Override public void onAdClosed() {
                AdManager.getInstance().removeHandler(banner);
            }

            @Override public void onAdLoaded() {
            }

            @Override public void onAdFailed() {
            }
        });

        banner.setPriority(0);

        banner.show(activity);

        // Registered after show, under the same name the hasHandler check uses.
        AdManager.getInstance().addHandler(banner);
    }

    public static void showSplashAd(final Activity activity) {

        if (AdManager.getInstance().hasHandler("splashInterstitial")) {
            return;
        }

        // This check runs after the duplicate guard and before logging, so the analytics event
        // counts only attempts that pass every gate.
        if (!shouldShowSplashAd()) {
            return;
        }

        Analytics.logEvent("splashInterstitial");

        ArrayList<ResourceGroup> groups = new ArrayList<>();

        String[] unitIds = new String[]{
                "ca-app-pub-0000000000000000/0000000004",
                "ca-app-pub-0000000000000000/0000000005",
                "ca-app-pub-0000000000000000/0000000006"
        };
        groups.add(new ResourceGroup(unitIds, 102, 1));

        final InterstitialAdHandler interstitial = new InterstitialAdHandler(groups, 3, "splashInterstitial");
        interstitial.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                AdManager.getInstance().removeHandler(interstitial);
            }

            @Override public void onAdLoaded() {
            }

            @Override public void onAdFailed() {
            }
        });

        interstitial.show(activity);

        AdManager.getInstance().addHandler(interstitial);
    }

    /**
     * Returns true only when the user is not premium, the stored flag is true, no ad is showing
     * and an ad is ready. For example, a true flag with isAdReady false gives false. A flag that
     * was never written reads as false.
     */
    private static boolean shouldShowSplashAd() {
        final Store remoteFlags = AppComponents.getProviderSource().getRemoteFlags();

        boolean remoteFlag = remoteFlags.getBoolean("show_splash_interstitial_ad", false);

        return !(AdState.isPremium
            || !remoteFlag
            || AdState.isShowingAd
            || !AdState.isAdReady);
    }
}
