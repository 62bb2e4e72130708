/*
 * Builds the editor's main bottom menu and sends each tap on it to the matching tool panel or
 * editor action. getLayoutRes measures the screen and picks a pad layout or a horizontal scroller,
 * storing that choice in padMode. initViews then reads padMode, gets an ordered list of item ids
 * from buildItemIds and inflates one labelled icon per id, tagging each view with its id. onClick
 * reads that tag back, logs an analytics event and opens the panel. In scroller mode the scroll x
 * is saved into the shared decoration state, so the menu reopens at the same position.
 */
package com.quaretix.photoeditor.edit.secondary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.quaretix.common.util.Analytics;
import com.quaretix.common.view.ObservableHorizontalScrollView;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks.FragmentListener;
import com.quaretix.photoeditor.model.ActionState;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.panels.PanelSwitcher;

/**
 * Main bottom menu: icon and label items that open the editing tools.
 *
 * Uses the pad layout when eight items fit across the screen, otherwise a
 * horizontal scroller whose position is kept in the editor state.
 *
 * Item ids:
 *   162 filter, 163 sticker, 164 ratio, 166 crop, 167 blur,
 *   168 background, 2576 mosaic, 2579 doodle, 2580 retouch,
 *   2582 text, 2583 add, 2584 adjust, 4009 layout, 4010 border.
 */
public class FallbackPage extends BaseToolFragment implements View.OnClickListener {

    /**
     * Set in getLayoutRes and read in initViews, so initViews relies on getLayoutRes having run
     * first.
     */
    private boolean padMode;
    /**
     * Assigned only in scroller mode and stays null in pad mode; only bindScrollListeners uses it.
     */
    private ObservableHorizontalScrollView scrollView;
    /**
     * Shared decoration state from EditorManager; its actionIndex holds the menu's horizontal
     * scroll offset in pixels, so the position outlives this fragment.
     */
    private ActionState editState;

    @Override
    public int getFragmentId() {
        return 161;
    }

    @Override
    protected int getLayoutRes() {
        int itemWidth =
                getResources().getDimensionPixelSize(AppResources.DimenRes.edit_bottom_item_width);
        // Pad mode needs eight item widths to fit strictly inside the screen: with 120 px items,
        // 960 < 1080 picks the pad layout, while a 720 px screen uses the scroller; an exact fit
        // also uses the scroller.
        padMode = itemWidth * 8 < getResources().getDisplayMetrics().widthPixels;
        return padMode ? AppResources.Layouts.fragment_bottom_main_pad
                : AppResources.Layouts.fragment_bottom_main;
    }

