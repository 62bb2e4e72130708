/*
 * Builds the bottom bar of style buttons for a selected text item and routes each tap to a style
 * panel, a mode switch or a delete. onViewReady wraps the decoration listener's selected text item
 * in a TextStyleController, and each panel opened here is bound to that one controller through
 * bindEditor; onClick ignores every tap while the controller is null. getLayoutRes has to run
 * before initViews, because it sets isWideScreen, which picks both the bar layout and the
 * per-button layout. selectedId and selectedView track the single highlighted button, so a second
 * tap on it closes its panel.
 */
package com.quaretix.photoeditor.edit.secondary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaretix.common.util.FragmentDialogs;
import com.quaretix.common.view.ObservableHorizontalScrollView;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.text.controller.TextStyleController;
import com.quaretix.photoeditor.items.model.ShapeItem;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.panels.PanelSwitcher;
import com.quaretix.photoeditor.panels.text.BgColorFragment;
import com.quaretix.photoeditor.panels.text.FontFragment;
import com.quaretix.photoeditor.panels.text.ShadowFragment;
import com.quaretix.photoeditor.panels.text.TextAlphaFragment;
import com.quaretix.photoeditor.panels.text.TextColorFragment;

/**
 * 选中文字后，底部的编辑View
 *
 */
public class MainBottomFragment extends BaseToolFragment implements View.OnClickListener, EditCallbacks.EmptyListener {

    /**
     * Assigned only in the narrow layout, so it stays null when isWideScreen is true.
     */
    private ObservableHorizontalScrollView scrollView;
    /**
     * The highlighted button and its id. selectedId starts at 0, which matches no item id, and is
     * set to -1 when the highlighted button is tapped again.
     */
    private TextView selectedView;
    private int selectedId;

