/*
 * Shows a horizontal list of filters with a favourites row in front of the full filter list, and a
 * strength slider and a hold-to-compare button for the chosen filter. Item positions count the
 * favourites first and then every entry of FilterManager.filters, so a favourite filter appears
 * twice. A tap on an item selects it, and a second tap on the selected item adds or removes it as
 * a favourite. Both actions update selectedPosition and rebind the list. The selected filter, its
 * alpha and the compare state go out through the filter panel listener from CallbackHub, and
 * favourites are kept in SharedPreferences.
 */
package com.quaretix.photoeditor.panel;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaretix.common.util.Analytics;
import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.view.ScrollSpeedLinearLayoutManger;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.filter.FilterIds;
import com.quaretix.photoeditor.filter.FilterManager;
import com.quaretix.photoeditor.model.EditParams;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.pipeline2.FilterFitTransformation;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FilterPanel extends BaseToolFragment implements View.OnClickListener {

    private RecyclerView filterList;
    private View filterLayout;
    private ViewGroup adjustLayout;
    private BubbleSeekBar alphaSeekBar;

    private ImageView compareView;

    private FilterAdapter adapter;
    /**
     * Filter type taken from the listener at start and replaced by each selectFilter call.
     */
    private int currentFilterId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Sets up the list's layout manager first. It then needs at least one photo and a registered
     * filter panel listener. Returning early leaves the list without an adapter and the slider and
     * compare button without listeners.
     */
    @Override
    protected void initViews(View root) {
        filterList = root.findViewById(AppResources.Ids.filter_list);
        filterLayout = root.findViewById(AppResources.Ids.filter_layout);
        adjustLayout = root.findViewById(AppResources.Ids.filter_adjust_layout);
        adjustLayout.setOnClickListener(this);

        alphaSeekBar = adjustLayout.findViewById(AppResources.Ids.filter_alpha);
        compareView = adjustLayout.findViewById(AppResources.Ids.filter_compare);
        arrowView = root.findViewById(AppResources.Ids.filter_arrow_view);
        arrowView.setOnClickListener(this);

        ScrollSpeedLinearLayoutManger manger = new ScrollSpeedLinearLayoutManger(getContext());
        // horizontal
        manger.setOrientation(ScrollSpeedLinearLayoutManger.HORIZONTAL);

        manger.initScrollSpeed();
        filterList.setLayoutManager(manger);

        List<ProjectState> filters = EditorManager.getInstance().getPhotos();
        if (filters == null || filters.isEmpty()) {
            return;
        }

        EditCallbacks.FilterPanelListener filterPanelListener = CallbackHub.getInstance().getFilterPanelListener();
        if (filterPanelListener == null)
            return;
        EditParams filterParams = filterPanelListener.getCurrentEditFilter();
        // The filter being edited when the panel opens fixes the starting selection, the slider
        // value and whether the adjust area shows.
        currentFilterId = filterParams.filterType;
        ArrayList<Integer> favoriteIds = loadFavorites();
        adapter = new FilterAdapter(favoriteIds);
        filterList.setAdapter(adapter);
        int id = FilterManager.indexOfFilterId(currentFilterId);
        // The current filter's item in the normal section, after the favorites row.
        selectedPosition = favoriteIds.size() + id;
        previousPosition = selectedPosition;
        // Scrolls two items before the selected one so it is not pinned to the left edge. For
        // example, index 5 with 2 favourites scrolls to position 2 + 3 = 5, while index 1 scrolls
        // straight to 2 + 1 = 3.
        int targetIndex = id > 2 ? id - 2 : id;
        filterList.scrollToPosition(favoriteIds.size() + targetIndex);
        // Alpha is held as a fraction and the slider as a percentage, so an alpha of 0.6 shows as
        // 60.
        alphaSeekBar.setProgress(filterParams.alpha * 100);
        alphaSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                // The new alpha is sent only when the finger lifts, not while dragging; progress
                // 75 becomes 0.75.
                EditCallbacks.FilterPanelListener filterPanelListener = CallbackHub.getInstance().getFilterPanelListener();
                if (filterPanelListener != null)
                    filterPanelListener.setFilterAlpha(progress / 100.0f);
            }

            @Override
            public void onProgressChanged(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // Holding the button calls showOriginal(true); release or cancel calls it
                    // with false, so a cancelled gesture does not leave it stuck.
                    case MotionEvent.ACTION_DOWN: {
                        EditCallbacks.FilterPanelListener filterPanelListener = CallbackHub.getInstance().getFilterPanelListener();
                        if (filterPanelListener != null)
                            filterPanelListener.showOriginal(true);
                    } break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        EditCallbacks.FilterPanelListener filterPanelListener = CallbackHub.getInstance().getFilterPanelListener();
                        if (filterPanelListener != null)
                            filterPanelListener.showOriginal(false);
                    } break;
                }
                // Returning true claims the whole gesture, so the UP or CANCEL events still reach
                // this listener after DOWN.
                return true;
            }
        });

        // The no-filter entry has nothing to adjust, so the slider and compare area are removed
        // from the layout.
        if (currentFilterId == FilterIds.NONE) {
            adjustLayout.setVisibility(View.GONE);
        } else {
            adjustLayout.setVisibility(View.VISIBLE);
            // When the inherited layoutMode is 3, the compare button is hidden but keeps its
            // space, because INVISIBLE is used rather than GONE.
            if (layoutMode == 3)
                compareView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_filter;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while the editor reports it is busy. This covers list items, the adjust
        // area and the arrow.
        EditCallbacks.EditorListener editorListener = CallbackHub.getInstance().getEditorListener();
        if (editorListener != null && editorListener.isBusy())
            return;
        if (v.getId() == AppResources.Ids.filter_item_layout) {
            // The tag is the adapter position set in onBindViewHolder. Tapping the item that is
            // already selected toggles it as a favourite instead of selecting it again.
            int index = (int) v.getTag();
            if (index == selectedPosition) {
                toggleFavorite(index);
            } else {
                selectFilter(index);
            }
        } else if (v.getId() == AppResources.Ids.filter_adjust_layout) {
            // clicks on the adjust area are only consumed
        } else if (v.getId() == AppResources.Ids.filter_arrow_view) {
            // Position 0 is the first favourite, or the first filter when there are no favourites.
            filterList.smoothScrollToPosition(0);
        }
    }

    /**
     * Adapter position from the previous selectFilter call. Comparing it with the new position
     * sets which way the list scrolls.
     */
    private int previousPosition = 0;

    /**
     * Maps an adapter position to a filter type, applies that filter at full strength, and scrolls
     * one item past the tapped one in the direction of travel. Nothing happens if no filter panel
     * listener is registered.
     */
    private void selectFilter(int position) {
        EditCallbacks.FilterPanelListener filterPanelListener = CallbackHub.getInstance().getFilterPanelListener();
        if (filterPanelListener == null)
            return ;

        Analytics.logEvent("PhotoEditor", "filterItem");
        ArrayList<Integer> favoriteIds = adapter.getFavoriteIds();
        int favoriteCount = favoriteIds.size();
        int normalIndex;
        int filterId;
        // Positions below the favourites count read the favourites list. The rest index
        // FilterManager.filters after subtracting that count.
        if (position < favoriteCount) {
            filterId = favoriteIds.get(position);
        } else {
            normalIndex = position - favoriteCount;
            if (normalIndex < FilterManager.filters.length) {
                filterId = FilterManager.filters[normalIndex].filterType;
            } else {
                // An index past the end of the filter table falls back to its last filter.
                filterId = FilterManager.filters[FilterManager.filters.length - 1].filterType;
            }
        }
        if (filterId == FilterIds.NONE) {
            adjustLayout.setVisibility(View.GONE);
        } else {
            adjustLayout.setVisibility(View.VISIBLE);
        }
        currentFilterId = filterId;
        // A newly chosen filter always starts at 100 percent.
        alphaSeekBar.setProgress(100);
        filterPanelListener.applyFilter(FilterManager.findFilterById(filterId));

        selectedPosition = position;
        // Moving left or re-tapping scrolls to the item before the tapped one, and moving right
        // scrolls to the one after it, capped at the last position. For example, with 2 favourites
        // and 20 filters the last position is 21, so tapping 21 after 10 scrolls to 21.
        if (previousPosition >= position) {
            filterList.smoothScrollToPosition(position > 0 ? position - 1 : 0);
        } else {
            int targetPosition = favoriteCount + FilterManager.filters.length - 1;
            filterList.smoothScrollToPosition(position < targetPosition ? position + 1 : targetPosition);
        }
        previousPosition = position;
        // A full rebind moves the highlight and favourite toggle from the old item to the new one.
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds or removes the filter at the given position as a favourite. It sets its inverted flag,
     * shifts selectedPosition so the same filter stays highlighted in the normal section, updates
     * the list, and writes the favourites out.
     */
    private void toggleFavorite(int position) {
        ArrayList<Integer> favoriteIds = adapter.getFavoriteIds();
        int favoriteCount = favoriteIds.size();
        int normalIndex;
        int filterId;
        int favoriteIndex;
        if (position < favoriteCount) {
            filterId = favoriteIds.get(position);
            favoriteIndex = position;
        } else {
            normalIndex = position - favoriteCount;
            if (normalIndex < FilterManager.filters.length) {
                filterId = FilterManager.filters[normalIndex].filterType;
            } else {
                filterId = FilterManager.filters[FilterManager.filters.length - 1].filterType;
            }
            favoriteIndex = adapter.indexOfFavorite(filterId);
        }
        // The filter is already a favourite when its type is in the list, whichever row was
        // tapped.
        int cancelIndex = adapter.indexOfFavorite(filterId);
        if (cancelIndex >= 0) {
            // The selection moves to the filter's normal-section item, less one because the
            // favourites row shrinks. For example, with 2 favourites and filter index 4 it becomes
            // 2 + 4 − 1 = 5, which matches 1 + 4 once one favourite is gone.
            selectedPosition = favoriteCount + FilterManager.indexOfFilterId(filterId);
            selectedPosition -= 1;
            // The inverted flag is what onBindViewHolder reads to show the favourite marks.
            FilterManager.findFilterById(filterId).inverted = false;
            adapter.removeFavoriteAt(cancelIndex);
            adapter.notifyItemRangeRemoved(favoriteIndex, 1);
            adapter.notifyItemRangeChanged(Math.max(favoriteIndex - 1, 0), adapter.getItemCount());
        } else {
            selectedPosition = position;
            // The favourites row grows by one, so the tapped item's position moves up by one.
            selectedPosition += 1;
            FilterManager.findFilterById(filterId).inverted = true;
            adapter.addFavorite(filterId);
            // Tells the list that one item was inserted at the front and then rebinds every item,
            // so all positions and tags are refreshed.
            adapter.notifyItemRangeInserted(0, 1);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());

            // Shows the arrow that scrolls back to the favourites. It fades in over 2 s, and
            // arrowFadeOutListener then fades it out and hides it.
            arrowView.setVisibility(View.VISIBLE);
            ViewCompat.animate(arrowView).alpha(1.0f).setDuration(2000L).setListener(arrowFadeOutListener).start();
        }
        // Every toggle rewrites the whole favourites set.
        saveFavorites();
    }

    /**
     * Binds favourites first and then the full filter table, with no separate view types. It owns
     * the favourites list that selectFilter, toggleFavorite and saveFavorites read and change.
     */
    class FilterAdapter extends RecyclerView.Adapter {

        /**
         * Filter types in display order, as loaded by loadFavorites and changed only through the
         * methods below.
         */
        private ArrayList<Integer> favoriteIds;

        public FilterAdapter(ArrayList<Integer> favoriteIds) {
            this.favoriteIds = favoriteIds;
        }

        public void removeFavoriteAt(int position) {
            favoriteIds.remove(position);
        }

        public int indexOfFavorite(int filterId) {
            return favoriteIds.indexOf(filterId);
        }

        public void addFavorite(int filterId) {
            favoriteIds.add(filterId);
        }

        public ArrayList<Integer> getFavoriteIds() {
            return favoriteIds;
        }

        @Override
        public FilterViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View root = LayoutInflater.from(getContext()).inflate(AppResources.Layouts.filter_item, parent, false);
            FilterViewHolder holder = new FilterViewHolder(root);
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            FilterViewHolder holder = (FilterViewHolder) viewHolder;
            holder.itemView.setOnClickListener(FilterPanel.this);

            EditParams params;

            int favoriteCount = favoriteIds.size();
            if (position < favoriteCount) {
                int id = favoriteIds.get(position);
                // A favourite holds a filter type, which is looked up to its index in the filter
                // table.
                params = FilterManager.filters[FilterManager.indexOfFilterId(id)];
            } else {
                params = FilterManager.filters[position - favoriteCount];
            }
            // Live previews are drawn only when there is exactly one photo and the device can
            // render them. With no photos or with several, the filter's static image resource is
            // used.
            if (EditorManager.getInstance().getPhotos().size() > 1 || EditorManager.getInstance().getPhotos().isEmpty()) {
                holder.imageView.setImageResource(params.resId);
            } else {
                if (DensityUtils.canRenderPreviews()) {
                    ProjectState projectState = EditorManager.getInstance().getPhotos().get(0);
                    // Renders the photo through the filter into a 50 by 54 dp thumbnail. It caches
                    // the transformed result rather than the source.
                    Glide.with(getActivity())
                            .load(projectState.getCurrentPath())
                            .transform(new FilterFitTransformation(getActivity(), DensityUtils.dpToPx(50.0f), DensityUtils.dpToPx(54), params.filterType))
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                            .into(holder.imageView);
                } else {
                    holder.imageView.setImageResource(params.resId);
                }
            }
            // The filter's order value serves as the mask colour. For the selected item it is
            // overwritten below.
            holder.selectedMask.setBackgroundColor(params.order);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams();
            // The first item gets an 8 dp left margin and later ones 3 dp. The first normal item
            // after a non-empty favourites row gets none, so it sits against the divider.
            if (position == 0) {
                lp.leftMargin = DensityUtils.dpToPx(8);
            } else {
                lp.leftMargin = DensityUtils.dpToPx(3);
            }
            // The divider follows the last favourite. With no favourites, favoriteCount − 1 is −1
            // and no item shows it.
            if (position == favoriteCount - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            if (position == favoriteCount && favoriteCount > 0) {
                lp.leftMargin = 0;
            }

            // The favourite toggle appears only on the selected item, and its icon shows whether
            // that filter is a favourite.
            if (position == selectedPosition) {
                holder.favoriteToggle.setVisibility(View.VISIBLE);
                if (params.inverted) {
                    holder.favoriteToggle.setBackgroundResource(AppResources.DrawableIds.icon_filter_favorite_selected);
                } else {
                    holder.favoriteToggle.setBackgroundResource(AppResources.DrawableIds.icon_filter_favorite_unselected);
                }
            } else {
                holder.favoriteToggle.setVisibility(View.GONE);
            }

            if (position == selectedPosition) {
                holder.selectedMask.setBackgroundColor(getResources().getColor(AppResources.Colors.editor_filter_selected_mask));
                holder.nameText.setTextColor(getResources().getColor(AppResources.Colors.editor_filter_selected_text));
                holder.outlineView.setBackgroundColor(getResources().getColor(AppResources.Colors.editor_filter_selected_border));
            } else {
                // The unselected mask keeps the filter's colour set above. This literal has no alpha
                // byte, so the unselected outline is fully transparent.
                holder.nameText.setTextColor(getResources().getColor(AppResources.Colors.editor_filter_text));
                holder.outlineView.setBackgroundColor(0xFF3B3B);
            }

            // The small favourite mark shows on both copies of a favourite filter, since both
            // share the same inverted flag.
            if (params.inverted) {
                holder.favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.favoriteIcon.setVisibility(View.GONE);
            }
            String title = params.label;
            holder.nameText.setText(title);
            // onClick reads this tag back, so it must be refreshed on every bind after positions
            // shift.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            // A favourite is counted twice, once in each section.
            return favoriteIds.size() + FilterManager.filters.length;
        }
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public View previewView;
        public ImageView imageView;
        public View selectedMask;
        public View outlineView;
        public LinearLayout itemLayout;
        public ImageView favoriteToggle;
        public ImageView favoriteIcon;
        public RelativeLayout divider;

        public FilterViewHolder(View root) {
            super(root);

            nameText = root.findViewById(AppResources.Ids.filter_name);
            previewView = root.findViewById(AppResources.Ids.filter_preview);
            imageView = root.findViewById(AppResources.Ids.filter_image);
            selectedMask = root.findViewById(AppResources.Ids.filter_selected_mask);
            outlineView = root.findViewById(AppResources.Ids.outline_filter_image);
            itemLayout = root.findViewById(AppResources.Ids.filter_item_layout);
            favoriteToggle = root.findViewById(AppResources.Ids.filter_no_favorite);
            favoriteIcon = root.findViewById(AppResources.Ids.filter_favorite);
            divider = root.findViewById(AppResources.Ids.divideId);
        }
    }

    /**
     * Adapter position of the highlighted item, including the favourites count. onBindViewHolder
     * and onClick compare positions against it.
     */
    private int selectedPosition;

    /**
     * Second half of the arrow hint: once the fade-in ends, it starts a 2 s fade-out.
     */
    ViewPropertyAnimatorListener arrowFadeOutListener = new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationStart(View view) {

        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(arrowView)
                    .alpha(0.0f)
                    .setDuration(2000L)
                    .setListener(arrowHideListener)
                    .start();
        }

        @Override
        public void onAnimationCancel(View view) {

        }
    };

    /**
     * Removes the arrow from the layout once it has faded out.
     */
    ViewPropertyAnimatorListener arrowHideListener = new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationStart(View view) {

        }

        @Override
        public void onAnimationEnd(View view) {
            arrowView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(View view) {

        }
    };

    private ImageView arrowView;

    /**
     * Reads the saved favourites and marks each filter's inverted flag. It returns an empty list
     * when nothing is stored.
     */
    private ArrayList<Integer> loadFavorites() {
        ArrayList<Integer> filterIds = new ArrayList<>();
        Set<String> filterSet = new LinkedHashSet<>();
        SharedPreferences prefs = getContext().getSharedPreferences("filterFavorite", Context.MODE_PRIVATE);
        final Set<String> set = prefs.getStringSet("pefilterfavorite", filterSet);
        for (String string : set) {
            // Each stored string must be a number, or Integer.valueOf throws
            // NumberFormatException. Each must also name a known filter, because findFilterById's
            // result is used directly.
            int id = Integer.valueOf(string);
            filterIds.add(id);
            FilterManager.findFilterById(id).inverted = true;
        }
        return filterIds;
    }

    /**
     * Copies the adapter's favourites into a set, which drops duplicate types, and stores it under
     * the same name and key that loadFavorites reads.
     */
    private void saveFavorites() {
        ArrayList<Integer> filterIds = adapter.getFavoriteIds();
        Set<String> filterSet = new LinkedHashSet<>();
        for (int i = 0; i < filterIds.size(); i++) {
            filterSet.add(String.valueOf(filterIds.get(i)));
        }
        SharedPreferences.Editor editor = getContext().getSharedPreferences("filterFavorite", Context.MODE_PRIVATE).edit();
        // apply writes the preferences asynchronously and does not report failure.
        editor.putStringSet("pefilterfavorite", filterSet).apply();
    }

    @Override
    public int getFragmentId() {
        return 162;
    }

}
