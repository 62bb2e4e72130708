/*
 * Lists the photo adjustments and edits one field of the current filter's EditParams at a time.
 * Tapping an item stores its id in selectedAdjustId, recolors the list and shows one of two seek
 * bars loaded with that field's value. Releasing either bar writes the progress back into the same
 * field and sends the whole EditParams through applyAdjustments. Id 171 opens another panel
 * instead, and a compare button shows the original image while held unless layoutMode is 3, where
 * it is hidden.
 */
package com.quaretix.photoeditor.panel;

import android.view.MotionEvent;
import android.view.View;

import com.quaretix.common.util.Analytics;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.model.EditParams;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.panels.PanelSwitcher;
import com.xw.repo.BubbleSeekBar;

import java.util.List;

public class AdjustPanel extends AbstractOptionFragment {

    private BubbleSeekBar normalSeekBar;
    private BubbleSeekBar minSeekBar;

    private int[] adjustIds;

    private int itemSpacing;
    private int width;
    /**
     * Starts on 161, the brightness item in bindItem, which is why initViews first loads the min
     * seek bar with the brightness value.
     */
    private int selectedAdjustId = 161;

    private EditParams currentFilter;

    private View compareView;

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        View adjustView = contentView.findViewById(AppResources.Ids.edit_adjust_layout);
        adjustView.setVisibility(View.VISIBLE);

        normalSeekBar = (BubbleSeekBar) contentView.findViewById(AppResources.Ids.edit_seekbar_normal);
        minSeekBar = (BubbleSeekBar) contentView.findViewById(AppResources.Ids.edit_seekbar_min);

        compareView = contentView.findViewById(AppResources.Ids.edit_compare);

        List<ProjectState> originFilters = EditorManager.getInstance().getPhotos();
        // Each of the three early returns leaves currentFilter unset, both seek bars without
        // listeners and the compare button without a touch handler.
        if (originFilters == null || originFilters.isEmpty())return;

        EditCallbacks.FilterPanelListener filterListener = CallbackHub.getInstance().getFilterPanelListener();
        if (filterListener == null){
            return;
        }

        currentFilter = filterListener.getCurrentEditFilter();

        if (currentFilter == null) return;

        // The seek bar listeners are registered only after the null checks above, so
        // updateFilterValue never runs with a null currentFilter.
        showMinSeekBar(currentFilter.brightness);

