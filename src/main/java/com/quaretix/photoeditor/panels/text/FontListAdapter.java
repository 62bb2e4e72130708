/*
 * Binds each FontItem to a row TextView drawn in that font's own typeface, with the selected
 * font's row in red and all other rows in black. A click stores the new selected name, rebinds
 * every row and then passes the same view to the outer listener, which reads the FontItem from the
 * view's tag.
 */
package com.quaretix.photoeditor.panels.text;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaretix.common.view.SparseViewHolder;
import com.quaretix.photoeditor.AppResources;

import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter<SparseViewHolder>
    implements View.OnClickListener {

  private List<FontItem> fonts;
  private View.OnClickListener clickListener;
  private String selectedFontName;

  public FontListAdapter(List<FontItem> fontItems, View.OnClickListener listener, String selectedFontName) {
    this.fonts = fontItems;
    this.clickListener = listener;
    this.selectedFontName = selectedFontName;
  }

  @Override
  public SparseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View itemView = inflater.inflate(AppResources.Layouts.fragment_text_font_item, parent, false);
    return new SparseViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(SparseViewHolder holder, int position) {
    FontItem item = fonts.get(position);
    TextView textView = (TextView) holder.findView(AppResources.Ids.font_text);

    // If the type matches neither constant, the recycled TextView keeps whatever text it had
    // before.
    switch (item.type) {
      case FontManager.TYPE_SYS:
        textView.setText(item.name);
        break;
      case FontManager.TYPE_ASSET:
        // Asset fonts are shown without their file extension
        textView.setText(item.name.split("\\.")[0]);
        break;
    }
    // equals is called on selectedFontName, so the constructor must not receive a null name.
    if (selectedFontName.equals(item.name)) {
      textView.setTextColor(Color.RED);
    } else {
      textView.setTextColor(Color.BLACK);
    }
    // A new Typeface is requested on every bind. For asset fonts this means a createFromAsset call
    // each time.
    textView.setTypeface(
        FontManager.getInstance().createTypeface(item, holder.itemView.getContext())
    );
    textView.setTag(item);
    textView.setOnClickListener(this);
  }

  @Override
  public int getItemCount() {
    return fonts.size();
  }

  @Override
  public void onClick(View v) {
    FontItem item = (FontItem) v.getTag();
    selectedFontName = item.name;
    // Rebinding every row turns the previously red row black before the outer listener runs.
    notifyDataSetChanged();
    clickListener.onClick(v);
  }
}
