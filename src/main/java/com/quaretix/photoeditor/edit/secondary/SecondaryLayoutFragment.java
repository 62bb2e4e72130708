/*
 * A two-button bar that switches between a layout-template panel and a ratio panel. Each tap
 * retitles the top bar, highlights the tapped button and clears the other, and sets the parent
 * SecondaryBottomFragment's modeId to the shown panel's id, so that cancel and done close that
 * panel. It then asks the host to show the panel. setParentFragment must be called before the
 * first tap, because onClick uses the parent without checking it.
 */
package com.quaretix.photoeditor.edit.secondary;

import android.view.View;

import com.quaretix.common.view.ColorfulImageView;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.panel.LayoutTemplateFragment;
import com.quaretix.photoeditor.panel.RatioFragment;

public class SecondaryLayoutFragment extends BaseToolFragment implements View.OnClickListener {

    private ColorfulImageView layoutButton;
    private ColorfulImageView ratioButton;

    private SecondaryBottomFragment parentFragment;
    
    public void setParentFragment(SecondaryBottomFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public void onClick(View view) {
        // Tags come from initViews: 163 is the layout button and 164 the ratio button.
        int id = (Integer) view.getTag();
        EditCallbacks.FragmentListener fragmentListener = CallbackHub.getInstance().getFragmentListener();
        // Without a fragment listener, a tap changes nothing, not even the button colors.
        if (fragmentListener == null) {
            return;
        }
        BaseToolFragment fragment;
        switch (id) {
            case 163:
                fragmentListener.setTopBarTitle(AppResources.StringRes.layout);
                layoutButton.setColorAndRefresh(getResources().getColor(AppResources.ColorRes.main_selected));
                ratioButton.setColorAndRefresh(0);
                LayoutTemplateFragment bgFrag = new LayoutTemplateFragment();
                parentFragment.setModeId(bgFrag.getFragmentId());
                fragmentListener.showFragment(bgFrag, bgFrag.getPanelTag(), true);
                // The tick listener is optional. It is told about the layout choice only when one
                // is registered.
                if (CallbackHub.getInstance().getTickListener() != null) {
                    CallbackHub.getInstance().getTickListener().onTick();
                }
                break;
            case 164:
                fragmentListener.setTopBarTitle(AppResources.StringRes.ratio);
                layoutButton.setColorAndRefresh(0);
                ratioButton.setColorAndRefresh(getResources().getColor(AppResources.ColorRes.main_selected));
                fragment = new RatioFragment();
                parentFragment.setModeId(fragment.getFragmentId());
                fragmentListener.showFragment(new RatioFragment(), fragment.getPanelTag(), true);
                break;
        }
    }

    @Override
    protected void initViews(View view) {
        layoutButton = (ColorfulImageView) view.findViewById(AppResources.Ids.edit_secondary_layout_view);
        ratioButton = (ColorfulImageView) view.findViewById(AppResources.Ids.edit_secondary_ratio_view);
        layoutButton.setTag(163);
        ratioButton.setTag(164);
        layoutButton.setOnClickListener(this);
        ratioButton.setOnClickListener(this);
        // Only the layout button gets an initial color here; the ratio button keeps the one from
        // its layout.
        layoutButton.setColor(getResources().getColor(AppResources.ColorRes.main_selected));
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.layout_secondary_view;
    }

    @Override
    public int getFragmentId() {
        return 2618;
    }
}
