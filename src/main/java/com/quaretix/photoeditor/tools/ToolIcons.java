/*
 * Supplies the gift icon drawable. The no-argument form uses AppContext's context, so AppContext
 * must be initialised first; the other form uses the caller's context and its theme.
 */
package com.quaretix.photoeditor.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.quaretix.common.app.AppContext;
import com.quaretix.photoeditor.R;

/**
 * The icon of the gift entry in menus and tool bars.
 */
public class ToolIcons {

    public static Drawable getGiftIcon() {
        return getGiftIcon(AppContext.getContext());
    }

    public static Drawable getGiftIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_gift);
    }
}
