/*
 * Shows one icon item per collage template in the LayoutCache, highlights the one whose key equals
 * the current layout index, and on a click passes that key to the transform listener. The position
 * tag set in bindItem links a clicked view back to its template key through keyAt. The fit button
 * is shown again on resume and hidden on destroy.
 */
package com.quaretix.photoeditor.panel;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.filter.IconResourceGroups;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks.EditorListener;
import com.quaretix.photoeditor.contract.EditCallbacks.TransformListener;
import com.quaretix.photoeditor.layout2.LayoutCache;
import com.quaretix.photoeditor.layout2.LayoutEntry;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.StrokeState;

/**
 * Collage layout templates come from the LayoutCache entries. Their icons come from the icon group
 * of the current layout id.
 */
public class LayoutTemplateFragment extends AbstractOptionFragment {

    /**
     * Width of each item view, in px.
     */
    private int width;
    private int margin;
    private int[] iconIds;
    /**
     * Side of the square icon, in px.
     */
    private int itemSize;
    @Override
    public int getFragmentId() {
        return 4009;
    }

    /**
     * Keyed by template key; positions are turned into keys with keyAt.
     */
    private SparseArray<LayoutEntry> templates;
    private StrokeState config;

    @Override
    protected void initData() {
        // Sizes are in dp converted to px. At density 2.0, width is 140, margin 20 and item size
        // 64.
        width = (int) (getContext().getResources().getDisplayMetrics().density * 70);
        margin = (int) (getContext().getResources().getDisplayMetrics().density * 10);
        itemSize=(int) (getContext().getResources().getDisplayMetrics().density * 32);

        templates = LayoutCache.getInstance().getEntries();
        int lid=LayoutCache.getInstance().getLayoutId();
        // A layout id of 0 or below means no options. templates is nulled so getCount returns 0 and
        // nothing is bound or clicked; iconIds and config stay unset.
        if(lid<=0){
            templates=null;
            return;
        }
        // Layout ids start at 1, so id 1 uses group 0.
        iconIds=IconResourceGroups.iconGroups[lid-1];
        config = EditorManager.getInstance().getStrokeState();
    }

    @Override
    protected void onItemViewCreated(View view) {
        // Every item view gets the same fixed width.
        view.getLayoutParams().width = width;
    }

    /**
     * Left empty: the highlight is set in bindItem, and onItemSelected rebinds all items.
     */
    @Override
    protected void onSelectionChanged(View oldView, View newView) {

    }

    @Override
    protected int getCount() {
        return templates==null ? 0 : templates.size();
    }

    @Override
    protected void bindItem(ItemViewHolder holder, int position) {
        // The tag is set before the clamp below, so a click reports the entry's own index. The
        // icon falls back to the first one when there are more entries than icons.
        holder.itemView.setTag(position);
        if(position>=iconIds.length){
            position=0;
        }
        // Items show only the icon.
        holder.titleView.setVisibility(View.GONE);

        // The icon is squared to itemSize, and CENTER_CROP fills the square without distortion.
        ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)holder.imageView.getLayoutParams();
        lp.width=itemSize;
        lp.height=itemSize;

        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.imageView.setImageResource(iconIds[position]);
        // An item is highlighted when the current layout index equals its entry key.
        if(config.layoutIndex== templates.keyAt((Integer) holder.itemView.getTag())){
            holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_selected));
        }else{
            holder.imageView.setColor(getResources().getColor(AppResources.ColorIds.main_not_selected));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EditorListener listener = com.quaretix.photoeditor.contract.CallbackHub.getInstance().getEditorListener();
        if (listener != null) {
            // Asks the editor to refresh its fit button whenever the panel is shown; nothing
            // happens without a listener.
            listener.updateFitButton();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EditorListener listener = com.quaretix.photoeditor.contract.CallbackHub.getInstance().getEditorListener();
        if (listener != null) {
            // Hides the fit button once the panel is destroyed.
            listener.hideFitButton();
        }
    }

    @Override
    protected void onItemSelected(View view) {
        TransformListener listener = CallbackHub.getInstance().getTransformListener();
        // With no listener, or while it is busy, the click is ignored and the highlight stays as
        // it was.
        if (listener == null) {
            return;
        }
        if (listener.isBusy()) {
            return;
        }
        int pos=(Integer) view.getTag();
        // The template key is sent, not the position, because keys need not be 0-based or
        // contiguous.
        int templateKey = templates.keyAt(pos);
        // All items are rebound so the highlight is evaluated again.
        recyclerView.getAdapter().notifyDataSetChanged();
        // notifyDataSetChanged rebinds on the next layout pass, so the items read layoutIndex as
        // it stands after this call.
        listener.setLayoutIndex(templateKey);
    }

}