    @Override
    protected void initViews(View root) {
        // Fetched before bindScrollListeners, whose listeners both read and write it.
        editState = EditorManager.getInstance().getDecoration();

        ViewGroup group = (ViewGroup) root.findViewById(AppResources.Ids.main_bottom_parent);
        // Decide item layout: pad variant for Pad mode, horizontal-scroll variant otherwise.
        int layout;
        if (padMode) {
            layout = AppResources.Layouts.fragment_bottom_main_pad_item;
        } else {
            layout = AppResources.Layouts.fragment_bottom_main_item;
            // Wire horizontal scroll state
            scrollView = (ObservableHorizontalScrollView) root.findViewById(AppResources.Ids.main_bottom_scroll);
            bindScrollListeners();
        }

        // The order of this array is the left-to-right order of items on screen.
        int[] resIds = buildItemIds(EditorManager.getInstance().getPhotos().size(), layoutMode);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int resId : resIds) {
            int icon = 0;
            int title = 0;
            // Every id that buildItemIds can return has a case here, so icon and title are always
            // set before use.
            switch (resId) {
                case 162: // filter
                    icon = AppResources.DrawableIds.icon_edit_filter;
                    title = AppResources.StringRes.filter;
                    break;
                case 163: // sticker
                    icon = AppResources.DrawableIds.icon_edit_sticker;
                    title = AppResources.StringRes.sticker;
                    break;
                case 164: // ratio
                    icon = AppResources.DrawableIds.icon_edit_ratio;
                    title = AppResources.StringRes.ratio;
                    break;
                case 166: // crop
                    icon = AppResources.DrawableIds.icon_edit_crop;
                    title = AppResources.StringRes.crop;
                    break;
                case 167: // blur
                    icon = AppResources.DrawableIds.icon_edit_blur;
                    title = AppResources.StringRes.blur;
                    break;
                case 168: // background
                    icon = AppResources.DrawableIds.icon_edit_background;
                    title = AppResources.StringRes.background;
                    break;
                case 2576: // mosaic
                    icon = AppResources.DrawableIds.icon_edit_mosaic_off;
                    title = AppResources.StringRes.mosaic;
                    break;
                case 2579: // doodle
                    icon = AppResources.DrawableIds.icon_editor_doodle_paint_off;
                    title = AppResources.StringRes.doodle;
                    break;
                case 2580: // retouch
                    icon = AppResources.DrawableIds.icon_edit_retouch;
                    title = AppResources.StringRes.retouch;
                    break;
                case 2582: // text
                    icon = AppResources.DrawableIds.icon_edit_text;
                    title = AppResources.StringRes.text;
                    break;
                case 2583: // add
                    icon = AppResources.DrawableIds.icon_edit_add;
                    title = AppResources.StringRes.add;
                    break;
                case 2584: // adjust
                    icon = AppResources.DrawableIds.icon_edit_adjust;
                    title = AppResources.StringRes.adjust;
                    break;
                case 4009: // layout
                    icon = AppResources.DrawableIds.icon_edit_grid;
                    title = AppResources.StringRes.layout;
                    break;
                case 4010: // border
                    icon = AppResources.DrawableIds.icon_edit_border;
                    title = AppResources.StringRes.border;
                    break;
            }
            // attachToRoot is false so the item gets layout params from group without being
            // attached yet; addView below attaches it once it is filled in.
            TextView view = (TextView) inflater.inflate(layout, group, false);
            view.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            view.setText(title);
            view.setOnClickListener(this);
            // The tag is the only link between this view and the switch in onClick.
            view.setTag(resId);
            group.addView(view);
        }
    }

    /**
     * Scroll-position persistence: restores editState.actionIndex into
     * main_bottom_scroll on first layout and records the scroll x in
     * editState.actionIndex on every scroll change.
     */
    private void bindScrollListeners() {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the saved offset is restored
                // once and later layout passes don't snap the scroller back.
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // An offset of 0 is already the start position, so no scroll is needed.
                if (editState.actionIndex > 0) {
                    scrollView.scrollTo(editState.actionIndex, 0);
                }
            }
        });
        scrollView.setScrollViewListener(new ObservableHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY) {
                // Each scroll event overwrites the value, so only the last x is kept.
                editState.actionIndex = x;
            }
        });
    }

    /**
     * Item-id array by layout mode and image count.
     *
     *  - Mode 3: compact 9-item menu.
     *  - Other modes with one image: ratio, crop, adjust, filter, blur,
     *    retouch, background, text, sticker, mosaic, doodle, add.
     *  - Other modes with several images: layout, border, adjust, filter,
     *    background, blur, text, sticker, doodle, add.
     */
    private int[] buildItemIds(int imageCount, int layoutMode) {
        // Any image count other than 1, including 0, gets the several-image list: for example, 3
        // images outside mode 3 give 10 items, starting with layout and border.
        if (layoutMode != 3) {
            if (imageCount == 1) {
                // Crop (166) and mosaic (2576) appear only in this list, which is why onClick
                // takes getPhotos().get(0) for them.
                return new int[]{164, 166, 2584, 162, 167, 2580, 168, 2582, 163, 2576, 2579, 2583};
            }
            return new int[]{4009, 4010, 2584, 162, 168, 167, 2582, 163, 2579, 2583};
        }
        // Mode 3: compact menu.
        return new int[]{164, 2584, 162, 2580, 168, 2582, 163, 2579, 2583};
    }

    @Override
    public void onClick(View v) {
        // With no fragment listener, the tap is ignored completely: no analytics, and add does
        // nothing either.
        FragmentListener listener = CallbackHub.getInstance().getFragmentListener();
        if (listener == null) {
            return;
        }

        // Unboxes the Integer id that initViews stored as the tag.
        int item = (int) v.getTag();
        switch (item) {
            case 164: // ratio
                Analytics.logEvent("PhotoEditor", "main/ratio");
                PanelSwitcher.openPanel(item, listener);
                break;
            case 166: // crop
                Analytics.logEvent("PhotoEditor", "main/crop");
                PanelSwitcher.openPanel(item, listener);
                // The crop panel is opened first, then cropping starts on the first photo.
                CallbackHub.getInstance().getViewListener().startCrop(EditorManager.getInstance().getPhotos().get(0));
                break;
            case 2584: // adjust
                Analytics.logEvent("PhotoEditor", "main/adjust");
                PanelSwitcher.openPanel(item, listener);
                break;
            case 162: // filter
                Analytics.logEvent("PhotoEditor", "main/filter");
                PanelSwitcher.openPanel(item, listener);
                break;
            case 168: // bg
                Analytics.logEvent("PhotoEditor", "main/bg");
                PanelSwitcher.openPanel(item, listener);
                break;
            case 2580: // retouch
                Analytics.logEvent("PhotoEditor", "main/retouch");
                PanelSwitcher.openPanel(item, listener);
                break;
            case 2582: // text
                Analytics.logEvent("PhotoEditor", "main/text");
                PanelSwitcher.openPanel(item, listener);
                break;
            case 163: // sticker
                Analytics.logEvent("PhotoEditor", "main/sticker");
                PanelSwitcher.openPanel(item, listener);
                break;
            case 4009: // grid
                Analytics.logEvent("PhotoEditor", "main/layout");
                PanelSwitcher.openPanel(item, listener);
                break;
            case 4010: // border
                Analytics.logEvent("PhotoEditor", "main/border");
                PanelSwitcher.openPanel(item, listener);
                break;
            case 167: // blur
                Analytics.logEvent("PhotoEditor", "main/blur");
                PanelSwitcher.openPanel(item, listener);
                break;
            case 2576: // mosaic
                Analytics.logEvent("PhotoEditor", "main/mosaic");
                PanelSwitcher.openPanel(item, listener);
                CallbackHub.getInstance().getViewListener().startMosaic(EditorManager.getInstance().getPhotos().get(0));
                break;
            case 2579: // doodle
                Analytics.logEvent("PhotoEditor", "main/doodle");
                PanelSwitcher.openPanel(item, listener);
                break;
            case 2583: // add
                Analytics.logEvent("PhotoEditor", "main/add");
                // Add opens no panel; it passes the current layoutMode to the editor listener
                // instead.
                CallbackHub.getInstance().getEditorListener().addPhoto(layoutMode);
                break;
            default:
                // Any other tag is passed to PanelSwitcher as its raw id.
                PanelSwitcher.openPanel(item, listener);
                break;
        }
    }

    public void reset() {
        // nothing to reset
    }
}
