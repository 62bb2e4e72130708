package com.facebook.ads.internal.adapters;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs an impression at most once, notifying the listener before and after
 * and adding the tracking parameters.
 */
public abstract class ImpressionLogger {
    protected final ImpressionListener impressionListener;
    protected final com.facebook.ads.internal.aa.a_2 analyticsProvider;
    private final Context context;
    private boolean impressionLogged;

    public ImpressionLogger(Context context, ImpressionListener impressionListener,
        com.facebook.ads.internal.aa.a_2 analyticsProvider) {
        this.context = context;
        this.impressionListener = impressionListener;
        this.analyticsProvider = analyticsProvider;
    }

    public final void logImpression() {
        // This flag makes repeat calls return early, so the listeners and tracking run at most
        // once per instance.
        if (impressionLogged) {
            // already logged
            return;
        }
        if (impressionListener != null) {
            impressionListener.onImpressionStart();
        }
        Map<String, String> trackEvent = new HashMap<>();
        if (analyticsProvider != null) {
            analyticsProvider.c(trackEvent);
        }
        addTrackingParams(trackEvent);
        // The flag is set only after the tracking params are added. If the provider or
        // addTrackingParams throws, a later call runs again and onImpressionStart fires a second
        // time.
        impressionLogged = true;
        com.facebook.ads.internal.z.b.c_2.n(context, "Impression logged");
        if (impressionListener != null) {
            impressionListener.onImpressionEnd();
        }
    }

    /**
     * Subclasses add their own entries to the map, after the analytics provider has filled it.
     */
    protected abstract void addTrackingParams(Map<String, String> trackEvent);
}
