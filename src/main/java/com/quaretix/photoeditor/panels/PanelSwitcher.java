/*
 * Opens and closes editor feature panels through an EditCallbacks.FragmentListener. openPanel maps
 * a feature id to an optional top panel, a title resource, a slide flag and a bottom page, then
 * shows them. closePanel first commits or reverts the edit through the CallbackHub listeners tied
 * to the closing id, then either reopens a follow-on panel or tears down the top area and shows a
 * bottom page. Callers pass the same feature id to closePanel that they passed to openPanel, since
 * each switch keys its behaviour on that id.
 */
package com.quaretix.photoeditor.panels;

import android.view.View;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.edit.secondary.FallbackPage;
import com.quaretix.photoeditor.edit.secondary.ListPage;
import com.quaretix.photoeditor.edit.secondary.MainBottomFragment;
import com.quaretix.photoeditor.edit.secondary.SecondaryBottomFragment;
import com.quaretix.photoeditor.panels.text.TextInputFragment;
import com.quaretix.photoeditor.panel.AdjustPanel;
import com.quaretix.photoeditor.panel.BackgroundColorPanel;
import com.quaretix.photoeditor.panel.LayoutTemplateFragment;
import com.quaretix.photoeditor.panel.BlurPanel;
import com.quaretix.photoeditor.panel.BorderFragment;
import com.quaretix.photoeditor.panel.CropPanel;
import com.quaretix.photoeditor.panel.DoodlePanel;
import com.quaretix.photoeditor.panel.FilterPanel;
import com.quaretix.photoeditor.panel.MosaicPanel;
import com.quaretix.photoeditor.panel.RatioFragment;
import com.quaretix.photoeditor.panel.RetouchPanel;
import com.quaretix.photoeditor.panel.RotatePanel;
import com.quaretix.photoeditor.panel.StickerFragment;
import com.quaretix.photoeditor.panel.TintPanel;

import java.util.ArrayList;
import java.util.List;

public class PanelSwitcher {

    /**
     * Unknown ids fall to default: the title stays -1, no top panel is made, and a
     * SecondaryBottomFragment for that id is still shown.
     */
    public static void openPanel(int featureId, EditCallbacks.FragmentListener fragmentListener) {
        BaseToolFragment top = null;
        BaseToolFragment secondary = null;

        // -1 means no title; slideIn is passed to showFragment and is cleared for the panels that
        // should not slide.
        int titleRes = -1;
        boolean slideIn = true;

        switch (featureId) {
            case 2576:
                top = new MosaicPanel();
                titleRes = AppResources.StringRes.mosaic;
                break;
            case 162:
                top = new FilterPanel();
                titleRes = AppResources.StringRes.filter;
                slideIn = false;
                break;
            case 167:
                top = new BlurPanel();
                titleRes = AppResources.StringRes.blur;
                slideIn = false;
                break;
            case 2580:
                top = new RetouchPanel();
                titleRes = AppResources.StringRes.retouch;
                slideIn = false;
                break;
            case 168:
                top = new BackgroundColorPanel();
                titleRes = AppResources.StringRes.background;
                break;
            case 164:
                top = new RatioFragment();
                titleRes = AppResources.StringRes.ratio;
                break;
            case 165:
                top = new RotatePanel();
                titleRes = AppResources.StringRes.rotate;
                break;
            case 166:
                top = new CropPanel();
                titleRes = AppResources.StringRes.crop;
                break;
            case 163:
                top = new StickerFragment();
                titleRes = AppResources.StringRes.sticker;
                break;
            // With top left null, the end of this method hides the top fragment instead of showing
            // one.
            case 169:
                // title only, no top panel
                titleRes = AppResources.StringRes.mosaic;
                break;
            case 2582:
                // The text panel alone tells the listener about the hidden fragment and makes the
                // fragment area visible before its panel is created.
                fragmentListener.onFragmentHidden();
                fragmentListener.setFragmentState(View.VISIBLE);

                top = new TextInputFragment();
                titleRes = AppResources.StringRes.text;
                slideIn = false;
                break;
            // These two ids set a bottom page of their own, so the SecondaryBottomFragment
            // fallback below is skipped.
            case 4011:
                slideIn = false;
                secondary = new ListPage();
                break;
            case 4010:
                top = new BorderFragment();
                titleRes = AppResources.StringRes.border;
                slideIn = false;
                break;
            case 4009:
                top = new LayoutTemplateFragment();
                titleRes = AppResources.StringRes.layout;
                break;
            case 2584:
                top = new AdjustPanel();
                titleRes = AppResources.StringRes.adjust;
                slideIn = false;
                break;
            case 2579:
                top = new DoodlePanel();
                titleRes = AppResources.StringRes.doodle;
                break;
            case 2585:
                top = new TintPanel();
                titleRes = AppResources.StringRes.adjust;
                slideIn = false;
                break;
            case 2625:
                slideIn = false;
                secondary = new MainBottomFragment();
                break;
            default:
                break;
        }

        // Set before any fragment is shown; -1 makes TopBarFragment show its back and save
        // buttons.
        fragmentListener.setTopBarTitle(titleRes);

        // Every id that set no bottom page gets a SecondaryBottomFragment told which feature
        // opened it.
        if (secondary == null) {
            secondary = new SecondaryBottomFragment();
            ((SecondaryBottomFragment) secondary).setModeId(featureId);
        }

        fragmentListener.showBottomFragment(secondary, secondary.getPanelTag());

        // Example: id 169 leaves top null, so the title is set and hideTopFragment is called.
        if (top != null) {
            fragmentListener.showFragment(top, top.getPanelTag(), slideIn);
        } else {
            fragmentListener.hideTopFragment();
        }
    }

