/*
 * A FileProvider subclass whose getUri builds a content: URI for a file from the process-wide
 * context and the manifest's authority. The file must lie under a path the provider declares, or
 * getUriForFile throws IllegalArgumentException.
 */
package com.quaretix.photoeditor.tools;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.quaretix.common.app.AppContext;

import java.io.File;

/**
 * Hands files to other apps as content: URIs. Declared in the manifest with the authority
 * "<package>.fileprovider" and the paths in res/xml/share_paths.xml.
 */
public class ShareProvider extends FileProvider {

    public static Uri getUri(File file) {
        Context context = AppContext.getContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
