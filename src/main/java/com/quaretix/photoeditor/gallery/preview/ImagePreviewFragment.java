/*
 * Shows a pager of images from a list of paths. Tapping an image toggles its selection through the
 * host's PreviewListener, and a badge shows the image's selection count. setData must run before
 * the view is created: without paths, onCreateView returns the bare layout and nothing is wired.
 * onCreateView measures the pages and finds the views. onViewCreated sizes the pager and adds the
 * adapter, the page transformer and edge-tap paging. Each page then loads its bitmap with Glide
 * and, once the bitmap arrives, tags its view group with its position, which is how toggling and
 * badge refreshes find pages.
 */
package com.quaretix.photoeditor.gallery.preview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;

import java.util.List;

public class ImagePreviewFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Every pager position indexes this list, and the same position indexes the listener's counts
     * array.
     */
    private List<String> imagePaths;
    /**
     * Holds the starting page from setData, then is updated on each page selection.
     */
    private int currentPosition;
    private ViewPager viewPager;
    /**
     * The image passed to selectItem on a tap; it is replaced whenever a page is selected.
     */
    private ProjectState currentImage;
    private View previewLayout;
    private PreviewAdapter adapter;
    /**
     * layout_width is the screen width and layout_height the page height; sideMargin is taken off
     * the width for both the pager and each image.
     */
    private int layout_width, layout_height, sideMargin;
    private PreviewListener listener;

    /**
     * Must be called before the view is created, since onCreateView checks imagePaths to decide
     * whether to wire anything.
     */
    public void setData(PreviewListener listener, List<String> imagePaths, int currentPosition) {
        this.listener = listener;
        this.imagePaths = imagePaths;
        this.currentPosition = currentPosition;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.Layouts.fragment_image_preview, container, false);
        if (imagePaths == null) {
            return root;
        }
        // The root consumes every touch through onTouch, which always returns true.
        root.setOnTouchListener(this);
        layout_width = getResources().getDisplayMetrics().widthPixels;
        // For any edit mode other than 1, the selected-strip height is subtracted from the screen
        // height; in mode 1 the full height is used.
        if (EditorManager.getInstance().getEditMode() != 1) {
            layout_height = getResources().getDisplayMetrics().heightPixels
                    - getResources().getDimensionPixelSize(AppResources.DimenRes.gallery_selected_layout_height);
        } else {
            layout_height = getResources().getDisplayMetrics().heightPixels;
        }

        // horizontal space left beside the current page for its neighbours
        sideMargin = 300;
        currentImage = new ProjectState(imagePaths.get(0));
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without paths onCreateView wired nothing, so there is no pager to set up.
        if (imagePaths == null) {
            return;
        }

        // The pager is narrower than the screen by sideMargin: a 1080 px wide screen gives a 780
        // px pager.
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        lp.width = layout_width - sideMargin;
        lp.height = layout_height;
        viewPager.setLayoutParams(lp);
        // Keeps two pages alive on each side, so nearby pages stay loaded and tagged while they
        // are off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeping currentImage in step with the shown page makes a tap select the image
                // that is on screen.
                currentPosition = position;
                currentImage = new ProjectState(imagePaths.get(position));
                getSelectionCount(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setPageTransformer(true, new FadeScaleTransformer());
        adapter = new PreviewAdapter();
        viewPager.setAdapter(adapter);
        // Jumps to the starting page without animation.
        viewPager.setCurrentItem(currentPosition, false);
        // a tap near the left or right edge moves to the neighbouring page on release
        previewLayout.setOnTouchListener(new View.OnTouchListener() {

            // -1 means no move is pending; a down event sets it only when a neighbour exists in
            // that direction.
            int tempPosition = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (viewPager != null && adapter != null) {
                            float x = event.getX();
                            // The edge zone is 40% of sideMargin: with 300 that is 120 px, so on a
                            // 1080 px screen x < 120 or x >= 960 counts.
                            float z = sideMargin * 0.4F;
                            if (x < z) {// left region
                                int position = viewPager.getCurrentItem();
                                if (position > 0) {
                                    tempPosition = position - 1;
                                }
                                // Returns true even on the first or last page, so the gesture is
                                // consumed and the up event still arrives here.
                                return true;
                            } else if (x >= layout_width - z) {
                                int position = viewPager.getCurrentItem();
                                if (position < adapter.getCount() - 1) {
                                    tempPosition = position + 1;
                                }
                                return true;
                            }
                        }
                        // A down event outside both edge zones returns false and leaves the touch
                        // to the layout's normal handling.
                        break;
                    case MotionEvent.ACTION_UP:
                        if (viewPager != null && adapter != null) {
                            if (tempPosition >= 0) {
                                // Animated move to the chosen neighbour; the reset stops a later
                                // up event from repeating the move.
                                viewPager.setCurrentItem(tempPosition);
                                tempPosition = -1;
                            }
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void initViews(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(AppResources.Ids.toolbar);
        // The toolbar's back navigation closes the preview.
        toolbar.setNavigationIcon(getResources().getDrawable(AppResources.DrawableIds.icon_edit_back));
        toolbar.setTitleTextColor(getResources().getColor(AppResources.ColorRes.main_title_text));
        toolbar.setTitle(AppResources.StringRes.preview);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closePreview();
            }
        });
        previewLayout = view.findViewById(AppResources.Ids.preview_layout);
        viewPager = (ViewPager) view.findViewById(AppResources.Ids.preview_viewpager);
    }

    /**
     * While the selection is full, a tap only shows the limit. Otherwise the page tagged with the
     * current position is toggled. Pages get their tag only after the bitmap loads, so a page
     * still loading is ignored.
     */
    private void toggleCurrentSelection() {
        if (listener.isSelectionFull()) {
            listener.showSelectionLimit();
            return;
        }
        int position = viewPager.getCurrentItem();
        ViewGroup group = (ViewGroup) viewPager.findViewWithTag(position);
        if (group == null) {
            return;
        }
        // The listener updates the counts first, so the badge refresh reads the new count.
        listener.selectItem(currentImage);
        updateSelectionBadge(group);
    }

    /**
     * A null path is ignored; otherwise only the attached page that shows this path has its badge
     * refreshed.
     */
    public void setSelectedPath(String path) {
        if (path == null) {
            return;
        }
        indexOfPath(path);
        refreshSelectedPage(path);
    }

    /**
     * Linear search by equals; returns the first matching index, or -1 if the path is not in the
     * list.
     */
    private int indexOfPath(String path) {
        int size = imagePaths.size();
        for (int i = 0; i < size; i++) {
            if (imagePaths.get(i).equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private void refreshSelectedPage(String path) {
        int index = -1;
        if (path != null) {
            index = indexOfPath(path);
        }

        // without a matching index every tagged page is refreshed
        int pageCount = viewPager.getChildCount();
        // Only the pager's currently attached children are visited, so pages beyond the offscreen
        // limit are not touched.
        for (int i = 0; i < pageCount; i++) {
            ViewGroup group = (ViewGroup) viewPager.getChildAt(i);
            // Pages without a tag are still loading and are skipped; when an index is given, the
            // loop stops at the first match.
            if (group.getTag() == null) continue;
            if (index >= 0) {
                if (((Integer) group.getTag()) == index) {
                    updateSelectionBadge(group);
                    return;
                }
            } else {
                updateSelectionBadge(group);
            }
        }
    }

    /**
     * The group must already be tagged with its position, because the tag is unboxed to look up
     * the count. A count above 0 shows the number on the selected background, while 0 clears the
     * text and shows the not-selected circle.
     */
    private void updateSelectionBadge(ViewGroup group) {
        View green = group.findViewById(AppResources.Ids.preview_image_green);
        TextView ms_view = (TextView) group.findViewById(AppResources.Ids.preview_image_count);
        int count = getSelectionCount((Integer) group.getTag());
        if (count > 0) {
            ms_view.setText(String.valueOf(count));
            ms_view.setBackgroundResource(AppResources.DrawableIds.grid_selected_text_bg);
        } else {
            ms_view.setText(null);
            ms_view.setBackgroundResource(AppResources.DrawableIds.icon_photo_circle_not_selected);
        }
        // The overlay and counter are made visible the first time a badge is updated and are never
        // hidden here.
        if (green.getVisibility() != View.VISIBLE) {
            green.setVisibility(View.VISIBLE);
            ms_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter is cleared before the listener is told. The edge-tap handler checks adapter for
     * null, so it does nothing after closing. A preview made without setData has no pager.
     */
    public void closePreview() {
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        adapter = null;
        if (listener != null) {
            listener.onPreviewClosed();
        }
    }

    /**
     * The adapter registers this listener on each page's image, so only image taps reach the
     * toggle.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Ids.preview_image) {
            toggleCurrentSelection();
        }
    }

    /**
     * Registered on the root in onCreateView, so every touch on the root is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        return true;
    }

    class FadeScaleTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // position is clamped to [-1, 1], and temp is then 1 - |position|. At 0, temp is 1 and
            // alpha gets 1.0 while the scale is 1.0. At ±0.5, temp is 0.5 and alpha gets 0.65 while the
            // scale is 0.925. At ±1 or beyond, alpha gets 0.3 and the scale is 0.85.
            if (position < -1.0f) {
                position = -1.0f;
            } else if (position > 1.0f) {
                position = 1.0f;
            }
            float temp = position < 0 ? position + 1.0f : 1.0f - position;
            ViewCompat.setAlpha(view, 0.3f + 0.7f * temp);
            float scale = 0.85f + (1.0f - 0.85f) * temp;
            ViewCompat.setScaleX(view, scale);
            ViewCompat.setScaleY(view, scale);
        }
    }

    /**
     * One page per path. isViewFromObject compares by identity because instantiateItem returns the
     * page view itself.
     */
    class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagePaths == null ? 0 : imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The item view is inflated without a parent, and its image is then sized to the pager
            // width and page height. setResource later uses that box to fit the overlay.
            View view = inflater.inflate(AppResources.Layouts.fragment_image_preview_item, null);
            ImageView imageView = (ImageView) view.findViewById(AppResources.Ids.preview_image);
            View progress = view.findViewById(AppResources.Ids.preview_progress_bar);
            View view_green = view.findViewById(AppResources.Ids.preview_image_green);
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = layout_width - sideMargin;
            lp.height = layout_height;
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String imagePath = getPathAt(position);

            imageView.setOnClickListener(ImagePreviewFragment.this);
            progress.setVisibility(View.VISIBLE);
            // dontAnimate sets the bitmap directly; the target hides the progress bar, then tags
            // the page and draws its badge.
            Glide.with(ImagePreviewFragment.this).load(imagePath).asBitmap().dontAnimate()
                    .into(new PreviewImageTarget(imageView, progress, view_green, position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * A Glide target per page that remembers the page's position, so it can tag the page once the
     * bitmap arrives.
     */
    class PreviewImageTarget extends BitmapImageViewTarget {

        private ImageView imageView;
        private View progressView, greenView;
        private int position;

        public PreviewImageTarget(ImageView imageView, View progressBar, View green, int position) {
            super(imageView);
            this.imageView = imageView;
            this.progressView = progressBar;
            this.greenView = green;
            this.position = position;
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void setResource(Bitmap bitmap) {
            super.setResource(bitmap);
            progressView.setVisibility(View.GONE);
            if (bitmap != null) {
                // The overlay is sized only while its params lack a positive width or height, and
                // it is sized to the rectangle FIT_CENTER gives the bitmap. Example: a 780x1600
                // box and a 4000x3000 bitmap (ratio 1.333) give width 780, height 585 and
                // topMargin (1600-585)/2 = 507.
                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) greenView.getLayoutParams();
                if (mParams.width <= 0 || mParams.height <= 0) {
                    int imageWidth = imageView.getLayoutParams().width;
                    int imageHeight = imageView.getLayoutParams().height;
                    float imageRatio = imageWidth * 1.0F / imageHeight;
                    float bitmapRatio = bitmap.getWidth() * 1.0F / bitmap.getHeight();
                    // When the box is relatively wider than the bitmap, the height fills the box
                    // and the width follows the bitmap ratio, centred horizontally.
                    if (imageRatio > bitmapRatio) {
                        mParams.height = imageHeight;
                        mParams.width = (int) Math.ceil(mParams.height * bitmapRatio);
                        mParams.leftMargin = (int) Math.ceil(imageWidth - mParams.width) / 2;
                    } else {
                        mParams.width = imageWidth;
                        mParams.height = (int) Math.ceil(mParams.width / bitmapRatio);
                        mParams.topMargin = (int) Math.ceil(imageHeight - mParams.height) / 2;
                    }
                }
                ViewGroup group = (ViewGroup) imageView.getParent();
                // The tag is set only here, after a load, which is why toggling and refreshing
                // skip pages that are still loading.
                group.setTag(position);
                updateSelectionBadge(group);
            }
        }
    }

    private String getPathAt(int position) {
        return imagePaths.get(position);
    }

    /**
     * A null counts array reads as 0; otherwise the array must have an entry at this position.
     */
    private int getSelectionCount(int position) {
        return listener.getSelectionCounts() == null ? 0 : listener.getSelectionCounts()[position];
    }

    /**
     * Callbacks to the host. getSelectionCounts holds one entry per path, and an entry above 0 is
     * the badge number.
     */
    public interface PreviewListener {
        /**
         * Called on a tap when the selection is not full; the host is expected to update the
         * counts that the badge then reads.
         */
        void selectItem(ProjectState item);

        int[] getSelectionCounts();

        /**
         * Called after the adapter has been cleared.
         */
        void onPreviewClosed();

        boolean isSelectionFull();

        void showSelectionLimit();
    }
}
