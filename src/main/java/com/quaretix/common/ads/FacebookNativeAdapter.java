/*
 * Loads a Facebook native ad through FacebookAdLoader, keeps the returned Ad as nativeAdData, and
 * renders it by inflating a layout into a host container. load stores the activity for later
 * inflation and AdChoicesView creation, picks an AdSize from adFormat, and builds a ManagedAd.
 * That ad's listener saves the ad data and renders into any container set by attachContainer. The
 * public bind and attach methods fill caller-supplied views, collecting the media and
 * call-to-action views in clickableViews. getView returns null, so display goes through renderInto
 * or those methods.
 */
package com.quaretix.common.ads;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adkit.mediation.core.AdType;
import com.adkit.mediation.core.ManagedAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.quaretix.common.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.quaretix.common.R;
import com.quaretix.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdapter extends AdAdapter {
    private ManagedAd adView;
    private ViewGroup container;
    /**
     * Set by the load callback. Each bind method checks that it is a NativeAd and otherwise does
     * nothing.
     */
    private Ad nativeAdData;
    /**
     * Stored by load and cleared by destroy. renderInto inflates with it, and attachAdChoices
     * returns early while it is null.
     */
    private Activity activity;
    /**
     * bindMediaView and bindCallToAction append to this list; nothing in this class clears it, so
     * repeated binds accumulate entries.
     */
    List<View> clickableViews = new ArrayList<>();

    /**
     * With format 1, load requests adWidth by adHeight, which is -1 by 50 unless changed
     * beforehand.
     */
    public FacebookNativeAdapter(int type) {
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
        // Nothing is released if no ad was built. The activity is cleared first, so a later
        // attachAdChoices call returns without adding a view.
        if (adView != null) {
            this.activity = null;
            unregisterAd(nativeAdData);
            adView.destroy();
        }
    }

    @Override
    public void load(Activity activity, ResourceGroup resourceGroup) {
        if (resourceGroup == null) return;
        this.activity = activity;
        loaded = false;

        AdSize adSize = null;
        // Format 1 uses the adapter's own size and format 2 a fixed 360x320. Other formats return
        // with loaded false, although the activity has already been stored.
        if (adFormat == 1) {
            adSize = new AdSize(adWidth, adHeight);
        } else if (adFormat == 2) {
            adSize = new AdSize(360, 320);
        }

        if (adSize == null) {
            return;
        }

        // Raw values held by the AdSize, not converted through the activity; for format 1 they are
        // -1 and 50.
        widthPx = adSize.getWidth();
        heightPx = adSize.getHeight();
        AdType adType = AdType.NativeAd;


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
                // Saved before renderInto runs, because renderInto reads nativeAdData and does
                // nothing while it is null.
                nativeAdData = ad;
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
        adView = adLoader.build();
        adView.load(activity, null);
    }

    @Override
    public View getView() {
        return null;
    }

    public void bindIcon(ImageView imageView) {
        if (nativeAdData != null) {
            if (nativeAdData instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) nativeAdData;
                nativeAd.getAdIcon();
            }
        }
    }

    /**
     * The container's layout params must be MarginLayoutParams or the cast throws
     * ClassCastException. Passing them back through setLayoutParams makes the new width take
     * effect on the next layout.
     */
    public void setWidthOf(int width, LinearLayout adChoicesContainer) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adChoicesContainer.getLayoutParams();
        layoutParams.width = width;
        adChoicesContainer.setLayoutParams(layoutParams);
    }

    // Fits the media view to the screen width, capped at two thirds of the screen height.
    public int bindMediaView(MediaView mediaView) {
        if (nativeAdData != null) {
            if (nativeAdData instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) nativeAdData;
                NativeAdBase.Image image = nativeAd.getAdCoverImage();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mediaView.getLayoutParams();
                // Width-to-height ratio of the cover image; for example, 1200x628 gives about
                // 1.91.
                float wh = (float) image.getWidth() / (float) image.getHeight();

                // Screen width minus 18dp on each side. If the screen is 1080px and dpToPx(18) is
                // 54, the width is 972 and the height is (int)(972 / 1.91 + 0.5) = 509.
                layoutParams.width = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(18) * 2;
                layoutParams.height = (int) (layoutParams.width / wh + 0.5);

                // For a 600x1200 cover (ratio 0.5) on a 1080x1920 screen, the height would be
                // 1944. It is capped to 1280, and the width becomes (int)(1280 * 0.5 + 0.5) = 640.
                if (layoutParams.height > DensityUtils.getScreenHeight() * 2.0 / 3.0) {
                    layoutParams.height = (int) (DensityUtils.getScreenHeight() * 2.0 / 3.0);
                    layoutParams.width = (int) (layoutParams.height * wh + 0.5);
                }
                mediaView.setLayoutParams(layoutParams);
                // Appended on every call, so binding again adds the same view a second time.
                clickableViews.add(mediaView);
                // Returns the final width, or 0 when there is no NativeAd data.
                return layoutParams.width;
            }
        }
        return 0;
    }

    public void bindTitle(TextView titleView) {
        if (nativeAdData != null) {
            if (nativeAdData instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) nativeAdData;
            }
        }
    }

    public void bindBody(TextView bodyView) {
        if (nativeAdData != null) {
            if (nativeAdData instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) nativeAdData;
            }
        }
    }

    public void bindDescription(TextView descriptionView) {
        if (nativeAdData != null) {
            if (nativeAdData instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) nativeAdData;
                String text = nativeAd.getAdBodyText();
                descriptionView.setText(text);
            }
        }
    }

    public void bindSocialContext(TextView socialContextView) {
        if (nativeAdData != null) {
            if (nativeAdData instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) nativeAdData;
            }
        }
    }

    public void bindCallToAction(Button actionView) {
        if (nativeAdData != null) {
            if (nativeAdData instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) nativeAdData;
                String text = nativeAd.getAdCallToAction();
                actionView.setText(text);
                // Appended on every call, like the media view.
                clickableViews.add(actionView);
            }
        }
    }

    public void attachAdChoices(LinearLayout adChoicesContainer) {
        if (nativeAdData != null) {
            if (nativeAdData instanceof NativeAd) {
                // Creating an AdChoicesView needs the activity, so nothing is added after destroy
                // or before load.
                if (activity == null) return;
                NativeAd nativeAd = (NativeAd) nativeAdData;
                AdChoicesView adOptionsView = new AdChoicesView(activity, nativeAd, true);
                adChoicesContainer.addView(adOptionsView);
            }
        }
    }

    public void registerView(View nativeAdLayout) {
        if (nativeAdData != null) {
            if (nativeAdData instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) nativeAdData;

            }
        }
    }

    private void bindAd(ViewGroup fan_container, Ad fanNativeAd) {
        if (nativeAdData != null) {
            if (nativeAdData instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) fanNativeAd;
            }
        }
    }

    /**
     * destroy passes nativeAdData itself, so the object checked here is the same one that is cast
     * below.
     */
    private void unregisterAd(Ad ad) {
        if (nativeAdData != null) {
            if (nativeAdData instanceof NativeAd) {
                ((NativeAd) ad).unregisterView();
            }
        }
    }

    /**
     * Does nothing unless the ad data is a NativeAd. Inflation needs the activity stored by load.
     */
    private void renderInto(ViewGroup viewContainer) {

        if (nativeAdData != null) {
            if (nativeAdData instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) nativeAdData;
                NativeAdBase.Image coverMedia = nativeAd.getAdCoverImage();

                nativeAd.getAdIcon();
                String text = nativeAd.getAdCallToAction();
                String description = nativeAd.getAdBodyText();
                nativeAd.getAdSocialContext();

                bindAd(viewContainer, nativeAd);


                int layoutHeight = getLayoutHeight();
                int layoutWidth = getLayoutWidth();

                // A null container returns here after the getters above have run, and shown stays
                // unchanged.
                if (viewContainer == null)
                    return;

                viewContainer.removeAllViews();
                ViewGroup.LayoutParams layoutParams = viewContainer.getLayoutParams();
                // Only grows the params: negative MATCH_PARENT or WRAP_CONTENT values are replaced
                // by a positive layout size, and larger values stay.
                if (layoutParams.height < layoutHeight) layoutParams.height = layoutHeight;
                if (layoutParams.width < layoutWidth) layoutParams.width = layoutWidth;
                // Inflating with a null root returns a view with no parent and drops the layout
                // root's own layout params, so the parent check below finds nothing to detach.
                View adView = LayoutInflater.from(activity).inflate(R.layout.ad_fan_banner_layout, null);
                ImageView iconView = adView.findViewById(R.id.native_ad_icon);

                TextView titleView = adView.findViewById(R.id.native_ad_title);


                nativeAd.getAdIcon();

                if (adView != null) {
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    viewContainer.setVisibility(View.VISIBLE);
                    // removeAllViews above ensures this inflated layout is the container's only
                    // child.
                    viewContainer.addView(adView);
                    if (listener != null) listener.onAdShown();
                }
                // Set only when the data is a NativeAd and a container was given; destroy here
                // does not read it.
                shown = true;
            }
        }
    }
}
