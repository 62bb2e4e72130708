/*
 * Holds the integer ids the gallery pages give the menu items they add in code, so a page's click
 * handler can tell its items apart by id.
 */
package com.quaretix.photoeditor.gallery.host;

/**
 * Ids of the menu items the gallery pages add in code; no page uses MODE_ONE to MODE_THREE.
 */
public class MenuIds {
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public static int MODE_THREE = 3;
    public static int MENU_DELETE = 4;
    public static int MENU_CREATE_ALBUM = 17;
    public static int MENU_EDIT = 18;
    public static int MENU_CAMERA = 19;
    public static int MENU_SHARE = 20;
    public static int MENU_LIKE = 21;
    public static int MENU_GIFT = 22;
}
