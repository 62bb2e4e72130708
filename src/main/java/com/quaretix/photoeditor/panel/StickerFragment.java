/*
 * Shows one sticker set as pages of eight-sticker grids in a pager with a dot indicator, and
 * covers a locked set with a mask that a rewarded ad removes. initViews builds the pages through
 * initPages and hands the same list to the pager adapter. The set and the start page are therefore
 * read from setStickerSet and setGoToLast only when initPages runs. Tapping the mask loads an ad
 * and starts a 20-second fallback; the ad callbacks and the fallback share the adShown flag, so
 * whichever acts first decides between showing the ad and unlocking without it. Dragging past the
 * first or last page asks the host sticker panel for the previous or next set.
 */
package com.quaretix.photoeditor.panel;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaretix.common.ads.RewardedAdHandler;
import com.quaretix.common.ads.AdListener;
import com.quaretix.common.ads.ResourceGroup;
import com.quaretix.common.ads.RewardListener;
import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.util.FragmentDialogs;
import com.quaretix.common.util.ToastUtils;
import com.quaretix.common.view.NoScrollViewPager;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.EditorBridge;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.quaretix.photoeditor.edit.secondary.SecondaryBottomFragment;
import com.quaretix.photoeditor.edit.secondary.StickerPanel;
import com.quaretix.photoeditor.items.model.StickerAccessRecord;
import com.quaretix.photoeditor.items.model.StickerCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the lock listener of every grid page it creates, so taps on stickers are refused
 * while the set is locked.
 */
public class StickerFragment extends BaseToolFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, StickerGridFragment.StickerLockListener {
    private LinearLayout pageIndicator;
    private NoScrollViewPager viewPager;
    private StickerPagerAdapter pagerAdapter;
    private ViewGroup maskLayout;
    private LinearLayout maskInitView;
    private RelativeLayout maskLoadView;
    private LinearLayout textLayout;
    private RewardedAdHandler adController;

    public interface StickerListener {

    }

    private StickerListener listener;
    /**
     * These three flags are per-drag state for edge detection, all reset when a drag begins:
     * started once the start page is recorded, edgeReached after the host is told, and
     * pageSelected once the drag lands on another page.
     */
    private boolean started;
    private boolean edgeReached;
    private boolean pageSelected;
    /**
     * Overwritten from the set's stickerIds by setStickerSet and again by initPages, so the set,
     * not this default, decides the pages.
     */
    private int[] stickerIds = StickerCatalog.defaultStickerIds;
    private StickerAccessRecord stickerSet = StickerCatalog.stickerSets[0];
    private int currentIndex = 0;
    /**
     * Filled by initPages and shared by reference with the pager adapter; a page's index here
     * equals its indicator dot's index.
     */
    List<StickerGridFragment> pages = new ArrayList<>();

