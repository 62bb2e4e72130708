package com.facebook.ads.internal.adapters;

public class AdAdapterFactory {
    private static AdAdapter cachedAdapter;

    public AdAdapter createAdapter(com.facebook.ads.internal.r.b_2 adType) {
        // Once the static cache is set, it is returned whatever adType is requested, and no new
        // adapter is built.
        if (cachedAdapter != null) {
            return cachedAdapter;
        }
        // A null adType throws NullPointerException here.
        switch (adType) {
            case BANNER:
                return new BannerAdapter();
            case INTERSTITIAL:
                return new com.facebook.ads.internal.b.j();
            case NATIVE:
                return new com.facebook.ads.internal.b.l();
            case NATIVE_BANNER:
                return new com.facebook.ads.internal.b.m();
            case INSTREAM:
                return new InstreamVideoAdapter();
            case REWARDED_VIDEO:
                return new com.facebook.ads.internal.b.n();
        }

        // Types not listed above return null, so callers must handle a null adapter.
        return null;
    }
}
