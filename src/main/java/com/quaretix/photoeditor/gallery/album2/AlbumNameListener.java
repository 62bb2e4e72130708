package com.quaretix.photoeditor.gallery.album2;

public interface AlbumNameListener {
    /**
     * This receives the path of the album tapped outside selection mode, to open it.
     */
    void openAlbum(String albumPath);
}
