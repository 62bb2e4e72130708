package com.quaretix.photoeditor.gallery.host;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaretix.photoeditor.gallery.base.BaseGalleryFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves fragments from a list. replaceItem together with getItemPosition lets one slot switch to
 * a new fragment.
 */
public class PhotoPagerAdapter extends FragmentPagerAdapter {

    private List<BaseGalleryFragment> items;
    private final Set<Integer> removedIds = new HashSet<Integer>();

    @Override
    public Fragment getItem(int position) {
        return getItemAt(position);
    }

    public PhotoPagerAdapter(FragmentManager fragmentManager, List<BaseGalleryFragment> items) {
        super(fragmentManager);
        this.items = items;
    }

    public BaseGalleryFragment getItemAt(int position) {
        // A null list or an index at or past the end yields null.
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    public void replaceItem(int position, BaseGalleryFragment fragment) {
        if (items != null && items.size() > position) {
            Fragment oldItem = items.get(position);
            // Replacing a fragment with an equal one does nothing, so no removal is recorded.
            if (oldItem.equals(fragment)) {
                return;
            }
            // Remembered so getItemPosition reports the old fragment as removed.
            removedIds.add(oldItem.hashCode());
            items.set(position, fragment);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        Fragment item = getItemAt(position);
        if (item != null) {
            // FragmentPagerAdapter tags fragments by item id, so a slot holding a new fragment
            // gets a new id and is not served the old instance. The hash fills the high 32 bits and
            // the position the low ones: position 2 and hash 0x10 give 0x10_0000_0002.
            return ((long) item.hashCode() << 32) | position;
        }
        return super.getItemId(position);
    }

    // a replaced fragment reports POSITION_NONE once so the pager drops it
    @Override
    public int getItemPosition(Object object) {
        // All other fragments stay UNCHANGED, so only replaced slots are rebuilt after
        // notifyDataSetChanged.
        if (removedIds.remove(object.hashCode())) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }
}
