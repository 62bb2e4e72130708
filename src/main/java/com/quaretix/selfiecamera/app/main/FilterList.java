/*
 * Fixed list of the filter entries shown by FilterAdapter, in display order; the last one gets the
 * trailing margin.
 */
package com.quaretix.selfiecamera.app.main;

import com.quaretix.selfiecamera.R;

public class FilterList {
    public static final FilterInfo[] filters = new FilterInfo[] {
            new FilterInfo(R.drawable.bw, R.drawable.lu, "Eva Filter", "TRY"),
            new FilterInfo(R.drawable.bz, R.drawable.lv, "Sierra Filter", "TRY"),
            new FilterInfo(R.drawable.c0, R.drawable.lw, "Hot Stickers", "TRY"),
    };
}
