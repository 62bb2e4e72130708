/*
 * Plain holder that carries an ImageEditView's bitmaps, edit data and edit-data snapshot from its
 * saveState to a later restoreState call.
 */
package com.quaretix.photoeditor.handles;

import android.graphics.Bitmap;

import com.quaretix.photoeditor.model.MaskShape;
import com.quaretix.photoeditor.model.ProjectState;

public class EditViewState {
    public Bitmap baseBitmap;
    public Bitmap filteredBitmap;
    public Bitmap originalBitmap;
    public Bitmap scaledCopy;
    public MaskShape maskShape;
    public ProjectState editData;
    public ProjectState editDataCopy;
}
