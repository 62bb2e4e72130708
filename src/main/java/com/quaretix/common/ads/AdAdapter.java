package com.quaretix.common.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the network adapters. An adapter loads one ad of its format for a ResourceGroup and
 * puts it into the container it is given; a full-screen adapter shows its ad instead. Events go
 * to listener (onAdLoaded, onAdFailed, onAdShown, onAdClosed, onRewarded).
 */
public abstract class AdAdapter {
    protected int adFormat;
    protected int adHeight;
    protected int adWidth;
    protected int widthMode;
    protected int widthPx;
    protected int heightPx;
    protected boolean loaded;
    protected boolean shown;
    protected AdListener listener;

    /**
     * Clears the load state and the pixel size.
     */
    protected void initialize() {
        loaded = false;
        shown = false;
        widthPx = 0;
        heightPx = 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The height in pixels the container is grown to.
     */
    public int getLayoutHeight() {
        return heightPx;
    }

    /**
     * The width in pixels the container is grown to.
     */
    public int getLayoutWidth() {
        return widthPx;
    }

    public abstract void attachContainer(ViewGroup viewGroup);

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy(boolean detach);

    public abstract void load(Activity activity, ResourceGroup resourceGroup);

    public abstract View getView();
}
