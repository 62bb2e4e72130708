/*
 * Builds a row of color swatches for the text background, one per palette entry, and places an
 * enlarged indicator over the swatch that matches the element's current background color.
 * initViews reads that color from the editor, so bindEditor must run first. Tapping a swatch reads
 * its color from the view tag, sends it to the editor and moves the indicator over the tapped
 * view.
 */
package com.quaretix.photoeditor.panels.text;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaretix.common.util.DensityUtils;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.bg.BgItemView;
import com.quaretix.photoeditor.filter.ColorPalettes;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.text.controller.TextStyleController;
import com.quaretix.photoeditor.text.controller.TextStyleable;

public class BgColorFragment extends BaseToolFragment implements View.OnClickListener {

  private BgItemView indicatorView;
  private TextStyleController editor;

  @Override
  public int getFragmentId() {
    return 4003;
  }

  @Override
  public void bindEditor(TextStyleable editor) {
    // The cast throws ClassCastException if the given TextStyleable is not a TextStyleController.
    this.editor = (TextStyleController) editor;
  }

  @Override
  protected void initViews(View root) {
    indicatorView = root.findViewById(AppResources.Ids.bg_color_indicator);
    int bgColor = editor.getElement().getBgColor();

    LinearLayout container = root.findViewById(AppResources.Ids.bg_color_container);

    int colorCount = ColorPalettes.swatchColors.length;
    // Dividing by colorCount + 1 leaves one item width spare, which becomes half-width margins on
    // both sides of the row. For example, a 1080 px screen with 8 swatches gives 120 px items and
    // 60 px margins.
    int measuredItemWidth = (int) (getResources().getDisplayMetrics().widthPixels / (1f + colorCount));
    int itemHeight = DensityUtils.dpToPx(40);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(measuredItemWidth, itemHeight);

    int matchIndex = -1;
    for (int i = 0; i < ColorPalettes.swatchColors.length; i++) {
      int color = ColorPalettes.swatchColors[i];
      BgItemView view = new BgItemView(getContext());
      // The color is stored as a boxed Integer, and both onClick and updateIndicator unbox it with
      // an (int) cast.
      view.setTag(color);
      view.setIndicatorColor(color);
      view.setOnClickListener(this);
      // All swatches share this single params object, so every swatch gets the same width and
      // height.
      view.setLayoutParams(params);
      container.addView(view);

      // If several palette entries equal bgColor, the last one wins. If none match, matchIndex
      // stays -1 and the indicator keeps the visibility set in its layout.
      if (color == bgColor) {
        indicatorView.setIndicatorColor(color);
        matchIndex = i;
      }
    }
    int sideSpace = measuredItemWidth / 2;

    ViewGroup.MarginLayoutParams containerParams =
        (ViewGroup.MarginLayoutParams) container.getLayoutParams();
    containerParams.leftMargin = containerParams.rightMargin = sideSpace;
    container.setLayoutParams(containerParams);

    ViewGroup.MarginLayoutParams indicatorParams =
        (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
    // The indicator is 15% larger than a swatch in both directions, so it sticks out around the
    // selected one.
    indicatorParams.width = (int) (measuredItemWidth * 1.15f);
    indicatorParams.height = (int) (itemHeight * 1.15f);

    // Center the enlarged indicator over the currently selected swatch
    if (matchIndex >= 0) {
      // With 120 px items the indicator is 138 px wide. For index 2 the margin is 60 + 240 - 9 =
      // 291, so the extra 18 px is split evenly on both sides.
      indicatorParams.leftMargin = sideSpace + matchIndex * measuredItemWidth - (indicatorParams.width - measuredItemWidth) / 2;
      indicatorView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected int getLayoutRes() {
    return AppResources.Layouts.fragment_bg_color;
  }

  @Override
  public void onClick(View v) {
    int color = (int) v.getTag();
    editor.setBackgroundColor(color);
    updateIndicator(v);
  }

  private void updateIndicator(View selectedView) {
    int color = (int) selectedView.getTag();
    // Because the container is shifted right by half an item width, the center in container
    // coordinates equals the swatch's left edge in the indicator's frame. For item 2 of width 120,
    // centerX is 300, which is 60 + 2 × 120, so this margin matches the one set in initViews.
    int centerX = (selectedView.getLeft() + selectedView.getRight()) / 2;

    ViewGroup.MarginLayoutParams indicatorParams =
        (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
    indicatorParams.leftMargin = centerX - (indicatorParams.width - selectedView.getWidth()) / 2;
    indicatorView.setLayoutParams(indicatorParams);

    indicatorView.setIndicatorColor(color);
    if (indicatorView.getVisibility() != View.VISIBLE) {
      indicatorView.setVisibility(View.VISIBLE);
    }
  }
}
