/*
 * Models one row of the gallery grid: its type is fixed, while state and groupStart change as rows
 * are selected or regrouped. For deletion, isMarked counts rows in state 3 except footers, and
 * getPath returns the title, which is a file path for photos. No row reports sub-items.
 */
package com.quaretix.photoeditor.gallery.grid;

import com.quaretix.photoeditor.gallery.delete.DeletableItem;

import java.util.List;

public class GalleryItem implements DeletableItem {
    // 类型固定不变: 1 分组头, 2 图片, 3 页脚
    public final int type;
    // Photo记录文件路径，GroupHeader为标题文字
    public final String title;
    public String label;
    public int groupStart;
    // 用户选择状态: 1 不可选, 2 未选中, 3 已选中
    public int state;
    public int extra;
    public int anchor = -1;

    public GalleryItem(int type, String title, int state) {
        this.type = type;
        this.title = title;
        this.state = state;
    }

    @Override
    public boolean isMarked() {
        return type != 3 && state == 3;
    }

    @Override
    public boolean isGroupHeader() {
        return type == 1;
    }

    @Override
    public String getPath() {
        return title;
    }

    @Override
    public boolean hasSubItems() {
        return false;
    }

    @Override
    public List<String> getSubPaths() {
        return null;
    }
}
