// Stand-in for the adkit mediation SDK's ManagedInterstitialAd: loads, then shows and closes.
package com.adkit.mediation.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Nothing is fetched or drawn: load reports loaded, and show reports opened, then closed, each on
 * the main thread.
 */
public class ManagedInterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public ManagedInterstitialAd(String[] adUnitIds, Bundle config, AdListener adListener) {
        this.adListener = adListener;
    }

    /** A null request loads with the default one. */
    public void load(Activity activity, AdRequest request) {
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                loaded = true;
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded || destroyed) return;
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) adListener.onAdOpened();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) adListener.onAdClosed();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
