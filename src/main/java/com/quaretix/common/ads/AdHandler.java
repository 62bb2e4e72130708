/*
 * A handler walks its list of resource groups. loadNextGroup destroys the current adapter, builds
 * one for the next group that some adapter serves, and starts it; that adapter's listener then
 * reports back. A failure moves on to the next group, and running out of groups reports
 * onAdFailed. A load can be started by attach, load or show. A display asked for by show or showIn
 * is remembered in showRequested until onAdLoaded arrives. Only the adapter in the adapter field
 * counts; events from any earlier adapter are dropped.
 */
package com.quaretix.common.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Drives one ad for one placement. It tries its resource groups in order, each with the adapter
 * that fits the group's unit kind and network and the handler's kind, until one loads; a display
 * asked for before that happens once the ad has loaded. Kinds: 1 banner (320x50), 2 card
 * (300x250), 5 native card; 3 interstitial (InterstitialAdHandler), 6 rewarded (RewardedAdHandler).
 * Events go to the AdListener; the AdCallback can hold the ad back or take its view.
 */
public class AdHandler {
    /**
     * These are the unit kinds as ResourceGroup.unitKind stores them.
     */
    private static final int UNIT_INTERSTITIAL = 102;
    private static final int UNIT_REWARDED = 103;
    private static final int UNIT_BANNER = 104;
    /**
     * These are the network codes as ResourceGroup.platform stores them.
     */
    private static final int PLATFORM_ADMOB = 1;
    private static final int PLATFORM_FACEBOOK = 2;
    private static final int KIND_NATIVE_CARD = 5;

    private final ArrayList<ResourceGroup> groups;
    private final int kind;
    private final String placement;
    private AdListener adListener;
    protected AdCallback callback;
    protected AdAdapter adapter;
    protected ViewGroup container;
    protected boolean shown;
    private Activity activity;
    /**
     * Index of the group whose adapter is current. It is -1 before the first group and
     * groups.size() once every group is spent.
     */
    private int groupIndex;
    private int priority;
    /**
     * True from the start of an adapter's load until it loads or every group has failed; show uses
     * it to avoid starting a second load.
     */
    private boolean loading;
    private boolean attached;
    /**
     * Set by show or showIn and cleared by destroy; a load that finishes while it is set displays
     * the ad at once.
     */
    private boolean showRequested;

    public AdHandler(ArrayList<ResourceGroup> groups, int kind, String placement) {
        this.groups = groups;
        this.kind = kind;
        this.placement = placement;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * AdManager keeps its handlers in the order of this value, lowest first.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * Hosts the ad in this activity and loads it, unless a load was started already.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        // An adapter exists as soon as a load has started, loaded or not, so a second attach
        // reuses it; only destroy sets it back to null.
        if (adapter == null) {
            load(activity);
        }
    }

    /**
     * Loads the ad afresh, from the first resource group on.
     */
    public void load(Activity activity) {
        this.activity = activity;
        // Starting at -1 lets the pre-increment in loadNextGroup begin at group 0.
        groupIndex = -1;
        loadNextGroup();
    }

    /**
     * Displays the ad now if it is loaded, else once it loads; with nothing loading, a load is
     * started in the given activity (null keeps the one the handler has).
     */
    public void show(Activity activity) {
        if (activity != null) {
            this.activity = activity;
        }
        showRequested = true;
        if (isReady()) {
            display();
        } else if (!loading && this.activity != null) {
            // With no activity, no load can start, but the display request stays set and is met by
            // any later load.
            load(this.activity);
        }
    }

    /**
     * Displays the ad in this container, now if it is loaded, else once it loads.
     */
    public void showIn(ViewGroup container) {
        this.container = container;
        showRequested = true;
        // Unlike show, showIn never starts a load; it only waits for one.
        if (isReady()) {
            display();
        }
    }

    public void pause() {
        if (adapter != null) {
            adapter.pause();
        }
    }

    public void resume() {
        if (adapter != null) {
            adapter.resume();
        }
    }

    /**
     * Releases the ad; detach releases it even if it was never displayed.
     */
    public void destroy(boolean detach) {
        if (adapter != null) {
            adapter.destroy(detach);
            // Clearing this makes isReady false and lets a later attach load again.
            adapter = null;
        }
        loading = false;
        showRequested = false;
    }

    public boolean isReady() {
        return adapter != null && adapter.isLoaded();
    }

    public boolean isShown() {
        return shown;
    }

