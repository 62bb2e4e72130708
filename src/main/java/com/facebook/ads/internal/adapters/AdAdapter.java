package com.facebook.ads.internal.adapters;

/**
 * Interface for all ad adapters
 * Specifies how to check the type of adapter as well as seamless destruction of the ad.
 */
public interface AdAdapter {

    /**
     * Returns the type of this AdAdapter
     * Each class implementing this interface should only return one value.
     * @return a value of type {@link com.facebook.ads.internal.r.b_2}
     */
    com.facebook.ads.internal.r.b_2 getAdType();

    /**
     * Destroys the ad object.
     * The actual implementation depends upon the adapter.
     */
    public void onDestroy();

    /**
     * BannerAdapter and InstreamVideoAdapter both return null here until a load sets the value,
     * and InstreamVideoAdapter returns null again after onDestroy.
     */
    String getAdId();
}
