/*
 * Lets a page fill the options menu and handle item clicks.
 */
package com.quaretix.photoeditor.gallery.host;

import android.view.Menu;
import android.view.MenuItem;

public interface MenuActions {
    void prepareMenu(Menu menu);
    boolean onMenuItemClicked(MenuItem item);
}
