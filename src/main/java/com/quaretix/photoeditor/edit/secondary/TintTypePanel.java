/*
 * Two-way choice between shadow and highlight: the chosen label gets positive_color, the other the
 * secondary text color, and the choice reaches the mask listener from CallbackHub as an inverted
 * flag. Shadow starts highlighted, but nothing is sent to the listener until a label is tapped.
 */
package com.quaretix.photoeditor.edit.secondary;

import android.view.View;
import android.widget.TextView;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.panels.BaseToolFragment;

public class TintTypePanel extends BaseToolFragment implements View.OnClickListener {

    private SecondaryBottomFragment listener;

    private TextView shadowView;
    private TextView highlightView;

    public void setListener(SecondaryBottomFragment listener) {
        this.listener = listener;
    }

    @Override
    public int getFragmentId() {
        return 2592;
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_tint_type_select;
    }

    @Override
    protected void initViews(View view){
        shadowView = (TextView) view.findViewById(AppResources.Ids.edit_type_shadow);
        highlightView = (TextView) view.findViewById(AppResources.Ids.edit_type_highlight);

        shadowView.setOnClickListener(this);
        highlightView.setOnClickListener(this);

        shadowView.setTextColor(getResources().getColor(AppResources.Colors.positive_color));
        highlightView.setTextColor(getResources().getColor(AppResources.Colors.editor_secondary_text));

    }

    @Override
    public void onClick(View v) {
        EditCallbacks.MaskListener listener = CallbackHub.getInstance().getMaskListener();
        // Returning before any recoloring leaves both labels unchanged when no mask listener is
        // registered. The local name hides the field of the same name.
        if (listener == null) return;

        if (v.getId() == AppResources.Ids.edit_type_shadow){
            shadowView.setTextColor(getResources().getColor(AppResources.Colors.positive_color));
            highlightView.setTextColor(getResources().getColor(AppResources.Colors.editor_secondary_text));
            // Shadow sends true and highlight sends false.
            listener.setMaskInverted(true);
        }
        else if (v.getId() == AppResources.Ids.edit_type_highlight){
            shadowView.setTextColor(getResources().getColor(AppResources.Colors.editor_secondary_text));
            highlightView.setTextColor(getResources().getColor(AppResources.Colors.positive_color));
            listener.setMaskInverted(false);
        }
    }
}
