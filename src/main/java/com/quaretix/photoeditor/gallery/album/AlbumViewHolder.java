/*
 * Looks up each album cell's views once, so binds reuse them; the adapter sizes the thumbnail,
 * fills the name and count texts, and shows or hides the edit button and select mask for selection
 * mode.
 */
package com.quaretix.photoeditor.gallery.album;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaretix.photoeditor.AppResources;

public class AlbumViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    // 选中时控件覆盖背景
    public View selectMask;
    public ImageView previewIcon;
    // 编辑按钮(在多选模式时显示)
    public RelativeLayout editButton;
    // 相册名称
    public TextView nameText;
    // 相册图片个数
    public TextView countText;

    public AlbumViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(AppResources.Ids.grid_item_photo);
        previewIcon = (ImageView) itemView.findViewById(AppResources.Ids.grid_item_ic_preview);
        // The preview icon starts with a Boolean false tag.
        previewIcon.setTag(false);
        editButton = (RelativeLayout) itemView.findViewById(AppResources.Ids.grid_item_ic_edit);
        nameText = (TextView) itemView.findViewById(AppResources.Ids.grid_item_ic_text);
        countText = (TextView) itemView.findViewById(AppResources.Ids.grid_item_ic_count);
        selectMask = itemView.findViewById(AppResources.Ids.grid_item_select_mask);
    }
}
