/*
 * Supplies the pages of a ViewPager that shows photos from a PhotoSet as draggable, dismissible
 * views, optionally with one extra page supplied by a PreviewProvider. When a provider reports a
 * preview, the page count grows by one and the provider's view takes the preview position, so
 * pages after it map to photo index position minus one. Photo pages are created per position, kept
 * in pageViews until destroyed and loaded through Glide. The page at the starting position begins
 * with a transparent background and is revealed once its image arrives. Because every item reports
 * POSITION_NONE, calling setPhotos and then notifying the pager rebuilds all pages.
 */
package com.quaretix.photoeditor.gallery.pager;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.quaretix.common.data.PhotoSet;
import com.quaretix.photoeditor.gallery.DragPhotoView;

public class PhotoPagerAdapter extends PagerAdapter {
    private Fragment fragment;
    /**
     * Photo pages keyed by pager position, not by photo index; the preview page is never stored
     * here.
     */
    private SparseArray<DragPhotoView> pageViews = new SparseArray<>();
    private PhotoSet photos;
    private PreviewProvider previewProvider;
    private DragPhotoView.DragDismissListener dragListener;
    /**
     * Pager position of the starting page, or -1 after that page's image has loaded.
     */
    private int highlightPosition;

    public interface PreviewProvider {
        boolean hasPreview();

        int getPreviewPosition();

        View getPreviewView();

        void setBgAlpha(int alpha);
    }

    public PhotoPagerAdapter(Fragment mFragment, PhotoSet photos, DragPhotoView.DragDismissListener listener, int initPosition) {
        this.photos = photos;
        this.fragment = mFragment;
        this.dragListener = listener;
        this.highlightPosition = initPosition;
    }

    public void setPhotos(PhotoSet photos) {
        this.photos = photos;
    }

    public void setPreviewProvider(PreviewProvider provider) {
        this.previewProvider = provider;
    }

    @Override
    public int getCount() {
        if (this.photos == null) {
            return 0;
        }
        int count = this.photos.getCount();
        if (this.previewProvider == null || !this.previewProvider.hasPreview()) {
            return count;
        }
        // Example: five photos plus a preview give six pages.
        return count + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Always report the item as changed so pages are rebuilt on every data change.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Photo pages are dropped from the cache as well as from the container. The preview view
        // is only detached, since the provider keeps owning it.
        if (this.previewProvider == null || position != this.previewProvider.getPreviewPosition()) {
            container.removeView(this.pageViews.get(position));
            this.pageViews.remove(position);
            return;
        }
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        if (this.previewProvider == null || position != this.previewProvider.getPreviewPosition() || !this.previewProvider.hasPreview()) {
            DragPhotoView img = new DragPhotoView(container.getContext());
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            img.setDragPhotoListener(this.dragListener);
            // Pages after the preview page are shifted by one against the photo set.
            if (this.previewProvider != null && position > this.previewProvider.getPreviewPosition() && this.previewProvider.hasPreview()) {
                img.setGridPosition(position - 1);
            } else {
                img.setGridPosition(position);
            }
            // Only the starting page begins transparent; every other page gets an opaque
            // background at once.
            if (this.highlightPosition == position) {
                img.setBgAlpha(0);
            } else {
                img.setBgAlpha(255);
            }
            int index = position;
            if (this.previewProvider != null && position > this.previewProvider.getPreviewPosition() && this.previewProvider.hasPreview()) {
                index = position - 1;
            }
            // A position past the last photo gets an empty page instead of an out-of-range lookup.
            if (index < this.photos.getCount()) {
                Glide.with(this.fragment).load(this.photos.getPhoto(index).getPath()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(new GlideDrawableImageViewTarget(img) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        // The initially opened page is revealed once its image has loaded.
                        if (PhotoPagerAdapter.this.highlightPosition == position) {
                            ((DragPhotoView) view).onImageReady();
                            PhotoPagerAdapter.this.highlightPosition = -1;
                        }
                    }
                });
            }
            this.pageViews.put(position, img);
            container.addView(this.pageViews.get(position));
            return this.pageViews.get(position);
        } else {
            View previewView = this.previewProvider.getPreviewView();
            // Adding a view that already has a parent fails, so the preview view is detached from
            // this container first in case an earlier instantiation left it there.
            container.removeView(previewView);
            this.previewProvider.setBgAlpha(255);
            // Full width with wrapped height, unlike the full-size photo pages.
            previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(previewView);
            return previewView;
        }
    }

    /**
     * Returns null for any position without a live photo page, including the preview position.
     */
    public DragPhotoView getPageView(int position) {
        return this.pageViews.get(position);
    }
}
