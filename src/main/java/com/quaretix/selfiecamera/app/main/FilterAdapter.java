/*
 * A RecyclerView adapter that shows header views first, then one card per FilterInfo, then footer
 * views, all in one list. getItemViewType turns each position into a view type: headers become
 * -1000 plus their index, filters their filter index, and footers -2000 plus their index.
 * createFilterViewHolder reads those types back, either to wrap a stored header or footer view or
 * to inflate a filter card. bindViewHolder sizes every card from the screen width. For filter
 * cards it also loads images with Glide and tags the item with its filter index, so onClick can
 * pass the chosen FilterInfo to the listener.
 */
package com.quaretix.selfiecamera.app.main;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.Glide;
import com.quaretix.common.util.DensityUtils;
import com.quaretix.selfiecamera.R;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter implements OnClickListener {
    /**
     * Receives the FilterInfo of the card that was tapped; header and footer views never trigger
     * it.
     */
    public static interface FilterClickListener {
        void onFilterClick(FilterInfo filterInfo);
    }

    /**
     * Views here come before the filter cards, in the order they were added, and each one's index
     * is encoded in its view type, so the order must not change while the adapter is attached.
     */
    private final List<View> headerViews = new ArrayList<View>();
    private final List<View> footerViews = new ArrayList<View>();

    /**
     * Serves as the inflater context and as the Glide lifecycle owner, so image loads follow this
     * activity's lifecycle.
     */
    private FragmentActivity context;
    private FilterInfo[] filters;
    private FilterClickListener clickListener;

    public FilterAdapter(FragmentActivity context, FilterInfo[] filters)
    {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createFilterViewHolder only ever returns FilterViewHolder.
        bindViewHolder((FilterViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    public void setClickListener(FilterClickListener listener)
    {
        clickListener = listener;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // A full refresh is needed because every position and footer type after the new view
        // shifts by one.
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        notifyDataSetChanged();
    }

    /**
     * removeAllViews clears every child of the container holding the first header or footer, not
     * only the added views, and then the lists are emptied.
     */
    public void destroy() {
        if (!headerViews.isEmpty()) {
            View view = headerViews.get(0);
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            headerViews.clear();
        }
        if (!footerViews.isEmpty()) {
            View view = footerViews.get(0);
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            footerViews.clear();
        }
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        // Header view types start at -1000, footer view types at -2000
        if (isHeaderViewType(viewType)) {
            // Example: type -1000 gives header index 0 and -999 gives index 1; the holder wraps
            // that same stored View object.
            return new FilterViewHolder(headerViews.get(viewType + 1000), true);
        } else if (isFooterViewType(viewType)) {
            return new FilterViewHolder(footerViews.get(viewType + 2000), true);
        }

        // Any other type is a filter index, and each filter has its own type, so recycled holders
        // are pooled per filter.
        View view = LayoutInflater.from(context).inflate(R.layout.d5, parent, false);
        FilterViewHolder viewHolder = new FilterViewHolder(view);
        return viewHolder;
    }

    public void bindViewHolder(final FilterViewHolder viewHolder, int position) {
        if (position < headerViews.size()) {
            // The cast relies on RecyclerView.LayoutParams extending MarginLayoutParams.
            MarginLayoutParams params = (MarginLayoutParams)viewHolder.itemView.getLayoutParams();
            // Headers get a leading 15dp margin, and footers and the last filter get a trailing
            // one.
            params.leftMargin = DensityUtils.dpToPx(15);
            // Width is the screen width minus 40dp, and height keeps a 320:236 ratio; with 1080px
            // and 40dp = 120px, width 960, height 960*236/320 = 708.
            params.width = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(40);
            params.height = params.width * 236 / 320;

            if (viewHolder.middleLayout != null) {
                MarginLayoutParams middleParams = (MarginLayoutParams)viewHolder.middleLayout.getLayoutParams();
                middleParams.width = params.width;
                // Middle section is 174/320 of the width, e.g. 522 for 960; integer division
                // truncates.
                middleParams.height = params.width * 174 / 320;
            }

            if (viewHolder.bottomLayout != null) {
                MarginLayoutParams bottomParams = (MarginLayoutParams)viewHolder.bottomLayout.getLayoutParams();
                bottomParams.width = params.width;
                // Bottom section is 57/320 of the width, e.g. 171 for 960.
                bottomParams.height = params.width * 57 / 320;
            }

        } else if (position < headerViews.size() + filters.length) {
            // Subtracts the header count; with 1 header, position 3 is filter 2.
            int filterPosition = getFilterPosition(position);
            // RESULT disk caching stores the decoded, resized bitmap, not the source.
            Glide.with(context)
                    .load(filters[filterPosition].imageRes)
                    .asBitmap()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                    .into(viewHolder.thumbnail);

            MarginLayoutParams params = (MarginLayoutParams)viewHolder.itemView.getLayoutParams();
            // Only the last filter gets the right margin. Each filter index has its own view type,
            // so the holder carrying that margin is only ever rebound to the same filter.
            if (filterPosition == filters.length - 1) {
                params.rightMargin = DensityUtils.dpToPx(15);
            }
            params.width = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(40);
            params.height = params.width * 236 / 320;

            viewHolder.title.setText(filters[filterPosition].name);
            // The icon is shown as the title's left compound drawable, so a custom ViewTarget on
            // the TextView receives the drawable in place of an ImageView.
            ViewTarget<TextView, com.bumptech.glide.load.resource.drawable.GlideDrawable> target =
                    new ViewTarget<TextView, com.bumptech.glide.load.resource.drawable.GlideDrawable>(viewHolder.title) {
                @Override
                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                    viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(resource.getCurrent(), null, null, null);
                }
            };
            // The icon is never disk-cached, and dontAnimate makes the callback receive the
            // drawable directly.
            Glide.with(context).load(filters[filterPosition].iconRes).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(target);

            // Filter cards have no middleLayout lookup, so the thumbnail takes the middle
            // section's size.
            MarginLayoutParams middleParams = (MarginLayoutParams) viewHolder.thumbnail.getLayoutParams();
            middleParams.width = params.width;
            middleParams.height = params.width * 174 / 320;

            // Unlike the header and footer branches, bottomLayout is not null-checked here, so the
            // inflated card layout must contain it.
            MarginLayoutParams bottomParams = (MarginLayoutParams)viewHolder.bottomLayout.getLayoutParams();
            bottomParams.width = params.width;
            bottomParams.height = params.width * 57 / 320;

            viewHolder.itemView.setOnClickListener(this);
            // The tag stores the filter index, not the adapter position, which is what onClick
            // reads back.
            viewHolder.itemView.setTag(Integer.valueOf(filterPosition));
        } else {
            MarginLayoutParams params = (MarginLayoutParams)viewHolder.itemView.getLayoutParams();
            params.rightMargin = DensityUtils.dpToPx(15);
            params.width = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(40);
            params.height = params.width * 236 / 320;

            if (viewHolder.middleLayout != null) {
                MarginLayoutParams middleParams = (MarginLayoutParams)viewHolder.middleLayout.getLayoutParams();
                middleParams.width = params.width;
                middleParams.height = params.width * 174 / 320;
            }

            if (viewHolder.bottomLayout != null) {
                MarginLayoutParams bottomParams = (MarginLayoutParams)viewHolder.bottomLayout.getLayoutParams();
                bottomParams.width = params.width;
                bottomParams.height = params.width * 57 / 320;
            }
        }
    }

    @Override
    public int getItemCount() {
        return filters.length + headerViews.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers, 3 filters and 1 footer, positions 0..1 give types -1000 and -999, 2..4
        // give 0..2, and 5 gives -2000. The ranges stay apart while there are fewer than 1000
        // headers and footers.
        if (position < headerViews.size()) {
            return position - 1000;
        } else if (position < headerViews.size() + filters.length) {
            return position - headerViews.size();
        } else {
            return position - 2000 - headerViews.size() - filters.length;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
        // Only filter cards get this listener, so the tag is always the Integer set in
        // bindViewHolder.
        int filterPos = (Integer)v.getTag();

        if (clickListener != null) {
            clickListener.onFilterClick(filters[filterPos]);
        }
    }

    private int getFilterPosition(int pos)
    {
        return (pos - headerViews.size());
    }

    private boolean isHeaderViewType(int viewType)
    {
        // True for -1000 up to -1000 + header count - 1.
        return viewType >=- 1000 && viewType < headerViews.size() -1000;
    }

    private boolean isFooterViewType(int viewType)
    {
        // True for -2000 up to -2000 + footer count - 1.
        return viewType >= - 2000 && viewType < footerViews.size() - 2000;
    }
}
