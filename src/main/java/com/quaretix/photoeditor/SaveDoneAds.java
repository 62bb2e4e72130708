/*
 * Creates the two save-done ad handlers and registers them with the AdManager singleton, each only
 * when no handler with its tag is already registered. The card handler draws on the B to D card
 * ids and the interstitial handler on the A to C interstitial ids. Each handler removes itself
 * from AdManager when its ad closes, so the next preload builds a fresh one. The interstitial is
 * also gated by AdState: the shown count must be below the limit, ads must not be turned off and
 * interstitials must be allowed.
 */
package com.quaretix.photoeditor;

import android.app.Activity;

import com.quaretix.common.ads.AdHandler;
import com.quaretix.common.ads.InterstitialAdHandler;
import com.quaretix.common.ads.AdListener;
import com.quaretix.common.ads.AdManager;
import com.quaretix.common.ads.ResourceGroup;
import com.quaretix.photoeditor.tools.AdState;

import java.util.ArrayList;

public class SaveDoneAds {

    public static void preloadSaveDoneCardAd(Activity context) {
        if (AdManager.getInstance().hasHandler("saveDonecard") == false) {
            ArrayList<ResourceGroup> cards = new ArrayList<>();
            cards.add(new ResourceGroup(new String[]{
                    EditorBridge.getInstance().getCardAdIdB(),
                    EditorBridge.getInstance().getCardAdIdC(),
                    EditorBridge.getInstance().getCardAdIdD()
            }, 104, 1));

            final AdHandler cardHandler = new AdHandler(cards, 2, "saveDonecard");
            cardHandler.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    // Removing the handler on close frees the tag, so a later preload passes the
                    // hasHandler check again.
                    AdManager.getInstance().removeHandler(cardHandler);
                }

                @Override
                public void onAdClicked() {
                }
            });
            cardHandler.load(context);
            AdManager.getInstance().addHandler(cardHandler);
        }
    }

    public static void preloadSaveDoneInterAd(Activity context) {
        if (AdManager.getInstance().hasHandler("saveDoneInter") == false && shouldShowInterAd()) {

            ArrayList<ResourceGroup> items = new ArrayList<>();
            items.add(new ResourceGroup(new String[]{
                    EditorBridge.getInstance().getInterAdIdA(),
                    EditorBridge.getInstance().getInterAdIdB(),
                    EditorBridge.getInstance().getInterAdIdC()}, 102, 1));
            final InterstitialAdHandler interHandler = new InterstitialAdHandler(items, 3, "saveDoneInter");
            interHandler.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    AdManager.getInstance().removeHandler(interHandler);
                }

                @Override
                public void onAdClicked() {
                }
            });
            interHandler.load(context);
            AdManager.getInstance().addHandler(interHandler);
        }
    }

    private static boolean shouldShowInterAd() {
        // With a limit of 1, a single shown interstitial (AdState.interAdCount raised to 1 by
        // SaveDoneActivity.showAds) blocks creating any further one.
        if (AdState.interAdCount < getInterAdLimit() && AdState.adFree == false && AdState.interAdAllowed) {
            return true;
        } else {
            return false;
        }
    }

    private static int getInterAdLimit() {
        return 1;
    }
}
