/*
 * Runs the doodle editing screen for one ProjectState. start() builds a sized DoodleView on the
 * main thread and loads the photo at that size on a computation thread. Back on the main thread it
 * links the view to the shared DrawState from EditorManager and asks for blur mode. The mode
 * methods switch the view among paint modes 1 to 4, building blur or mosaic bitmaps off the main
 * thread when the engine holds none. commitEdit() saves the painted result as a JPEG and points
 * the project at it, revertEdit() cancels, and both tear down the engine and load layout 3.
 */
package com.quaretix.photoeditor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.quaretix.common.util.ImageSaver;
import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.EditorHandler;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.doodle.DoodleEngine;
import com.quaretix.photoeditor.doodle.DoodleView;
import com.quaretix.photoeditor.model.DrawState;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.edit.secondary.SecondaryBottomFragment;
import com.quaretix.photoeditor.edit.secondary.SecondaryUndoRedoFragment;
import com.quaretix.photoeditor.pipeline.layer.ViewTask;
import com.quaretix.photoeditor.tools.BitmapTools;

public class DoodlePresenter extends ViewTask
    implements DoodleView.DoodleCallback, EditCallbacks.HistoryListener {

  private ProjectState info;

  private int width;
  private int height;
  private Context context;

  private Bitmap baseBitmap;

  private DoodleView doodleView;

  /**
   * The DrawState returned by EditorManager's history; mode and line weight changes are written
   * into that shared object.
   */
  private DrawState doodleState;

  public DoodlePresenter(ViewGroup parent, EditorHandler handler, ProjectState info) {

    super(163, parent, handler);
    this.info = info;
  }

  public void start(Context context, int viewWidth, int viewHeight) {

    this.width = viewWidth;
    this.height = viewHeight;
    this.context = context;

    // Clears earlier views so that the lookup by tag "dd" below finds only the view made for this
    // run.
    clearCache();
    this.container.removeAllViews();

    // Background work in this class is bracketed by message 1 before it starts and message 2 once
    // its result reaches the main thread.
    this.editorHandler.sendEmptyMessage(1);
    this.editorHandler.sendEmptyMessage(4);

    DoodleViewFactory factory = new DoodleViewFactory(editorHandler, info, width, height);
    FullBitmapFunction function = new FullBitmapFunction(editorHandler, info);

    Observable<Optional<ViewGroup>> containerObservable = Observable.just(Optional.ofNullable(container));

    // The factory runs on the main thread because it creates and attaches a view. The bitmap step
    // runs on the computation scheduler and reads the size the factory put in the view's layout
    // params.
    containerObservable.observeOn(factory.getScheduler()).map(factory)
                       .observeOn(function.getScheduler())
                       .map(function).observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new Consumer<Optional<Bitmap>>() {
                         @Override
                         public void accept(Optional<Bitmap> data) {

                           editorHandler.sendEmptyMessage(2);

                           // An empty value from either pipeline step ends setup here, and the
                           // error message is sent.
                           if (!data.isPresent()) {
                             sendErrorMessage();
                             return;
                           }

                           baseBitmap = data.get();

                           doodleView = (DoodleView) container.findViewWithTag("dd");
                           doodleView.setCallback(DoodlePresenter.this);
                           doodleView.setBaseBitmap(baseBitmap);

                           doodleState = EditorManager.getInstance().getHistory();
                           // Passes the history's own list object, not a copy.
                           doodleView.setDoodleList(doodleState.doodleItems);

                           // Restores the weight that setLineWeight() last stored in the shared
                           // DrawState.
                           DoodlePresenter.this.setLineWeight(doodleState.lineWeight);

                           CallbackHub.getInstance().setHistoryListener(DoodlePresenter.this);
                           // This sets paint mode 1 with red, but refreshDoodle() below then asks
                           // for mode 2.
                           DoodlePresenter.this.setPenColor(Color.RED);

                           DoodlePresenter.this.setCanEdit(true);
                           doodleView.setCompareMode(false);

                           refreshDoodle();
                         }
                       });
  }

  /**
   * Enters mode 2 through selectBlur(), which builds or reuses the blurred bitmap.
   */
  private void refreshDoodle() {

    selectBlur();
  }

  @Override
  public void commitEdit(final int viewMode) {

    doodleView.confirm();
    editorHandler.sendEmptyMessage(1);

    Observable.just(doodleView).observeOn(Schedulers.computation())
              .map(new Function<DoodleView, Optional<String>>() {

                @Override
                public Optional<String> apply(DoodleView view) {

                  Bitmap result = view.getPaintBitmap();

                  // The file goes into a ".Doodle" folder under the storage root, named with the
                  // current time in milliseconds.
                  String path = ImageSaver.getStorageRoot(context);
                  return Optional.ofNullable(ImageSaver.save(result, path + "/.Doodle",
                      ".Doodle_SC_Time_" + System.currentTimeMillis() + ".jpg",
                      Bitmap.CompressFormat.JPEG, CallbackHub.getInstance().getCommonListener()));
                }
              }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Optional<String>>() {
      @Override
      public void accept(Optional<String> data) {

        // On failure nothing is torn down and info is not changed.
        if (!data.isPresent()) {
          sendErrorMessage();
          editorHandler.sendEmptyMessage(2);
          return;
        }

        editorHandler.sendEmptyMessage(2);

        // Same teardown as revertEdit, then a switch to mode 3.
        DoodleEngine.destroy();

        // setCustomName() also makes the saved path the currentPath, so later decoding reads the
        // painted file.
        info.setCustomName(data.get());
        // The saved pixels are already turned by orientation.
        info.orientation = 0;

        container.removeAllViews();

        CallbackHub.getInstance().getViewListener().loadLayout(3);
      }
    });
  }

  @Override
  public void revertEdit(int viewMode) {

    // info is left untouched, so the project keeps its earlier image path and orientation.
    doodleView.cancel();

    DoodleEngine.destroy();

    container.removeAllViews();

    CallbackHub.getInstance().getViewListener().loadLayout(3);
  }

  @Override
  public void setCanEdit(boolean flag) {

    doodleView.setCanEdit(flag);
  }

  @Override
  public void selectBlur() {

    // The mode is recorded before any bitmap exists, so doodleState.mode reads 2 even when the
    // blur comes back empty and the view's mode stays as it was.
    doodleState.mode = 2;

    // A non-null engine bitmap means a blur already exists, so null is passed and no new blur is
    // computed.
    if (DoodleEngine.getInstance().getBlurBitmap(null) != null) {
      doodleView.setPaintMode(2, -1, null);
      return;
    }

    editorHandler.sendEmptyMessage(1);

    Observable.just(baseBitmap).observeOn(Schedulers.computation()).map(new Function<Bitmap, Optional<Bitmap>>() {
      @Override
      public Optional<Bitmap> apply(Bitmap data) {

        Bitmap result = BitmapTools.blur(data, 0.8f);
        return Optional.ofNullable(result);
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Optional<Bitmap>>() {
      @Override
      public void accept(Optional<Bitmap> optional) {

        editorHandler.sendEmptyMessage(2);

        if (!optional.isPresent()) {
          return;
        }

        doodleView.setPaintMode(2, -1, optional.get());
      }
    });
  }

  /**
   * Selects paint mode 3 with a mosaic of baseBitmap at group size 10. An existing engine mosaic
   * bitmap is reused the same way as in selectBlur().
   */
  @Override
  public void selectMosaic() {

    // As in selectBlur(), the mode is recorded as 3 before the mosaic exists, and an empty result
    // leaves the view's mode as it was.
    doodleState.mode = 3;

    if (DoodleEngine.getInstance().getMosaicBitmap(null) != null) {
      doodleView.setPaintMode(3, -1, null);
      return;
    }

    editorHandler.sendEmptyMessage(1);

    Observable.just(baseBitmap).observeOn(Schedulers.computation()).map(new Function<Bitmap, Optional<Bitmap>>() {
      @Override
      public Optional<Bitmap> apply(Bitmap data) {

        int groupSize = 10;

        Bitmap result = BitmapTools.mosaic(data, groupSize);
        return Optional.ofNullable(result);
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Optional<Bitmap>>() {
      @Override
      public void accept(Optional<Bitmap> optional) {

        editorHandler.sendEmptyMessage(2);

        if (!optional.isPresent()) {
          return;
        }

        doodleView.setPaintMode(3, -1, optional.get());
      }
    });
  }

  @Override
  public void setPenColor(int color) {

    // Unlike the other mode setters this does not write doodleState.mode, so the stored mode keeps
    // its earlier value.
    doodleView.setPaintMode(1, color, null);
  }

  @Override
  public void selectEraser() {

    doodleState.mode = 4;

    // Eraser mode takes baseBitmap directly, with no background step and no message pair.
    doodleView.setPaintMode(4, -1, baseBitmap);
  }

  @Override
  public void setLineWeight(int weight) {

    // Stored in the shared DrawState so that the next start() restores it.
    doodleState.lineWeight = weight;

    doodleView.setLineWeight(weight);
  }

  /**
   * undo and redo forward to the view's undo and redo.
   */
  @Override
  public void undo() {

    doodleView.undo();
  }

  @Override
  public void redo() {

    doodleView.redo();
  }

  @Override
  public boolean canUndo() {

    return doodleView.canUndo();
  }

  @Override
  public boolean canRedo() {

    return doodleView.canRedo();
  }

  @Override
  public void onVisibilityChanged(boolean visible) {

    if (!visible) {
      return;
    }
    // Walks from the listener to the fragment tagged "2613" and then to its child tagged "2615"; a
    // missing link at any step ends the call with no change, and only a switch to visible gets
    // this far.
    EditCallbacks.FragmentListener listener = CallbackHub.getInstance().getFragmentListener();
    if (listener == null) {
      return;
    }
    SecondaryBottomFragment fragment = (SecondaryBottomFragment) listener.findFragment(
        String.valueOf(2613));
    if (fragment == null) {
      return;
    }
    SecondaryUndoRedoFragment undoRedo = (SecondaryUndoRedoFragment) fragment.findChildFragment(
        String.valueOf(2615)
    );
    if (undoRedo == null) {
      return;
    }
    undoRedo.updateButtons(false, true);
  }

  @Override
  public void onUndoStateChanged(boolean flag) {

  }

  @Override
  public void onRedoStateChanged(boolean flag) {

  }

  @Override
  public void onSaveComplete(boolean clear) {

  }

  @Override
  public void onLoadComplete(boolean hasState) {

  }
}
