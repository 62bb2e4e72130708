/*
 * Builds the bottom menu shown while a single image is selected and applies the chosen edit to it.
 * Like the main menu, getLayoutRes picks a pad or scroller layout and initViews inflates one
 * tagged item per id from buildItemIds. Items appear only when the project has photos. onClick
 * finds the image to edit: the selected overlay's state in mode 3, or the page's data in other
 * modes. It then opens a tool panel under the main menu's panel ids or calls the page or editor
 * listener directly. Swap shows a hint view, and the dismiss button hides that hint first, before
 * it resets or deselects.
 */
package com.quaretix.photoeditor.edit.secondary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.quaretix.common.util.Analytics;
import com.quaretix.common.view.ObservableHorizontalScrollView;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks.DecorationListener;
import com.quaretix.photoeditor.contract.EditCallbacks.EditorListener;
import com.quaretix.photoeditor.contract.EditCallbacks.FragmentListener;
import com.quaretix.photoeditor.contract.EditCallbacks.PageListener;
import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.model.ActionState;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.panels.PanelSwitcher;

import java.util.List;

/**
 * Bottom menu for the selected image: icon+label items that edit it.
 *
 * Mode 3 edits the selected overlay item's image; other modes edit the
 * page's image. Items and the dismiss button are only added when the
 * project has images. Swap shows the hint {@link #swapHintView} until it
 * is dismissed.
 */
public class ListPage extends BaseToolFragment implements View.OnClickListener {

    /**
     * Set by getLayoutRes with the same eight-item width test as the main menu, and read by
     * initViews.
     */
    private boolean padMode;
    private ObservableHorizontalScrollView scrollView;
    /**
     * Looked up in initViews and inflated on the first swap tap.
     */
    private ViewStub swapHintStub;
    /**
     * Null until the first swap tap; after that it is shown and hidden by toggling visibility,
     * never inflated again.
     */
    private View swapHintView;
    private ActionState editState;

    @Override
    public int getFragmentId() {
        return 4011;
    }

    @Override
    protected int getLayoutRes() {
        int itemWidth = getResources().getDimensionPixelSize(AppResources.DimenRes.edit_bottom_item_width);
        padMode = itemWidth * 8 < getResources().getDisplayMetrics().widthPixels;
        return padMode ? AppResources.Layouts.fragment_bottom_main_pad : AppResources.Layouts.fragment_bottom_main;
    }

