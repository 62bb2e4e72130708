/*
 * Builds the camera control panel: capture button, last-photo thumbnail, filter button and a busy
 * overlay. setupViews measures room as display height minus the coordinator's top inset, compares
 * it with the capture drawable height plus spacing, and either gives the panel that full height or
 * overlays a compact, transparent panel. Clicks go to the coordinator's action handler unless the
 * coordinator reports busy. The coordinator's callbacks show or hide the overlay and report new
 * photos, and onResume reloads the newest saved photo into the thumbnail.
 */
package com.quaretix.selfiecamera.app.camera.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaretix.common.data.PhotoSet;
import com.quaretix.common.store.StoreHolder;
import com.quaretix.common.util.Analytics;
import com.quaretix.common.util.ImageSaver;
import com.quaretix.common.util.ScreenUtils;
import com.quaretix.photoeditor.filter.FilterIds;
import com.quaretix.selfiecamera.R;
import com.quaretix.selfiecamera.app.camera.control.CameraCoordinator;
import com.quaretix.selfiecamera.app.component.AppComponents;
import com.quaretix.selfiecamera.app.view.ViewCaptureButton;

import java.util.List;

public class CameraFragment extends BaseCameraFragment
        implements View.OnClickListener, CameraCoordinator.Callbacks {

    private View controlsView;
    private ImageView previewButton;
    private ImageView filterButton;
    private View busyOverlay;
    private String lastPhotoPath;

    private int orientation;
    private ViewCaptureButton captureButton;

    @Override
    protected void setupViews(View parent, ViewGroup container) {
        // Starts at WRAP_CONTENT; the roomy branch below overwrites it with the computed panel
        // height.
        container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        controlsView = parent.findViewById(R.id.c8);
        // Waits for the first layout pass that gives the panel a real size, then reports that
        // height to the action handler once.
        controlsView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Zero-size passes return without removing the listener, so it keeps
                        // waiting for a measured layout.
                        if (controlsView.getWidth() <= 0 || controlsView.getHeight() <= 0) return;

                        controlsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (coordinator != null) {
                            coordinator.getActionHandler().setPanelHeight(controlsView.getHeight());
                        }
                    }
                });
        captureButton = (ViewCaptureButton) controlsView.findViewById(R.id.c9);
        previewButton = (ImageView) controlsView.findViewById(R.id.d5);
        filterButton = (ImageView) controlsView.findViewById(R.id.cn);
        busyOverlay = controlsView.findViewById(R.id.d6);

        captureButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        // A view rebuilt while the coordinator is still busy starts with the overlay visible.
        if (coordinator != null && coordinator.getState().isBusy()) {
            showBusyIndicator();
        }

        if (coordinator != null) {
            int statusBarHeight = coordinator.getState().getTopInset();

            // The density is cast to int before multiplying, so 2.75 becomes 2 and spacing is
            // 20px, not 27px.
            int screenHeight = getResources().getDisplayMetrics().heightPixels - statusBarHeight;
            Drawable buttonBackground = getResources().getDrawable(R.drawable.lg);
            int spacing = (int) getResources().getDisplayMetrics().density * 10;
            // Example: a 200px drawable at density 3 gives spacing 30 and panelHeight 230.
            int panelHeight = buttonBackground.getIntrinsicHeight() + spacing;

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                    controlsView.getLayoutParams();

            // Example: a 1920px display with a 72px inset gives 1848, which is at least 230, so
            // the panel takes the full height below the inset.
            if (screenHeight >= panelHeight) {
                captureButton.setImageDrawable(buttonBackground);

                // In full-screen mode the navigation bar height is added so the panel reaches the
                // bottom edge.
                if (ScreenUtils.isFullScreen()) {
                    params.height = screenHeight + ScreenUtils.getNavBarHeight();
                } else {
                    params.height = screenHeight;
                }
                params.topMargin = statusBarHeight;
                params.bottomMargin = 0;
                filterButton.setImageResource(R.drawable.j4);

                // The container is sized to match the panel instead of wrapping it.
                container.getLayoutParams().height = params.height;
            } else {
                // Not enough room below the preview: overlay the controls on it.
                captureButton.setCompactStyle(true, false);
                // Twice the panel height with top padding of one panelHeight, so the buttons sit
                // in the lower half.
                params.height = panelHeight * 2;
                params.bottomMargin = spacing * 2;
                // Example: screenHeight -40 with spacing 20 gives a bottom margin of 40 + 40 = 80.
                if (screenHeight < 0) params.bottomMargin += -screenHeight;

                controlsView.setBackgroundColor(Color.TRANSPARENT);
                controlsView.setPadding(0, panelHeight, 0, 0);
                filterButton.setImageResource(R.drawable.j9);
            }
        }

        // An active filter opens its panel right away.
        if (coordinator != null && coordinator.getActions().getFilterId() != FilterIds.NONE) {
            coordinator.getActionHandler().showFilterPanel(this, captureButton);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (previewButton != null) {
            // getLatestPath returning null makes the thumbnail show the placeholder drawable, and
            // the preview click then bounces the capture button.
            lastPhotoPath = PhotoSet.getLatestPath(getContext(), ImageSaver.getSaveDirectory(getContext()));
            if (lastPhotoPath != null) {
                // Glide's disk cache is skipped for this load.
                Glide.with(this)
                        .load(lastPhotoPath)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(previewButton);
            } else {
                previewButton.setImageResource(R.drawable.kd);
            }
        }
    }

    /**
     * Stores the orientation and adds the thumbnail and filter button to the caller's list; the
     * capture button is not added.
     */
    public void addRotatableViews(int orientation, List<View> views) {
        this.orientation = orientation;
        views.add(previewButton);
        views.add(filterButton);
    }

    @Override
    public void onClick(View v) {
        // Ignore event if busy.
        if (coordinator.getState().isBusy()) return;

        switch (v.getId()) {
            case R.id.c9: {
                Analytics.logEvent("Camera", "capture");
                coordinator.getActionHandler().takePicture();
                break;
            }

            case R.id.d5: {
                // With no saved photo there is nothing to open, so the capture button is animated.
                if (lastPhotoPath == null) {
                    animateCaptureButton();
                } else {
                    Analytics.logEvent("Camera", "preview");
                    coordinator.getActionHandler().openPreview();
                }
                break;
            }

            case R.id.cn: {
                Analytics.logEvent("Camera", "filter");
                coordinator.getActionHandler().showFilterPanel(this, captureButton);
                break;
            }
        }
    }

    public void animateCaptureButton() {
        // Starts at 75% scale and bounces back to full size over 500 ms.
        ViewCompat.setScaleX(captureButton, 0.75f);
        ViewCompat.setScaleY(captureButton, 0.75f);

        ViewCompat.animate(captureButton)
                .scaleX(1.f)
                .scaleY(1.f)
                .setDuration(500L)
                .setInterpolator(new BounceInterpolator())
                .start();
    }

    @Override
    public void showBusyIndicator() {
        // Visibility is set only when it differs from the target state.
        if (busyOverlay != null && busyOverlay.getVisibility() != View.VISIBLE) {
            busyOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideBusyIndicator() {
        if (busyOverlay != null && busyOverlay.getVisibility() != View.GONE) {
            busyOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLastPhotoChanged(String photoPath) {
        // A null path keeps the earlier lastPhotoPath for the preview click.
        if (photoPath != null) lastPhotoPath = photoPath;
        StoreHolder.Store pref = AppComponents.getProviderSource().getPreferences();
        boolean bAuto = pref.getBoolean("s", true);
        // The thumbnail is reloaded only when preference "s" is true (default true) and "n" is
        // absent (default -1).
        if(bAuto && pref.getInt("n", -1) == -1){
            // Skips Glide when the activity is gone or finishing.
            if(getActivity() != null && !getActivity().isFinishing()) {
                Glide.with(this)
                        .load(photoPath)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(previewButton);
            }
        }
        // The overlay is hidden whether or not the thumbnail was reloaded.
        hideBusyIndicator();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aj;
    }

}
