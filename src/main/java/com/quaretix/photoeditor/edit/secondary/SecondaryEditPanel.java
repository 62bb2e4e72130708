/*
 * Base for bottom tool panels that show a horizontal strip of items and leave the data, the
 * binding and the reaction to taps to subclasses. initViews first loads subclass data through
 * initData, then attaches the inner Adapter, which inflates one item layout per row, attaches the
 * shared click listener and forwards counting and binding to getCount and onBindViewHolder. A tap
 * runs onItemSelected first, then onSelectionChanged with the old and new item views, and only
 * then records the new view.
 */
package com.quaretix.photoeditor.edit.secondary;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.panels.BaseToolFragment;

public abstract class SecondaryEditPanel extends BaseToolFragment {

    protected RecyclerView recyclerView;

    // item view clicked last, handed to onSelectionChanged as the previous one
    private View selectedView;

    /**
     * Created once per panel and shared by every item view, so each tap, whatever the row, goes
     * through onItemClick.
     */
    protected final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onItemClick(view);
        }
    };

    @Override
    protected void initViews(View contentView) {
        // Runs before the adapter is attached, so a subclass's getCount and binding already have
        // their data when the list first asks for them.
        initData();

        recyclerView = (RecyclerView) contentView.findViewById(AppResources.Ids.fragment_secondary_edit_recyclerview);
        Adapter adapter = new Adapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_secondary_edit_layout;
    }

    private void onItemClick(View view){
        onItemSelected(view);
        // On the first tap selectedView is still null, and tapping the same item twice passes one
        // view as both arguments; selectedView is assigned last so this call still sees the old
        // one.
        onSelectionChanged(selectedView, view);
        selectedView = view;
    }

    protected abstract void initData();

    protected abstract int getCount();

    protected abstract void onItemViewCreated(View itemView);

    protected abstract void onBindViewHolder(ViewHolder itemHolder, int position);

    protected abstract void onSelectionChanged(View previousSelected, View selected);

    protected abstract void onItemSelected(View view);

    class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView iconView;
        public TextView textView;
        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(AppResources.Ids.fragment_edit_item_image);
            textView = (TextView) itemView.findViewById(AppResources.Ids.fragment_edit_item_text);
        }
    }

    /**
     * Declared with the raw adapter type, so onBindViewHolder receives the base ViewHolder and
     * must cast it back.
     */
    class Adapter extends RecyclerView.Adapter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored, so every row uses the same item layout; it is inflated without
            // attaching so the RecyclerView can add it itself.
            View view = LayoutInflater.from(getContext())
                    .inflate(AppResources.Layouts.fragment_secondary_edit_layout_item, parent, false);

            // The listener is set once at creation, not on each bind, so subclasses tell rows
            // apart through data they put on the view, such as a tag.
            view.setOnClickListener(itemClickListener);

            onItemViewCreated(view);

            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((SecondaryEditPanel.ViewHolder) holder, position);
        }

        public void bindViewHolder(ViewHolder holder, int position) {
            SecondaryEditPanel.this.onBindViewHolder((SecondaryEditPanel.ViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {
            return getCount();
        }
    }
}
