package com.facebook.ads.internal.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/** Ad adapter for banner ads */
public class BannerAdapter implements AdAdapter {

  final static String TAG = "h";

  Context context;

  com.facebook.ads.internal.u.c_2 adConfig;

  com.facebook.ads.internal.b.b_2 adListener;
  com.facebook.ads.internal.b.p viewabilityTracker;

  private String adId;
  private Map<String, Object> serverData;
  private com.facebook.ads.internal.view.c.a_2.b_2 viewListener;
  private com.facebook.ads.internal.view.c.a_2 webView;

  public BannerAdapter() {
  }

  @Override
  public String getAdId() {
    return adId;
  }

  @Override
  public final com.facebook.ads.internal.r.b_2 getAdType() {
    return com.facebook.ads.internal.r.b_2.BANNER;
  }

  /**
   * Loads the HTML creative into a web view. serverData must hold "definition" and "data". The
   * listener receives either error 2006 when the check below returns true, or the web view once
   * loading has started.
   */
  public void loadAd(
      Context context,
      com.facebook.ads.internal.u.c_2 adConfig,
      com.facebook.ads.internal.r.f adSize,
      com.facebook.ads.internal.b.b_2 adListener,
      Map<String, Object> serverData) {
    this.context = context;
    this.adConfig = adConfig;
    this.adListener = adListener;
    this.serverData = serverData;

    com.facebook.ads.internal.n.d_2 definition =
        (com.facebook.ads.internal.n.d_2) this.serverData.get("definition");
    com.facebook.ads.internal.b.o payload =
        com.facebook.ads.internal.b.o.p((JSONObject) this.serverData.get("data"));

    // adId is set before the early return, so getAdId has a value even for a rejected ad.
    this.adId = payload.Gp();

    if (com.facebook.ads.internal.a.e.a(context, payload, adConfig)) {
      this.adListener.a(this, com.facebook.ads.c_2.gp(2006));
      return;
    }

    viewListener =
        new com.facebook.ads.internal.view.c.a_2.c_2() {
          @Override
          public void a(String url, Map<String, String> params) {
            Uri uri = Uri.parse(url);

            // The click callback fires only for fbad URLs whose authority passes the check, and
            // only while a listener is set. The action below runs either way.
            if ("fbad".equals(uri.getScheme())
                && com.facebook.ads.internal.a.c_2.bg(uri.getAuthority())
                && BannerAdapter.this.adListener != null) {
              BannerAdapter.this.adListener.b(BannerAdapter.this);
            }

            final com.facebook.ads.internal.a.b_2 action =
                com.facebook.ads.internal.a.c_2.a(
                    BannerAdapter.this.context, BannerAdapter.this.adConfig, payload.Gp(), uri, params);

            if (action != null) {
              // Action failures are logged and swallowed, so an exception never escapes the web
              // view callback.
              try {
                action.Hq();
              } catch (Exception e) {
                Log.e(TAG, "Error executing action", e);
              }
            }
          }

          @Override
          public void Hr() {
            if (viewabilityTracker != null) {
              viewabilityTracker.Hq();
            }
          }

          @Override
          public void Hq() {
           viewabilityTracker.Hr();
          }
        };

    // The web view holds the listener only weakly. The viewListener field keeps it reachable until
    // onDestroy clears it.
    webView =
        new com.facebook.ads.internal.view.c.a_2(context, new WeakReference<>(viewListener), definition.Jj());
    webView.bo(definition.IV(), definition.IW());

    ImpressionListener impressionListener =
        new ImpressionListener() {
          @Override
          public void onImpressionStart() {
            if (BannerAdapter.this.adListener != null) {
              BannerAdapter.this.adListener.a(BannerAdapter.this);
            }
          }
        };

    // The tracker is created before the HTML is loaded, because the view callbacks above call into
    // it.
    viewabilityTracker =
        new com.facebook.ads.internal.b.p(
            context, adConfig, webView, webView.getViewabilityChecker(), impressionListener);
    viewabilityTracker.a(payload);

    webView.loadDataWithBaseURL(
        com.facebook.ads.internal.z.e.b_2.HM(), payload.IF(), "text/html", "utf-8", null);

    if (this.adListener != null) {
      this.adListener.a(this, webView);
    }
  }

  @Override
  public void onDestroy() {
    // Once the web view has been cleared, repeat calls do nothing.
    if (webView != null) {
      webView.destroy();
      webView = null;
      viewListener = null;
    }
  }
}