    /**
     * done chooses commitEdit over revertEdit. A null fragmentListener makes this a no-op, while
     * decorationListener may be null and is only read for its selected item.
     */
    public static void closePanel(int openId, boolean done, EditCallbacks.FragmentListener fragmentListener, EditCallbacks.DecorationListener decorationListener) {
        if (fragmentListener == null)
            return;

        List<EditCallbacks.BaseListener> listeners = new ArrayList<>();
        // 160 means no follow-on panel; any other value makes the method reopen that feature
        // instead of tearing down.
        int target = 160;
        BaseToolFragment secondary = null;

        OverlayItem item = null;
        if (decorationListener != null) {
            item = decorationListener.getSelectedItem();
        }

        // The bottom page is ListPage when a fragment is visible or the selected overlay is a
        // frame, otherwise FallbackPage; closing the text panel with done later replaces it.
        if (fragmentListener.isFragmentVisible() || (item != null && item instanceof FrameOverlayItem)) {
            secondary = new ListPage();
        } else {
            secondary = new FallbackPage();
        }

        // Each id picks which CallbackHub listeners are told of the outcome; ids missing here
        // notify none and only run the teardown.
        switch (openId) {
            case 2576:
            case 2579:
                listeners.add(CallbackHub.getInstance().getHistoryListener());
                break;
            case 162:
            case 2580:
            case 2584:
                listeners.add(CallbackHub.getInstance().getFilterPanelListener());
                break;
            case 167:
            case 168:
            case 169:
                listeners.add(CallbackHub.getInstance().getBackgroundListener());
                break;
            case 164:
            case 165:
            case 4009:
                listeners.add(CallbackHub.getInstance().getPageListener());
                listeners.add(CallbackHub.getInstance().getTransformListener());
                break;
            case 166:
                listeners.add(CallbackHub.getInstance().getStickerListener());
                break;
            case 2585:
                listeners.add(CallbackHub.getInstance().getFilterPanelListener());
                // continues with the panel of feature 2584
                target = 2584;
                break;
            case 2582:
                // Only done, not cancel, returns from text to the main bottom page.
                if (done) {
                    secondary = new MainBottomFragment();
                }
                listeners.add(CallbackHub.getInstance().getTextListener());
                listeners.add(CallbackHub.getInstance().getDecorationListener());
                break;
            case 163:
                listeners.add(CallbackHub.getInstance().getDecorationListener());
                break;
            case 4010:
                listeners.add(CallbackHub.getInstance().getTransformListener());
                break;
            default:
                break;
        }

        // Null listeners are skipped. Done and cancel get different close callbacks,
        // both given the closing id.
        for (EditCallbacks.BaseListener listener : listeners) {
            if (listener == null)
                continue;

            // Every listener receives the closing id, not target, even when a follow-on panel is
            // opened.
            if (done) {
                listener.commitEdit(openId);
            } else {
                listener.revertEdit(openId);
            }
        }

        listeners.clear();

        if (target != 160) {
            openPanel(target, fragmentListener);
            return;
        }

        // Teardown order: clear the title, remove the top panel by the id as text, signal that the
        // fragment area is shown, hide it, show the chosen bottom page, set its mode to GONE.
        fragmentListener.setTopBarTitle(-1);
        // The tag is built the same way getPanelTag builds it, as the id in decimal text.
        fragmentListener.removeFragment(String.valueOf(openId));
        fragmentListener.onFragmentShown();
        fragmentListener.setFragmentState(View.GONE);
        fragmentListener.showBottomFragment(secondary, secondary.getPanelTag());
        fragmentListener.setFragmentMode(View.GONE);
    }
}
