// Stand-in for Audience Network's com.facebook.ads.AdView: a banner that shows a box saying "Ad".
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Nothing is fetched: loadAd puts the placeholder in and reports loaded on the main thread. */
public class AdView extends RelativeLayout implements Ad {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                float density = getResources().getDisplayMetrics().density;
                TextView box = new TextView(getContext());
                box.setText("Ad");
                box.setGravity(Gravity.CENTER);
                box.setTextColor(Color.rgb(0x26, 0x32, 0x38));
                box.setBackgroundColor(Color.rgb(0xB0, 0xBE, 0xC5));
                int width = adSize.getWidth() == -1 ? LayoutParams.MATCH_PARENT
                        : Math.round(adSize.getWidth() * density);
                removeAllViews();
                addView(box, new LayoutParams(width, Math.round(adSize.getHeight() * density)));
                if (listener != null) listener.onAdLoaded(AdView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
