/*
 * Calls onVisibilityChanged only once the view exists and the visible hint is true, whichever of
 * the two happens last. first is true only the first time for each instance. onHidden follows each
 * such call, when the hint turns false or the view is destroyed. The timing flag records whether
 * the page is currently counted as shown.
 */
package com.quaretix.photoeditor.gallery.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 实现 Fragment 懒加载。
 */
public abstract class LazyFragment extends Fragment {

  private boolean userVisible;
  private boolean firstLoad;
  private boolean viewCreated;
  private boolean timing;
  private long startTime;
  private long stopTime;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    firstLoad = true;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewCreated = true;
    if (userVisible) {
      if (firstLoad) {
        firstLoad = false;
        startTiming();
        onVisibilityChanged(true);
      } else {
        startTiming();
        onVisibilityChanged(false);
      }
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    viewCreated = false;
    if (timing) {
      stopTiming();
      onHidden();
    }
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    userVisible = isVisibleToUser;
    super.setUserVisibleHint(isVisibleToUser);
    if (viewCreated && isVisibleToUser) {
      if (firstLoad) {
        firstLoad = false;
        startTiming();
        onVisibilityChanged(true);
      } else {
        startTiming();
        onVisibilityChanged(false);
      }
    }

    // The timing flag keeps onHidden from firing for a page that never reported being shown.
    if (!isVisibleToUser && timing) {
      stopTiming();
      onHidden();
    }
  }

  private void startTiming() {
    timing = true;
    startTime = System.currentTimeMillis();
  }

  private void stopTiming() {
    timing = false;
    stopTime = System.currentTimeMillis();
  }

  /**
   * 视图已创建且当前 Fragment 的 setUserVisibleHint 为 true 的时候回调
   *
   * @param first 是否是首次加载
   */
  protected void onVisibilityChanged(boolean first) {

  }

  /**
   * 视图销毁或 setUserVisibleHint 回调为 false 时，若此前已显示则回调
   */
  protected void onHidden() {

  }
}
