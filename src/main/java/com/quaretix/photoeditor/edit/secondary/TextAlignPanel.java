/*
 * Offers left, center and right text alignment plus a fourth button, and colors the three
 * alignment buttons so that only the current choice uses item_selected. When the views are built
 * it hides the decoration overlay and reads the alignment of the selected shape item to choose
 * which button starts highlighted. A tap sends the matching Gravity to the text listener from
 * CallbackHub and recolors all three buttons. The fourth button only calls confirmText.
 */
package com.quaretix.photoeditor.edit.secondary;

import android.text.Layout;
import android.view.Gravity;
import android.view.View;

import com.quaretix.common.view.ColorfulImageView;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.items.model.ShapeItem;
import com.quaretix.photoeditor.panels.BaseToolFragment;

public class TextAlignPanel extends BaseToolFragment implements View.OnClickListener {

    private SecondaryBottomFragment listener;

    private ColorfulImageView alignLeftView;
    private ColorfulImageView alignCenterView;
    private ColorfulImageView alignRightView;
    private ColorfulImageView clearView;

    public void setListener(SecondaryBottomFragment listener) {
        this.listener = listener;
    }

    @Override
    public int getFragmentId() {
        return 4001;
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_text_align;
    }

    @Override
    protected void initViews(View view){
        alignLeftView = (ColorfulImageView) view.findViewById(AppResources.Ids.text_align_left);
        alignCenterView = (ColorfulImageView) view.findViewById(AppResources.Ids.text_align_middle);
        alignRightView = (ColorfulImageView) view.findViewById(AppResources.Ids.text_align_right);
        clearView = (ColorfulImageView) view.findViewById(AppResources.Ids.text_clear);
        
        alignLeftView.setOnClickListener(this);
        alignCenterView.setOnClickListener(this);
        alignRightView.setOnClickListener(this);
        clearView.setOnClickListener(this);

        // Center is the starting choice and stays whenever the selected item is not a ShapeItem or
        // its alignment is neither normal nor opposite.
        int gravity = Gravity.CENTER_HORIZONTAL;
        EditCallbacks.DecorationListener decorationListener = CallbackHub.getInstance().getDecorationListener();
        // Without a decoration listener the method stops here, so the overlay is not hidden and
        // none of the three buttons gets a color from this code.
        if (decorationListener == null){
            return;
        }

        decorationListener.setVisible(View.GONE);

        OverlayItem overlayItem = decorationListener.getSelectedItem();
        // The instanceof test alone already rejects null, so a missing item keeps the center
        // default.
        if (overlayItem != null && overlayItem instanceof ShapeItem){
            Layout.Alignment alignment = ((ShapeItem) overlayItem).getAlignment();
            // ALIGN_NORMAL maps to LEFT and ALIGN_OPPOSITE to RIGHT, while ALIGN_CENTER keeps
            // CENTER_HORIZONTAL.
            if (alignment == Layout.Alignment.ALIGN_NORMAL){
                gravity = Gravity.LEFT;
            }
            else if (alignment == Layout.Alignment.ALIGN_OPPOSITE){
                gravity = Gravity.RIGHT;
            }
        }

        // gravity can only hold LEFT, CENTER_HORIZONTAL or RIGHT here, and each has a case, so
        // exactly one button ends with item_selected.
        switch (gravity){
            case Gravity.LEFT:{
                alignLeftView.setColor(getResources().getColor(AppResources.Colors.item_selected));
                alignCenterView.setColor(getResources().getColor(AppResources.Colors.item_no_selected));
                alignRightView.setColor(getResources().getColor(AppResources.Colors.item_no_selected));
                break;
            }
            case Gravity.CENTER_HORIZONTAL:{
                alignLeftView.setColor(getResources().getColor(AppResources.Colors.item_no_selected));
                alignCenterView.setColor(getResources().getColor(AppResources.Colors.item_selected));
                alignRightView.setColor(getResources().getColor(AppResources.Colors.item_no_selected));
                break;
            }
            case Gravity.RIGHT:{
                alignLeftView.setColor(getResources().getColor(AppResources.Colors.item_no_selected));
                alignCenterView.setColor(getResources().getColor(AppResources.Colors.item_no_selected));
                alignRightView.setColor(getResources().getColor(AppResources.Colors.item_selected));
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Fetched on every tap rather than kept in a field, so it follows whatever listener
        // CallbackHub holds at that moment.
        EditCallbacks.TextListener textListener = CallbackHub.getInstance().getTextListener();
        if (v.getId() == AppResources.Ids.text_align_left){
            // Each alignment branch recolors all three buttons, so the old choice loses its
            // highlight whichever one it was.
            textListener.setTextStyle(Gravity.LEFT);
            alignLeftView.setColorAndRefresh(getResources().getColor(AppResources.Colors.item_selected));
            alignCenterView.setColorAndRefresh(getResources().getColor(AppResources.Colors.item_no_selected));
            alignRightView.setColorAndRefresh(getResources().getColor(AppResources.Colors.item_no_selected));
        }
        else if (v.getId() == AppResources.Ids.text_align_middle){
            textListener.setTextStyle(Gravity.CENTER_HORIZONTAL);
            alignLeftView.setColorAndRefresh(getResources().getColor(AppResources.Colors.item_no_selected));
            alignCenterView.setColorAndRefresh(getResources().getColor(AppResources.Colors.item_selected));
            alignRightView.setColorAndRefresh(getResources().getColor(AppResources.Colors.item_no_selected));
        }
        else if (v.getId() == AppResources.Ids.text_align_right){
            textListener.setTextStyle(Gravity.RIGHT);
            alignLeftView.setColorAndRefresh(getResources().getColor(AppResources.Colors.item_no_selected));
            alignCenterView.setColorAndRefresh(getResources().getColor(AppResources.Colors.item_no_selected));
            alignRightView.setColorAndRefresh(getResources().getColor(AppResources.Colors.item_selected));
        }
        else if (v.getId() == AppResources.Ids.text_clear){
            // Button colors are left as they are; the only effect is the confirmText call.
            textListener.confirmText();
        }
    }
}
