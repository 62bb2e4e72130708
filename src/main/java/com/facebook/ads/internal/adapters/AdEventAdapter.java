package com.facebook.ads.internal.adapters;

import android.view.View;

/**
 * Every callback is a no-op default, so a subclass overrides only the events it handles. No method
 * is abstract.
 */
public abstract class AdEventAdapter {

  public void setAdAdapter(AdAdapter adAdapter) {}

  public void setAdData(com.facebook.ads.internal.b.l data) {}

  public void onViewAttached(View view) {}

  public void onViewDestroyed() {}

  public void onAdLoadStarted() {}

  public void onAdShown() {}

  public void onAdStarted() {}

  public void onAdPaused() {}

  public void onAdResumed() {}

  public void onAdStopped() {}

  public void onAdEventError(com.facebook.ads.internal.r.c_2 error) {}

  public void onVideoCompleted() {}

  public void onImpressionStart() {}

  public void onImpressionEnd() {}
}
