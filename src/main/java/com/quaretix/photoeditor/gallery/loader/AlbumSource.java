/*
 * Carries one load's result from AlbumPresenter to the page: the request type plus the albums in
 * the order the presenter added them. Single-album answers are read with getAlbum and multi-album
 * answers by index, and the recent album is found again by its label path.
 */
package com.quaretix.photoeditor.gallery.loader;

import android.content.Context;

import com.quaretix.photoeditor.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to one AlbumLoadRequest: its type and the albums found, in display order.
 */
public class AlbumSource {
    public final int type;
    /**
     * Filled by the presenter after construction. It may stay empty when nothing was found.
     */
    public List<Album> albums = new ArrayList<>();

    public AlbumSource(int type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return albums.isEmpty();
    }

    /**
     * The recent album is the one whose path is the localized recent label; null if there is none.
     */
    public Album getRecentAlbum(Context context) {
        String recent = context.getString(AppResources.StringRes.recent);
        for (Album album : albums) {
            // The label is looked up on each call, so it matches whatever the presenter stored
            // under the same locale. Albums with a null path never match.
            if (recent.equals(album.path)) {
                return album;
            }
        }
        return null;
    }

    public Album getAlbumAt(int index) {
        // Throws for an index outside the list, as ArrayList.get does.
        return albums.get(index);
    }

    /**
     * The album of a one-album answer (types 2, 4 and 5); null when it found no photo.
     */
    public Album getAlbum() {
        return albums.isEmpty() ? null : albums.get(0);
    }
}
