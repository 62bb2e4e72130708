/*
 * Loads a banner through FacebookAdLoader and embeds the resulting ManagedAd view in a host
 * ViewGroup. load picks a Facebook AdSize from adFormat and records its width and height. It then
 * builds the ad with a listener that sets loaded, renders into any container saved by
 * attachContainer and notifies listener; on an error, the listener destroys the ad and reports
 * failure. attachContainer renders immediately if the ad is already loaded. destroy ignores its
 * flag.
 */
package com.quaretix.common.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adkit.mediation.core.AdType;
import com.adkit.mediation.core.ManagedAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.quaretix.common.ads.AdListener;
import com.facebook.ads.AdSize;

public class FacebookBannerAdapter extends AdAdapter {
    private ManagedAd adView;
    private ViewGroup container;

    public FacebookBannerAdapter(int type) {
        adFormat = type;
        adHeight = 50;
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
        if (adView != null)
            adView.pause();
    }

    @Override
    public void resume() {
        if (adView != null)
            adView.resume();
    }

    @Override
    public void destroy(boolean detach) {

        // Returns early when load never built an ad, for example when the format had no size.
        if (adView == null) return;
        adView.destroy();
    }

    @Override
    public void load(Activity activity, ResourceGroup resourceGroup) {
        if (resourceGroup == null) return;
        loaded = false;


        AdSize adSize = null;
        if (adFormat == 1) {
            // Format 1 passes adWidth by adHeight, which is -1 by 50 unless changed, and format 2
            // uses RECTANGLE_HEIGHT_250. Other formats return with loaded false.
            adSize = new AdSize(adWidth, adHeight);
        } else if (adFormat == 2) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        }


        if (adSize == null) {
            return;
        }

        // Read straight from the AdSize without converting through the activity, so for format 1
        // they are -1 and 50.
        widthPx = adSize.getWidth();
        heightPx = adSize.getHeight();

        AdType adType = AdType.BannerAd;


        // The ad unit id collection is passed as is, not copied into an array as in the AdMob
        // adapters.
        FacebookAdLoader adLoader = new FacebookAdLoader(resourceGroup.adUnitIds, adSize);
        adLoader.setAdType(adType);
        adLoader.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                // The field keeps the destroyed ad until the next load replaces it.
                if (adView != null)
                    adView.destroy();
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loaded = true;
                if (container != null) {
                    renderInto(container);
                }
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Each load builds a new ad and overwrites the field.
        adView = adLoader.build();
        adView.load(activity, null);
    }

    @Override
    public View getView() {
        return getAdView();
    }

    private View getAdView() {
        return adView != null ? adView.getView() : null;
    }

    private void renderInto(ViewGroup viewContainer) {
        int layoutHeight = getLayoutHeight();
        int layoutWidth = getLayoutWidth();

        if (viewContainer == null)
            return;

        viewContainer.removeAllViews();
        ViewGroup.LayoutParams layoutParams = viewContainer.getLayoutParams();
        // Only grows the params: negative MATCH_PARENT or WRAP_CONTENT values are replaced by a
        // positive layout size, and larger values stay.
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

        // Set even without an ad view; destroy here does not check it.
        shown = true;
    }


}
