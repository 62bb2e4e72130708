// Stand-in for the adkit mediation SDK's AdType (no public artifact is known).
package com.adkit.mediation.core;

public enum AdType {
    BannerAd,
    NativeAd
}
