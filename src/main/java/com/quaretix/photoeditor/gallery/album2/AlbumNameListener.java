package com.quaretix.photoeditor.gallery.album2;

public interface AlbumNameListener {
    /**
     * This receives the name chosen for a new album.
     */
    void createAlbum(String newAlbumName);
}