    @Override
    protected void initViews(View root) {
        editState = EditorManager.getInstance().getDecoration();

        // The background is set on both the root and the item container, the second time as a
        // color resolved from the same resource.
        root.setBackgroundResource(AppResources.ColorRes.editor_selected_bottom_bg);
        ViewGroup group = (ViewGroup) root.findViewById(AppResources.Ids.main_bottom_parent);
        group.setBackgroundColor(getResources().getColor(AppResources.ColorRes.editor_selected_bottom_bg));

        int layout;
        if (padMode) {
            layout = AppResources.Layouts.fragment_bottom_main_pad_item;
        } else {
            layout = AppResources.Layouts.fragment_bottom_main_item;

            scrollView = (ObservableHorizontalScrollView) root.findViewById(AppResources.Ids.main_bottom_scroll);
            bindScrollListeners();
        }

        // Swap hint, inflated on first swap.
        swapHintStub = (ViewStub) root.findViewById(AppResources.Ids.swap_hint);

        List<ProjectState> filters = EditorManager.getInstance().getPhotos();
        // With no photos, the method returns before the dismiss strip is shown or any item is
        // added, leaving the menu empty.
        if (filters == null || filters.isEmpty()) {
            return;
        }

        // imageCount doesn't affect the result; only layoutMode picks the array.
        int[] resIds = buildItemIds(filters.size(), layoutMode);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // setup dismiss click listener (X button on the sub-page strip)
        ViewGroup dismissGroup = (ViewGroup) root.findViewById(AppResources.Ids.edit_dismiss_layout);
        // The dismiss strip is hidden unless this point is reached, so it appears only when photos
        // exist.
        dismissGroup.setVisibility(View.VISIBLE);
        dismissGroup.findViewById(AppResources.Ids.edit_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭 swap 提示 swap_hint
                if (dismissSwapHint()) {
                    return;
                }

                // 全部归位
                if (layoutMode != 3) {
                        EditorListener item = CallbackHub.getInstance().getEditorListener();
                        if (item != null) {
                            item.onEditorReset();
                        }
                } else {
                    DecorationListener item = CallbackHub.getInstance().getDecorationListener();
                    if (item != null) {
                        item.deselectItem(true);
                    }
                }
            }
        });
        // Every id from buildItemIds has a case below, so icon and title are always set.
        for (int resId : resIds) {
            int icon = 0;
            int title = 0;
            switch (resId) {
                case 9: // crop
                    icon = AppResources.DrawableIds.icon_second_crop;
                    title = AppResources.StringRes.crop;
                    break;
                case 1: // swap
                    icon = AppResources.DrawableIds.icon_second_swap_black;
                    title = AppResources.StringRes.swap;
                    break;
                case 2: // replace
                    icon = AppResources.DrawableIds.icon_second_replace_black;
                    title = AppResources.StringRes.replace;
                    break;
                case 3: // fit
                    icon = AppResources.DrawableIds.icon_second_fit;
                    title = AppResources.StringRes.fit;
                    break;
                case 12: // adjust
                    icon = AppResources.DrawableIds.icon_second_adjust;
                    title = AppResources.StringRes.adjust;
                    break;
                case 4: // filter
                    icon = AppResources.DrawableIds.icon_second_filter;
                    title = AppResources.StringRes.filter;
                    break;
                case 5: // retouch
                    icon = AppResources.DrawableIds.icon_second_retouch;
                    title = AppResources.StringRes.retouch;
                    break;
                case 6: // horizontal
                    icon = AppResources.DrawableIds.icon_second_horizontal;
                    title = AppResources.StringRes.edit_mirror_h;
                    break;
                case 7: // vertical
                    icon = AppResources.DrawableIds.icon_second_vertical;
                    title = AppResources.StringRes.edit_mirror_v;
                    break;
                case 8: // rotate
                    icon = AppResources.DrawableIds.icon_second_rotate_black;
                    title = AppResources.StringRes.rotate;
                    break;
                case 11: // mosaic
                    icon = AppResources.DrawableIds.icon_second_mosaic_off;
                    title = AppResources.StringRes.mosaic;
                    break;
                case 10: // delete
                    icon = AppResources.DrawableIds.icon_second_delete;
                    title = AppResources.StringRes.delete;
                    break;
            }
            TextView view = (TextView) inflater.inflate(layout, group, false);
            view.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            view.setText(title);
            // The label color is overridden to match the selected-state background set above.
            view.setTextColor(getResources().getColor(AppResources.ColorRes.item_selected_text_color));
            view.setOnClickListener(this);
            view.setTag(resId);
            group.addView(view);
        }
    }

    /**
     * The scroll position is not kept on this page.
     */
    private void bindScrollListeners() {}

    /**
     * resIds[] arrays for the selected-state menu, per layout mode.
     * <pre>
     *  other modes:
     *    swap, crop, replace,
     *    adjust, filter, retouch,
     *    mosaic, delete,
     *    mirrorH, mirrorV,
     *    fit, rotate
     *
     *  Mode 3:
     *    crop,
     *    adjust, filter, retouch,
     *    mosaic, delete
     * </pre>
     */
    private int[] buildItemIds(int imageCount, int layoutMode) {
        // swap, crop, replace, adjust, filter, retouch,
        // mosaic, delete, mirrorH, mirrorV, fit, rotate.
        if (layoutMode != 3) {
            return new int[]{1, 9, 2, 12, 4, 5, 11, 10, 6, 7, 3, 8};
        }

        // Mode 3: crop, adjust, filter, retouch, mosaic, delete.
        return new int[]{9, 12, 4, 5, 11, 10};
    }

    @Override
    public void onClick(View v) {
        // All four listeners are looked up fresh on every tap.
        PageListener pageListener = CallbackHub.getInstance().getPageListener();
        FragmentListener fragmentListener = CallbackHub.getInstance().getFragmentListener();
        EditorListener editorListener = CallbackHub.getInstance().getEditorListener();
        DecorationListener decorationListener = CallbackHub.getInstance().getDecorationListener();

        // Mode 3 edits the selected overlay item, other modes the page
        ProjectState project;
        // Mode 3 needs a selected overlay, and the cast requires it to be a FrameOverlayItem; if
        // either listener or selection is missing, the tap is ignored before any analytics.
        if (layoutMode == 3) {
            if (decorationListener == null) {
                return;
            }
            OverlayItem overlayItem = decorationListener.getSelectedItem();
            if (overlayItem == null) {
                return;
            }
            project = ((FrameOverlayItem) overlayItem).editState;
        } else {
            if (pageListener == null) {
                return;
            }
            // Outside mode 3 the image comes from the page listener, which the swap and replace
            // cases also cast to ImageEditView.
            project = pageListener.getDataViewEdit();
        }

        int item = (int) v.getTag();
        switch (item) {
            case 1: // swap
                // ViewStub.inflate replaces the stub in the hierarchy and can only run once, so
                // later swaps just show the kept view again.
                if (swapHintView == null) {
                    swapHintView = swapHintStub.inflate();
                    // An empty click listener makes the hint clickable, so taps on it don't reach
                    // the views beneath.
                    swapHintView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    swapHintView.setVisibility(View.VISIBLE);
                }
                Analytics.logEvent("PhotoEditor", "edit/swap");
                editorListener.toggleEditorItem((ImageEditView)pageListener, true);
                break;
            case 9: // crop
                Analytics.logEvent("PhotoEditor", "edit/crop");
                // Page ids differ from panel ids. The mapping is: crop 9 to 166, adjust 12 to
                // 2584, filter 4 to 162, retouch 5 to 2580, mosaic 11 to 2576.
                PanelSwitcher.openPanel(166, fragmentListener);
                CallbackHub.getInstance().getViewListener().startCrop(project);
                break;
            case 2: // replace
                Analytics.logEvent("PhotoEditor", "edit/replace");
                editorListener.replacePhoto((ImageEditView)pageListener, layoutMode);
                break;
            case 12: // adjust
                Analytics.logEvent("PhotoEditor", "edit/adjust");
                PanelSwitcher.openPanel(2584, fragmentListener);
                break;
            case 4: // filter
                Analytics.logEvent("PhotoEditor", "edit/filter");
                PanelSwitcher.openPanel(162, fragmentListener);
                break;
            case 6: // horizontal
                Analytics.logEvent("PhotoEditor", "edit/mirrorH");
                pageListener.flipHorizontal(true);
                break;
            case 7: // vertical
                Analytics.logEvent("PhotoEditor", "edit/mirrorV");
                pageListener.flipVertical(true);
                break;
            case 8: // rotate
                Analytics.logEvent("PhotoEditor", "edit/rotate");
                // Each tap rotates the image by 90, so four taps bring it back to the start.
                pageListener.rotate(90);
                break;
            case 3: // fit
                Analytics.logEvent("PhotoEditor", "edit/fit");
                // The transform is reset first, then the fit mode is applied to the reset image.
                pageListener.resetTransform(false);
                pageListener.setFitMode(-1);
                break;
            case 10: // delete
                Analytics.logEvent("PhotoEditor", "edit/delete");
                // Deletes the state resolved above: the overlay's state in mode 3, otherwise the
                // page's.
                editorListener.deletePhoto(project);
                break;
            case 5: // retouch
                Analytics.logEvent("PhotoEditor", "edit/retouch");
                PanelSwitcher.openPanel(2580, fragmentListener);
                break;
            case 11: // mosaic
                Analytics.logEvent("PhotoEditor", "edit/mosaic");
                PanelSwitcher.openPanel(2576, fragmentListener);
                CallbackHub.getInstance().getViewListener().startMosaic(project);
                break;
        }
    }

    /**
     * Returns true only when the hint was visible and both listeners exist, turning the editor
     * item off. A visible hint is hidden even without listeners, but then false is returned and
     * the dismiss handler goes on to reset.
     */
    public boolean dismissSwapHint() {
        if (swapHintView != null && swapHintView.getVisibility() == View.VISIBLE) {
            swapHintView.setVisibility(View.GONE);
            EditorListener item = CallbackHub.getInstance().getEditorListener();
            PageListener item1 = CallbackHub.getInstance().getPageListener();
            if (item != null && item1 != null) {
                item.toggleEditorItem((ImageEditView)item1, false);
                return true;
            }
            return false;
        }
        return false;
    }
}