    public void bindEditor(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the set; pages are built from it solely by initPages, which runs from initViews.
     */
    public void setStickerSet(StickerAccessRecord stickerSet) {
        this.stickerSet = stickerSet;
        this.stickerIds = stickerSet.stickerIds;
        groupIndex = StickerCatalog.indexOf(stickerSet);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adController != null) {
            adController.resume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handler is released here because a new one is created on every unlock tap.
        if (adController != null) {
            adController.destroy(true);
            adController = null;
        }
        // Cancels any pending timeout so it cannot act on the views or the ad handler after the
        // view is gone.
        handler.removeCallbacks(unlockRunnable);
    }

    /**
     * Splits the ids into pages of CAPACITY and rebuilds one indicator dot per page. For 20 ids,
     * 20 / 8 gives two full pages (ids 0–7 and 8–15) and 20 % 8 leaves 4, so a third page holds
     * ids 16–19.
     */
    private void initPages() {
        pages.clear();
        currentIndex = 0;
        List<Integer> countList = new ArrayList<>();
        stickerIds = stickerSet.stickerIds;
        int fullPageCount = stickerIds.length / CAPACITY;
        int remainder = stickerIds.length % CAPACITY;
        for (int i = 0; i < fullPageCount; i++) {
            for (int a = i * CAPACITY; a < (i + 1) * CAPACITY; a++) {
                countList.add(stickerIds[a]);
            }
            StickerGridFragment mPage = new StickerGridFragment();
            mPage.setLockListener(this);
            mPage.setStickerIds(countList.toArray(new Integer[countList.size()]));
            pages.add(mPage);
            // The list is reused for the next page, so it must be emptied once its contents are
            // copied into the array.
            countList.clear();
        }
        if (remainder > 0) {
            countList.clear();
            for (int a = fullPageCount * CAPACITY; a < fullPageCount * CAPACITY + remainder; a++) {
                countList.add(stickerIds[a]);
            }
            StickerGridFragment mPage = new StickerGridFragment();
            mPage.setLockListener(this);
            mPage.setStickerIds(countList.toArray(new Integer[countList.size()]));
            pages.add(mPage);
        }

        //是否设置默认Page
        if (goToLast) {
            // Opens the final page instead of the first; initViews passes currentIndex to the
            // pager.
            currentIndex = pages.size() - 1;
        }

        pageIndicator.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            ImageView image = new ImageView(getActivity());
            image.setImageResource(AppResources.DrawableIds.guide_bg);
            // Only the current page's dot is enabled; onPageSelected moves this flag later.
            if (i == currentIndex) {
                image.setEnabled(true);
            } else {
                image.setEnabled(false);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every dot except the first gets a 5 dp gap on its left, and each dot is 6 dp square.
            if (i != 0) {
                params.leftMargin = DensityUtils.dpToPx(5);
            }
            if (i == 0) {
                params.width = DensityUtils.dpToPx(6);
                params.height = DensityUtils.dpToPx(6);
            } else {
                params.width = DensityUtils.dpToPx(6);
                params.height = DensityUtils.dpToPx(6);
            }
            params.gravity = Gravity.CENTER;
            image.setLayoutParams(params);
            pageIndicator.addView(image);
        }
        // Only ever shows the mask; for an unlocked set it stays as the layout left it.
        if (stickerSet.locked) {
            maskLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean goToLast = false;

    public void setGoToLast(boolean last) {
        goToLast = last;
    }

    private int groupIndex = 0;

    @Override
    protected void initViews(View view) {
        viewPager = (NoScrollViewPager) view.findViewById(AppResources.Ids.viewPager);
        pageIndicator = (LinearLayout) view.findViewById(AppResources.Ids.main_linear);
        maskLayout = (ViewGroup) view.findViewById(AppResources.Ids.maskLayout);
        maskInitView = (LinearLayout) view.findViewById(AppResources.Ids.maskInitView);
        maskInitView.setOnClickListener(this);
        maskLoadView = (RelativeLayout) view.findViewById(AppResources.Ids.maskLoadView);
        maskLoadView.setOnClickListener(this);
        textLayout = (LinearLayout) view.findViewById(AppResources.Ids.textLayout);
        textLayout.setOnClickListener(this);
        view.findViewById(AppResources.Ids.maskPremiumView).setOnClickListener(this);

        initPages();
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // false jumps straight to the chosen page without a scroll animation.
        viewPager.setCurrentItem(currentIndex, false);
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_sticker;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Ids.maskInitView
                || v.getId() == AppResources.Ids.textLayout) {
            // Swaps the prompt for the loading view and clears adShown so the callbacks of the new
            // load are free to act.
            maskInitView.setVisibility(View.GONE);
            maskLoadView.setVisibility(View.VISIBLE);
            adShown = false;
            showUnlockAds();
            // Unlock without an ad if none has loaded within 20 seconds.
            handler.postDelayed(unlockRunnable, 1000 * 20);
        } else if (v.getId() == AppResources.Ids.maskPremiumView) {
            EditorBridge.getInstance().openPremium(getActivity());
        }
    }

    /**
     * Edge detection. The first callbacks of a drag record the start page once the offset is 0. A
     * later callback still on that page, with no page selected, means the user is pulling past the
     * first or last page (on the first page only at offset 0: a drag forward shows an offset). That
     * is reported to the host panel once per drag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!started) {
            // Stays false, and the next callback tries again, until a callback arrives at offset
            // 0; that callback's position is kept as the start page.
            started = positionOffsetPixels == 0;
            lastPosition = position;
            return;
        }

        if (!edgeReached && started && !pageSelected) {
            // Example with three pages: the indicator has three dots, so the last index is 2, and
            // a drag left on page 2 keeps reporting position 2, which calls notifyLastPage.
            if (lastPosition == position && position == pageIndicator.getChildCount() - 1) {
                edgeReached = true;
                notifyLastPage();
            }
            if (lastPosition == position && position == 0 && positionOffsetPixels == 0) {
                edgeReached = true;
                notifyFirstPage();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Reads currentIndex before it is updated, so the old page's dot is disabled and the new
        // one enabled; both keep the 6 dp size.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pageIndicator.getChildAt(currentIndex).getLayoutParams();
        layoutParams.width = DensityUtils.dpToPx(6);
        layoutParams.height = DensityUtils.dpToPx(6);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) pageIndicator.getChildAt(position).getLayoutParams();
        layoutParams1.width = DensityUtils.dpToPx(6);
        layoutParams1.height = DensityUtils.dpToPx(6);
        pageIndicator.getChildAt(currentIndex).setEnabled(false);
        pageIndicator.getChildAt(position).setEnabled(true);
        currentIndex = position;
        // The drag changed page, so edge checks stop until the next drag starts.
        pageSelected = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A new drag clears all three flags so each drag gets its own edge check.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            started = false;
            edgeReached = false;
            pageSelected = false;
        }
    }

    /**
     * Set by whichever of onAdLoaded, onAdFailed or the timeout acts first; the others then skip
     * showing the ad or unlocking.
     */
    private boolean adShown = false;

    private Handler handler = new Handler();

    Runnable unlockRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if a handler exists, no ad is ready and nothing has been shown yet; when
            // an ad is ready, the timeout does nothing.
            if (adController != null && !adController.isReady() && !adShown) {
                hideStickerPanel(false);
                adShown = true;
                if (adController != null) {
                    adController.destroy(true);
                    adController = null;
                }
                ToastUtils.show(getActivity(), getActivity().getString(AppResources.StringRes.no_need_ads));
            }
        }
    };

