package com.quaretix.photoeditor.gallery.grid;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.gallery.detail.PhotoGridFragment;

/**
 * Binds one photo cell. Glide loads the file path stored in the item's title, tied to the
 * fragment's lifecycle. The row position is stored as the view tag and read back by the adapter's
 * click and long-click listeners. The item's state picks the mask and circle. The listeners are
 * built by the adapter and only attached here, so tap and long-press behavior lives there.
 */
public class PhotoHolder extends GalleryHolder<PhotoHolder> {

    public ImageView thumbnail;
    public ImageView selectIndicator;
    public View selectMask;

    public PhotoGridFragment fragment;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public PhotoHolder(View itemView,
                       PhotoGridFragment fragment,
                       View.OnClickListener photoClickListener,
                       View.OnLongClickListener longClickListener) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(AppResources.Ids.grid_item_photo);
        selectMask = itemView.findViewById(AppResources.Ids.grid_item_select_mask);
        selectIndicator = (ImageView) itemView.findViewById(AppResources.Ids.grid_item_select_indicator);
        this.fragment = fragment;
        this.clickListener = photoClickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public void bind(PhotoHolder gh, int position, GalleryItem item) {
        // A grey placeholder fills the cell while loading; dontAnimate keeps rebinds from fading
        // in again.
        Glide.with(fragment)
                .load(item.title)
                .dontAnimate()
                .placeholder(AppResources.ColorIds.md_grey_500)
                .into(gh.thumbnail);
        // The tag is set again on every bind because a recycled holder may now stand for another
        // position.
        itemView.setTag(position);
        itemView.setOnClickListener(clickListener);
        itemView.setOnLongClickListener(longClickListener);
        // State 1 hides the mask and circle so the photo reads as not selectable; state 2 shows an
        // empty circle and state 3 a filled one.
        switch (item.state) {
            case 1: {
                setVisibilityIfChanged(selectMask, View.GONE);
                setVisibilityIfChanged(selectIndicator, View.GONE);
                break;
            }
            case 2: {
                setVisibilityIfChanged(selectMask, View.VISIBLE);
                setVisibilityIfChanged(selectIndicator, View.VISIBLE);
                selectIndicator.setImageResource(AppResources.DrawableIds.icon_ablum_circle);
                break;
            }
            case 3: {
                setVisibilityIfChanged(selectMask, View.VISIBLE);
                setVisibilityIfChanged(selectIndicator, View.VISIBLE);
                selectIndicator.setImageResource(AppResources.DrawableIds.icon_ablum_circle_selected);
                break;
            }
        }
    }

    /**
     * Skips setVisibility when the view already has the wanted value, and returns whether it
     * changed.
     */
    private boolean setVisibilityIfChanged(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            return true;
        }
        return false;
    }
}
