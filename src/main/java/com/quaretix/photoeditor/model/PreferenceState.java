/*
 * Reads saved text-style settings from shared preferences and writes them onto a ShapeItem,
 * falling back to a default for any key not yet stored.
 */
package com.quaretix.photoeditor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import com.quaretix.photoeditor.R;
import com.quaretix.photoeditor.items.model.ShapeItem;
import com.quaretix.photoeditor.panels.text.FontManager;

public class PreferenceState extends BaseState<PreferenceState> {

    private SharedPreferences preferences;

    public PreferenceState(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        preferences = context.getSharedPreferences("t", 0);
    }

    @Override
    public PreferenceState copy() {
        return (PreferenceState) duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    /**
     * Most values come from one preference key each, with a default; spacing and strokeStyle are
     * set to -11 and 2 on every call, whatever is stored.
     */
    public void applyTo(ShapeItem item, Context context) {

        Resources res = context.getResources();
        // Dividing the pixel dimension by the display density gives a size in dp, so 36 px at
        // density 3.0 gives 12.
        float textSize = res.getDimension(R.dimen.text_input_size)
                / res.getDisplayMetrics().density;
        item.textSize = textSize;
        int textColor = preferences.getInt("ta", Color.BLACK);
        item.textColor = textColor;
        String fontName = preferences.getString("tb", "Default");
        item.fontName = fontName;
        // The typeface is rebuilt from the stored font name on every call, using the given
        // context.
        item.typeface = FontManager.getInstance().createTypefaceByName(fontName, context);
        int spacing = -11;
        item.spacing = spacing;
        float scaleFactor = preferences.getFloat("tk", 1.0f);
        item.textScaleX = scaleFactor;
        int strokeMode = preferences.getInt("te", 1);
        item.strokeMode = strokeMode;
        int strokeStyle = 2;
        item.strokeStyle = strokeStyle;
        int alpha = preferences.getInt("tj", 255);
        item.alpha = alpha;
        int shadowColor = preferences.getInt("tl", Color.BLACK);
        item.shadowColor = shadowColor;
        float shadowRadius = preferences.getFloat("tm", 0);
        item.shadowRadius = shadowRadius;
        // One stored offset sets both shadow axes, so the X and Y shadow offsets are always equal.
        float tempOffset = preferences.getFloat("tn", 0);
        item.shadowOffsetY = tempOffset;
        item.shadowOffsetX = tempOffset;
        boolean bold = preferences.getBoolean("to", false);
        item.bold = bold;
        float skewRadX = preferences.getFloat("tp", 0);
        item.skewX = skewRadX;
        float skewRadY = preferences.getFloat("tq", 0);
        item.skewY = skewRadY;
        float textScale = preferences.getFloat("tr", 100);
        item.textScale = textScale;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * After this call getPreferences() returns null and applyTo() has nothing to read values from.
     */
    public void reset() {
        preferences = null;
    }

    public PreferenceState duplicate() {
        return null;
    }
}
