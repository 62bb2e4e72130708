/*
 * A two-button bar that switches between a ratio panel and a rotate panel. Each tap retitles the
 * top bar and swaps the selected and unselected colors between the buttons. It also stores the
 * shown panel's id as the parent's modeId, so cancel and done act on that panel, and then shows
 * the panel through the host. The ratio button starts selected. setParentFragment must be called
 * before any tap.
 */
package com.quaretix.photoeditor.edit.secondary;

import android.view.View;

import com.quaretix.common.view.ColorfulImageView;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.panel.RatioFragment;
import com.quaretix.photoeditor.panel.RotatePanel;

public class SecondaryRatioFragment extends BaseToolFragment implements View.OnClickListener {

    private ColorfulImageView ratioButton;
    private ColorfulImageView rotateButton;
    private SecondaryBottomFragment parentFragment;

    public void setParentFragment(SecondaryBottomFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    protected void initViews(View view) {
        ratioButton = (ColorfulImageView) view.findViewById(AppResources.Ids.edit_secondary_ratio);
        rotateButton = (ColorfulImageView) view.findViewById(AppResources.Ids.edit_secondary_rotate);
        // In this bar, 164 means ratio and 163 means rotate; onClick switches on these tags.
        ratioButton.setTag(164);
        rotateButton.setTag(163);

        ratioButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        rotateButton.setColor(getResources().getColor(AppResources.ColorRes.main_not_selected));
        ratioButton.setColor(getResources().getColor(AppResources.ColorRes.main_selected));
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.ratio_view;
    }

    @Override
    public void onClick(View view) {
        int id = (Integer) view.getTag();
        EditCallbacks.FragmentListener fragmentListener = CallbackHub.getInstance().getFragmentListener();
        // Without a fragment listener, a tap changes nothing, not even the button colors.
        if (fragmentListener == null) {
            return;
        }
        switch (id) {
            case 163:
                fragmentListener.setTopBarTitle(AppResources.StringRes.rotate);
                ratioButton.setColorAndRefresh(getResources().getColor(AppResources.ColorRes.main_not_selected));
                rotateButton.setColorAndRefresh(getResources().getColor(AppResources.ColorRes.main_selected));
                RotatePanel rotatePanel = new RotatePanel();
                parentFragment.setModeId(rotatePanel.getFragmentId());
                fragmentListener.showFragment(new RotatePanel(), rotatePanel.getPanelTag(), true);
                break;
            case 164:
                fragmentListener.setTopBarTitle(AppResources.StringRes.ratio);
                ratioButton.setColorAndRefresh(getResources().getColor(AppResources.ColorRes.main_selected));
                rotateButton.setColorAndRefresh(getResources().getColor(AppResources.ColorRes.main_not_selected));
                RatioFragment ratioFragment = new RatioFragment();
                parentFragment.setModeId(ratioFragment.getFragmentId());
                fragmentListener.showFragment(ratioFragment, ratioFragment.getPanelTag(), true);
                // Only the ratio choice notifies the tick listener, and only when one is
                // registered.
                if (CallbackHub.getInstance().getTickListener() != null) {
                    CallbackHub.getInstance().getTickListener().onTick();
                }
                break;
        }
    }

    @Override
    public int getFragmentId() {
        return 2614;
    }
}
