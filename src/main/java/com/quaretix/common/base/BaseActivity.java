/*
 * Each lifecycle override calls the base class first and then the hooks, so a hook sees the screen
 * fully created or already paused. The title bar and the options menu are skipped when their id is
 * 0. The hooks from getBannerLayoutId on only return defaults that no code here reads; they are
 * left for subclasses to use.
 */
package com.quaretix.common.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.quaretix.common.util.Analytics;

/**
 * Base of the app's screens. After the subclass's onCreate it installs the title bar given by
 * getTitleResId() and calls loadAds(); it inflates getMenuResId() as the options menu, logs
 * getPageName() on every resume and calls pauseAds() on every pause. A subclass calls initAds()
 * when its ad views exist: that builds the banners (initBanners) and shows the ads (showAds).
 * Every hook has an empty default, so a screen overrides only what it uses.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after the subclass's onCreate, so the content view, and any Toolbar in
        // it, exists by now.
        super.onPostCreate(savedInstanceState);
        int titleResId = getTitleResId();
        if (titleResId != 0) {
            View titleBar = findViewById(titleResId);
            // An id that finds no view, or finds a view that is not a Toolbar, is ignored.
            if (titleBar instanceof Toolbar) {
                setSupportActionBar((Toolbar) titleBar);
            }
        }
        loadAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuResId = getMenuResId();
        if (menuResId != 0) {
            getMenuInflater().inflate(menuResId, menu);
            // Returning true makes the inflated menu appear.
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is logged on every resume, so coming back to a screen counts again.
        Analytics.logEvent("Page", getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ads are paused on every pause; resuming them is left to the screen.
        pauseAds();
    }

    protected void initAds() {
        // Banners are built before showAds runs, so showAds can display ads in them.
        initBanners();
        showAds();
    }

    /**
     * The screen's name for analytics.
     */
    protected String getPageName() {
        // Defaults to the simple class name, so each screen class logs under its own name.
        return getClass().getSimpleName();
    }

    /**
     * Id of the Toolbar in the content view that becomes the action bar; 0 for none.
     */
    protected int getTitleResId() {
        return 0;
    }

    /**
     * Menu resource inflated as the options menu; 0 for none.
     */
    protected int getMenuResId() {
        return 0;
    }

    /**
     * Called once, after onCreate.
     */
    protected void loadAds() {
    }

    protected void initBanners() {
    }

    protected void showAds() {
    }

    protected void pauseAds() {
    }

    protected int getBannerLayoutId() {
        return 0;
    }

    protected String getCardAdId() {
        return null;
    }

    protected String getInterAdId() {
        return null;
    }

    protected String getPrimaryAdId() {
        return null;
    }

    protected String getSecondaryAdId() {
        return null;
    }

    protected String getTertiaryAdId() {
        return null;
    }

    protected int getAdSlot() {
        return 0;
    }

    protected View getView() {
        return null;
    }

    protected boolean shouldShowAd() {
        return false;
    }

    protected void incrementAdCount() {
    }

    protected int getInterAdLimit() {
        return 0;
    }
}
