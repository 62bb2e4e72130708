/*
 * Drives the crop screen. start builds a chain that adds a circular image view on the main thread
 * and loads the crop bitmap on CropBitmapLoader's scheduler. Back on the main thread, it puts the
 * bitmap into that view, creates the CropController and registers this object as the sticker
 * listener. moveSticker, refreshStickers and commitEdit all go through that controller, so they
 * rely on start having completed. commitEdit crops the image and writes it as a JPEG off the main
 * thread, then stores the path in the shared ProjectState and loads another layout. revertEdit
 * drops the views and loads a different layout without saving.
 */
package com.quaretix.photoeditor.pipeline.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.quaretix.common.util.ImageSaver;
import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.EditorHandler;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks.StickerListener;
import com.quaretix.photoeditor.cropview.CircleImageView;
import com.quaretix.photoeditor.cropview.CropController;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.pipeline.layer.ViewTask;

public class CropPresenter extends ViewTask implements StickerListener {
    private ProjectState cropState;
    /**
     * Last offset passed to moveSticker. It stays at -1, -1 until start's result handler resets it
     * to 0, 0.
     */
    private int[] cropOffset = new int[]{-1, -1};
    private CropController cropController;
    private CircleImageView circleImage;
    private Context context;
    private int viewWidth;
    private int viewHeight;

    public CropPresenter(ViewGroup container, EditorHandler editorHandler, ProjectState cropState) {
        super(162, container, editorHandler);
        this.cropState = cropState;
    }

    /**
     * Hub listeners and the container are cleared before the chain is built, so the view tagged
     * "civ" found later is the one this call created.
     */
    public void start(Context context, int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.context = context;
        this.clearCache();
        this.container.removeAllViews();
        this.editorHandler.sendEmptyMessage(1);
        this.editorHandler.sendEmptyMessage(4);
        CircleImageCreator creator = new CircleImageCreator(this.editorHandler, viewWidth, viewHeight);
        CropBitmapLoader loader = new CropBitmapLoader(this.editorHandler, this.cropState);
        // Each observeOn moves the next step to the scheduler that step reports. The creator and
        // the final consumer run on the main thread, and the loader runs on whatever
        // loader.getScheduler returns.
        Observable.just(Optional.ofNullable(this.container)).observeOn(creator.getScheduler()).map(creator).observeOn(loader.getScheduler()).map(loader).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) {
                this.handleResult((Optional) o);
            }

            public void handleResult(Optional<Bitmap> param) {
                // Message 2 is sent on every outcome, before any error is reported.
                CropPresenter.this.editorHandler.sendEmptyMessage(2);
                if(!param.isPresent()) {
                    CropPresenter.this.sendErrorMessage();
                } else {
                    // The view is looked up by tag because the chain's value is now the bitmap. A
                    // missing view is reported as an error, the same way as a missing bitmap.
                    CropPresenter.this.circleImage = (CircleImageView)CropPresenter.this.container.findViewWithTag("civ");
                    if(CropPresenter.this.circleImage == null) {
                        CropPresenter.this.sendErrorMessage();
                    } else {
                        Bitmap bitmap = param.get();
                        CropPresenter.this.circleImage.setImageBitmap(bitmap);
                        CropPresenter.this.circleImage.setBitmap(bitmap, true);
                        // cropController exists only after this point. moveSticker,
                        // refreshStickers and commitEdit use it, so the listener is registered
                        // last.
                        CropPresenter.this.cropController = new CropController(CropPresenter.this.context, CropPresenter.this.circleImage);
                        CropPresenter.this.cropOffset[0] = 0;
                        CropPresenter.this.cropOffset[1] = 0;
                        // Runs moveSticker once with 0, 0, which builds the first display through
                        // moveCrop or moveCropFast.
                        CropPresenter.this.moveSticker(CropPresenter.this.cropOffset[0], CropPresenter.this.cropOffset[1]);
                        CallbackHub.getInstance().setStickerListener(CropPresenter.this);
                    }
                }
            }
        });
    }

    @Override
    public void moveSticker(int dx, int dy) {
        if(this.cropController.bitmapSource == null) {
            this.cropController.moveCrop(dx, dy);
            this.cropController.setDisplayBitmap(this.cropController.getCropView().getBitmapDisplayed().getBitmap());
        } else {
            this.cropController.moveCropFast(dx, dy);
        }

        this.cropOffset[0] = dx;
        this.cropOffset[1] = dy;
    }

    @Override
    public void refreshStickers() {
        this.cropController.refresh();
    }

    @Override
    public void commitEdit(int mode) {
        this.editorHandler.sendEmptyMessage(1);
        // The crop and the file write run on the computation scheduler. The result handler returns
        // to the main thread because it touches views and state.
        Observable.just(this.cropController).observeOn(io.reactivex.schedulers.Schedulers.computation()).map(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object o) {
                return this.saveCrop((CropController) o);
            }

            public Optional<String> saveCrop(CropController param) {
                // The file name carries the current time in milliseconds, so repeated commits
                // write separate files under the .Crop folder of the storage root. A null return
                // from ImageSaver.save becomes an empty Optional.
                return Optional.ofNullable(ImageSaver.save(param.cropBitmap(param.getCropView().getBitmapDisplayed().getBitmap()), ImageSaver.getStorageRoot(CropPresenter.this.context) + "/.Crop", ".Crop_SC_Time_" + System.currentTimeMillis() + ".jpg", Bitmap.CompressFormat.JPEG, CallbackHub.getInstance().getCommonListener()));
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) {
                this.handleResult((Optional) o);
            }

            public void handleResult(Optional<String> param) {
                // A failed save reports an error and sends message 2, but leaves cropState and the
                // views as they were.
                if(!param.isPresent()) {
                    CropPresenter.this.sendErrorMessage();
                    CropPresenter.this.editorHandler.sendEmptyMessage(2);
                    return;
                }

                CropPresenter.this.editorHandler.sendEmptyMessage(2);
                // On success the new path goes into cropState, orientation goes back to 0 and
                // dirty is set. The container is then cleared before layout 4 is loaded.
                CropPresenter.this.cropState.setCustomPath(param.get());
                CropPresenter.this.cropState.orientation = 0;
                CropPresenter.this.cropState.dirty = true;
                CropPresenter.this.container.removeAllViews();
                CallbackHub.getInstance().getViewListener().loadLayout(4);
            }
        });
    }

    @Override
    public void revertEdit(int index) {
        // Nothing is saved: cropState keeps its previous values and layout 3 is loaded.
        this.container.removeAllViews();
        CallbackHub.getInstance().getViewListener().loadLayout(3);
    }
}
