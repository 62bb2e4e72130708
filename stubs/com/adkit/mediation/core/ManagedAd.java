// Stand-in for the adkit mediation SDK's ManagedAd, a banner or native ad with its view.
package com.adkit.mediation.core;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;

public interface ManagedAd {

    /** A null request loads with the default one. */
    void load(Activity activity, AdRequest request);

    void pause();

    void resume();

    void destroy();

    View getView();
}
