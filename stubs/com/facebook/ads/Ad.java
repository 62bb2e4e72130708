// Stand-in for Audience Network's com.facebook.ads.Ad, the type every ad reports itself as.
package com.facebook.ads;

public interface Ad {
}
