/*
 * Second step of the doodle start pipeline. On the computation scheduler it loads the project's
 * current image, passing its orientation, at the width and height that the first step set in the
 * DoodleView's layout params.
 */
package com.quaretix.photoeditor.render;

import android.graphics.Bitmap;
import android.os.Handler;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.doodle.DoodleView;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.pipeline.layer.HandlerTransform;
import com.quaretix.photoeditor.tools.BitmapTools;

public class FullBitmapFunction extends HandlerTransform<DoodleView, Bitmap> {

  private ProjectState info;

  public FullBitmapFunction(Handler handler, ProjectState info) {

    super(handler);
    this.info = info;
  }

  @Override
  public Scheduler getScheduler() {
    return Schedulers.computation();
  }

  @Override
  public Optional<Bitmap> apply(Optional<DoodleView> data) {
    return renderBitmap(data);
  }

  public Optional<Bitmap> renderBitmap(Optional<DoodleView> data) {

    // An empty input passes through as empty, and a null load also becomes empty, which the
    // presenter treats as an error.
    if (!data.isPresent()) {
      return Optional.ofNullable(null);
    }

    final DoodleView view = data.get();
    int w = view.getLayoutParams().width;
    int h = view.getLayoutParams().height;

    Bitmap result = BitmapTools.getInstance()
        .loadBitmap(-1.00f, info.getCurrentPath(), info.orientation, true, w, h);

    return Optional.ofNullable(result);
  }
}
