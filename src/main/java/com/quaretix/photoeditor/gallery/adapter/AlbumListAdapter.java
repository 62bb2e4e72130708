/*
 * Binds a list of albums into a RecyclerView of rows, each showing a cover thumbnail, a title and
 * a photo count, and reports row clicks to a registered listener. setAlbums must run before
 * binding or clicks: it stores the list and decides from the first album whether position 0 is the
 * recent-photos entry. That flag then steers both the title shown for row 0 and the arguments
 * passed on click. Each row's position is stored as its view tag during binding and read back in
 * onClick to find the album.
 */
package com.quaretix.photoeditor.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaretix.common.view.SparseViewHolder;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.gallery.loader.Album;

import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<SparseViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * True when row 0 is the recent album; it is set only in setAlbums.
     */
    private boolean hasRecentAlbum;
    private LayoutInflater inflater;
    private List<Album> albums;
    private OnAlbumClickListener clickListener;

    public interface OnAlbumClickListener {
        void onAlbumClick(String albumPath, String albumName);
    }

    public AlbumListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Expects a non-empty list, because the first album is read without a check. It replaces the
     * list without notifying the RecyclerView, so callers must refresh it themselves.
     */
    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        // The first album is the recent-photos album when its path is the recent label.
        Album firstAlbum = albums.get(0);
        this.hasRecentAlbum = firstAlbum.path.equals(this.context.getString(AppResources.StringRes.recent));
    }

    public void setOnAlbumClickListener(OnAlbumClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public SparseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SparseViewHolder(this.inflater.inflate(AppResources.Layouts.photo_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SparseViewHolder holder, int position) {
        // One adapter instance listens for every row, and the tag lets onClick tell rows apart.
        // The tag is rewritten on every bind because holders are recycled across positions.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(Integer.valueOf(position));
        ImageView thumb = (ImageView) holder.findView(AppResources.Ids.picthumb);
        TextView title = (TextView) holder.findView(AppResources.Ids.pictitle);
        TextView count = (TextView) holder.findView(AppResources.Ids.count);
        Album album = this.albums.get(position);
        if (this.hasRecentAlbum) {
            if (position == 0) {
                // Covers are loaded without disk caching. The recent row shows the localized
                // recent label instead of a name taken from its path.
                Glide.with(this.context).load(album.coverPath).asBitmap().dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(AppResources.Colors.md_grey_500).into(thumb);
                title.setText(this.context.getResources().getString(AppResources.StringRes.recent));
                count.setText("" + album.count);
                return;
            }
            Glide.with(this.context).load(album.coverPath).asBitmap().dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(AppResources.Colors.md_grey_500).into(thumb);
            title.setText(getAlbumName(album.path));
            count.setText("" + album.count);
            return;
        }
        Glide.with(this.context).load(album.coverPath).asBitmap().dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(AppResources.Colors.md_grey_500).into(thumb);
        title.setText(getAlbumName(album.path));
        count.setText("" + album.count);
    }

    @Override
    public int getItemCount() {
        // Zero until setAlbums has supplied a list.
        return this.albums == null ? 0 : this.albums.size();
    }

    /**
     * Takes the text after the last slash, so "/sdcard/DCIM/Camera" gives "Camera". A null path
     * gives an empty string, and a path with no slash gives null.
     */
    private String getAlbumName(String path) {
        if (path == null) {
            return "";
        }
        int len = path.length();
        int startPos = path.lastIndexOf("/");
        if (startPos < 0) {
            return null;
        }
        return path.substring(startPos + 1, len);
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag written in onBindViewHolder; a listener must be set
        // before any click arrives.
        int position = ((Integer) v.getTag()).intValue();
        Album album = this.albums.get(position);
        if (!this.hasRecentAlbum) {
            this.clickListener.onAlbumClick(album.path, getAlbumName(album.path));
        } else if (position == 0) {
            // The recent row passes a null path, which lets the listener tell it apart from a
            // folder album.
            this.clickListener.onAlbumClick(null, this.context.getResources().getString(AppResources.StringRes.recent));
        } else {
            this.clickListener.onAlbumClick(album.path, getAlbumName(album.path));
        }
    }
}
