/*
 * Shows a tone color bar starting at the editor's saved color offset, and forwards each picked
 * color together with its offset fraction to editor.setTextColor. The fragment registers as a
 * click listener type, but its onClick body is empty.
 */
package com.quaretix.photoeditor.panels.text;

import android.view.View;

import com.quaretix.common.view.ColorBar;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.filter.ColorPalettes;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.text.controller.TextStyleController;
import com.quaretix.photoeditor.text.controller.TextStyleable;

public class TextColorFragment extends BaseToolFragment implements View.OnClickListener {

  private ColorBar colorBar;
  private TextStyleController editor;

  @Override
  public void bindEditor(TextStyleable editor) {
    // The cast throws ClassCastException if the given TextStyleable is not a TextStyleController.
    this.editor = (TextStyleController) editor;
  }

  @Override
  protected void initViews(View root) {
    colorBar = root.findViewById(AppResources.Ids.text_main_color_bar);
    // This uses the toneColors array itself, while ShadowFragment uses toneColorsCopy.
    colorBar.setColors(ColorPalettes.toneColors);
    // bindEditor must run first because the starting offset comes from editor.getColorOffset().
    colorBar.setInitOffset(editor.getColorOffset());
    colorBar.setOnColorChangerListener(new ColorBar.OnColorChangerListener() {
      @Override
      public void onColorChanged(int color, float offsetFraction) {
        editor.setTextColor(color, offsetFraction);
      }
    });
  }

  @Override
  protected int getLayoutRes() {
    return AppResources.Layouts.fragment_text_main_color;
  }

  @Override
  public int getFragmentId() {
    return 4005;
  }

  @Override
  public void onClick(View v) {

  }
}
