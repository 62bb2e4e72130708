/*
 * A lazily made singleton whose list stays sorted by priority. Equal priorities keep the order in
 * which they were added, and index access walks the handlers in that order. Releasing takes a
 * handler out of the list before destroying it.
 */
package com.quaretix.common.ads;

import java.util.ArrayList;

/**
 * Process-wide register of the ad handlers that outlive the screen that made them (preloaded for
 * a later screen, or kept for the next one), found by placement.
 */
public class AdManager {
    private static AdManager instance;

    private final ArrayList<AdHandler> handlers = new ArrayList<>();

    private AdManager() {
    }

    /**
     * The method is synchronized, so first calls from two threads cannot make two instances.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public boolean hasHandler(String placement) {
        for (AdHandler handler : handlers) {
            // Only presence is reported. With several handlers for one placement, any match gives
            // true.
            if (handler.getPlacement().equals(placement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the handler once, after those of a lower or equal priority.
     */
    public void addHandler(AdHandler handler) {
        if (handlers.contains(handler)) {
            return;
        }
        int index = handlers.size();
        // This walks back from the end past higher priorities. With priorities [1, 3, 3, 5], a new
        // 3 goes in at index 3, after both 3s and before the 5.
        while (index > 0 && handlers.get(index - 1).getPriority() > handler.getPriority()) {
            index--;
        }
        handlers.add(index, handler);
    }

    public void removeHandler(AdHandler handler) {
        handlers.remove(handler);
    }

    public int getHandlerCount() {
        return handlers.size();
    }

    public AdHandler getHandler(int index) {
        return handlers.get(index);
    }

    /**
     * Switching ads off, when the editor or its save screen is left, releases and drops every
     * registered handler whose callback is not persistent; the screens register fresh ones when
     * they come again. Switching on needs nothing.
     */
    public void setAdsEnabled(boolean enabled) {
        if (!enabled) {
            releaseHandlers(false);
        }
    }

    /**
     * Called as the home screen goes away: when the app exits every handler is released; else
     * only those whose callback is not persistent.
     */
    public void setExiting(boolean exiting) {
        releaseHandlers(exiting);
    }

    private void releaseHandlers(boolean all) {
        // The loop runs backwards, so removing index i does not shift the handlers still to be
        // visited.
        for (int i = handlers.size() - 1; i >= 0; i--) {
            AdHandler handler = handlers.get(i);
            if (all || !handler.isPersistent()) {
                handlers.remove(i);
                handler.destroy(true);
            }
        }
    }
}
