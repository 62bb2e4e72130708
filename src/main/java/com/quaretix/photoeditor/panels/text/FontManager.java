/*
 * Lazily created singleton that holds a fixed list of five system fonts followed by nine asset
 * fonts, and turns each entry into an Android Typeface. System entries map by name to the built-in
 * Typeface constants. Asset entries are loaded from the fonts/ folder of the app's assets. Lookups
 * by name scan the list in order and stop at the first match.
 */
package com.quaretix.photoeditor.panels.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class FontManager {
  /**
   * These are compile-time constants, which lets FontListAdapter use them as switch case labels.
   */
  static final int TYPE_SYS = 0x1;
  static final int TYPE_ASSET = 0x2;

  private List<FontItem> fonts;
  private static FontManager instance;

  /**
   * The instance is checked both outside and inside the class lock, so only the first caller pays
   * for synchronization.
   */
  public static FontManager getInstance() {
    if (instance == null) {
      synchronized (FontManager.class) {
        if (instance == null) {
          instance = new FontManager();
        }
      }
    }
    return instance;
  }

  public List<FontItem> getFonts() {
    // The list is built on the first call and the same list object is returned after that.
    if (fonts == null) {
      fonts = loadFontList();
    }
    return fonts;
  }

  public int indexOfFont(String fontName) {
    List<FontItem> fontItemList = getFonts();
    for (int i = 0; i < fontItemList.size(); i++) {
      FontItem item = fontItemList.get(i);
      if (item.name.equals(fontName)) {
        return i;
      }
    }
    // A name that is not found gives the same result as the first entry, "Default".
    return 0;
  }

  private List<FontItem> loadFontList() {
    List<FontItem> fonts = new ArrayList<>();
    fonts.add(new FontItem(TYPE_SYS, "Default"));
    fonts.add(new FontItem(TYPE_SYS, "Bold"));
    fonts.add(new FontItem(TYPE_SYS, "SansSerif"));
    fonts.add(new FontItem(TYPE_SYS, "Serif"));
    fonts.add(new FontItem(TYPE_SYS, "Monospace"));

    // Asset names include the file extension. The name is used both as the file name under fonts/
    // and as the key for lookups.
    fonts.add(new FontItem(TYPE_ASSET, "AbrilFatface.ttf"));
    fonts.add(new FontItem(TYPE_ASSET, "Baloo.ttf"));
    fonts.add(new FontItem(TYPE_ASSET, "DancingScript.ttf"));
    fonts.add(new FontItem(TYPE_ASSET, "IndieFlower.ttf"));
    fonts.add(new FontItem(TYPE_ASSET, "Lobster.ttf"));
    fonts.add(new FontItem(TYPE_ASSET, "LobsterTwo.ttf"));
    fonts.add(new FontItem(TYPE_ASSET, "Orbitron.ttf"));
    fonts.add(new FontItem(TYPE_ASSET, "Oswald.ttf"));
    fonts.add(new FontItem(TYPE_ASSET, "Pacifico.ttf"));
    return fonts;
  }

  public Typeface createTypeface(FontItem item, Context context) {
    // tf stays null when a system name is not one of the five handled below, or when the type is
    // unknown.
    Typeface tf = null;
    AssetManager assetManager = context.getAssets();
    String name = item.name;
    switch(item.type) {
      case TYPE_SYS:
        if ("Default".equals(name)) {
          tf = Typeface.DEFAULT;
        } else if ("Bold".equals(name)) {
          tf = Typeface.DEFAULT_BOLD;
        } else if ("SansSerif".equals(name)) {
          tf = Typeface.SANS_SERIF;
        } else if ("Serif".equals(name)) {
          tf = Typeface.SERIF;
        } else if ("Monospace".equals(name)) {
          tf = Typeface.MONOSPACE;
        }
        break;
      case TYPE_ASSET:
        // For example, "Baloo.ttf" is loaded from the asset path "fonts/Baloo.ttf".
        tf = Typeface.createFromAsset(assetManager,"fonts/" + name);
        break;
    }
    return tf;
  }

  /**
   * Unlike indexOfFont, this returns null when no entry has the given name.
   */
  public Typeface createTypefaceByName(String fontName, Context context) {
    List<FontItem> fontItems = getFonts();
    for (FontItem item : fontItems) {
      if (item.name.equals(fontName)) {
        return createTypeface(item, context);
      }
    }
    return null;
  }
}
