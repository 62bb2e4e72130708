/*
 * Holds two kinds of item. The two-argument constructor wraps header and footer views and looks up
 * only the middle and bottom sections. The one-argument constructor wraps filter cards and looks
 * up the thumbnail, title, container, overlay and bottom section. Any field not looked up or not
 * found stays null, so the adapter null-checks middleLayout and bottomLayout for headers and
 * footers.
 */
package com.quaretix.selfiecamera.app.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaretix.selfiecamera.R;

public class FilterViewHolder extends RecyclerView.ViewHolder {
    public boolean header;

    public ImageView thumbnail;
    public TextView title;
    public RelativeLayout container;
    public ViewGroup overlay;
    public ViewGroup middleLayout, bottomLayout;

    public FilterViewHolder(View itemView, boolean header) {
        super(itemView);
        // header already defaults to false, so only a true argument changes it.
        if (header) {
            this.header = header;
        }

        middleLayout = (ViewGroup) itemView.findViewById(R.id.i_);
        bottomLayout = (ViewGroup) itemView.findViewById(R.id.eb);
    }

    /**
     * middleLayout stays null here; the adapter sizes the thumbnail in its place.
     */
    public FilterViewHolder(View itemView) {
        super(itemView);

        thumbnail = (ImageView) itemView.findViewById(R.id.eh);
        title = (TextView) itemView.findViewById(R.id.lf);
        container = (RelativeLayout) itemView.findViewById(R.id.rh);

        overlay = (ViewGroup) itemView.findViewById(R.id.js);
        bottomLayout = (ViewGroup) itemView.findViewById(R.id.eb);
    }
}
