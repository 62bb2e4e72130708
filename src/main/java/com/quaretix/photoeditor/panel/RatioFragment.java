/*
 * Offers the aspect ratio choices as a strip built on the shared option strip. initData reads the
 * current ratio from the stroke state, sizes items from the screen density and picks the list of
 * item codes. bindItem turns each code into its tag ratio, icon, title and colours. A click sends
 * the tapped item's ratio to the transform listener, stores it as the current ratio and rebinds
 * every item so the highlight follows it. The editor listener's fit button is updated on resume
 * and after each selection, and hidden on destroy.
 */
package com.quaretix.photoeditor.panel;

import android.view.View;
import android.view.ViewGroup;

import com.quaretix.common.util.Analytics;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks.EditorListener;
import com.quaretix.photoeditor.contract.EditCallbacks.TransformListener;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;

import java.util.List;

/**
 * Aspect ratio strip. Each item's tag holds the ratio float passed to setAspectRatio. -1 stands
 * for the original ratio, and the others are width over height, e.g. 4:5 is 0.8 and 5:4 is 1.25.
 */
public class RatioFragment extends AbstractOptionFragment {

    /**
     * Item width in pixels, 70 dp converted with the screen density.
     */
    private int width;
    /**
     * Side margin in pixels, 10 dp, given only to the Facebook and Twitter items.
     */
    private int margin;
    /**
     * Item codes in display order, each matched by a case in bindItem's switch.
     */
    private int[] ratioCodes;
    @Override
    public int getFragmentId() {
        return 164;
    }

    /**
     * Ratio of the highlighted item, compared against each tag with exact equality.
     */
    private float currentRatio;
    @Override
    protected void initData() {
        currentRatio= EditorManager.getInstance().getStrokeState().aspectRatio;
        // Truncated to whole pixels: on a screen with density 2.0 this is 140 px, and the margin
        // below is 20 px.
        width = (int) (getContext().getResources().getDisplayMetrics().density * 70);
        margin = (int) (getContext().getResources().getDisplayMetrics().density * 10);
        // layoutMode comes from the base class. Outside mode 3 the list depends on the photos:
        // with more than one photo, code 161, the original-ratio item, is left out, leaving seven
        // codes. With one photo, all eight are kept. In mode 3 all eight are used without looking
        // at the photos.
        if(layoutMode!=3) {
            List<ProjectState> filters = EditorManager.getInstance().getPhotos();
            if (filters == null || filters.isEmpty()) {
                // With no photos ratioCodes keeps its current value; on a first call it is still
                // null, and getCount then reports 0, leaving the strip empty.
                return;
            }
            if (filters.size() > 1) {
                ratioCodes = new int[]{
                        162,
                        163,
                        164,

                        166,
                        167,
                        168,
                        169
                };
            }else{
                ratioCodes = new int[]{
                        161,
                        162,
                        163,
                        164,

                        166,
                        167,
                        168,
                        169
                };
            }
        }else{
            ratioCodes = new int[]{
                    161,
                    162,
                    163,
                    164,

                    166,
                    167,
                    168,
                    169
            };
        }
    }

    @Override
    protected void onItemViewCreated(View view) {
        // Fixes every item to the width from initData, which the base class runs before the
        // adapter exists.
        view.getLayoutParams().width = width;
    }

    @Override
    protected void onSelectionChanged(View oldView, View newView) {

    }

