// Stand-in for the adkit mediation SDK's AdRequestBuilder: ads whose view is a box saying "Ad".
package com.adkit.mediation.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/**
 * Nothing is fetched, so the unit ids, the ad type and the config are not needed: every ad loads
 * a placeholder of its size and reports it loaded on the main thread.
 */
public class AdRequestBuilder {
    private final AdSize adSize;
    private AdListener adListener;

    public AdRequestBuilder(String[] adUnitIds, AdSize adSize) {
        this.adSize = adSize;
    }

    public AdRequestBuilder setAdType(AdType adType) {
        return this;
    }

    public AdRequestBuilder setConfig(Bundle config) {
        return this;
    }

    public AdRequestBuilder setAdListener(AdListener adListener) {
        this.adListener = adListener;
        return this;
    }

    public ManagedAd build() {
        return new PlaceholderAd(adSize, adListener);
    }

    private static final class PlaceholderAd implements ManagedAd {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final AdSize adSize;
        private final AdListener adListener;
        private View view;
        private boolean destroyed;

        PlaceholderAd(AdSize adSize, AdListener adListener) {
            this.adSize = adSize;
            this.adListener = adListener;
        }

        @Override
        public void load(Activity activity, AdRequest request) {
            TextView box = new TextView(activity);
            box.setText("Ad");
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.rgb(0x26, 0x32, 0x38));
            box.setBackgroundColor(Color.rgb(0xB0, 0xBE, 0xC5));
            box.setLayoutParams(new ViewGroup.MarginLayoutParams(adSize.getWidthInPixels(activity),
                    adSize.getHeightInPixels(activity)));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) return;
                    view = box;
                    if (adListener != null) adListener.onAdLoaded();
                }
            });
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void destroy() {
            destroyed = true;
            view = null;
        }

        @Override
        public View getView() {
            return view;
        }
    }
}
