/*
 * Controls the mosaic brush. Three tool labels choose eraser, mosaic or blur, and three dots
 * choose a stroke weight. Each click sends the choice to the history listener from CallbackHub and
 * then restyles that group so only the chosen entry looks selected. On start only the dot matching
 * the current stroke weight is marked, and the tool labels keep their layout appearance.
 */
package com.quaretix.photoeditor.panel;

import android.view.View;
import android.widget.TextView;

import com.quaretix.common.view.DotView;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.model.DrawState;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.panels.BaseToolFragment;

public class MosaicPanel extends BaseToolFragment implements View.OnClickListener {

    private DotView dot1x;
    private DotView dot2x;
    private DotView dot3x;

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_mosaic;
    }

    private TextView eraserText, mosaicText, blurText;

    /**
     * Wires all six views to this panel's onClick and marks the dot for the current line weight.
     * Nothing here changes the selected tool.
     */
    @Override
    protected void initViews(View root) {
        eraserText = (TextView) root.findViewById(AppResources.Ids.mosaic_eraser);
        mosaicText = (TextView) root.findViewById(AppResources.Ids.mosaic_mosaic);
        blurText = (TextView) root.findViewById(AppResources.Ids.mosaic_blur);
        dot1x = (DotView) root.findViewById(AppResources.Ids.mosaic_1x);
        dot2x = (DotView) root.findViewById(AppResources.Ids.mosaic_2x);
        dot3x = (DotView) root.findViewById(AppResources.Ids.mosaic_3x);
        eraserText.setOnClickListener(this);
        mosaicText.setOnClickListener(this);
        blurText.setOnClickListener(this);
        dot1x.setOnClickListener(this);
        dot2x.setOnClickListener(this);
        dot3x.setOnClickListener(this);
        DrawState drawState = EditorManager.getInstance().getHistory();
        // The values 3, 7 and 12 must match those passed to setLineWeight in onClick; any other
        // lineWeight leaves all three dots unselected.
        if (drawState.lineWeight == 3) {
            dot1x.setDotSelected(true);
        } else if (drawState.lineWeight == 7) {
            dot2x.setDotSelected(true);
        } else if (drawState.lineWeight == 12) {
            dot3x.setDotSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a history listener a click changes neither the drawing state nor the views.
        EditCallbacks.HistoryListener historyListener = CallbackHub.getInstance().getHistoryListener();
        if (historyListener == null)
            return ;
        // The chosen tool gets the selected colour and its "on" icon, and the other two get the
        // unselected colour. The unselected blur icon is icon_edit_blur, not an "off" variant.
        if (v.getId() == AppResources.Ids.mosaic_eraser) {
            historyListener.selectEraser();
            eraserText.setTextColor(getResources().getColor(AppResources.Colors.item_selected));
            eraserText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_eraser_on, 0, 0);
            mosaicText.setTextColor(getResources().getColor(AppResources.Colors.item_no_selected));
            mosaicText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_mosaic_off, 0, 0);
            blurText.setTextColor(getResources().getColor(AppResources.Colors.item_no_selected));
            blurText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_blur, 0, 0);
        } else if (v.getId() == AppResources.Ids.mosaic_mosaic) {
            historyListener.selectMosaic();
            eraserText.setTextColor(getResources().getColor(AppResources.Colors.item_no_selected));
            eraserText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_eraser_off, 0, 0);
            mosaicText.setTextColor(getResources().getColor(AppResources.Colors.item_selected));
            mosaicText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_mosaic_on, 0, 0);
            blurText.setTextColor(getResources().getColor(AppResources.Colors.item_no_selected));
            blurText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_blur, 0, 0);
        } else if (v.getId() == AppResources.Ids.mosaic_blur) {
            historyListener.selectBlur();
            eraserText.setTextColor(getResources().getColor(AppResources.Colors.item_no_selected));
            eraserText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_eraser_off, 0, 0);
            mosaicText.setTextColor(getResources().getColor(AppResources.Colors.item_no_selected));
            mosaicText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_mosaic_off, 0, 0);
            blurText.setTextColor(getResources().getColor(AppResources.Colors.item_selected));
            blurText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_blur_selected, 0, 0);
        } else if (v.getId() == AppResources.Ids.mosaic_1x) {
            historyListener.setLineWeight(3);
            dot1x.setDotSelected(true);
            dot2x.setDotSelected(false);
            dot3x.setDotSelected(false);
        } else if (v.getId() == AppResources.Ids.mosaic_2x) {
            historyListener.setLineWeight(7);
            dot1x.setDotSelected(false);
            dot2x.setDotSelected(true);
            dot3x.setDotSelected(false);
        } else if (v.getId() == AppResources.Ids.mosaic_3x) {
            historyListener.setLineWeight(12);
            dot1x.setDotSelected(false);
            dot2x.setDotSelected(false);
            dot3x.setDotSelected(true);
        }
    }

    @Override
    public int getFragmentId() {
        return 2576;
    }
}