    /**
     * 显示广告解锁
     */
    private void showUnlockAds() {
        // One resource group holding three ad unit ids; the result of the load arrives through the
        // listeners set below.
        ArrayList<ResourceGroup> list = new ArrayList<>();
        ResourceGroup resourceGroup = new ResourceGroup(
                new String[]{EditorBridge.getInstance().getAdId24(),
                        EditorBridge.getInstance().getAdId25(),
                        EditorBridge.getInstance().getAdId26()},
                103, 1);
        list.add(resourceGroup);
        adController = new RewardedAdHandler(list, 6, stickerSet.prefKey);
        adController.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Shows the ad only if neither the timeout nor a failure has already unlocked the
                // set.
                if (!adShown) {
                    if (adController != null) {
                        adController.show(null);
                    }
                    adShown = true;
                }
            }

            @Override
            public void onAdFailed() {
                if (!adShown) {
                    // A failed load unlocks the set without a reward; the toast and the release of
                    // the handler happen even when adShown is already set.
                    hideStickerPanel(false);
                    adShown = true;
                }
                ToastUtils.show(getActivity(), getActivity().getString(AppResources.StringRes.no_need_ads));
                if (adController != null) {
                    adController.destroy(true);
                    adController = null;
                }
            }

            @Override
            public void onAdClosed() {
                // Closing the ad restores the tap-to-unlock prompt; if the reward has already
                // arrived, hideStickerPanel has hidden the whole mask.
                maskInitView.setVisibility(View.VISIBLE);
                maskLoadView.setVisibility(View.GONE);
                if (adController != null) {
                    adController.destroy(true);
                    adController = null;
                }
            }
        });
        adController.setRewardListener(new RewardListener() {

            @Override
            public void onRewarded() {
                // The reward is the only path that passes true to hideStickerPanel.
                hideStickerPanel(true);
                if (adController != null) {
                    adController.destroy(true);
                    adController = null;
                }
            }
        });
        adController.load(getActivity());
    }

    /**
     * 解锁贴图后隐藏遮罩
     */
    private void hideStickerPanel(boolean locked) {
        // locked is true only from the reward callback, and false after a timeout or a failed
        // load. In both cases the dots return, the mask is hidden and setNoScroll(false) lets the
        // pager be swiped.
        stickerSet.markUsed(locked);
        pageIndicator.setVisibility(View.VISIBLE);
        maskLayout.setVisibility(View.GONE);
        viewPager.setNoScroll(false);
    }

    private final static int CAPACITY = 8;

    private int lastPosition = -1;

    private void notifyFirstPage() {
        StickerPanel panel = findHostFragment();
        if (panel != null) panel.selectPrevious();
    }

    private void notifyLastPage() {
        StickerPanel panel = findHostFragment();
        if (panel != null) panel.selectNext();
    }

    /**
     * The new fragments are built only to read their panel tags. The bottom fragment is looked up
     * in the activity and the sticker panel in its child manager; the result is null if either is
     * absent or of another type.
     */
    private StickerPanel findHostFragment() {
        SecondaryBottomFragment bottom = new SecondaryBottomFragment();
        android.support.v4.app.Fragment fragment = FragmentDialogs.findFragment(getActivity(), bottom.getPanelTag());
        if (fragment instanceof SecondaryBottomFragment) {
            StickerPanel panel = new StickerPanel();
            fragment = FragmentDialogs.findFragment(fragment.getChildFragmentManager(), panel.getPanelTag());
            if (fragment instanceof StickerPanel) return (StickerPanel) fragment;
        }

        return null;
    }

    @Override
    public int getFragmentId() {
        return 163;
    }

    @Override
    public boolean isLocked() {
        return stickerSet.locked;
    }
}
