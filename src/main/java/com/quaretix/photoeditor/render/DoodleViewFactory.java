/*
 * First step of the doodle start pipeline. It reads only the photo's bounds, fits that size inside
 * the view area while keeping the aspect ratio, and then adds a centered DoodleView of the fitted
 * size to the container. The view is tagged "dd" so the presenter can find it.
 */
package com.quaretix.photoeditor.render;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.doodle.DoodleView;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.pipeline.layer.HandlerTransform;
import com.quaretix.photoeditor.tools.BitmapTools;

public class DoodleViewFactory extends HandlerTransform<ViewGroup, DoodleView> {

  private ProjectState info;
  private int viewWidth;
  private int viewHeight;

  public DoodleViewFactory(Handler handler, ProjectState info, int viewWidth, int viewHeight) {

    super(handler);
    this.info = info;
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
  }

  @Override
  public Scheduler getScheduler() {
    return AndroidSchedulers.mainThread();
  }

  @Override
  public Optional<DoodleView> apply(Optional<ViewGroup> data) {
    return createDoodleView(data);
  }

  public Optional<DoodleView> createDoodleView(Optional<ViewGroup> data) {

    if (!data.isPresent()) {
      return Optional.ofNullable(null);
    }

    final ViewGroup container = data.get();

    BitmapFactory.Options bounds = BitmapTools.decodeBounds(this.info.getCurrentPath());
    int imageWidth = bounds.outWidth;
    int imageHeight = bounds.outHeight;

    // A failed bounds read leaves sizes that are zero or negative, so empty is returned and no
    // view is added.
    if (imageWidth <= 0 || imageHeight <= 0) {
      return Optional.ofNullable(null);
    }

    float imageRatio;
    // Orientations such as 90 and 270 swap width and height, so the ratio is inverted.
    if ((this.info.orientation % 180) != 0) {
      imageRatio = (float) imageHeight / imageWidth;
    } else {
      imageRatio = (float) imageWidth / imageHeight;
    }

    int imageViewWidth, imageViewHeight;

    float viewRatio = (float) viewWidth / viewHeight;

    // Example for a 1080x1920 view (ratio 0.5625): a 4000x3000 photo at orientation 0 has ratio
    // 1.33, so the width fills and the size is 1080 by ceil(1080 / 1.33) = 810. At orientation 90
    // the ratio is 0.75, still wider than the view, which gives 1080 by 1440.
    if (imageRatio < viewRatio) { // => image height is max

      imageViewHeight = viewHeight;
      imageViewWidth = (int) Math.ceil(imageViewHeight * imageRatio);

    } else {

      imageViewWidth = viewWidth;
      imageViewHeight = (int) Math.ceil(imageViewWidth / imageRatio);
    }

    DoodleView view = new DoodleView(container.getContext(), imageViewWidth,
        imageViewHeight);
    RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(imageViewWidth,
        imageViewHeight);
    // Half the leftover space on each axis centers the view; in the 1080x810 case the top margin
    // is (1920 - 810) / 2 = 555.
    lps.setMargins((viewWidth - imageViewWidth) / 2, (viewHeight - imageViewHeight) / 2, 0, 0);
    view.setLayoutParams(lps);
    view.setTag("dd");
    container.addView(view);

    return Optional.ofNullable(view);
  }
}