    public View getAdView() {
        return adapter != null ? adapter.getView() : null;
    }

    /**
     * True: the screen has put the ad view into a layout of its own, so the handler leaves it
     * there instead of putting it into its container.
     */
    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    boolean isPersistent() {
        return callback != null && callback.isPersistent();
    }

    int getPriority() {
        return priority;
    }

    /**
     * Puts the loaded ad into the container, unless the callback holds it back.
     */
    protected void display() {
        if (!allowedByCallback()) {
            return;
        }
        // The callback check ran first, so the callback's onAdLoaded has already been called even
        // when nothing is placed here: the view is attached elsewhere, there is no container, or
        // there is no adapter.
        if (attached || container == null || adapter == null) {
            return;
        }
        adapter.attachContainer(container);
        shown = true;
    }

    /**
     * False if the callback holds the ad back; else the callback is told the ad is loaded.
     */
    protected boolean allowedByCallback() {
        if (callback == null) {
            return true;
        }
        if (callback.shouldBlockAd()) {
            return false;
        }
        callback.onAdLoaded();
        return true;
    }

    protected void onRewarded() {
        if (adListener != null) {
            adListener.onRewarded();
        }
    }

    private void loadNextGroup() {
        // The adapter of the failed group is fully released before the next is built;
        // AdapterListener then drops any late events it sends.
        if (adapter != null) {
            adapter.destroy(true);
            adapter = null;
        }
        // Groups with no adapter are skipped. For example, with groups [rewarded on network 2,
        // rewarded on network 1], the first gives null and the second is loaded.
        while (++groupIndex < groups.size()) {
            ResourceGroup group = groups.get(groupIndex);
            AdAdapter next = createAdapter(group);
            if (next != null) {
                adapter = next;
                loading = true;
                // The listener is set before load, so events the adapter reports from within load
                // still reach this handler.
                next.listener = new AdapterListener(next);
                next.load(activity, group);
                return;
            }
        }
        // Reached only when every remaining group has been tried or skipped.
        loading = false;
        if (adListener != null) {
            adListener.onAdFailed();
        }
    }

    /**
     * Null for a group no adapter serves (an unknown kind or network, or a rewarded ad on Audience
     * Network).
     */
    private AdAdapter createAdapter(ResourceGroup group) {
        if (group == null || (group.platform != PLATFORM_ADMOB && group.platform != PLATFORM_FACEBOOK)) {
            return null;
        }
        // Only networks 1 and 2 get past the check above, so false here means network 2.
        boolean admob = group.platform == PLATFORM_ADMOB;
        switch (group.unitKind) {
            case UNIT_INTERSTITIAL:
                return admob ? new AdMobInterstitialAdapter() : new FacebookInterstitialAdapter();
            case UNIT_REWARDED:
                return admob ? new AdMobRewardedAdapter() : null;
            case UNIT_BANNER:
                // A banner unit also serves a native card, and the native adapter is given 2, the
                // card kind.
                if (kind == KIND_NATIVE_CARD) {
                    return admob ? new AdMobNativeAdapter(2) : new FacebookNativeAdapter(2);
                }
                // Kinds 1 and 2 are passed on as the banner size. A handler of any other kind gets
                // no adapter for a banner unit.
                if (kind == 1 || kind == 2) {
                    return admob ? new AdMobBannerAdapter(kind) : new FacebookBannerAdapter(kind);
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Takes the events of one adapter; those of an adapter the handler has let go are dropped.
     */
    private class AdapterListener extends AdListener {
        private final AdAdapter source;

        AdapterListener(AdAdapter source) {
            this.source = source;
        }

        @Override
        public void onAdLoaded() {
            // The source is compared with the current adapter because an adapter that has been let
            // go may still report; only the current one counts.
            if (source != adapter) return;
            loading = false;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            // adListener.onAdLoaded may have called destroy or load, so the current adapter is
            // checked again before displaying.
            if (showRequested && source == adapter) {
                display();
            }
        }

        @Override
        public void onAdFailed() {
            if (source != adapter) return;
            // The next group is tried; loadNextGroup destroys this failed adapter first.
            loadNextGroup();
        }

        @Override
        public void onAdShown() {
            if (source != adapter) return;
            if (adListener != null) {
                adListener.onAdShown();
            }
        }

        @Override
        public void onAdClosed() {
            if (source != adapter) return;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onRewarded() {
            if (source != adapter) return;
            AdHandler.this.onRewarded();
        }
    }
}
