/*
 * Shows the sticker categories as a strip and, for each selection, replaces the sticker fragment
 * above the bottom bar with one built for that category. selectedIndex drives both the highlighted
 * item and which access record the new fragment gets. previousIndex holds the last selection so
 * that scrollToSelection can scroll one item ahead in the direction of travel. Taps arrive through
 * onItemSelected, while selectPrevious and selectNext step by one and stop at either end.
 */
package com.quaretix.photoeditor.edit.secondary;

import android.view.View;
import android.view.ViewGroup;

import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.util.FragmentDialogs;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.items.model.StickerAccessRecord;
import com.quaretix.photoeditor.items.model.StickerCatalog;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.panel.StickerFragment;

public class StickerPanel extends SecondaryEditPanel implements StickerFragment.StickerListener{

    private SecondaryBottomFragment listener;

    private int leftMargin;
    private int rightMargin;

    private int selectedIndex;
    private int previousIndex;

    private int[] iconResIds;

    public void setListener(SecondaryBottomFragment listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        // initData, run inside super.initViews, has just reset both indices to 0, so this jumps to
        // item 2; with previousIndex 0 the strip scrolls toward item 3, clamped to the last item.
        // Index 2 must exist in accessRecords.
        if (EditorManager.getInstance().getCurrentIndex() != -1){
            selectedIndex = 2;
            scrollToSelection(false);
        }
    }

    @Override
    protected void initData() {
        iconResIds = StickerCatalog.iconResIds;
        leftMargin = DensityUtils.dpToPx(14.0F);
        rightMargin = leftMargin;
        previousIndex = 0;
        selectedIndex = 0;
        for (StickerAccessRecord accessRecord : StickerCatalog.accessRecords){
            accessRecord.refreshLock();
        }
    }

    @Override
    protected int getCount() {
        return StickerCatalog.stickers.length;
    }

    @Override
    protected void onItemViewCreated(View itemView) {

    }

    @Override
    protected void onBindViewHolder(ViewHolder itemHolder, int position) {
        // onItemSelected reads this position back to learn which item was tapped.
        itemHolder.itemView.setTag(position);

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) itemHolder.itemView.getLayoutParams();

        itemHolder.textView.setVisibility(View.GONE);

        // Both branches load the same icon; only the background color marks the selected item.
        if (selectedIndex == position){
            itemHolder.iconView.setImageResource(iconResIds[position]);
            itemHolder.itemView.setBackgroundColor(getResources().getColor(AppResources.Colors.sticker_selected));
        }
        else{
            itemHolder.iconView.setImageResource(iconResIds[position]);
            itemHolder.itemView.setBackgroundColor(getResources().getColor(AppResources.Colors.sticker_not_selected));
        }
    }

    @Override
    protected void onItemSelected(View view) {
        selectedIndex = (int)view.getTag();
        scrollToSelection(false);
        // previousIndex is updated only after scrolling, because scrollToSelection compares it
        // with the new selectedIndex to choose the direction.
        previousIndex = selectedIndex;
    }

    @Override
    protected void onSelectionChanged(View previousSelected, View selected) {

    }

    @Override
    public int getFragmentId() {
        return 2619;
    }

    public void selectPrevious(){
        // At index 0 the decrement is undone and the method returns without replacing the
        // fragment; selectNext does the same at the last item. Only this path asks the new
        // fragment to go to its last entry.
        selectedIndex--;

        if (selectedIndex < 0){
            selectedIndex ++;
            return;
        }

        scrollToSelection(true);
        previousIndex = selectedIndex;
    }

    public void selectNext(){
        selectedIndex++;

        if (selectedIndex >= StickerCatalog.stickers.length){
            selectedIndex--;
            return;
        }

        scrollToSelection(false);
        previousIndex = selectedIndex;
    }

    private void scrollToSelection(boolean toLast){
        StickerFragment fragment = new StickerFragment();

        // The fragment held under the same panel tag is removed before the new one is added, so
        // each selection replaces the sticker fragment instead of stacking another.
        FragmentDialogs.removeFragment(getActivity(), fragment.getPanelTag());
        fragment.bindEditor(this);
        fragment.setStickerSet(StickerCatalog.accessRecords[selectedIndex]);
        fragment.setGoToLast(toLast);

        FragmentDialogs.addFragment(
                getActivity()
                , AppResources.Ids.layoutAboveBottom
                , fragment
                , fragment.getPanelTag());

        int nextIndex = 0;

        // scroll one item past the selection in the direction of movement
        if (selectedIndex > previousIndex){
            // An equal index, as when the same item is tapped again, falls into the else branch
            // and scrolls one item back.
            nextIndex = selectedIndex + 1;
        }
        else{
            nextIndex = selectedIndex - 1;
        }

        // Moving from 1 to 0 gives -1, clamped to 0; moving forward onto the last item gives one
        // past the end, clamped to the last index.
        if (nextIndex < 0)nextIndex = 0;
        if (nextIndex >= StickerCatalog.stickers.length)nextIndex = StickerCatalog.stickers.length - 1;

        recyclerView.smoothScrollToPosition(nextIndex);
        // Rebinding every row moves the selected background to the new selectedIndex.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

}
