package com.facebook.ads.internal.adapters;

/**
 * Both hooks are no-ops by default, so override only what is needed.
 */
public abstract class ImpressionListener {
    public void onImpressionStart() {}
    public void onImpressionEnd() {}
}
