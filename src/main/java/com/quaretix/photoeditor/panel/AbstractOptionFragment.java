/*
 * Builds a horizontal strip of option items for an editing tool and leaves the item data and the
 * reactions to subclasses. initViews calls initData before it creates the adapter, so a subclass's
 * data is ready when the adapter first asks getCount. The inner adapter inflates each item view,
 * hooks the shared click listener to it, lets the subclass adjust it in onItemViewCreated, and
 * hands binding to bindItem. A click runs onItemSelected, then onSelectionChanged with the
 * previously clicked view, and then records the new one.
 */
package com.quaretix.photoeditor.panel;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaretix.common.view.ColorfulImageView;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.panels.BaseToolFragment;

public abstract class AbstractOptionFragment extends BaseToolFragment {

    /**
     * 每个标题和icon item的点击响应listener
     */
    protected final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick(v);
        }
    };
    protected RecyclerView recyclerView;
    /**
     * Last clicked item view, null until the first click. It holds the view object, not an adapter
     * position, and is passed as oldView on the next click.
     */
    private View selectedView;

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_edit_layout;
    }

    @Override
    protected void initViews(View mainView) {
        // Runs first because the adapter set below reads getCount, which subclasses base on the
        // data loaded here.
        initData();
        recyclerView = (RecyclerView) mainView.findViewById(AppResources.Ids.fragment_edit_recyclerview);
        ItemAdapter adapter = new ItemAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    protected int getItemLayoutId() {
        return AppResources.Layouts.fragment_edit_layout_item;
    }

    /**
     * The subclass reacts to the click before onSelectionChanged runs, and selectedView is
     * overwritten last so oldView is still the previously clicked view.
     */
    private void onItemClick(View view) {
        onItemSelected(view);
        onSelectionChanged(selectedView, view);
        selectedView = view;
    }

    protected abstract void initData();

    protected abstract void onItemViewCreated(View view);

    protected abstract void onItemSelected(View view);

    protected abstract int getCount();

    protected abstract void bindItem(ItemViewHolder holder, int position);

    protected abstract void onSelectionChanged(View oldView, View newView);

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ColorfulImageView imageView;
        public TextView titleView;

        public ItemViewHolder(View view) {
            super(view);
            imageView = (ColorfulImageView) view.findViewById(AppResources.Ids.fragment_edit_item_image);
            titleView = (TextView) view.findViewById(AppResources.Ids.fragment_edit_item_text);
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItemHolder(holder, position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        public ItemViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot false gives the view layout params
            // from the RecyclerView without adding it, since the RecyclerView attaches it itself.
            // Subclasses can edit those params in onItemViewCreated.
            View view = LayoutInflater.from(getContext()).inflate(getItemLayoutId(), parent, false);
            view.setOnClickListener(itemClickListener);
            onItemViewCreated(view);
            return new ItemViewHolder(view);
        }

        public void bindItemHolder(ItemViewHolder holder, final int position) {
            AbstractOptionFragment.this.bindItem(holder, position);

        }

        @Override
        public int getItemCount() {
            return getCount();
        }
    }

}
