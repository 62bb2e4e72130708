/*
 * Building a coordinator opens the camera engine around a fresh GPUImage, with the single Control
 * object as its listener, and then applies the starting filter. Control answers every interface
 * handed to the fragment, so they all read and write the coordinator's filterId, busy and topInset
 * fields. A capture runs takePicture and then the engine's onPictureTaken, which saves the picture
 * and reports the outcome through callbacks. setCallbacks must run before the first capture,
 * because callbacks is used without a null check. startPreview, stopPreview and release pass
 * straight to the engine.
 */
package com.quaretix.selfiecamera.app.camera.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.util.ImageSaver;
import com.quaretix.photoeditor.filter.FilterBuilder;
import com.quaretix.photoeditor.filter.FilterManager;
import com.quaretix.photoeditor.filter.FilterSettings;
import com.quaretix.selfiecamera.R;
import com.quaretix.selfiecamera.app.camera.cameraengine.CameraEngine;
import com.quaretix.selfiecamera.app.camera.cameraengine.PreviewCameraEngine;
import com.quaretix.selfiecamera.app.gallery.PhotoPagerActivity;
import com.quaretix.selfiecamera.app.view.ViewCaptureButton;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Joins the camera screen's parts. The control fragment asks it through Coordinator (actions,
 * state, chosen filter) and hears back through Callbacks. A capture goes through the engine, which
 * renders the picture upright through the shared GPUImage holding the chosen filter
 * (FilterBuilder); it is saved as a JPEG by ImageSaver, into savePath when given, else into the
 * app's photo folder.
 */
public class CameraCoordinator {

    public interface Coordinator {
        ActionHandler getActionHandler();

        State getState();

        Actions getActions();
    }

    public interface ActionHandler {
        void setPanelHeight(int height);

        void showFilterPanel(Fragment fragment, ViewCaptureButton captureButton);

        void takePicture();

        void openPreview();
    }

    public interface State {
        boolean isBusy();

        /**
         * The height the preview takes at the top of the screen; the controls get what is left.
         */
        int getTopInset();
    }

    public interface Actions {
        int getFilterId();
    }

    public interface Callbacks {
        void showBusyIndicator();

        void hideBusyIndicator();

        /**
         * The path of the photo just saved; it also ends the busy state.
         */
        void onLastPhotoChanged(String photoPath);
    }

    private final Activity activity;
    private final String savePath;
    /**
     * Shared with the engine; setFilter swaps the filter on it, so the next capture is rendered
     * with the look picked last.
     */
    private final GPUImage gpuImage;
    private final PreviewCameraEngine engine;
    private final Control control = new Control();
    private Callbacks callbacks;
    private int filterId;
    /**
     * Set by takePicture and cleared in onPictureTaken; while it is set, further takePicture calls
     * return at once and isBusy reports true.
     */
    private boolean busy;
    /**
     * Stays 0 until a layoutPreview call gets a size from the engine.
     */
    private int topInset;

    /**
     * Opens the camera; throws when it cannot.
     */
    public CameraCoordinator(Activity activity, int cameraId, int filterId, String savePath) throws Exception {
        this.activity = activity;
        this.savePath = savePath;
        gpuImage = new GPUImage(activity);
        // A Handler built with no arguments is bound to the calling thread's looper, so the
        // constructor must run on a thread that has one, such as the main thread.
        engine = new PreviewCameraEngine(activity, cameraId, control, new Handler(), gpuImage);
        // Runs last because it sets the filter on gpuImage, which must exist by then.
        setFilter(filterId);
    }

