/*
 * Wraps a mediated ManagedAd banner so callers can load it and show it inside a host ViewGroup.
 * load picks an AdSize from adFormat, records pixel sizes, builds a fresh ManagedAd with a
 * listener and starts the request. When the load succeeds, the listener sets loaded and renders
 * into any container that attachContainer stored earlier. attachContainer handles the other order
 * by rendering at once if the ad is already loaded. The loaded, shown, listener, widthPx and
 * heightPx fields are inherited from AdAdapter.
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

public class AdMobBannerAdapter extends AdAdapter {
    private ManagedAd bannerAd;
    private ViewGroup container;

    /**
     * adFormat selects the size that load uses. For formats 1, 2 and 4, load replaces the height
     * of 50 and width of -1 set here.
     */
    public AdMobBannerAdapter(int type) {
        adFormat = type;
        adHeight = 50;
        adWidth = -1;
        initialize();
    }

    @Override
    public void attachContainer(ViewGroup viewGroup) {
        container = viewGroup;
        // Works in either order with load: if the ad has not loaded yet, the stored container is
        // rendered later by the onAdLoaded callback.
        if (isLoaded()) {
            renderInto(viewGroup);
        }
    }

    @Override
    public void pause() {
        if (bannerAd != null)
            bannerAd.pause();
    }

    @Override
    public void resume() {
        if (bannerAd != null)
            bannerAd.resume();
    }

    @Override
    public void destroy(boolean detach) {
        // The ad is torn down only when detach forces it or after renderInto has run, so a loaded
        // but unshown ad survives destroy(false). Exceptions from the ad's destroy are printed and
        // swallowed.
        if (detach || shown) {
            try {
                if (bannerAd != null) {
                    bannerAd.destroy();
                    bannerAd = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void load(Activity activity, ResourceGroup resourceGroup) {
        if (resourceGroup == null) return;
        // Reset so isLoaded() reports false until this request's onAdLoaded runs.
        loaded = false;

        AdSize adSize = null;

        // Format 1 is 320x50, format 4 is LARGE_BANNER with 320x100 recorded, and format 2 is
        // 300x250. For formats 1 and 2, a widthMode of 1 swaps the width for MATCH_PARENT. Any
        // other format leaves adSize null and load returns without a request, with loaded still
        // false.
        if (adFormat == 1) {
            adWidth = 320;
            adHeight = 50;
            adSize = new AdSize(widthMode == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : adWidth, adHeight);
        } else if (adFormat == 4) {
            adWidth = 320;
            adHeight = 100;
            adSize = AdSize.LARGE_BANNER;
        } else if (adFormat == 2) {
            adWidth = 300;
            adHeight = 250;
            adSize = new AdSize(widthMode == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : adWidth, adHeight);
        }

        if (adSize == null) {
            return;
        }

        // pixel size is only computed once
        if (widthPx <= 0) {
            // Reached only while widthPx is 0 or less, so the pixel sizes come from the first load
            // that picks a size. For example, loading format 2 after format 1 keeps the 320x50
            // pixel values.
            widthPx = adSize.getWidthInPixels(activity);
            heightPx = adSize.getHeightInPixels(activity);
        }

        AdType adType = AdType.BannerAd;


        AdRequestBuilder adRequestBuilder = new AdRequestBuilder(resourceGroup.adUnitIds.toArray(new String[0]), adSize);
        adRequestBuilder.setAdType(adType);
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
                // Drops the failed ad so pause, resume and getView see null. loaded stays false
                // from the reset at the top of load.
                if (bannerAd != null) {
                    bannerAd.destroy();

                    bannerAd = null;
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
        // The previous ad is destroyed before being replaced, so this adapter keeps at most one ad
        // alive.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = adRequestBuilder.build();
        bannerAd.load(activity, null);
    }

    @Override
    public View getView() {
        return getAdView();
    }

    private View getAdView() {
        return bannerAd != null ? bannerAd.getView() : null;
    }

    private void renderInto(ViewGroup viewContainer) {
        // The container only grows to the layout size and is never shrunk. The container must
        // already have layout params.
        int layoutHeight = getLayoutHeight();
        int layoutWidth = getLayoutWidth();

        if (viewContainer == null) {
            return;
        }
        // Clears the container first so an earlier ad view is replaced rather than stacked beside
        // the new one.
        viewContainer.removeAllViews();

        ViewGroup.LayoutParams layoutParams = viewContainer.getLayoutParams();
        View adView = getAdView();
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so a positive layout size replaces
        // either. For example, a height of 40 becomes 50 while a height of 120 stays 120.
        if (layoutParams.height < layoutHeight) layoutParams.height = layoutHeight;
        if (layoutParams.width < layoutWidth) layoutParams.width = layoutWidth;
        if (adView != null) {
            // addView throws IllegalStateException for a view that already has a parent, so the
            // old parent is emptied first; its other children are removed as well.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            viewContainer.setVisibility(View.VISIBLE);
            viewContainer.addView(adView);
            if (listener != null) listener.onAdShown();
        }

        // Set even when getAdView() returned null, which lets a later destroy(false) tear the ad
        // down.
        shown = true;
    }


}