        // Only the getProgressOnActionUp callback writes the value. onProgressChanged and getProgressOnFinally are ignored.
        normalSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                updateFilterValue(progress);
            }

            @Override
            public void onProgressChanged(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        // Both bars feed the same writer, and selectedAdjustId, not the bar, decides which field
        // receives the value.
        minSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                updateFilterValue(progress);
            }

            @Override
            public void onProgressChanged(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        // layoutMode comes from the parent class; in mode 3 the button is made invisible, which
        // keeps its space in the layout.
        if (layoutMode != 3){

            // holding the compare button shows the unfiltered image
            compareView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN: {
                            CallbackHub.getInstance().getFilterPanelListener().showOriginal(true);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:{
                            CallbackHub.getInstance().getFilterPanelListener().showOriginal(false);
                            break;
                        }
                    }
                    // Consuming the gesture keeps the events after ACTION_DOWN coming to this
                    // view, including the ACTION_UP or ACTION_CANCEL that turns the original image
                    // off again.
                    return true;
                }
            });
        }
        else{
            compareView.setVisibility(View.INVISIBLE);
        }
    }

    // ids of the adjust items shown in the list
    private int[] getAdjustIds(){
        // Defines the order of the list.
        return new int[]{
                161
                , 162
                , 163
                , 164
                , 166
                , 167
                , 168
                , 169
                , 170
                , 171
                , 172
                , 173
        };
    }

    @Override
    protected void initData() {
        // Converts dp to pixels with truncation: at density 2.0 width is 140 and itemSpacing 20;
        // at 1.5 they are 105 and 15.
        width = (int) (getContext().getResources().getDisplayMetrics().density * 70.0F);
        itemSpacing = (int) (getContext().getResources().getDisplayMetrics().density * 10.0F);
        adjustIds = getAdjustIds();
    }

    @Override
    protected int getItemLayoutId() {
        return AppResources.Layouts.fragment_edit_layout_item_thin;
    }

    @Override
    protected int getCount() {
        return adjustIds.length;
    }

    @Override
    protected void onItemViewCreated(View itemView) {

    }

    @Override
    protected void bindItem(ItemViewHolder itemHolder, int position) {
        // The tag holds the adjust id, not the position, and onItemSelected reads it back as that
        // id.
        int adjustId = adjustIds[position];
        // Icon and title share one color, main_selected only for the item matching
        // selectedAdjustId.
        int color = isSelectedAdjust(adjustId)
                ? getResources().getColor(AppResources.Colors.main_selected)
                : getResources().getColor(AppResources.Colors.main_item_not_selected_color);
        itemHolder.itemView.setTag(adjustId);

        itemHolder.imageView.setColor(color);
        itemHolder.titleView.setTextColor(color);

        // Each of the twelve ids from getAdjustIds has a case here that sets both the icon and the
        // title.
        switch (adjustId){
            case 162:{
                itemHolder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_adjust_contrast);
                itemHolder.titleView.setText(AppResources.StringRes.adjust_contrast);
                break;
            }
            case 161:{
                itemHolder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_adjust_lightness);
                itemHolder.titleView.setText(AppResources.StringRes.adjust_lightness);
                break;
            }
            case 164:{
                itemHolder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_adjust_saturation);
                itemHolder.titleView.setText(AppResources.StringRes.adjust_saturation);
                break;
            }
            case 168:{
                itemHolder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_adjust_highlight);
                itemHolder.titleView.setText(AppResources.StringRes.adjust_hightlight);
                break;
            }
            case 163:{
                itemHolder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_adjust_sharpen);
                itemHolder.titleView.setText(AppResources.StringRes.adjust_sharpen);
                break;
            }
            case 169:{
                itemHolder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_adjust_shadow);
                itemHolder.titleView.setText(AppResources.StringRes.adjust_shadow);
                break;
            }
            case 170:{
                itemHolder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_adjust_vignette);
                itemHolder.titleView.setText(AppResources.StringRes.adjust_vignette);
                break;
            }
            case 173:{
                itemHolder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_adjust_grain);
                itemHolder.titleView.setText(AppResources.StringRes.adjust_grain);
                break;
            }
            case 167:{
                itemHolder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_adjust_fade);
                itemHolder.titleView.setText(AppResources.StringRes.adjust_fade);
                break;
            }
            case 171:{
                itemHolder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_adjust_tint);
                itemHolder.titleView.setText(AppResources.StringRes.adjust_tint);
                break;
            }
            case 172:{
                itemHolder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_adjust_hue);
                itemHolder.titleView.setText(AppResources.StringRes.adjust_hue);
                break;
            }
            case 166:{
                itemHolder.imageView.setImageResource(AppResources.DrawableIds.icon_edit_adjust_warmth);
                itemHolder.titleView.setText(AppResources.StringRes.adjust_warmth);
                break;
            }
        }
    }

    private boolean isSelectedAdjust(int adjustId){
        return adjustId == selectedAdjustId;
    }

    @Override
    protected void onItemSelected(View view) {
        EditCallbacks.TransformListener listener = CallbackHub.getInstance().getTransformListener();
        if (listener == null) return;
        // A tap while the transform listener is missing or busy is dropped before selectedAdjustId
        // changes, so the selection and the seek bar stay as they were.
        if (listener.isBusy()) return;

        int adjustId = (int)view.getTag();
        // Stored before the 171 check, so after the other panel opens selectedAdjustId is 171,
        // which updateFilterValue handles through its default branch.
        selectedAdjustId = adjustId;

        // The event text is "adjust:" followed by the id, e.g. adjust:162 for contrast.
        Analytics.logEvent("PhotoEditor", "adjust:" + adjustId);

        // tint is edited in a separate panel
        if (selectedAdjustId == 171){

            EditCallbacks.FragmentListener fragmentListener = CallbackHub.getInstance().getFragmentListener();
            if (fragmentListener == null) return;

            PanelSwitcher.openPanel(2585, fragmentListener);
            return;
        }

        // Rebinding all rows moves main_selected from the old item to the new one.
        recyclerView.getAdapter().notifyDataSetChanged();

        showSeekBarFor(adjustId);
    }

    private int showSeekBarFor(int adjustId){
        // Signed adjustments use the min seek bar. Sharpness, vignette, grain and fade use the
        // normal one. Unknown ids, or no current filter, leave both bars as they are.
        if (currentFilter == null) return 0;
        // The switch reads selectedAdjustId, which onItemSelected has just set to the same id as
        // the argument; the return value is always 0.
        switch (selectedAdjustId){
            case 162:{
                showMinSeekBar(currentFilter.contrast);
                break;
            }
            case 161:{
                showMinSeekBar(currentFilter.brightness);
                break;
            }
            case 164:{
                showMinSeekBar(currentFilter.saturation);
                break;
            }
            case 168:{
                showMinSeekBar(currentFilter.highlight);
                break;
            }
            case 163:{
                showNormalSeekBar(currentFilter.sharpness);
                break;
            }
            case 169:{
                showMinSeekBar(currentFilter.shadow);
                break;
            }
            case 170:{
                showNormalSeekBar(currentFilter.vignette);
                break;
            }
            case 173:{
                showNormalSeekBar(currentFilter.grain);
                break;
            }
            case 167:{
                showNormalSeekBar(currentFilter.fade);
                break;
            }
            case 172:{
                showMinSeekBar(currentFilter.hue);
                break;
            }
            case 166:{
                showMinSeekBar(currentFilter.warmth);
                break;
            }
            default:{
                //do nothing.
            }
        }

        return 0;
    }

    private void showMinSeekBar(int progress){
        // After this call exactly one bar is visible; the visibility checks skip the call when a
        // bar is already in the wanted state.
        if (minSeekBar.getVisibility() != View.VISIBLE){
            minSeekBar.setVisibility(View.VISIBLE);
        }
        minSeekBar.setProgress(progress);
        if (normalSeekBar.getVisibility() != View.GONE){
            normalSeekBar.setVisibility(View.GONE);
        }
    }

    private void showNormalSeekBar(int progress){
        // Same as showMinSeekBar with the two bars swapped.
        if (normalSeekBar.getVisibility() != View.VISIBLE){
            normalSeekBar.setVisibility(View.VISIBLE);
        }
        normalSeekBar.setProgress(progress);
        if (minSeekBar.getVisibility() != View.GONE){
            minSeekBar.setVisibility(View.GONE);
        }
    }

    private void updateFilterValue(int progress){
        // Example: with selectedAdjustId 166 and a release at 30, warmth becomes 30 and the whole
        // EditParams is sent on. An id with no case, such as 171, changes no field but still
        // reaches applyAdjustments.
        switch (selectedAdjustId){
            case 162:{
                currentFilter.contrast = progress;
                break;
            }
            case 161:{
                currentFilter.brightness = progress;
                break;
            }
            case 164:{
                currentFilter.saturation = progress;
                break;
            }
            case 168:{
                currentFilter.highlight = progress;
                break;
            }
            case 163:{
                currentFilter.sharpness = progress;
                break;
            }
            case 169:{
                currentFilter.shadow = progress;
                break;
            }
            case 170:{
                currentFilter.vignette = progress;
                break;
            }
            case 173:{
                currentFilter.grain = progress;
                break;
            }
            case 167:{
                currentFilter.fade = progress;
                break;
            }
            case 172:{
                currentFilter.hue = progress;
                break;
            }
            case 166:{
                currentFilter.warmth = progress;
                break;
            }
            default:{
                //do nothing.
            }
        }

        EditCallbacks.FilterPanelListener listener = CallbackHub.getInstance().getFilterPanelListener();
        if (listener != null){
            // The full parameter set goes out on every release, not only the field that changed.
            listener.applyAdjustments(currentFilter);
        }
    }

    @Override
    public int getFragmentId() {
        return 2584;
    }

    @Override
    protected void onSelectionChanged(View previousSelected, View selected) {

    }
}
