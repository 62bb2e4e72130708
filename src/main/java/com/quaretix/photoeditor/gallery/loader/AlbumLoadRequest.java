/*
 * Describes one load for AlbumPresenter: a fixed type and, for the folder type, a path set
 * afterwards by withPath, which changes this request and returns it for chaining.
 */
package com.quaretix.photoeditor.gallery.loader;

/**
 * What AlbumPresenter should load. Types: 1 all photos grouped by month, 2 the recent list, 3 the
 * album list, 4 one folder (withPath), 5 the favourites.
 */
public class AlbumLoadRequest {
    public final int type;
    public String path;

    private AlbumLoadRequest(int type) {
        this.type = type;
    }

    public static AlbumLoadRequest ofType(int type) {
        return new AlbumLoadRequest(type);
    }

    public AlbumLoadRequest withPath(String path) {
        this.path = path;
        return this;
    }
}
