/*
 * Backs a staggered photo grid built from one flat list of GalleryItem rows: group headers, photos
 * and a footer, chosen by each row's type. Each row's state drives its select UI, and groupStart
 * points every row at its header's index. Tapping a photo toggles it between unselected and
 * selected and recomputes its header, tapping a header marks the whole group, and a long press
 * enters selection mode and starts drag selection. During a drag, DragSelectRecyclerView calls
 * isIndexSelectable and setSelected, which reuse the tap path. Each change rewrites the host title
 * as selected photos over all photos.
 */
package com.quaretix.photoeditor.gallery.grid;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.quaretix.common.view.DragSelectHelper;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.gallery.detail.PhotoGridFragment;
import com.quaretix.photoeditor.gallery.host.SelectionHost;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter implements com.afollestad.dragselectrecyclerview.IDragSelectAdapter, DragSelectHelper.DragSelectListener {

    DragSelectHelper.OnItemClickListener itemClickListener = new DragSelectHelper.OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
        }
    };

    private List<GalleryItem> items;
    private boolean headerHidden;
    private PhotoGridFragment fragment;
    private SelectionHost selectionActions;
    private DragSelectRecyclerView dragRecycler;
    private int itemSize;

    /**
     * The position comes from the row tag; state 3 deselects, state 2 selects, and state 1 opens a
     * preview of the photo's group instead.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int item = (int) v.getTag();
            GalleryItem itemData = items.get(item);
            switch (itemData.state) {
                case 3: {
                    deselectItem(item);
                    break;
                }
                case 2: {
                    selectItem(item);
                    break;
                }
                case 1: {
                    View parent = (View) v.getParent();
                    showGroupPreview(parent, itemData.groupStart, itemData.title);
                    break;
                }
                default:
            }
        }
    };

    private View.OnLongClickListener photoLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Enters selection mode, then hands the pressed position to the drag recycler.
            selectionActions.setSelectionMode(true);
            // The tag is the pressed row, so the drag selection starts from that index.
            int item = (int) v.getTag();
            dragRecycler.setDragSelectActive(true, item);
            return true;
        }
    };

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int item = (int) v.getTag();
            GalleryItem itemData = items.get(item);
            // Stays 1 for a header in state 1, so only the header row is refreshed.
            int count = 1;
            switch (itemData.state) {
                case 3: {
                    count = markRange(itemData.groupStart, false);
                    break;
                }
                case 2: {
                    count = markRange(itemData.groupStart, true);
                    break;
                }
                default:
            }
            // Refreshes the header and all its photos, e.g. rows 10 to 14 when markRange returns
            // 5.
            notifyItemRangeChanged(itemData.groupStart, count);
            updateTitle();

        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GalleryHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Sets the photo to selected, then recomputes its header, so the header is selected only once
     * every photo in the group is; both rows are notified because either may have changed.
     */
    private void selectItem(int position) {
        GalleryItem item = items.get(position);
        item.state = 3;
        selectGroup(item.groupStart);
        notifyItemChanged(position);
        notifyItemChanged(item.groupStart);
        updateTitle();
    }

    /**
     * The header is always cleared here, since a group with an unselected photo cannot be fully
     * selected.
     */
    private void deselectItem(int position) {
        GalleryItem item = items.get(position);
        item.state = 2;
        setItemSelected(item.groupStart, false);
        notifyItemChanged(position);
        notifyItemChanged(item.groupStart);
        updateTitle();
    }

    /**
     * Both counts come from a full scan of items, so each call costs one pass over the list.
     */
    private void updateTitle() {
        selectionActions.setTitle(String.format("%d/%d", getSelectedCount(), getPhotoCount()));
    }

    /**
     * Counts only photos; a selected header is not counted.
     */
    public int getSelectedCount() {
        int selectedCount = 0;
        for (GalleryItem item : items) {
            if (item.type == 2 && item.isMarked()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    public List<GalleryItem> getSelectedItems() {
        List<GalleryItem> selected = new ArrayList<>();
        for (GalleryItem item : items) {
            if (item.type == 2 && item.isMarked()) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * Counts every photo, including those in state 1 that cannot be selected.
     */
    public int getPhotoCount() {
        int photoCount = 0;
        for (GalleryItem item : items) {
            if (item.type == 2) {
                photoCount++;
            }
        }
        return photoCount;
    }

    // 分组内图片全部选中时分组头也标记为选中
    private void selectGroup(int position) {
        // Scans the rows after the header until a row belongs to a later group. E.g. a header at
        // 10 with photos 11 to 14 all in state 3, and a row at 15 whose groupStart is 15, gives
        // true. One photo in state 1 or 2 gives false. A header with no photos after it stays
        // true.
        int count = getItemCount();
        boolean allSelected = true;
        for (int index = position + 1; index < count; index++) {
            GalleryItem item = items.get(index);
            if (item.groupStart <= position) {
                if (item.state != 3) {
                    allSelected = false;
                    break;
                }
            } else {
                break;
            }
        }
        setItemSelected(position, allSelected);
    }

    /**
     * Any value other than true writes state 2, so this never restores state 1.
     */
    private void setItemSelected(int position, boolean isSelected) {
        GalleryItem item = items.get(position);
        if (isSelected) {
            item.state = 3;
        } else {
            item.state = 2;
        }
    }

    // 标记整个分组，返回分组所占条目数
    private int markRange(int start, boolean markSelected) {
        int length = getItemCount();
        // The loop starts at the header, so the header is marked too. For example, a header at 10
        // with photos 11 to 14 and the next header at 15 returns 5; a group that runs to the end
        // of the list returns the rows from the header on.
        for (int index = start; index < length; index++) {
            GalleryItem item = items.get(index);
            if (item.groupStart > start) {
                return index - start;
            }
            if (markSelected) {
                item.state = 3;
            } else {
                item.state = 2;
            }
        }
        return length - start;
    }

    /**
     * The preview starts at the first photo row, groupStart + 1, and clickedPath is matched
     * against each photo's path.
     */
    private void showGroupPreview(View parent, int groupStart, String clickedPath) {
        List<String> paths = new ArrayList<>();
        int clickedOffset = 0;
        // Collects the group's photo paths. clickedOffset is the clicked photo's offset among
        // them, e.g. header 10 and clicked row 13 give 2. It stays 0 if the path is not found.
        for (int i = groupStart + 1, length = getItemCount(); i < length; i++) {
            GalleryItem item = items.get(i);
            if (item.groupStart > groupStart) {
                break;
            }
            paths.add(item.title);
            if (item.title.equals(clickedPath)) {
                clickedOffset = i - (groupStart + 1);
            }
        }
        fragment.showPreview(dragRecycler, groupStart + 1, parent, paths, clickedOffset);
    }

    public GalleryAdapter(PhotoGridFragment fragment, DragSelectRecyclerView dragRecycler, List<GalleryItem> items, boolean headerHidden, SelectionHost selectionActions) {
        this.fragment = fragment;
        this.dragRecycler = dragRecycler;
        this.items = items;
        this.headerHidden = headerHidden;
        this.selectionActions = selectionActions;
        // Photo cells are a quarter of the display width, e.g. 270 pixels on a 1080-pixel-wide
        // screen.
        itemSize = fragment.getResources().getDisplayMetrics().widthPixels / 4;
    }

    public GalleryHolder createHolder(ViewGroup parent, int viewType) {
        View v;
        GalleryHolder gh = null;
        switch (viewType) {
            // 分组头
            case 1: {
                v = LayoutInflater.from(parent.getContext()).inflate(
                        AppResources.Layouts.gallery_month_grid_header, parent, false);
                // A hidden header keeps its row but with zero height, so group indexes and
                // groupStart values stay valid.
                if (headerHidden) {
                    v.getLayoutParams().height = 0;
                }
                // Headers and the footer span every column of the staggered grid.
                setFullSpan(v);
                gh = new MonthHeaderHolder(v, headerClickListener, headerHidden);
                break;
            }
            // 图片
            case 2: {
                v = LayoutInflater.from(parent.getContext()).inflate(
                        AppResources.Layouts.gallery_grid_item, parent, false);
                v.getLayoutParams().width = itemSize;
                v.getLayoutParams().height = itemSize;
                gh = new PhotoHolder(v, fragment, photoClickListener, photoLongClickListener);
                break;
            }
            // 页脚
            case 3: {
                v = LayoutInflater.from(parent.getContext()).inflate(
                        AppResources.Layouts.gallery_foot_view, parent, false);
                setFullSpan(v);
                gh = new FooterHolder(v);
                break;
            }
        }
        // Any viewType other than 1, 2 or 3 returns null.
        return gh;
    }

    public void bindHolder(GalleryHolder holder, int position) {
        // The holder is passed as its own typed argument, so each subclass binds its own fields.
        holder.bind(holder, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    protected void setFullSpan(View itemView) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        // Views without parent params get fresh wrap-content params, so the full-span flag is
        // still applied.
        if (params == null) {
            params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.setFullSpan(true);
        itemView.setLayoutParams(params);
    }

    @Override
    public void setSelected(int index, boolean selected) {
        if (selected) {
            selectItem(index);
        } else {
            deselectItem(index);
        }
    }

    @Override
    public boolean isIndexSelectable(int index) {
        // Photos in state 1 are not selectable.
        return getItemViewType(index) == 2 && items.get(index).state != 1;
    }

}
