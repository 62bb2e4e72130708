package com.quaretix.photoeditor.gallery.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretix.photoeditor.AppResources;

/**
 * Shows a group header's title and its group select circle. The circle's tag is the header
 * position, which the adapter's header listener uses to mark the group. When hidden, no views are
 * looked up and bind hides the row, so titleText and selectIndicator stay null.
 */
public class MonthHeaderHolder extends GalleryHolder<MonthHeaderHolder> {

    public TextView titleText;
    public ImageView selectIndicator;
    private View.OnClickListener clickListener;
    private boolean hidden;

    public MonthHeaderHolder(View itemView, View.OnClickListener headerClickListener, boolean hidden) {
        super(itemView);
        this.hidden = hidden;
        if (hidden) {
            return;
        }
        titleText = (TextView) itemView.findViewById(AppResources.Ids.month_grid_header);
        selectIndicator = (ImageView) itemView.findViewById(AppResources.Ids.month_grid_header_select_indicator);
        clickListener = headerClickListener;
    }

    @Override
    public void bind(MonthHeaderHolder gh, int position, GalleryItem item) {
        if (hidden) {
            itemView.setVisibility(View.GONE);
            return;
        }

        gh.titleText.setText(item.title);
        gh.selectIndicator.setTag(position);
        gh.selectIndicator.setOnClickListener(clickListener);

        // State 1 hides the circle, state 2 shows an empty grey circle, and state 3 shows a filled
        // circle once the whole group is selected.
        switch (item.state) {
            case 1: {
                setVisibilityIfChanged(selectIndicator, View.GONE);
                break;
            }
            case 2: {
                setVisibilityIfChanged(selectIndicator, View.VISIBLE);
                selectIndicator.setImageResource(AppResources.DrawableIds.icon_galery_select_circle_grey);
                break;
            }
            case 3: {
                setVisibilityIfChanged(selectIndicator, View.VISIBLE);
                selectIndicator.setImageResource(AppResources.DrawableIds.icon_ablum_circle_selected);
                break;
            }
        }
    }

    /**
     * Sets the visibility only when it differs, and returns whether it changed.
     */
    private boolean setVisibilityIfChanged(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            return true;
        }
        return false;
    }
}
