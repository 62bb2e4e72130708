/*
 * Only display differs from AdHandler: the shown flag stops a second display, and neither attached
 * nor a null container blocks it.
 */
package com.quaretix.common.ads;

import java.util.ArrayList;

/**
 * Handler of a full-screen ad (kind 3, interstitial): displaying it shows the ad over the screen,
 * once.
 */
public class InterstitialAdHandler extends AdHandler {

    public InterstitialAdHandler(ArrayList<ResourceGroup> groups, int kind, String placement) {
        super(groups, kind, placement);
    }

    @Override
    protected void display() {
        // shown is tested before the callback, so on a repeat call the callback hears nothing.
        if (shown || !allowedByCallback() || adapter == null) {
            return;
        }
        // A full-screen adapter shows the ad itself; the container is not used.
        adapter.attachContainer(container);
        shown = true;
    }
}
