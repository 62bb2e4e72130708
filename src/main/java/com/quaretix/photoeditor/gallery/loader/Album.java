/*
 * Holds one album's photo paths and count, and lets the delete code treat the album as a group
 * item whose sub-items are its photos. The loader fills it through addPath in newest-first order,
 * which keeps the cover on the newest photo and keeps count equal to the list size.
 */
package com.quaretix.photoeditor.gallery.loader;

import com.quaretix.photoeditor.gallery.delete.DeletableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of photos: a folder, a month, the recent list or the favourites. paths are newest
 * first and coverPath is the first of them (null for an empty album).
 */
public class Album implements DeletableItem {
    public String path;
    public String name;
    public int count;
    public String coverPath;
    public List<String> paths = new ArrayList<>();
    public boolean selected;

    public Album(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Package-private, so only the loader adds photos. The first path added becomes the cover, and
     * count is refreshed from the list after each add.
     */
    void addPath(String photoPath) {
        if (paths.isEmpty()) {
            coverPath = photoPath;
        }
        paths.add(photoPath);
        count = paths.size();
    }

    @Override
    public boolean isGroupHeader() {
        return false;
    }

    @Override
    public boolean isMarked() {
        return selected;
    }

    /**
     * Deleting an album deletes its photos, then its record, keyed by path.
     */
    @Override
    public boolean hasSubItems() {
        return true;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public List<String> getSubPaths() {
        return paths;
    }
}