    /**
     * Created in onViewReady only when a text item is selected, and cleared in onViewDestroyed.
     * Every panel opened from this bar receives this same instance.
     */
    private TextStyleController textEditor;
    private boolean isWideScreen;
    /**
     * Id of the last panel opened from this bar. revertEdit removes the fragment tagged with
     * this id, and it stays 0 until a panel has been opened.
     */
    private int lastModeId;

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // Without a decoration listener or a selected text item, textEditor stays null and onClick
        // returns early for every tap.
        EditCallbacks.DecorationListener decorationListener = CallbackHub.getInstance().getDecorationListener();
        if (decorationListener == null) {
            return;
        }
        ShapeItem item = decorationListener.getSelectedTextItem();
        if (item != null) {
            textEditor = new TextStyleController(item, decorationListener);
        }
    }

    @Override
    protected void onViewDestroyed() {
        super.onViewDestroyed();
        textEditor = null;
    }

    @Override
    public void commitEdit(int mode) {
    }

    @Override
    public void revertEdit(int mode) {
        // The order is: remove the last opened panel by its id tag, let the controller undo the
        // change for this mode, then ask the host to show its normal bottom page again. Before any
        // panel has been opened, the tag looked up is "0".
        FragmentDialogs.removeFragment(getActivity(), String.valueOf(lastModeId));
        textEditor.revertEdit(mode);

        CallbackHub callbacks = CallbackHub.getInstance();
        EditCallbacks.FragmentListener fragmentListener = callbacks.getFragmentListener();
        fragmentListener.restoreBottomPage();
    }

    /**
     * Leaving the bar this way behaves the same as the dismiss button: a revert using this
     * fragment's own id.
     */
    public void applyCurrent() {
        revertEdit(getFragmentId());
    }

    @Override
    protected void initViews(View view) {
        // The root and the item container both get the selected-bar background, so the buttons sit
        // on a single color.
        view.setBackgroundResource(AppResources.ColorRes.editor_selected_bottom_bg);
        ViewGroup frameLayout = (ViewGroup) view.findViewById(AppResources.Ids.main_bottom_parent);
        frameLayout.setBackgroundColor(getResources().getColor(AppResources.ColorRes.editor_selected_bottom_bg));
        int itemLayout;
        // The wide layout places all items side by side. The narrow one puts them in the scroll
        // view found below.
        if (isWideScreen) {
            itemLayout = AppResources.Layouts.fragment_bottom_main_pad_item;
        } else {
            itemLayout = AppResources.Layouts.fragment_bottom_main_item;
            scrollView = (ObservableHorizontalScrollView) view.findViewById(AppResources.Ids.main_bottom_scroll);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The dismiss area is forced visible, and both the area and its button route taps to
        // onClick. In this code only the button gets a tag, and onClick returns early on a null
        // tag.
        ViewGroup parent = (ViewGroup) view.findViewById(AppResources.Ids.edit_dismiss_layout);
        parent.setVisibility(View.VISIBLE);
        parent.findViewById(AppResources.Ids.edit_dismiss).setOnClickListener(this);
        // 224 marks the dismiss button
        parent.findViewById(AppResources.Ids.edit_dismiss).setTag(224);
        parent.setOnClickListener(this);
        // Adds one button per id, in getItemIds order. Each button starts unselected (-1) and
        // carries its id as a tag, which onClick switches on.
        for (int id : getItemIds()) {
            TextView itemView = (TextView) inflater.inflate(itemLayout, frameLayout, false);
            updateItemStyle(id, itemView, -1);
            itemView.setOnClickListener(this);
            itemView.setTag(id);
            frameLayout.addView(itemView);
        }
    }

    /**
     * Sets one button's icon, label and text color. The button counts as selected only when
     * selectedId equals id; that turns the text red and, for font, color, alpha and shadow,
     * switches to the _on icon. Re-edit, background and delete keep one icon either way. Example:
     * (228, v, 228) gives red text and icon_edit_text_color_on, while (228, v, -1) gives the
     * normal color and icon.
     */
    private void updateItemStyle(int id, TextView itemView, int selectedId) {
        boolean selected = selectedId == id;
        int txtColor = selected ? AppResources.ColorRes.red : AppResources.ColorRes.item_selected_text_color;
        int icon = 0;
        int stringId = 0;
        switch (id) {
            case 225:
                stringId = AppResources.StringRes.text_re_edit;
                icon = AppResources.DrawableIds.icon_edit_text_reedit;
                break;
            case 226:
                stringId = AppResources.StringRes.text_font;
                icon = selected ? AppResources.DrawableIds.icon_edit_text_font_on : AppResources.DrawableIds.icon_edit_text_font;
                break;
            case 228:
                stringId = AppResources.StringRes.text_color;
                icon = selected ? AppResources.DrawableIds.icon_edit_text_color_on : AppResources.DrawableIds.icon_edit_text_color;
                break;
            case 229:
                stringId = AppResources.StringRes.text_bg;
                icon = AppResources.DrawableIds.icon_edit_background;
                break;
            case 230:
                stringId = AppResources.StringRes.text_alpha;
                icon = selected ? AppResources.DrawableIds.icon_edit_text_opacity_on : AppResources.DrawableIds.icon_edit_text_opacity;
                break;
            case 231:
                stringId = AppResources.StringRes.text_shadow;
                icon = selected ? AppResources.DrawableIds.icon_edit_text_shadow_on : AppResources.DrawableIds.icon_edit_text_shadow;
                break;
            case 232:
                stringId = AppResources.StringRes.delete;
                icon = AppResources.DrawableIds.icon_second_delete;
                break;
        }
        // The icon goes in the top drawable slot, above the label.
        itemView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        itemView.setTextColor(getResources().getColor(txtColor));
        itemView.setText(stringId);
    }

    // re-edit, font, color, background, alpha, shadow, delete
    private int[] getItemIds() {
        // 227 has a handler in onClick and a style in updateItemStyle, but no button carries it;
        // alignment is reached through the text input's bar.
        return new int[]{225, 226, 228, 229, 230, 231, 232};
    }

    @Override
    protected int getLayoutRes() {
        // Wide only when the item widths, one per entry in getItemIds, fit inside the screen. For
        // example, 7 × 60px = 420px, so a 720px screen gets the pad layout. This also sets
        // isWideScreen before initViews reads it.
        isWideScreen = getResources().getDimensionPixelSize(AppResources.DimenRes.edit_bottom_item_width) * getItemIds().length < getResources().getDisplayMetrics().widthPixels;
        if (isWideScreen) {
            return AppResources.Layouts.fragment_bottom_main_pad;
        } else {
            return AppResources.Layouts.fragment_bottom_main;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null || view.getTag() == null || textEditor == null) {
            return;
        }
        // Tags are the Integers set in initViews: 224 for dismiss, and the getItemIds values for
        // the buttons.
        int id = (Integer) view.getTag();

        CallbackHub callback = CallbackHub.getInstance();
        EditCallbacks.FragmentListener fragmentListener = callback.getFragmentListener();
        BaseToolFragment fragment = null;
        // Font is the only panel shown with needTransaction false; every other panel passes true.
        boolean needTransaction = true;
        switch (id) {
            case 225:
                // Re-edit hands over to mode 2582 and returns before any highlight changes.
                PanelSwitcher.openPanel(2582, fragmentListener);
                return;
            case 226:
                fragment = new FontFragment();
                needTransaction = false;
                break;
            case 227:
                fragment = new TextAlignPanel();
                break;
            case 228:
                fragment = new TextColorFragment();
                break;
            case 229:
                fragment = new BgColorFragment();
                break;
            case 230:
                fragment = new TextAlphaFragment();
                break;
            case 231:
                fragment = new ShadowFragment();
                break;
            case 224:
                revertEdit(getFragmentId());
                return;
            case 232:
                // deleteSelectedItem removes the selected item from the canvas.
                EditCallbacks.DecorationListener decorationListener = callback.getDecorationListener();
                if (decorationListener == null) {
                    return;
                }
                decorationListener.deleteSelectedItem();
                return;
        }
        // The current button is un-highlighted first, so that at most one button is drawn
        // selected.
        if (selectedView != null) {
            updateItemStyle(selectedId, selectedView, -1);
        }
        // Tapping a new button highlights it and shows its panel; tapping the highlighted one
        // again clears the selection and hides the top panel. Example: a tap on 228 selects it and
        // shows TextColorFragment. A second tap on 228 sets selectedId to -1 and hides that panel.
        if (selectedId != id) {
            updateItemStyle(id, (TextView) view, id);
            if (fragment != null) {
                lastModeId = fragment.getFragmentId();
                fragment.bindEditor(textEditor);
                fragmentListener.showFragment(fragment, fragment.getPanelTag(), needTransaction);
            }
            selectedId = id;
            selectedView = (TextView) view;
        } else {
            selectedId = -1;
            selectedView = null;
            fragmentListener.hideTopFragment();
        }
    }

    @Override
    public int getFragmentId() {
        return 2625;
    }
}
