/*
 * Keeps the editor's shared working state in a lazily created singleton. That state covers the
 * edit and view modes, the ProjectState photo list, the current photo index, a busy flag, and
 * several state objects built along with the manager. releaseAll empties and drops the whole
 * manager, while resetVolatile clears a few state objects and keeps the rest. The PreferenceState
 * is the one piece made on demand, because it needs a Context.
 */
package com.quaretix.photoeditor.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EditorManager {

    private static EditorManager instance;

    private int editMode;
    private int viewMode;

    private StrokeState strokeState = new StrokeState();
    private TextState textState = new TextState();
    private List<ProjectState> photos = new ArrayList<>();
    private PenState penState = new PenState();
    private DrawState history = new DrawState();
    private ElementListState elementListState = new ElementListState();
    private ActionState decoration = new ActionState();
    private PreferenceState dataView;
    private boolean busy;
    /**
     * -1 means no photo is current; releaseAll sets it back to -1 before dropping the instance.
     */
    private int currentIndex = -1;

    public static EditorManager getInstance() {
        if (instance == null) {
            synchronized (EditorManager.class) {
                if (instance == null) {
                    instance = new EditorManager();
                }
            }
        }
        return instance;
    }

    // ================= mode =================

    public void setEditMode(int mode) {
        this.editMode = mode;
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    /**
     * 0 is replaced with 2, and the 2 is also stored, so setEditMode(0) followed by getEditMode()
     * returns 2. getViewMode follows the same rule.
     */
    public int getEditMode() {
        // 未设置时默认为 2
        if (editMode == 0) {
            editMode = 2;
        }
        return editMode;
    }

    public int getViewMode() {
        // 未设置时默认为 2
        if (viewMode == 0) {
            viewMode = 2;
        }
        return viewMode;
    }

    public StrokeState getStrokeState() {
        return strokeState;
    }

    public TextState getTextState() {
        return textState;
    }

    /**
     * Stores the caller's list itself, so releaseAll's clear() empties that same list. A null list
     * makes releaseAll skip every reset.
     */
    public void setPhotos(List<ProjectState> photos) {
        this.photos = photos;
    }

    public List<ProjectState> getPhotos() {
        return photos;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public DrawState getHistory() {
        return history;
    }

    public ElementListState getElementListState() {
        return elementListState;
    }

    public PenState getPenState() {
        return penState;
    }

    public ActionState getDecoration() {
        return decoration;
    }

    /**
     * A null context returns null without creating anything. The first non-null context builds the
     * PreferenceState, and later calls return that object whatever context they pass.
     */
    public PreferenceState getDataView(Context context) {
        if (context == null) {
            return null;
        }

        if (dataView == null) {
            dataView = new PreferenceState(context);
        }
        return dataView;
    }

    /**
     * The resets run only while the photo list is non-null, but the instance is dropped either
     * way. Code still holding the old reference keeps a detached object.
     */
    public static void releaseAll() {
        if (instance != null) {
            if (instance.getPhotos() != null) {
                instance.getPhotos().clear();

                instance.getElementListState().reset();
                instance.getPenState().reset();
                instance.getHistory().reset();
                instance.getDecoration().reset();

                instance.getStrokeState().reset();

                // dataView exists only after getDataView has been called with a non-null context,
                // hence the check.
                if (instance.dataView != null) {
                    instance.dataView.reset();
                }
                instance.setCurrentIndex(-1);
            }
            instance = null;
        }
    }

    /**
     * Clears only text, pen and element-list state. Photos, history, decoration, stroke state and
     * the current index are kept.
     */
    public static void resetVolatile() {
        // Does nothing when no manager exists, so it never creates one.
        if (instance != null) {
            instance.getTextState().reset();
            instance.getPenState().reset();
            instance.getElementListState().reset();
        }
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
