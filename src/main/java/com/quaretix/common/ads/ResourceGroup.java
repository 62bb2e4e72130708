/*
 * The fields are final and set once in the constructor. AdHandler reads unitKind and platform to
 * pick an adapter.
 */
package com.quaretix.common.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ad unit ids of one unit kind (102 interstitial, 103 rewarded, 104 banner or card) on one network
 * (1 AdMob, 2 Audience Network). The ids go to the network together, which tries them in turn.
 */
public class ResourceGroup {
    public final List<String> adUnitIds;
    public final int unitKind;
    public final int platform;

    public ResourceGroup(String[] adUnitIds, int unitKind, int platform) {
        // The ids are copied out of the array, so later writes to the array do not reach the
        // group; a null array throws.
        this.adUnitIds = new ArrayList<>(Arrays.asList(adUnitIds));
        this.unitKind = unitKind;
        this.platform = platform;
    }
}
