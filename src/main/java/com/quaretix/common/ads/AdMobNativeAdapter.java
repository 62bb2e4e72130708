/*
 * Loads a mediated native ad through AdRequestBuilder and embeds its view in a host ViewGroup.
 * load chooses an AdSize from adFormat and stores pixel sizes. It then builds a ManagedAd whose
 * listener sets loaded and renders into any container that attachContainer saved. attachContainer
 * renders immediately when the ad has already loaded. renderInto grows the container's layout
 * params to the inherited layout size, moves the ad view in and marks the ad shown.
 */
package com.quaretix.common.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adkit.mediation.core.AdRequestBuilder;
import com.adkit.mediation.core.AdType;
import com.adkit.mediation.core.ManagedAd;
import com.quaretix.common.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Native-format ad built with the shared AdConfig.adConfig and rendered into the attached
 * container like a banner.
 */
public class AdMobNativeAdapter extends AdAdapter {
    private ManagedAd nativeAd;
    private ViewGroup container;

    /**
     * For format 1, load requests adWidth by adHeight, which is -1 by 80 unless these are changed
     * first; a width of -1 equals AdSize.FULL_WIDTH.
     */
    public AdMobNativeAdapter(int type) {
        adFormat = type;
        adHeight = 80;
        adWidth = -1;
    }

    @Override
    public void attachContainer(ViewGroup viewGroup) {
        container = viewGroup;
        if (isLoaded()) {
            renderInto(viewGroup);
        }
    }

    @Override
    public void pause() {
        if (nativeAd != null)
            nativeAd.pause();
    }

    @Override
    public void resume() {
        if (nativeAd != null)
            nativeAd.resume();
    }

    @Override
    public void destroy(boolean detach) {
        // Destroys only when forced or after rendering. Unlike the banner adapter, the nativeAd
        // reference is not cleared here.
        if (detach || shown) {
            if (nativeAd != null)
                nativeAd.destroy();
        }
    }

    @Override
    public void load(Activity activity, ResourceGroup resourceGroup) {
        if (resourceGroup == null) return;
        loaded = false;

        AdSize adSize = null;
        if (adFormat == 1) {
            // Format 1 uses the adapter's own width and height, and format 2 a fixed 360x320.
            // Other formats return before any request, leaving loaded false.
            adSize = new AdSize(adWidth, adHeight);
        } else if (adFormat == 2) {
            adSize = new AdSize(360, 320);
        }

        if (adSize == null) {
            return;
        }
        // Recomputed on every load, unlike the banner adapter's one-time guard.
        widthPx = adSize.getWidthInPixels(activity);
        heightPx = adSize.getHeightInPixels(activity);

        AdType adType = AdType.NativeAd;

        AdRequestBuilder adRequestBuilder = new AdRequestBuilder(resourceGroup.adUnitIds.toArray(new String[0]), adSize);
        adRequestBuilder.setAdType(adType);
        adRequestBuilder.setConfig(AdConfig.adConfig);
        adRequestBuilder.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                loaded = true;
                if (container != null) {
                    renderInto(container);
                }
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The failed ad is destroyed, but the field keeps pointing at it until the next
                // load builds a new one.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
        nativeAd = adRequestBuilder.build();
        nativeAd.load(activity, null);
    }

    @Override
    public View getView() {
        return getAdView();
    }

    private View getAdView() {
        return nativeAd != null ? nativeAd.getView() : null;
    }

    private void renderInto(ViewGroup viewContainer) {
        int layoutHeight = getLayoutHeight();
        int layoutWidth = getLayoutWidth();

        if (viewContainer == null) {
            return;
        }
        // Clears earlier content so the new ad view is not stacked beside an old one.
        viewContainer.removeAllViews();

        ViewGroup.LayoutParams layoutParams = viewContainer.getLayoutParams();
        // Layout params only grow: negative values such as MATCH_PARENT or WRAP_CONTENT are
        // replaced by a positive layout size, and larger values are kept.
        if (layoutParams.height < layoutHeight) layoutParams.height = layoutHeight;
        if (layoutParams.width < layoutWidth) layoutParams.width = layoutWidth;
        View adView = getAdView();
        if (adView != null) {
            // addView throws IllegalStateException for a view that already has a parent, so the
            // old parent is emptied first, siblings included.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            viewContainer.setVisibility(View.VISIBLE);
            viewContainer.addView(adView);
            if (listener != null) listener.onAdShown();
        }
        // Set even when no ad view was returned, which lets destroy(false) release the ad.
        shown = true;
    }
}
