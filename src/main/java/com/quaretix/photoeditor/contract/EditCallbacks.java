/*
 * Declares the listener interfaces through which the editor's pieces call each other.
 * EditCallbacks has no methods of its own, so implementing it only makes these nested types usable
 * by simple name, as CallbackHub does. CallbackHub keeps one field for each interface except
 * SelectionListener, MarkListener and EmptyListener. Every BaseListener subtype shares commitEdit
 * and revertEdit keyed by a tool id, while the other interfaces carry their own unrelated calls.
 */
package com.quaretix.photoeditor.contract;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.items.model.ShapeItem;
import com.quaretix.photoeditor.model.EditParams;
import com.quaretix.photoeditor.model.ProjectState;

import java.util.List;

public interface EditCallbacks {

    /**
     * Held in CallbackHub's textListener field, which resetListeners clears.
     */
    interface TextListener extends BaseListener {
        void confirmText();

        void setTextStyle(int style);
    }

    /**
     * Mixes undo and redo queries with tool choice (mosaic, blur, eraser) and pen settings.
     * canUndo and canRedo return booleans the implementer computes, and the hub's field for this
     * listener is cleared by resetListeners.
     */
    interface HistoryListener extends BaseListener {
        void selectMosaic();

        void selectBlur();

        boolean canUndo();

        boolean canRedo();

        void undo();

        void selectEraser();

        void redo();

        void setPenColor(int color);

        void setLineWeight(int weight);

        void setCanEdit(boolean canEdit);
    }


    /**
     * Keeps or undoes the edit of the tool with the given id, when its done or cancel closes it.
     * Most listeners extend this, but SelectionListener, ViewListener, TickListener,
     * EditorListener and FragmentListener do not.
     */
    interface BaseListener {
        /**
         * Both methods take the same tool id, so one implementer can serve several tools by
         * branching on it.
         */
        void commitEdit(int toolId);

        void revertEdit(int toolId);
    }

    /**
     * Takes and returns the EditParams model, so getCurrentEditFilter hands back one object
     * holding filter type, level, alpha and every adjustment field together.
     */
    interface FilterPanelListener extends BaseListener {
        void applyFilter(EditParams params);

        void applyAdjustments(EditParams params);

        void setFilterLevel(int level);

        void setFilterAlpha(float value);

        void showOriginal(boolean show);

        EditParams getCurrentEditFilter();
    }

    /**
     * CallbackHub has no field for this interface, so it cannot be fetched from the hub.
     */
    interface SelectionListener {
        void onSelected(ImageEditView view);

        void onSelectedToggle(ImageEditView view, boolean isSelected);

        void onSelectedFlag(ImageEditView view, int flag, boolean isSelected);

        void onSelectedRange(ImageEditView view, int rangeStart, int rangeEnd);

        boolean isSelectionActive();

        boolean isSelectionLocked();

        void moveSelection(int row, int column);
    }

    /**
     * getDataViewEdit returns a ProjectState, the same type that ViewListener and EditorListener
     * take as a data source.
     */
    interface PageListener extends BaseListener {
        void resetTransform(boolean withFlips);

        boolean isIdentityTransform();

        void rotate(int degrees);

        void pulse();

        void flipHorizontal(boolean keep);

        void flipVertical(boolean keep);

        ProjectState getDataViewEdit();

        void setFitMode(int fitMode);
    }

    /**
     * Declares its own isBusy, separate from EditorListener.isBusy; a class implementing both
     * interfaces satisfies them with a single method of that signature.
     */
    interface TransformListener extends BaseListener {
        void setInnerBorder(float border);

        void setOuterBorder(float border);

        void setCornerRadius(float radius);

        void resetTransform();

        void setAspectRatio(float ratio, boolean reload);

        void swapItems(int fromIndex, int toIndex);

        void setTransformLocked(boolean locked);

        boolean isBusy();

        void setLayoutIndex(int index);
    }

    /**
     * MaskListener and EffectListener each add a single boolean switch on top of commitEdit and
     * revertEdit.
     */
    interface MaskListener extends BaseListener {
        void setMaskInverted(boolean inverted);
    }

    interface EffectListener extends BaseListener {
        void setEffectEnabled(boolean enabled);
    }

    /**
     * Not a BaseListener; CallbackHub keeps it through resetListeners, and only the hub's release
     * methods clear it.
     */
    interface ViewListener {
        void loadLayout(int action);

        void startCrop(ProjectState dataSource);

        void startMosaic(ProjectState dataSource);
    }

    interface StickerListener extends BaseListener {
        void refreshStickers();

        void moveSticker(int fromPosition, int toPosition);
    }

    /**
     * 装饰
     */
    interface DecorationListener extends BaseListener {
        void addSticker(int resId);

        /**
         * Takes an int rather than a boolean, as BackgroundListener.setBgBlurVisible does.
         */
        void setVisible(int visible);

        OverlayItem getSelectedItem();

        ShapeItem getSelectedTextItem();

        void hideHandles(boolean locked);

        List<OverlayItem> getPicItems();

        List<OverlayItem> getItems();

        ItemCanvas getDecorationView();

        void hideDecoration();

        void clearDecoration();

        void deleteSelectedItem();

        void deselectItem(boolean notify);

        void attachDecoration(ImageEditView imageView, ViewGroup container, boolean drawable);
    }

    interface BackgroundListener extends BaseListener {
        void setBgBlurVisible(int visible);

        void setBgColor(int color);
    }

    /**
     * A single no-argument callback. It is not a BaseListener, and CallbackHub.resetListeners
     * clears it.
     */
    interface TickListener {
        void onTick();
    }

    /**
     * Survives CallbackHub.resetListeners, as ViewListener and FragmentListener do.
     */
    interface EditorListener {
        boolean isAutoSave();

        boolean isPhotoEditorMode();

        void closeEditor();

        void addPhoto(int layoutMode);

        void deletePhoto(ProjectState dataSource);

        void removePhoto(ProjectState dataSource);

        boolean isBusy();

        void replacePhoto(ImageEditView imageView, int layoutMode);

        void onSave();

        void updateFitButton();

        void hideFitButton();

        void onEditorReset();

        void toggleEditorItem(ImageEditView imageView, boolean isSelected);
    }

    /**
     * MarkListener and EmptyListener add nothing to BaseListener, so an implementer only supplies
     * commitEdit and revertEdit.
     */
    interface MarkListener extends BaseListener {

    }

    interface EmptyListener extends BaseListener {

    }

    /**
     * Works with support-library Fragment objects that are shown, found and removed by string tag;
     * several of these calls report a boolean result.
     */
    interface FragmentListener {

        void setFragmentMode(int mode);

        void setFragmentState(int state);

        void setTopBarTitle(int stringRes);

        void onFragmentShown();

        void onFragmentHidden();

        boolean showFragment(Fragment target, String tag, boolean click);

        void showBottomFragment(Fragment target, String tag);

        Fragment findFragment(String tag);

        boolean removeFragment(String tag);

        boolean isFragmentVisible();

        boolean restoreBottomPage();

        boolean hideTopFragment();
    }
}
