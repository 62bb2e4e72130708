/*
 * Shows the current editing mode's name as a label and offers no other controls. setModeId must be
 * called before the view is built, because initViews maps modeId to a string resource once. An id
 * with no mapping gives an empty label. onClick is empty, and initViews sets no click listener.
 */
package com.quaretix.photoeditor.edit.secondary;

import android.view.View;
import android.widget.TextView;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.panels.BaseToolFragment;

public class SecondaryNameFragment extends BaseToolFragment implements View.OnClickListener {

    private TextView nameView;

    private int modeId;
    
    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    @Override
    protected void initViews(View view) {
        nameView = (TextView) view.findViewById(AppResources.Ids.secondary_name);

        // Several ids share a label: 2576 and 169 both give mosaic, and 164 and 165 both give
        // ratio.
        int stringId;
        int mode = modeId;
        switch (mode) {
            case 2576:
                stringId = AppResources.StringRes.mosaic;
                break;
            case 2582:
                stringId = AppResources.StringRes.text;
                break;
            case 2584:
                stringId = AppResources.StringRes.adjust;
                break;
            case 162:
                stringId = AppResources.StringRes.filter;
                break;
            case 163:
                stringId = AppResources.StringRes.sticker;
                break;
            case 164:
            case 165:
                stringId = AppResources.StringRes.ratio;
                break;
            case 166:
                stringId = AppResources.StringRes.crop;
                break;
            case 167:
                stringId = AppResources.StringRes.blur;
                break;
            case 168:
                stringId = AppResources.StringRes.background;
                break;
            case 169:
                stringId = AppResources.StringRes.mosaic;
                break;
            case 2579:
                stringId = AppResources.StringRes.doodle;
                break;
            case 2580:
                stringId = AppResources.StringRes.retouch;
                break;
            case 4009:
                stringId = AppResources.StringRes.layout;
                break;
            case 4010:
                stringId = AppResources.StringRes.border;
                break;
            default:
                stringId = -1;
                break;
        }
        // -1 marks an unmapped mode. It is replaced by an empty string so that it is never passed
        // to setText(int) as a resource id.
        if (stringId == -1) {
            nameView.setText("");
        } else {
            nameView.setText(stringId);
        }
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_bottom_secondary_name;
    }

    @Override
    public int getFragmentId() {
        return 2616;
    }

    @Override
    public void onClick(View view) {

    }
}
