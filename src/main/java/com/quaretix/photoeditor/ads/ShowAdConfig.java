/*
 * Declares a BaseConfig stored under the name "editor_ad", which is not transient because
 * isTransient returns false. It also publishes four key strings that callers pass when reading its
 * entries.
 */
package com.quaretix.photoeditor.ads;

import com.quaretix.common.config.BaseConfig;

public class ShowAdConfig extends BaseConfig {

    public static String galleryShowKey = "gallery_show";
    public static String galleryAlbumShowKey = "galleryalbum_show";
    public static String editorShowKey = "editor_show";
    public static String savedOnWShowKey = "savedonw_show";

    @Override
    protected String getConfigName() {
        return "editor_ad";
    }

    @Override
    protected boolean isTransient() {
        return false;
    }
}
