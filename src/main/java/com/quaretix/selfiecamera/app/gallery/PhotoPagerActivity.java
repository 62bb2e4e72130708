/*
 * Opens the most recently saved photo in a PhotoPreviewFragment hosted in container d1 under the
 * tag "FragmentPreviewImage". Leaving the screen, by the hardware back key or by the fragment's
 * onClosed callback, takes one path. That path removes the fragment by that tag, starts
 * CameraPreviewActivity with a custom transition and finishes this activity. Glide's memory cache
 * is cleared on destroy to release decoded images.
 */
package com.quaretix.selfiecamera.app.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.quaretix.common.base.BaseActivity;
import com.quaretix.common.util.FragmentDialogs;
import com.quaretix.common.util.ImageSaver;
import com.quaretix.photoeditor.gallery.preview.PhotoPreviewFragment;
import com.quaretix.selfiecamera.R;
import com.quaretix.selfiecamera.app.camera.CameraPreviewActivity;

public class PhotoPagerActivity extends BaseActivity implements
        View.OnClickListener, PhotoPreviewFragment.PreviewCallback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);

        String photoPath = ImageSaver.getLatestPhotoPath(this);

        PhotoPreviewFragment fragmentPreview = new PhotoPreviewFragment();
        // The activity is passed as the callback, so the fragment's close and delete events arrive
        // at onClosed and onPhotoDeleted here.
        fragmentPreview.setupFromPath(this, photoPath, this);
        FragmentDialogs.addFragment(this, R.id.d1, fragmentPreview,
                "FragmentPreviewImage");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back behaviour never runs and the
        // user lands on the camera preview instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openCameraPreviewAndFinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    private void openCameraPreviewAndFinish() {
        // Removal relies on the same tag used when the fragment was added in onCreate.
        FragmentDialogs.removeFragment(this, "FragmentPreviewImage");

        startActivity(new Intent(this, CameraPreviewActivity.class));
        // This has to follow startActivity so that the animations apply to that transition.
        overridePendingTransition(R.anim.s, R.anim.x);

        finish();
    }

    @Override
    protected String getPageName() {
        return "PhotoPagerActivity";
    }

    @Override
    protected int getTitleResId() {
        return R.id.b5;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Glide.get(this).clearMemory();
    }

    @Override
    public void onClosed() {
        openCameraPreviewAndFinish();
    }

    @Override
    public void onPhotoDeleted(String filePath, boolean isZoom) {

    }
}
