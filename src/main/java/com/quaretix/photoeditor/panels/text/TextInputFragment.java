/*
 * Registers itself with CallbackHub as the text listener while its view exists, so the hub can
 * route commit, revert, alignment and confirm calls here. initViews hides the decoration layer,
 * loads the selected ShapeItem's text and alignment into an EditText and opens the keyboard on the
 * first draw. commitEdit shows the layer again, rebuilds the text from the EditText's wrapped
 * lines and writes it to the sticker, creating and positioning a new one if none is selected.
 * Typing turns the effect listener on or off.
 */
package com.quaretix.photoeditor.panels.text;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quaretix.common.util.DensityUtils;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.items.model.ShapeItem;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the text of the selected ShapeItem. If none is selected, commitEdit creates a new sticker
 * from the typed text.
 */
public class TextInputFragment extends BaseToolFragment implements
    TextWatcher, View.OnClickListener, EditCallbacks.TextListener {

  private EditText editText;
  /**
   * A null value here means commitEdit will create a new sticker. After creation, the field holds
   * that new sticker.
   */
  private ShapeItem textSticker;
  private InputMethodManager inputMethodManager;
  /**
   * Kept separately from the sticker so that setTextStyle can change it before commitEdit applies
   * it.
   */
  private Layout.Alignment alignment;

  @Override
  protected void onViewReady() {
    super.onViewReady();
    // The listener is cleared again in onViewDestroyed, so the hub only routes calls here while
    // this view exists.
    CallbackHub.getInstance().setTextListener(this);
  }

  @Override
  protected void onViewDestroyed() {
    super.onViewDestroyed();
    CallbackHub.getInstance().setTextListener(null);
  }

  @Override
  protected void initViews(View root) {
    root.setOnClickListener(this);
    // The root height is the screen height minus 250 dp. For example, 1920 px at 3x density gives
    // 1920 - 750 = 1170 px.
    root.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels - DensityUtils.dpToPx(250);
    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    editText = root.findViewById(AppResources.Ids.edit_text);
    EditCallbacks.DecorationListener listener = CallbackHub.getInstance().getDecorationListener();

    // Without a decoration listener, this returns before the pre-draw listener and the text
    // watcher are added, so no keyboard is shown and typing never reaches afterTextChanged.
    if (listener == null) {
      return;
    }
    listener.setVisible(View.GONE);

    OverlayItem selectedItem = listener.getSelectedItem();
    if (selectedItem != null && selectedItem instanceof ShapeItem) {
      this.textSticker = (ShapeItem) selectedItem;
      // Paired with finishEditing in commitEdit.
      textSticker.startEditing();
      editText.setText(textSticker.getText());
      alignment = textSticker.getAlignment();
    } else {
      alignment = Layout.Alignment.ALIGN_CENTER;
    }
    // ALIGN_NORMAL maps to LEFT and ALIGN_OPPOSITE maps to RIGHT. Any other alignment, or having
    // no sticker, keeps center gravity.
    int gravity = Gravity.CENTER_HORIZONTAL;
    if (textSticker != null) {
      Layout.Alignment stickerAlignment = textSticker.getAlignment();
      if (stickerAlignment == Layout.Alignment.ALIGN_NORMAL) {
        gravity = Gravity.LEFT;
      } else if (stickerAlignment == Layout.Alignment.ALIGN_OPPOSITE) {
        gravity = Gravity.RIGHT;
      }
    }
    editText.setGravity(gravity);
    // This places the cursor after the last character of the loaded text.
    Selection.setSelection(editText.getText(), editText.length());

    // Show the keyboard once the edit text is about to be drawn
    editText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // The listener stays registered until both the view and the input manager are present.
        // Returning false cancels the current draw pass.
        if (editText != null && inputMethodManager != null) {
          editText.getViewTreeObserver().removeOnPreDrawListener(this);
          showKeyboard();
        }
        return false;
      }
    });

    // The watcher is added after setText, so loading the existing sticker text does not trigger
    // afterTextChanged.
    editText.addTextChangedListener(this);
  }

  private void showKeyboard() {
    if (editText != null) {
      editText.requestFocus();
    }
    if (inputMethodManager != null) {
      inputMethodManager.showSoftInput(editText, 0);
    }
  }

  private void hideKeyboard() {
    if (editText != null) {
      editText.clearFocus();
    }
    if (inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
  }

  @Override
  protected int getLayoutRes() {
    return AppResources.Layouts.fragment_bottom_secondary_input;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // The keyboard is hidden only when the input method is active for this EditText. The manager
    // is cleared only in that case.
    if (inputMethodManager != null && editText != null && inputMethodManager.isActive(editText)) {
      hideKeyboard();
      inputMethodManager = null;
    }
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public int getFragmentId() {
    return 2582;
  }

  @Override
  public void commitEdit(int mode) {
    EditCallbacks.DecorationListener listener = CallbackHub.getInstance().getDecorationListener();
    if (listener == null) {
      return;
    }
    listener.setVisible(View.VISIBLE);

    // The list is empty when the EditText has no layout yet. In that case nothing is saved,
    // although the layer has already been made visible again.
    List<CharSequence> lineList = getLinesOf(editText);
    if (lineList.isEmpty()) {
      return;
    }
    // Rebuild the text with a line break wherever the edit text wrapped a line
    StringBuilder builder = new StringBuilder();
    for (int i = 0, size = lineList.size(); i < size; i++) {
      CharSequence line = lineList.get(i);
      builder.append(line);
      if (i < size - 1) {
        int length = line.length();
        // Every line except the last gets a newline unless it already ends with one. For example,
        // text wrapped into "ab " and "cd" becomes "ab \ncd".
        if (length == 0 || line.charAt(length - 1) != '\n') {
          builder.append("\n");
        }
      }
    }

    String text = builder.toString();
    // Empty text is still written when a sticker already exists, which leaves that sticker with
    // empty text.
    if (TextUtils.isEmpty(text) && textSticker == null) {
      return;
    }
    ItemCanvas canvas = CallbackHub.getInstance().getDecorationListener().getDecorationView();

    if (textSticker == null) {
      createTextSticker(text, canvas);
    } else {
      textSticker.setAlignment(alignment);
      textSticker.setText(text);
    }
    // Both branches leave textSticker non-null here, because createTextSticker assigns the field.
    canvas.bringToFront(textSticker);
    textSticker.finishEditing();
  }

  private void createTextSticker(String text, ItemCanvas canvas) {
    textSticker = new ShapeItem(getContext(), text);
    // The sticker is sized from the canvas's layout parameter values, not from its measured size.
    textSticker.viewWidth = canvas.getLayoutParams().width;
    textSticker.viewHeight = canvas.getLayoutParams().height;

    textSticker.initLayout();

    textSticker.updateLayout();
    // For a 1000x800 canvas and a 400x200 sticker, xOffset is 300, which centers it horizontally.
    // yOffset is (400 - 100) / 2 = 150, which is half the vertical centering offset.
    int xOffset = textSticker.viewWidth / 2 - textSticker.getBaseWidth() / 2;
    int yOffset = (textSticker.viewHeight / 2 - textSticker.getBaseHeight() / 2) / 2;
    textSticker.translate(xOffset, yOffset);
    textSticker.displayWidth = textSticker.getBaseWidth();
    textSticker.setAlignment(alignment);

    canvas.addItem(textSticker);
  }

  @Override
  public void revertEdit(int state) {
    // This only makes the decoration layer visible again. The state argument is not used.
    EditCallbacks.DecorationListener listener = CallbackHub.getInstance().getDecorationListener();
    if (listener != null) {
      listener.setVisible(View.VISIBLE);
    }
  }

  @Override
  public void setTextStyle(int align) {
    editText.setGravity(align);
    // Gravity.LEFT maps to ALIGN_NORMAL and Gravity.RIGHT maps to ALIGN_OPPOSITE. Any other value,
    // including CENTER_HORIZONTAL, maps to ALIGN_CENTER.
    switch (align) {
      case Gravity.LEFT:
        alignment = Layout.Alignment.ALIGN_NORMAL;
      break;
      case Gravity.RIGHT:
        alignment = Layout.Alignment.ALIGN_OPPOSITE;
      break;
      default:
        alignment = Layout.Alignment.ALIGN_CENTER;
      break;
    }
  }

  @Override
  public void confirmText() {
    // Clearing the box fires afterTextChanged with empty text.
    editText.setText("");
  }

  /**
   * Splits the text at the layout's line ends. Each piece keeps its own trailing newline if it has
   * one, and the pieces joined together give back the whole text.
   */
  private List<CharSequence> getLinesOf(TextView textView) {
    List<CharSequence> textLines = new ArrayList<>();
    Layout layout = textView.getLayout();
    if (layout != null) {
      int lineCount = layout.getLineCount();

      CharSequence s = layout.getText();
      int lineStart = 0;
      int lineEnd;
      for (int i = 0; i < lineCount; i++) {
        lineEnd = layout.getLineEnd(i);
        textLines.add(s.subSequence(lineStart, lineEnd));
        lineStart = lineEnd;
      }
    }
    return textLines;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    if (s == null) {
      return;
    }
    String text = s.toString();
    EditCallbacks.EffectListener listener = CallbackHub.getInstance().getEffectListener();
    if (listener == null) {
      return;
    }
    // Empty text disables the effect only when no sticker is being edited. Any non-empty text
    // always enables it.
    if (TextUtils.isEmpty(text)) {
      if (textSticker == null) {
        listener.setEffectEnabled(false);
      }
    } else {
      listener.setEffectEnabled(true);
    }
  }
}
