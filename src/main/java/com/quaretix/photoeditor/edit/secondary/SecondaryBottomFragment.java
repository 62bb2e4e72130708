/*
 * Hosts the secondary bottom bar: cancel and done buttons, plus one child panel chosen by mode id.
 * setModeId is called before the view is built, and initViews then hands that id to
 * showModeFragment, which picks the child panel and adds it into edit_layout. While its view
 * exists this fragment is the hub's effect listener, so setEffectEnabled calls through the hub can
 * enable or dim the done button. Cancel and done both end in PanelSwitcher.closePanel for the
 * current modeId, passing false or true.
 */
package com.quaretix.photoeditor.edit.secondary;

import android.support.v4.view.ViewCompat;
import android.view.View;

import com.quaretix.common.util.FragmentDialogs;
import com.quaretix.common.view.ColorfulImageView;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.panels.PanelSwitcher;

public class SecondaryBottomFragment extends BaseToolFragment implements View.OnClickListener, EditCallbacks.EffectListener {

    /**
     * The current mode. The layout and ratio child bars also change it through setModeId, so
     * cancel and done close whichever panel those bars last showed.
     */
    private int modeId;

    private ColorfulImageView cancelButton;
    private ColorfulImageView doneButton;

    /**
     * While false, done does nothing. setEffectEnabled changes it; showModeFragment sets it true,
     * or false for 2582 with no selected item.
     */
    private boolean doneEnabled = true;

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // Registered here and cleared in onViewDestroyed, so the hub refers to this fragment only
        // while its buttons exist.
        CallbackHub.getInstance().setEffectListener(this);
    }

    @Override
    protected void onViewDestroyed() {
        super.onViewDestroyed();
        CallbackHub.getInstance().setEffectListener(null);
    }

    @Override
    protected void initViews(View view) {

        cancelButton = (ColorfulImageView) view.findViewById(AppResources.Ids.edit_cancel);
        doneButton = (ColorfulImageView) view.findViewById(AppResources.Ids.edit_done);
        // This must match doneEnabled's initial value of true. setEffectEnabled returns early when
        // the value is unchanged, so the alpha has to start in step with the flag.
        ViewCompat.setAlpha(doneButton, 1.0F);

        // onClick switches on these tags: 161 reverts and 162 commits.
        cancelButton.setTag(161);
        doneButton.setTag(162);

        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        cancelButton.setColor(getResources().getColor(AppResources.ColorRes.item_no_selected));
        doneButton.setColor(getResources().getColor(AppResources.ColorRes.item_no_selected));

        // Uses the modeId set before the view was created. A value of 0 matches no case and falls
        // to the default name panel.
        showModeFragment(modeId);
    }

    /**
     * Finds a child panel added by showModeFragment, using its panel tag.
     */
    public android.support.v4.app.Fragment findChildFragment(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_bottom_secondary;
    }

    @Override
    public void onClick(View view) {
        int id = (Integer) view.getTag();
        switch (id) {
            case 161:
                revertEdit(modeId);
                break;
            case 162:
                commitEdit(modeId);
                break;
        }
    }

    @Override
    public void commitEdit(int mode) {
        // While done is dimmed, a tap on it is ignored and the panel stays open.
        if (!doneEnabled) {
            return;
        }
        PanelSwitcher.closePanel(modeId, true, CallbackHub.getInstance().getFragmentListener(),
                CallbackHub.getInstance().getDecorationListener());
    }

    @Override
    public void revertEdit(int state) {
        // Closes the panel for the stored modeId, passing false so the change is discarded.
        PanelSwitcher.closePanel(modeId, false, CallbackHub.getInstance().getFragmentListener(),
                CallbackHub.getInstance().getDecorationListener());
    }

    @Override
    public void setEffectEnabled(boolean enabled) {
        // Does nothing when the value is unchanged. Otherwise it dims done to 30% opacity or
        // restores it to full.
        if (doneEnabled == enabled) {
            return;
        }
        doneEnabled = enabled;
        if (enabled) {
            ViewCompat.setAlpha(doneButton, 1.0F);
        } else {
            ViewCompat.setAlpha(doneButton, 0.3F);
        }
    }

    /**
     * Adds the child panel for mode into edit_layout and stores mode as modeId. Example: 2579
     * gives an undo/redo bar that is told its mode. 164 gives a name panel when layoutMode is 3
     * and a ratio bar otherwise. Any unlisted mode gives a name panel.
     */
    public void showModeFragment(int mode) {
        this.modeId = mode;
        // Each mode starts with done enabled, whatever an earlier mode on this bar left.
        setEffectEnabled(true);
        BaseToolFragment fragment;
        switch (mode) {
            case 2576:
            case 2579:
                SecondaryUndoRedoFragment undoRedoFragment = new SecondaryUndoRedoFragment();
                undoRedoFragment.setParentFragment(this);
                undoRedoFragment.setModeId(this.modeId);
                fragment = undoRedoFragment;
                break;
            case 2582:
                EditCallbacks.DecorationListener decorationListener = CallbackHub.getInstance().getDecorationListener();
                if (decorationListener == null) {
                    // With no decoration listener, no panel is added for this mode.
                    return;
                }
                if (decorationListener.getSelectedItem() == null) {
                    // Done starts disabled when no item is selected, until text is typed.
                    setEffectEnabled(false);
                }
                TextAlignPanel alignPanel = new TextAlignPanel();
                alignPanel.setListener(this);
                fragment = alignPanel;
                break;
            case 2585:
                TintTypePanel tintTypePanel = new TintTypePanel();
                tintTypePanel.setListener(this);
                fragment = tintTypePanel;
                break;
            case 4009:
                SecondaryLayoutFragment layoutViewFragment = new SecondaryLayoutFragment();
                layoutViewFragment.setParentFragment(this);
                fragment = layoutViewFragment;
                break;
            case 163:
                StickerPanel stickerPanel = new StickerPanel();
                stickerPanel.setListener(this);
                fragment = stickerPanel;
                break;
            case 164:
                if (layoutMode == 3) {
                    SecondaryNameFragment nameFragment = new SecondaryNameFragment();
                    nameFragment.setModeId(this.modeId);
                    fragment = nameFragment;
                } else {
                    SecondaryRatioFragment ratioFragment = new SecondaryRatioFragment();
                    ratioFragment.setParentFragment(this);
                    fragment = ratioFragment;
                }
                break;
            default:
                SecondaryNameFragment secondaryNameFragment = new SecondaryNameFragment();
                secondaryNameFragment.setModeId(this.modeId);
                fragment = secondaryNameFragment;
                break;
        }
        FragmentDialogs.addFragment(getChildFragmentManager(), AppResources.Ids.edit_layout,
                fragment, fragment.getPanelTag());
    }

    /**
     * Leaving the bar through this call discards the current mode's change.
     */
    public void applyCurrent() {
        revertEdit(modeId);
    }

    @Override
    public int getFragmentId() {
        return 2613;
    }
}
