/*
 * Pairs a font's name with its source type, which is one of FontManager's TYPE_ constants.
 */
package com.quaretix.photoeditor.panels.text;

public class FontItem {
  public int type;
  public String name;

  public FontItem(int type, String name) {
    this.type = type;
    this.name = name;
  }
}
