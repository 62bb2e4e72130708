package com.facebook.ads.internal.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for in-stream video ads. It builds a video view with overlay controls from the JSON
 * payload and forwards playback events to the listener.
 */
public class InstreamVideoAdapter extends com.facebook.ads.internal.b.q {

  protected Context context;
  protected JSONObject adPayload;
  protected com.facebook.ads.internal.u.c_2 adConfig;
  protected com.facebook.ads.internal.view.h.a_2 videoView;
  private com.facebook.ads.a.a_2 adListener;
  private String videoUrl;
  private com.facebook.ads.internal.view.h.c_2 videoController;
  private String placementId;
  private com.facebook.ads.internal.i.b_2 videoCacheManager;
  /**
   * The four listeners below are subscribed in initialize. Each one does nothing while adListener
   * is null, for example after onDestroy.
   */
  private final com.facebook.ads.internal.p.f<com.facebook.ads.internal.view.h.b.d_2> playbackCompleteListener =
      new com.facebook.ads.internal.p.f<com.facebook.ads.internal.view.h.b.d_2>() {
        @Override
        public Class<com.facebook.ads.internal.view.h.b.d_2> JE() {
          return com.facebook.ads.internal.view.h.b.d_2.class;
        }

        @Override
        public void a(com.facebook.ads.internal.view.h.b.d_2 event) {
          if (adListener == null) {
            return;
          }
          adListener.d(InstreamVideoAdapter.this);
        }
      };
  private final com.facebook.ads.internal.p.f<com.facebook.ads.internal.view.h.b.n> playStartedListener =
      new com.facebook.ads.internal.p.f<com.facebook.ads.internal.view.h.b.n>() {
        @Override
        public Class<com.facebook.ads.internal.view.h.b.n> JE() {
          return com.facebook.ads.internal.view.h.b.n.class;
        }

        @Override
        public void a(com.facebook.ads.internal.view.h.b.n event) {
          // This is recorded even without a listener, because tryAutoStart depends on it.
          videoStarted = true;
          if (adListener != null) {
            adListener.a(InstreamVideoAdapter.this);
          }
        }
      };
  private final com.facebook.ads.internal.p.f<com.facebook.ads.internal.view.h.b.f> errorListener =
      new com.facebook.ads.internal.p.f<com.facebook.ads.internal.view.h.b.f>() {
        @Override
        public Class<com.facebook.ads.internal.view.h.b.f> JE() {
          return com.facebook.ads.internal.view.h.b.f.class;
        }

        @Override
        public void a(com.facebook.ads.internal.view.h.b.f event) {
          if (adListener == null) {
            return;
          }

          adListener.a(InstreamVideoAdapter.this, com.facebook.ads.c_2.gp(2003));
        }
      };
  private final com.facebook.ads.internal.p.f<com.facebook.ads.internal.view.h.b.c_2> pauseListener =
      new com.facebook.ads.internal.p.f<com.facebook.ads.internal.view.h.b.c_2>() {
        @Override
        public Class<com.facebook.ads.internal.view.h.b.c_2> JE() {
          return com.facebook.ads.internal.view.h.b.c_2.class;
        }

        @Override
        public void a(com.facebook.ads.internal.view.h.b.c_2 event) {
          if (adListener != null) {
            adListener.b(InstreamVideoAdapter.this);
          }
        }
      };
  private boolean videoStarted = false;
  private boolean completionNotified = false;

  public InstreamVideoAdapter() {
  }

  /**
   * Playback is requested only if the video has started before and the view still exists. When the
   * controller's position is positive, the view seeks there first. Returns whether playback was
   * requested.
   */
  public boolean tryAutoStart() {
    if (videoStarted && videoView != null) {
      if (videoController.JJ() > 0) {
        videoView.gr(videoController.JJ());
      }
      videoView.a(com.facebook.ads.internal.view.h.a.a_2.AUTO_STARTED);
      return true;
    }
    return false;
  }

  /**
   * Only JSONException is reported to the listener. Any other exception, such as a
   * ClassCastException from serverData, reaches the caller.
   */
  public void loadAd(
          Context context,
          com.facebook.ads.a.a_2 adListener,
          Map<String, Object> serverData,
          com.facebook.ads.internal.u.c_2 adConfig,
          EnumSet<com.facebook.ads.k> cacheFlags) {
    try {
      JSONObject adPayload = (JSONObject) serverData.get("data");
      com.facebook.ads.internal.n.d_2 definition = (com.facebook.ads.internal.n.d_2) serverData.get("definition");
      // This value goes to setVideoProgressReportIntervalMs. Without a definition it is 200.
      int skipAfterSeconds = definition == null ? 200 : definition.JK();
      initialize(context, adListener, adPayload, adConfig, null, cacheFlags, skipAfterSeconds);
    } catch (JSONException e) {
      adListener.a(this, com.facebook.ads.c_2.aIU);
    }
  }

