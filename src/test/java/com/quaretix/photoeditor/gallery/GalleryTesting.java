/*
 * Static helpers the gallery tests share. start() resets global state and puts an empty media
 * index in place, so deleting photos works on plain files. photo() writes a small tinted JPEG and
 * sets its modification time, which decides the month the gallery groups it under. fragment() and
 * cell() return a view only once it is attached or laid out and null before, so callers can poll
 * them with waitFor.
 */
package com.quaretix.photoeditor.gallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaretix.TestSupport;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;

/** What the gallery tests share: a clean start, photos on external storage, their lists. */
public final class GalleryTesting {

    /**
     * Private constructor: only the static helpers are meant to be used.
     */
    private GalleryTesting() {
    }

    /** Fresh singletons and gallery state, as after a cold start with the permission granted. */
    static void start() {
        TestSupport.start();
        // Registered under MediaStore.AUTHORITY, so the app's media queries and deletes reach
        // UnindexedMediaStore during the test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new UnindexedMediaStore());
    }

    /**
     * The device's media index, holding no row for the photos a test writes: deleting a row
     * removes nothing. (Robolectric's own fake refuses to delete rows it does not hold.)
     */
    public static class UnindexedMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null cursor means a media query finds no rows, and delete and update report 0
            // rows, so only the files on disk change.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A small JPEG in DCIM/dir, modified at the given time. */
    static String photo(String dir, String name, long modified) throws IOException {
        // The red channel comes from the name's length: "a.jpg" has 5 characters, giving 5 × 40 %
        // 255 = 200. Names of the same length therefore get the same colour.
        File file = TestSupport.writePhoto(dir, name, 32, 24, Color.rgb(name.length() * 40 % 255, 90, 160), false);
        // The gallery sorts and groups by this time. setLastModified's boolean result is not
        // checked.
        file.setLastModified(modified);
        return file.getAbsolutePath();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type that already has a view, skipping ones added but
        // not yet created.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return (T) fragment;
            }
        }
        return null;
    }

    /** The view at an adapter position, once laid out; null before. */
    static View cell(RecyclerView list, int position) {
        // A null list or a position not yet bound gives null rather than an exception, so waits
        // can poll before layout.
        RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
