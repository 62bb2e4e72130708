/*
 * Base for camera fragments: onCreateView inflates the layout from getLayoutResId without
 * attaching it, then hands the root and its container to setupViews, which subclasses implement to
 * wire their controls.
 */
package com.quaretix.selfiecamera.app.camera.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaretix.selfiecamera.app.camera.control.CameraCoordinator;

public abstract class BaseCameraFragment extends Fragment {

    protected CameraCoordinator.Coordinator coordinator;

    /**
     * Subclasses read this inside setupViews during onCreateView, so a coordinator set after that
     * is not seen there; it can stay null.
     */
    public void setCoordinator(CameraCoordinator.Coordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(getLayoutResId(), parent, false);
        setupViews(root, parent);
        return root;
    }

    protected abstract void setupViews(View parentView, ViewGroup container);

    protected abstract int getLayoutResId();
}
