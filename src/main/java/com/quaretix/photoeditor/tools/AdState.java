/*
 * Static flags and a counter that any class in the process reads and writes directly, with no
 * locking or persistence, so every new process starts from the defaults.
 */
package com.quaretix.photoeditor.tools;

/**
 * Process-wide ad state shared by the host and the editor.
 */
public class AdState {
    /** Interstitials shown so far in this process. */
    public static int interAdCount;
    public static boolean adFree;
    /** Whether the save-done interstitial may be shown at all. */
    public static boolean interAdAllowed = true;
    public static boolean bannerShown;
    public static boolean isPremium;
    public static boolean isShowingAd;
    public static boolean isAdReady;
}
