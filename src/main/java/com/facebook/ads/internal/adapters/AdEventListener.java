package com.facebook.ads.internal.adapters;

/**
 * Callbacks for ad lifecycle events. Every method except onAdReady receives the adapter that the
 * event concerns.
 */
public interface AdEventListener {

    public void onAdReady();

    public void onAdLoaded(com.facebook.ads.internal.b.j interstitialAdAdapter);

    public void onAdError(com.facebook.ads.internal.b.j interstitialAdAdapter, com.facebook.ads.c_2 adError);

    public void onAdActionTaken(com.facebook.ads.internal.b.j interstitialAdAdapter, String link, boolean followRedirects);

    public void onAdClicked(com.facebook.ads.internal.b.j interstitialAdAdapter);

    public void onAdImpression(com.facebook.ads.internal.b.j interstitialAdAdapter);

    public void onAdClosed(com.facebook.ads.internal.b.j interstitialAdAdapter);
}
