/*
 * Edits the text shadow through the bound editor with a toggle button, a color bar, and two
 * sliders for offset and blur radius. clearChecked mirrors the icon currently shown, so
 * updateClearIcon only swaps the image when the state actually changes, and any slider move forces
 * it to the on state. If no editor is bound, initViews returns before any view is wired.
 */
package com.quaretix.photoeditor.panels.text;

import android.view.View;
import android.widget.ImageView;

import com.quaretix.common.view.ColorBar;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.filter.ColorPalettes;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.text.controller.TextStyleController;
import com.quaretix.photoeditor.text.controller.TextStyleable;
import com.xw.repo.BubbleSeekBar;

public class ShadowFragment extends BaseToolFragment implements View.OnClickListener {

  /**
   * Tracks which toggle icon is shown. It can differ from the element's shadow flag after a slider
   * move.
   */
  private boolean clearChecked;
  private ImageView clearButton;
  private TextStyleController editor;

  @Override
  public int getFragmentId() {
    return 4007;
  }

  @Override
  public void bindEditor(TextStyleable editor) {
    // The cast throws ClassCastException if the given TextStyleable is not a TextStyleController.
    this.editor = (TextStyleController) editor;
  }

  @Override
  protected void initViews(View root) {
    if (editor == null) {
      return;
    }

    clearButton = root.findViewById(AppResources.Ids.text_shadow_clear);
    // clearChecked is set before updateClearIcon runs, so that call sees no change and returns
    // early. The icon is set directly just below.
    clearChecked = editor.getElement().isShadowEnabled();
    if (clearChecked) {
      clearButton.setImageResource(AppResources.DrawableIds.icon_edit_text_shadow_clear_off);
    } else {
      clearButton.setImageResource(AppResources.DrawableIds.icon_edit_text_shadow_clear_on);
    }
    updateClearIcon(clearChecked);
    clearButton.setOnClickListener(this);

    ColorBar colorBarShadowColor= root.findViewById(AppResources.Ids.text_shadow_color);
    // This bar uses toneColorsCopy, while the text color bar uses toneColors.
    colorBarShadowColor.setColors(ColorPalettes.toneColorsCopy);
    // The starting offset of this bar comes from editor.getShadowColorOffset().
    colorBarShadowColor.setInitOffset(editor.getShadowColorOffset());
    colorBarShadowColor.setOnColorChangerListener(new ColorBar.OnColorChangerListener() {
      @Override
      public void onColorChanged(int color, float offsetFraction) {
        editor.setShadowColor(color, offsetFraction);
      }
    });

    // Progress 0..200 maps to a shadow offset of -10..10
    BubbleSeekBar shadowSpace = root.findViewById(AppResources.Ids.text_shadow_space);
    // A shadow space of 3 gives progress 130, and -10 gives 0.
    shadowSpace.setProgress(100 + editor.getElement().getShadowSpace() * 10);
    shadowSpace.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
      @Override
      public void onProgressChanged(int i, float v) {
        // Progress 130 becomes a space of 3.0 and progress 0 becomes -10.0, the reverse of the
        // mapping used when setting progress.
        editor.setShadowSpace((i - 100) / 10f);
        // A slider move only switches the icon state to on. It does not call setShadowEnabled.
        updateClearIcon(true);
      }

      @Override
      public void getProgressOnActionUp(int i, float v) {
      }

      @Override
      public void getProgressOnFinally(int i, float v) {
      }
    });

    BubbleSeekBar shadowRadius = root.findViewById(AppResources.Ids.text_shadow_radius);
    // Progress is the radius times 20, so a radius of 2.5 gives progress 50.
    shadowRadius.setProgress(editor.getElement().getShadowRadius() * 20);
    shadowRadius.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
      @Override
      public void onProgressChanged(int i, float v) {
        // Progress 50 becomes a radius of 2.5, and each step of progress is 0.05.
        float radius = i / 20f;
        // A zero radius is replaced by a tiny positive one
        if (0f == radius) {
          radius = 0.0001f;
        }
        editor.setShadowRadius(radius);
        updateClearIcon(true);
      }

      @Override
      public void getProgressOnActionUp(int i, float v) {
      }

      @Override
      public void getProgressOnFinally(int i, float v) {
      }
    });
  }

  @Override
  protected int getLayoutRes() {
    return AppResources.Layouts.fragment_text_shadow;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == AppResources.Ids.text_shadow_clear) {
      // The toggle flips the element's actual shadow flag rather than clearChecked, so the icon
      // resyncs with the element even after the sliders changed it.
      boolean isClearChecked = !editor.getElement().isShadowEnabled();
      editor.setShadowEnabled(isClearChecked);
      updateClearIcon(isClearChecked);
    }
  }

  private void updateClearIcon(boolean isOn) {
    if (this.clearChecked == isOn) {
      return;
    }
    this.clearChecked = isOn;
    // The on state shows the clear_off drawable and the off state shows clear_on, the same mapping
    // used in initViews.
    if (clearChecked) {
      clearButton.setImageResource(AppResources.DrawableIds.icon_edit_text_shadow_clear_off);
    } else {
      clearButton.setImageResource(AppResources.DrawableIds.icon_edit_text_shadow_clear_on);
    }
  }
}