    @Override
    protected int getCount() {
        return ratioCodes == null ? 0 : ratioCodes.length;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, int position) {
        // Margins are reset on every bind because holders are recycled. A view that showed the
        // Facebook or Twitter item would otherwise keep its margins under another item.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = 0;

        // Each case sets the tag read back by onItemSelected, the icon, the colours chosen by
        // isSelected and the title. A code with no case leaves the view's earlier content in
        // place.
        switch (ratioCodes[position]) {
            case 161:
                holder.itemView.setTag(-1.0f);
                holder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_ratio_original);
                if(isSelected(-1.0f)){
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_selected));
                }else{
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                }
                holder.titleView.setText(AppResources.StringRes.edit_ratio_original);
                break;
            case 162:
                holder.itemView.setTag(1.0f);
                holder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_ratio_11);
                if(isSelected(1.0f)){
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_selected));
                }else{
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                }
                holder.titleView.setText("1:1");
                break;
            case 163:
                holder.itemView.setTag(0.8f);
                holder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_ratio_45);
                if(isSelected(0.8f)){
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_selected));
                }else{
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                }
                holder.titleView.setText("4:5");
                break;
            case 164:
                holder.itemView.setTag(1.91f);
                holder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_ratio_191);
                if(isSelected(1.91f)){
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_selected));
                }else{
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                }
                holder.titleView.setText("1.91:1");
                break;
            case 166:
                lp.leftMargin = margin;
                lp.rightMargin = margin;
                holder.itemView.setTag(2.7015872f);
                holder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_ratio_facebook);
                if(isSelected(2.7015872f)){
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_selected));
                }else{
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                }
                holder.titleView.setText("Facebook");
                break;
            case 167:
                lp.leftMargin = margin;
                lp.rightMargin = margin;
                holder.itemView.setTag(3f);
                holder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_ratio_twitter);
                if(isSelected(3f)){
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_selected));
                }else{
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                }
                holder.titleView.setText("Twitter");
                break;
            case 168:
                holder.itemView.setTag(1.25f);
                holder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_ratio_54);
                if(isSelected(1.25f)){
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_selected));
                }else{
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                }
                holder.titleView.setText("5:4");
                break;
            case 169:
                holder.itemView.setTag(1.33333f);
                holder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_ratio_43);
                if(isSelected(1.33333f)){
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_selected));
                }else{
                    holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                    holder.titleView.setTextColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
                }
                holder.titleView.setText("4:3");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows or refreshes the fit button whenever this strip resumes; nothing happens if no
        // editor listener is registered.
        EditorListener listener = com.quaretix.photoeditor.contract.CallbackHub.getInstance().getEditorListener();
        if (listener != null) {
            listener.updateFitButton();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the fit button when this fragment is destroyed, again only if a listener is
        // registered.
        EditorListener listener = com.quaretix.photoeditor.contract.CallbackHub.getInstance().getEditorListener();
        if (listener != null) {
            listener.hideFitButton();
        }
    }

    /**
     * Exact float comparison: a stored ratio counts as selected only if it is the same float as a
     * tag. A value such as 4f / 3f, which differs from 1.33333f in its last digits, highlights no
     * item.
     */
    private boolean isSelected(float ratio){
        if(currentRatio==ratio){
            return true;
        }

        return false;
    }

    @Override
    protected void onItemSelected(View view) {
        // A missing or busy listener ignores the click entirely, though the base class still
        // records the view as the selected one.
        TransformListener listener = CallbackHub.getInstance().getTransformListener();
        if (listener == null) {
            return;
        }
        if (listener.isBusy()) {
            return;
        }
        // The cast works because bindItem puts a Float into every tag it sets.
        final float ratio = (Float) view.getTag();
        // Stored before notifyDataSetChanged so the rebind highlights the newly chosen item.
        currentRatio=ratio;
        // The second argument is true only in layout mode 3.
        listener.setAspectRatio(ratio, layoutMode == 3);
        recyclerView.getAdapter().notifyDataSetChanged();
        // Logs the ratio as text, e.g. "ratio:0.8" for 4:5.
        Analytics.logEvent("PhotoEditor", "ratio:"+ratio);
        // A save is signalled after each selection, as well as in onResume, to a registered editor.
        EditorListener editorListener = com.quaretix.photoeditor.contract.CallbackHub.getInstance().getEditorListener();
        if (editorListener != null) {
            editorListener.updateFitButton();
        }
    }

}