  private void initialize(
      Context context,
      com.facebook.ads.a.a_2 adListener,
      JSONObject adPayload,
      com.facebook.ads.internal.u.c_2 adConfig,
      Bundle savedInstanceState,
      EnumSet<com.facebook.ads.k> cacheFlags,
      int skipAfterSeconds)
      throws JSONException {
    // storing context/listeners to be used later
    this.context = context;
    this.adListener = adListener;
    this.adConfig = adConfig;
    this.adPayload = adPayload;
    // Reset here so that tryAutoStart ignores playback from an earlier load.
    this.videoStarted = false;
    // A missing "video" object throws JSONException before any view is built, and loadAd reports
    // it as an error.
    JSONObject videoJSON = adPayload.getJSONObject("video");
    placementId = adPayload.optString("ct");
    videoView = new com.facebook.ads.internal.view.h.a_2(context);
    videoView.setVideoProgressReportIntervalMs(skipAfterSeconds);
    // setupViews reads context, adPayload and videoView, so those fields must be assigned first.
    setupViews();

    // subscribe to video view events
    videoView.getEventBus().a(playbackCompleteListener, playStartedListener, errorListener, pauseListener);

    // Whenever this tracker fires, it calls onVideoCompleted. That method's flag limits the
    // listener call to once until onDestroy.
    ArrayList<com.facebook.ads.internal.e.b_2> trackers = new ArrayList<com.facebook.ads.internal.e.b_2>();
    trackers.add(
        new com.facebook.ads.internal.e.b_2(0.0000001, -1.0, 0.001, false) {
          @Override
          protected void a(
              boolean isBecomingVisible, boolean partialVisibilityChanged, com.facebook.ads.internal.e.c_2 viewabilityChecker) {
            onVideoCompleted();
          }
        });
    // loadAd always passes null here, so only the else branch runs from that path.
    if (savedInstanceState != null) {
      // reuse existing bundle
      videoController =
          new com.facebook.ads.internal.view.h.b_2(context, adConfig, videoView, trackers, placementId, savedInstanceState.getBundle("logger"), null);
    } else {
      videoController =
          new com.facebook.ads.internal.view.h.b_2(context, adConfig, videoView, trackers, placementId);
    }

    // If "videoURL" is missing below, loadAd reports an error after the listener has already
    // received this view.
    adListener.a(this, videoView);

    // The HD URL is used only on mobile internet, and only when it is present and non-null.
    // Otherwise "videoURL" is required.
    videoUrl = videoJSON.getString(
        com.facebook.ads.internal.z.b.t.bE(context) == com.facebook.ads.internal.z.b.t.a_2.MOBILE_INTERNET
            && videoJSON.has("videoHDURL")
            && !videoJSON.isNull("videoHDURL")
            ? "videoHDURL"
            : "videoURL");
    // With VIDEO caching the URI is set from a cache callback. Both callbacks set the same URI, so
    // the view gets one whichever callback fires.
    if (cacheFlags.contains(com.facebook.ads.k.VIDEO)) {
      videoCacheManager = new com.facebook.ads.internal.i.b_2(context);
      final com.facebook.ads.internal.i.b_2 cacheManager = videoCacheManager;
      cacheManager.bf(videoUrl);
      cacheManager.a(new com.facebook.ads.internal.i.a_2() {
          @Override
          public void Hq() {
            videoView.setVideoURI(getResolvedVideoUrl());
          }

          @Override
          public void Hr() {
            videoView.setVideoURI(getResolvedVideoUrl());
          }
        });
    } else {
      videoView.setVideoURI(getResolvedVideoUrl());
    }
  }

  /**
   * Returns the cache's result for the URL when a cache manager exists and that result is
   * non-empty. Otherwise it returns the remote URL, which may itself be null.
   */
  private String getResolvedVideoUrl() {
    String resolved =
        (videoCacheManager == null || videoUrl == null) ? "" : videoCacheManager.bG(videoUrl);

    if (TextUtils.isEmpty(resolved)) {
      resolved = videoUrl;
    }

    return resolved;
  }

  @Override
  public String getAdId() {
    return placementId;
  }

  /**
   * Nothing happens after onDestroy has cleared adConfig. adConfig is told before the listener,
   * and the flag allows one notification per load.
   */
  protected void onVideoCompleted() {
    if (adConfig == null) {
      return;
    }

    if (completionNotified) {
      return;
    }
    completionNotified = true;

    Map<String, String> data = new HashMap<String, String>();
    adConfig.a(placementId, data);

    if (adListener != null) {
      adListener.c(this);
    }
  }

  /**
   * Returns null when the countdown or its format is absent. A missing or malformed "capabilities"
   * object is logged and also yields null.
   */
  protected String getCountdownFormat() {
    assert (adPayload != null);
    try {
      JSONObject capabilities = adPayload.getJSONObject("capabilities");
      if (capabilities.has("countdown") && !capabilities.isNull("countdown")) {
        JSONObject countdownConfig = capabilities.getJSONObject("countdown");
        if (countdownConfig.has("format")) {
          return countdownConfig.optString("format");
        }
      }
      return null;
    } catch (Exception e) {
      Log.w(String.valueOf(InstreamVideoAdapter.class), "Invalid JSON", e);
      return null;
    }
  }

