/*
 * A panel that inflates a spacing layout and wires no views or listeners; it reports 4008 as its
 * fragment id.
 */
package com.quaretix.photoeditor.panel;

import android.view.View;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.panels.BaseToolFragment;

/**
 * Placeholder panel that only inflates a spacing layout.
 */
@Deprecated
public class PopupSpacePanel extends BaseToolFragment {

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_popup_space;
    }

    @Override
    protected void initViews(View root) {

    }

    @Override
    public int getFragmentId() {
        return 4008;
    }

}
