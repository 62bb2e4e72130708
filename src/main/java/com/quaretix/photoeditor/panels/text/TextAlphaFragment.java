/*
 * Sets text opacity with a two-color bar running from black to white. The bar position fraction
 * becomes both an alpha value and an opacity fraction for the editor. The bar starts at
 * editor.getOpacity(), so bindEditor must run before initViews.
 */
package com.quaretix.photoeditor.panels.text;

import android.graphics.Color;
import android.view.View;

import com.quaretix.common.view.ColorBar;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.text.controller.TextStyleController;
import com.quaretix.photoeditor.text.controller.TextStyleable;

public class TextAlphaFragment extends BaseToolFragment {

  private TextStyleController editor;
  private ColorBar colorBar;

  @Override
  public int getFragmentId() {
    return 4002;
  }

  @Override
  public void bindEditor(TextStyleable editor) {
    // The cast throws ClassCastException if the given TextStyleable is not a TextStyleController.
    this.editor = (TextStyleController) editor;
  }

  @Override
  protected void initViews(View root) {
    colorBar = root.findViewById(AppResources.Ids.text_main_alpha_bar);
    colorBar.setColors(new int[] {Color.BLACK, Color.WHITE});
    colorBar.setInitOffset(editor.getOpacity());
    colorBar.setOnColorChangerListener(new ColorBar.OnColorChangerListener() {
      @Override
      public void onColorChanged(int color, float offsetFraction) {
        // Fraction 0 gives alpha 255 and fraction 1 gives 0. Fraction 0.5 gives 127.5, which the
        // cast truncates to 127.
        int alphaOpacity = (int) ((1 - offsetFraction) * 255);
        editor.updateAlphaAndOpacity(alphaOpacity, offsetFraction);
      }
    });
  }

  @Override
  protected int getLayoutRes() {
    return AppResources.Layouts.fragment_text_alpha;
  }
}