  protected void setupViews() throws JSONException {
    assert (context != null);
    assert (adPayload != null);

    // When "text" is missing, an empty object is used so that the skip labels fall back to their
    // default strings.
    JSONObject text = adPayload.optJSONObject("text");
    if (text == null) {
      text = new JSONObject();
    }

    videoView.a(new com.facebook.ads.internal.view.h.c.k(context));
    com.facebook.ads.internal.view.h.c.l volume = new com.facebook.ads.internal.view.h.c.l(context);
    videoView.a(volume);
    videoView.a(
        new com.facebook.ads.internal.view.h.c.d_2(
            volume, com.facebook.ads.internal.view.h.c.d_2.a_2.INVSIBLE));
    videoView.a(new com.facebook.ads.internal.view.h.c.b_2(context));

    String countdownFormat = getCountdownFormat();
    if (countdownFormat != null) {
      com.facebook.ads.internal.view.h.c.c_2 countdown =
          new com.facebook.ads.internal.view.h.c.c_2(context, countdownFormat);
      RelativeLayout.LayoutParams layoutParams =
          new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      countdown.setLayoutParams(layoutParams);
      countdown.setCountdownTextColor(Color.WHITE);
      videoView.a(countdown);
    }
    // cta
    if (adPayload.has("cta") && !adPayload.isNull("cta")) {
      JSONObject cta = adPayload.getJSONObject("cta");
      com.facebook.ads.internal.view.h.c.e button =
          new com.facebook.ads.internal.view.h.c.e(
              context, cta.getString("url"), adConfig, placementId, cta.getString("text"));
      RelativeLayout.LayoutParams layoutParams =
          new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      button.setLayoutParams(layoutParams);
      videoView.a(button);
    }
    // ad choices
    String adChoicesUrl = getAdChoicesUrl();
    // A null or empty URL leaves out the ad choices control.
    if (!TextUtils.isEmpty(adChoicesUrl)) {
      com.facebook.ads.internal.view.h.c.a_2 adChoices =
          new com.facebook.ads.internal.view.h.c.a_2(
              context, adChoicesUrl, placementId, new float[] {0, 0, 8, 0});
      videoView.a(adChoices);
    }
    // skip button
    int skipSeconds = getSkipSeconds();
    // A zero or negative value means no skip button, and so does -1 from a missing or unreadable
    // entry.
    if (skipSeconds > 0) {
      com.facebook.ads.internal.view.h.c.i skip =
          new com.facebook.ads.internal.view.h.c.i(
              context,
              skipSeconds,
              text.optString("skipAdIn", "Skip Ad in"),
              text.optString("skipAd", "Skip Ad"));
      RelativeLayout.LayoutParams layoutParams =
          new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      skip.setLayoutParams(layoutParams);
      skip.setPadding(0, 0, 0, 30);
      videoView.a(skip);
    }
  }

  protected String getAdChoicesUrl() {
    assert (adPayload != null);
    try {
      JSONObject capabilities = adPayload.getJSONObject("capabilities");
      if (capabilities.has("adChoices") && !capabilities.isNull("adChoices")) {
        JSONObject adChoicesConfig = capabilities.getJSONObject("adChoices");
        if (adChoicesConfig.has("url")) {
          return adChoicesConfig.getString("url");
        }
      }
      return null;
    } catch (Exception e) {
      Log.w(String.valueOf(InstreamVideoAdapter.class), "Invalid JSON", e);
      return null;
    }
  }

  /**
   * Returns -1 when "skipButton" or "skippableSeconds" is absent, or when the value is not an int.
   */
  protected int getSkipSeconds() {
    assert (adPayload != null);
    try {
      JSONObject capabilities = adPayload.getJSONObject("capabilities");
      if (capabilities.has("skipButton") && !capabilities.isNull("skipButton")) {
        JSONObject adChoicesConfig = capabilities.getJSONObject("skipButton");
        if (adChoicesConfig.has("skippableSeconds")) {
          return adChoicesConfig.getInt("skippableSeconds");
        }
      }
      return -1;
    } catch (Exception e) {
      Log.w(String.valueOf(InstreamVideoAdapter.class), "Invalid JSON", e);
      return -1; // invalid skipping
    }
  }

  @Override
  public void onDestroy() {
    if (videoView != null) {
      videoView.HF();
      videoView.JG();
    }
    // Every field is cleared so that the listener callbacks become no-ops. Resetting
    // completionNotified lets a later load notify completion again.
    adListener = null;
    adConfig = null;
    videoUrl = null;
    videoStarted = false;
    placementId = null;
    videoView = null;
    videoController = null;
    adPayload = null;
    context = null;
    completionNotified = false;
  }
}
