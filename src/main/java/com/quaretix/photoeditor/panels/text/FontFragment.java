/*
 * Shows the available fonts in a vertical list for the bound text element, highlights the
 * element's current font and scrolls to it. When a row is tapped, the adapter updates its own
 * highlight and then calls onClick here, which applies the font name and a newly created Typeface
 * to the editor. bindEditor must run before initViews.
 */
package com.quaretix.photoeditor.panels.text;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.text.controller.TextStyleController;
import com.quaretix.photoeditor.text.controller.TextStyleable;

public class FontFragment extends BaseToolFragment implements View.OnClickListener {
  private RecyclerView fontList;
  private TextStyleController editor;

  @Override
  public int getFragmentId() {
    return 4006;
  }

  @Override
  public void bindEditor(TextStyleable editor) {
    this.editor = (TextStyleController) editor;
  }

  @Override
  protected void initViews(View root) {
    fontList = root.findViewById(AppResources.Ids.text_font_list);

    String fontName = editor.getElement().getFontName();

    FontListAdapter adapter = new FontListAdapter(
        FontManager.getInstance().getFonts(),
        this, fontName);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    fontList.setLayoutManager(layoutManager);
    fontList.setAdapter(adapter);

    // indexOfFont returns 0 for an unknown name, so in that case the list stays at the first
    // entry.
    int fontIndex = FontManager.getInstance().indexOfFont(fontName);
    fontList.scrollToPosition(fontIndex);
  }

  @Override
  protected int getLayoutRes() {
    return AppResources.Layouts.fragment_text_font;
  }

  @Override
  public void onClick(View v) {
    // FontListAdapter sets the tapped TextView's tag to its FontItem before this listener sees the
    // click.
    FontItem item = (FontItem) v.getTag();
    editor.setFont(item.name, FontManager.getInstance().createTypeface(item, getContext()));
  }
}
