/*
 * Shows one page of sticker images in a four-column grid and passes the id of a tapped sticker to
 * the registered decoration listener. The owner must call setStickerIds, and optionally
 * setLockListener, before the view is created, since the adapter reads the ids when counting and
 * binding. Each bound cell stores its sticker id as its view tag and uses this fragment as its
 * click listener, so onClick reads the id back from the tapped view.
 */
package com.quaretix.photoeditor.panel;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaretix.common.util.Analytics;
import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.util.ToastUtils;
import com.quaretix.common.view.SparseViewHolder;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.gallery.base.LazyFragment;

public class StickerGridFragment extends LazyFragment implements View.OnClickListener {
    private Integer[] stickerIds;
    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    private int spacing;
    private StickerLockListener lockListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View gridView = inflater.inflate(AppResources.Layouts.sticker_item_layout, container, false);
        initView(gridView);
        return gridView;
    }

    public void setLockListener(StickerLockListener lockListener) {
        this.lockListener = lockListener;
    }

    public void setStickerIds(Integer[] stickerIds) {
        this.stickerIds = stickerIds;
    }

    public void initView(View gridView) {
        // Must be set before the adapter is created, because StickerAdapter computes itemSize from
        // spacing in its field initializer.
        spacing = DensityUtils.dpToPx(8);
        recyclerView = (RecyclerView) gridView.findViewById(AppResources.Ids.stickerRecycleView);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StickerAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildLayoutPosition(view);
                outRect.top = spacing;
                outRect.left = spacing;
                // Each cell gets spacing above and to its left, and the fourth column (positions
                // 3, 7, ...) also gets it on the right, giving five gaps across four columns.
                if ((pos+1) % 4 == 0) {
                    outRect.right = spacing;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // While the lock listener reports locked, a tap only shows a toast.
        if (lockListener != null && lockListener.isLocked()) {
            ToastUtils.show(getActivity(), "Sticker Lock");
            return;
        }
        // The tag is the Integer stored by bindSticker.
        int stickerId = (int) v.getTag();
        Analytics.logEvent("PhotoEditor", "stickItem:" + stickerId);
        EditCallbacks.DecorationListener decorationListener = CallbackHub.getInstance().getDecorationListener();
        if (decorationListener != null) {
            decorationListener.addSticker(stickerId);
        }
    }

    public interface StickerLockListener {
        boolean isLocked();
    }

    class StickerAdapter extends RecyclerView.Adapter {
        /**
         * Screen width minus five gaps, split over four columns: a 1080 px screen with 24 px
         * spacing gives (1080 - 120) / 4 = 240 px per cell.
         */
        private int itemSize = (DensityUtils.getScreenWidth() - spacing * 5) / 4;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSticker((SparseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStickerHolder(parent, viewType);
        }

        public SparseViewHolder createStickerHolder(ViewGroup parent, int viewType) {
            return new SparseViewHolder(LayoutInflater.from(getActivity()).inflate(AppResources.Layouts.sticker_grid_item, parent, false));
        }

        public void bindSticker(SparseViewHolder sholder, int position) {
            sholder.itemView.getLayoutParams().width = itemSize;
            // The ids are loaded by Glide as resource ids, decoded as bitmaps, with no disk cache.
            sholder.itemView.setTag(stickerIds[position]);
            ImageView image = (ImageView) sholder.findView(AppResources.Ids.grid_sticker_item_id);
            Glide.with(getActivity())
                    .load(stickerIds[position])
                    .asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(image);
            sholder.itemView.setOnClickListener(StickerGridFragment.this);
        }

        @Override
        public int getItemCount() {
            return stickerIds.length;
        }
    }
}
