/*
 * Three fixed answers about the home screen: the ad-free state is read from AdState.adFree at
 * every call, and the other two are constant false.
 */
package com.quaretix.selfiecamera.app.util;

import com.quaretix.photoeditor.tools.AdState;

/**
 * Switches of the home screen and its ads.
 */
public class FeatureFlags {

    /**
     * No home banner while the app runs ad free.
     */
    public static boolean isAdFree() {
        return AdState.adFree;
    }

    /**
     * The "more" button is shown.
     */
    public static boolean isHideMoreButton() {
        return false;
    }

    /**
     * A loaded home ad goes before the cards (header), not after them.
     */
    public static boolean isFooterLayout() {
        return false;
    }
}