    public Coordinator getCoordinator() {
        return control;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Sizes the preview to the screen's width and the camera's shape, and picks the picture size.
     */
    public void layoutPreview(View preview) {
        // When the engine returns null, topInset and the picture size keep their earlier values.
        if (engine.updatePreviewSize(preview, DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight(),
                null) == null) return;
        // The preview's height after sizing becomes the inset that the controls lay out below.
        topInset = preview.getLayoutParams().height;
        engine.selectPictureSize();
    }

    public void startPreview(SurfaceHolder holder) throws IOException {
        engine.startPreview(holder);
    }

    public void stopPreview() {
        engine.stopPreview();
    }

    public void release() {
        engine.release();
    }

    private void setFilter(int filterId) {
        this.filterId = filterId;
        FilterSettings settings = new FilterSettings();
        settings.enabled = true;
        settings.filterType = filterId;
        // No smoothing: the look alone, at full strength.
        settings.strength = 0;
        gpuImage.setFilter(FilterBuilder.build(activity, settings));
    }

    /**
     * One object serves all four fragment-facing interfaces and the engine's listener, which is
     * why each getter on Coordinator returns this.
     */
    private class Control implements Coordinator, ActionHandler, State, Actions, CameraEngine.Listener {

        @Override
        public ActionHandler getActionHandler() {
            return this;
        }

        @Override
        public State getState() {
            return this;
        }

        @Override
        public Actions getActions() {
            return this;
        }

        @Override
        public boolean isBusy() {
            return busy;
        }

        @Override
        public int getTopInset() {
            return topInset;
        }

        @Override
        public int getFilterId() {
            return filterId;
        }

        /**
         * The filter panel sits right above the controls.
         */
        @Override
        public void setPanelHeight(int height) {
            View panel = activity.findViewById(R.id.filter_panel);
            ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).bottomMargin = height;
            // Needed so the changed margin takes effect; the cast above needs a parent whose
            // layout params carry margins.
            panel.requestLayout();
        }

        /**
         * Lists the looks of FilterManager with the current one checked; a pick applies it and
         * closes the panel. The capture button stays compact while the panel is open.
         */
        @Override
        public void showFilterPanel(Fragment fragment, final ViewCaptureButton captureButton) {
            final ListView panel = (ListView) activity.findViewById(R.id.filter_panel);
            // The label list is built on the first opening only and reused after that.
            if (panel.getAdapter() == null) {
                String[] labels = new String[FilterManager.filters.length];
                for (int i = 0; i < labels.length; i++) labels[i] = FilterManager.filters[i].label;
                panel.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, labels));
            }
            // Set anew each time, so the click restores the button passed in on this call.
            panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setFilter(FilterManager.filters[position].filterType);
                    panel.setVisibility(View.GONE);
                    captureButton.setCompactStyle(false, true);
                }
            });
            // The current look's row is checked and scrolled into view before the panel shows.
            int index = FilterManager.indexOfFilterId(filterId);
            panel.setItemChecked(index, true);
            panel.setSelection(index);
            panel.setVisibility(View.VISIBLE);
            captureButton.setCompactStyle(true, true);
        }

        @Override
        public void takePicture() {
            if (busy) return;
            busy = true;
            callbacks.showBusyIndicator();
            engine.takePicture();
        }

        @Override
        public void openPreview() {
            activity.startActivity(new Intent(activity, PhotoPagerActivity.class));
            activity.overridePendingTransition(R.anim.s, R.anim.x);
            // Finishing removes the camera screen, so leaving the gallery does not come back to
            // it.
            activity.finish();
        }

        @Override
        public void onPictureTaken(Bitmap picture) {
            // An explicit savePath wins; otherwise ImageSaver chooses the folder.
            String dir = savePath != null ? savePath : ImageSaver.getSaveDirectory(activity);
            // The name is IMG_ plus the current time in milliseconds.
            String path = ImageSaver.save(picture, dir, "IMG_" + System.currentTimeMillis() + ".jpg",
                    Bitmap.CompressFormat.JPEG, null);
            // Cleared before the outcome is known, so a failed save still allows another capture.
            busy = false;
            // A null path means nothing was saved: the indicator is hidden, and neither the
            // gallery nor onLastPhotoChanged hears of it.
            if (path == null) {
                callbacks.hideBusyIndicator();
                return;
            }
            ImageSaver.notifyGallery(path);
            callbacks.onLastPhotoChanged(path);
        }
    }
}
