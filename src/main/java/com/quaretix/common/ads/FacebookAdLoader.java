/*
 * A builder: each build passes the placement ids, size, ad type and listener it holds to a new
 * FacebookAd, which then loads on its own. That FacebookAd is the Audience Network listener of
 * every ad it creates. It forwards loaded, clicked and impression events as they come, but errors
 * only after the last placement has failed. It holds at most one ad at a time, because each new
 * placement destroys the previous banner or native ad first.
 */
package com.quaretix.common.ads;

import android.app.Activity;
import android.view.View;

import com.adkit.mediation.core.AdType;
import com.adkit.mediation.core.ManagedAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds an Audience Network banner (AdView) or native ad (NativeAd) as an adkit ManagedAd, so the
 * Facebook adapters drive it as the AdMob ones drive theirs. The placement ids are tried in turn
 * until one loads. A native ad has no view: the adapter lays it out from the loaded Ad.
 */
public class FacebookAdLoader {
    private final ArrayList<String> placementIds;
    private final AdSize adSize;
    private AdType adType;
    private com.facebook.ads.AdListener adListener;

    public FacebookAdLoader(Collection<String> placementIds, AdSize adSize) {
        // The ids are copied once here. Every built ad shares this copy, and none of them changes
        // it.
        this.placementIds = new ArrayList<>(placementIds);
        this.adSize = adSize;
    }

    /**
     * Only AdType.NativeAd is told apart; any other value, including null, builds a banner.
     */
    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setAdListener(com.facebook.ads.AdListener adListener) {
        this.adListener = adListener;
    }

    public ManagedAd build() {
        return new FacebookAd(placementIds, adSize, adType, adListener);
    }

    /**
     * Each instance keeps its own place in the list, so two built ads load independently.
     */
    private static class FacebookAd implements ManagedAd, NativeAdListener {
        private final ArrayList<String> placementIds;
        private final AdSize adSize;
        private final AdType adType;
        private final com.facebook.ads.AdListener adListener;
        private Activity activity;
        private AdView adView;
        private NativeAd nativeAd;
        private int placementIndex;

        FacebookAd(ArrayList<String> placementIds, AdSize adSize, AdType adType, com.facebook.ads.AdListener adListener) {
            this.placementIds = placementIds;
            this.adSize = adSize;
            this.adType = adType;
            this.adListener = adListener;
        }

        /**
         * The request is the AdMob one of the adkit shape; Audience Network takes none.
         */
        @Override
        public void load(Activity activity, AdRequest request) {
            this.activity = activity;
            // A new load starts over at the first placement id; with an empty list, get(0) throws.
            placementIndex = 0;
            loadPlacement();
        }

        private void loadPlacement() {
            // The ad of the previous placement is released, so only one ad is held at a time.
            destroy();
            String placementId = placementIds.get(placementIndex);
            if (adType == AdType.NativeAd) {
                nativeAd = new NativeAd(activity, placementId);
                nativeAd.setAdListener(this);
                nativeAd.loadAd();
            } else {
                // adSize is used only here; a native ad takes no size.
                adView = new AdView(activity, placementId, adSize);
                adView.setAdListener(this);
                adView.loadAd();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // With ids [a, b], an error on a loads b, and an error on b goes to the listener with
            // b's Ad and error.
            placementIndex++;
            if (placementIndex < placementIds.size()) {
                loadPlacement();
            } else {
                adListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            adListener.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            adListener.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            adListener.onLoggingImpression(ad);
        }

        /**
         * Media downloads are not forwarded, because the plain Audience Network listener it
         * reports to has no such call.
         */
        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        // Audience Network ads have nothing to pause or resume.
        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void destroy() {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        }

        @Override
        public View getView() {
            // Null until a banner is built and again after destroy.
            return adView;
        }
    }
}
