/*
 * Builds a four-item row of rotate left, rotate right, mirror horizontally and mirror vertically
 * on top of AbstractOptionFragment's item hooks. Each item is sized to a quarter of the screen
 * width. Each item carries an integer tag, and onItemSelected maps that tag to a page listener
 * call: a rotation of −90 or 90 degrees, or a flip. Items are all drawn in the not-selected
 * colour, and no selection highlight is applied.
 */
package com.quaretix.photoeditor.panel;

import android.util.DisplayMetrics;
import android.view.View;

import com.quaretix.common.util.Analytics;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;

public class RotatePanel extends AbstractOptionFragment {

    private int width;

    /**
     * Splits the screen width evenly across the items. For example, 1080 px over 4 items gives
     * each item 270 px. onItemViewCreated uses this width.
     */
    @Override
    protected void initData() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        width = metrics.widthPixels / getCount();
    }

    @Override
    protected int getCount() {
        return 4;
    }

    @Override
    protected void onItemViewCreated(View root) {
        // Width set here overrides the width from the item layout.
        root.getLayoutParams().width = width;
    }

    /**
     * Every bind resets the icon and text to the not-selected colour, and then sets the tag, icon
     * and title for the position. The tags 163, 164, 161 and 162 must match the cases in
     * onItemSelected.
     */
    @Override
    protected void bindItem(ItemViewHolder holder, int position) {
        holder.imageView.setColor(getResources().getColor(AppResources.Colors.main_not_selected));
        holder.titleView.setTextColor(getResources().getColor(AppResources.Colors.main_not_selected));
        switch (position) {
            case 0:
                holder.itemView.setTag(163);
                holder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_rotate_left);
                holder.titleView.setText(AppResources.StringRes.edit_rotate_left);
                break;
            case 1:
                holder.itemView.setTag(164);
                holder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_rotate_right);
                holder.titleView.setText(AppResources.StringRes.edit_rotate_right);
                break;
            case 2:
                holder.itemView.setTag(161);
                holder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_horizontal);
                holder.titleView.setText(AppResources.StringRes.edit_mirror_h);
                break;
            case 3:
                holder.itemView.setTag(162);
                holder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_vertical);
                holder.titleView.setText(AppResources.StringRes.edit_mirror_v);
                break;
        }
    }

    @Override
    protected void onSelectionChanged(View previousView, View currentView) {
    }

    /**
     * Does nothing when no page listener is registered or when the editor reports it is busy.
     * Otherwise it logs the action and calls the page listener. Left rotation passes −90 and right
     * rotation passes 90. Both flips pass false.
     */
    @Override
    protected void onItemSelected(View item) {
        EditCallbacks.PageListener pageListener = CallbackHub.getInstance().getPageListener();
        if (pageListener == null)
            return ;
        EditCallbacks.EditorListener editorListener = CallbackHub.getInstance().getEditorListener();
        if (editorListener != null && editorListener.isBusy())
            return ;
        switch ((Integer)item.getTag()) {
            case 161:
                Analytics.logEvent("PhotoEditor", "mirrorH");
                pageListener.flipHorizontal(false);
                break;
            case 162:
                Analytics.logEvent("PhotoEditor", "mirrorV");
                pageListener.flipVertical(false);
                break;
            case 163:
                Analytics.logEvent("PhotoEditor", "rotateLeft");
                pageListener.rotate(-90);
                break;
            case 164:
                Analytics.logEvent("PhotoEditor", "rotateRight");
                pageListener.rotate(90);
                break;
        }
    }

    @Override
    public int getFragmentId() {
        return 165;
    }

}
