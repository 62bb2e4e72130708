/*
 * Feeds the sticker grid pages to a ViewPager from a list shared with the fragment that built it;
 * getPage returns null for positions past the list's end.
 */
package com.quaretix.photoeditor.panel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickerPagerAdapter extends FragmentPagerAdapter {
    private List<StickerGridFragment> pages;
    private final Set<Integer> pageIds = new HashSet<>();

    public StickerPagerAdapter(FragmentManager fm, List<StickerGridFragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return getPage(position);
    }

    public StickerGridFragment getPage(int position) {
        return pages != null && pages.size() > position ? pages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Fragment fragment = getPage(position);
        // The id mixes the position with the fragment's hashCode, so FragmentPagerAdapter, which
        // tags stored fragments by this id, normally treats a rebuilt page as new.
        return fragment != null ? ((long) position | (long) fragment.hashCode()) : super.getItemId(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so notifyDataSetChanged makes the pager recreate all
        // items.
        return POSITION_NONE;
    }
}
