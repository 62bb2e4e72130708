/*
 * Runs the screen shown after a save: a thumbnail of the image at the intent's path, an enlarged
 * view that can be dragged away, and a horizontal row of share targets built from what is
 * installed. Each share path starts an activity with request code 16, and onActivityResult uses
 * that code to hide the progress dialog and forward the result to the Facebook callback manager.
 * The editor source path is kept across recreation, so the back key, the toolbar arrow and the
 * home-up item all reopen the editor on it. Ads are limited to the two save-done placements that
 * SaveDoneAds registers.
 */
package com.quaretix.photoeditor;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.quaretix.common.ads.AdHandler;
import com.quaretix.common.ads.InterstitialAdHandler;
import com.quaretix.common.ads.AdManager;
import com.quaretix.common.base.BaseActivity;
import com.quaretix.common.util.Analytics;
import com.quaretix.common.util.ColorUtils;
import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.util.ToastUtils;
import com.quaretix.common.view.BaseItemAdapter;
import com.quaretix.common.view.SparseViewHolder;
import com.quaretix.photoeditor.ads.ConfigHolder;
import com.quaretix.photoeditor.ads.ShowAdConfig;
import com.quaretix.photoeditor.gallery.DragPhotoView;
import com.quaretix.photoeditor.gallery.ParcelableRect;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.tools.AdState;
import com.quaretix.photoeditor.tools.ShareProvider;
import com.quaretix.photoeditor.tools.ToolIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveDoneActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private RecyclerView platformList;
    private String photoPath;
    /**
     * Path handed back to the editor on every return route, so it is saved and restored with
     * instance state.
     */
    private String originalPath;
    private DragPhotoView largePhoto;
    private ImageView magnifier;
    private boolean chromeHidden;
    private RelativeLayout rootLayout;
    private AppBarLayout appBar;
    private ProgressDialog progressDialog;
    /**
     * Created anew on each Facebook share and null until the first one, which is why
     * onActivityResult checks it.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Screen position of the thumbnail, filled in by the first layout pass; 0 means not yet
     * measured, and getThumbRect then substitutes 100.
     */
    private int thumbLeft = 0;
    private int thumbTop = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color can only be set from Lollipop on; the primary bar color goes
        // through ColorUtils.toStatusBarColor first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            int statusBarColor = android.support.v4.content.ContextCompat.getColor(this.getApplicationContext(), AppResources.Colors.primary_bar_bg_color);
            statusBarColor = ColorUtils.toStatusBarColor(statusBarColor);
            window.setStatusBarColor(statusBarColor);
        }

        this.setContentView(AppResources.Layouts.activity_save);
        // photoPath is read only from the intent and not saved; a recreated activity receives the
        // same intent back.
        this.photoPath = this.getIntent().getStringExtra("path");
        // Saved state takes precedence over the intent, so a path restored after recreation is not
        // replaced by the launch extra.
        if (savedInstanceState != null) {
            this.originalPath = savedInstanceState.getString("originalPath");
        } else {
            this.originalPath = this.getIntent().getStringExtra("originalPath");
        }

        this.initViews();
        this.initAds();
    }

    @Override
    protected int getBannerLayoutId() {
        return AppResources.Ids.bannerIdLayout;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The containsKey check stops a bundle without the key from nulling a path that onCreate
        // took from the intent.
        if (savedInstanceState.containsKey("originalPath")) {
            this.originalPath = savedInstanceState.getString("originalPath");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("originalPath", this.originalPath);
    }

    @Override
    protected void showAds() {
        // Creates and loads the card handler only if none is registered under "saveDonecard"; the
        // interstitial handler is not created here.
        SaveDoneAds.preloadSaveDoneCardAd(this);

        // Walks every registered handler but shows only the two save-done tags, into the banner
        // container. Each shown InterstitialAdHandler increments AdState.interAdCount. SaveDoneAds checks
        // that count against its limit before it creates another interstitial handler.
        int count = AdManager.getInstance().getHandlerCount();
        for (int i = 0; i < count; i++) {
            AdHandler adHandler = AdManager.getInstance().getHandler(i);
            if (adHandler.getPlacement().equals("saveDonecard") || adHandler.getPlacement().equals("saveDoneInter")) {
                // The container is looked up again for each matching handler, so both tags render
                // into the same layout.
                ViewGroup bannerIdLayout = (ViewGroup) findViewById(AppResources.Ids.bannerIdLayout);
                adHandler.showIn(bannerIdLayout);
                // isShown is checked after showIn, so the count rises only when the interstitial
                // reports itself shown.
                if (adHandler instanceof InterstitialAdHandler && adHandler.isShown()) {
                    AdState.interAdCount++;
                }
            }
        }
    }

    @Override
    protected void pauseAds() {
        super.pauseAds();
        int count = AdManager.getInstance().getHandlerCount();
        for (int i = 0; i < count; i++) {
            AdManager.getInstance().getHandler(i).pause();
        }
    }

    private void initViews() {
        this.rootLayout = (RelativeLayout) findViewById(AppResources.Ids.rootlayout);
        this.appBar = (AppBarLayout) findViewById(AppResources.Ids.appbar);
        this.toolbar = (Toolbar) findViewById(AppResources.Ids.toolbar);
        this.toolbar.setTitle(AppResources.StringRes.editor_saveshare);
        // Replaces the title set on the previous line with the save and share strings joined by
        // the "%s & %s" pattern, for example "Save & Share".
        this.toolbar.setTitle(String.format("%s & %s", new Object[]{this.getResources().getString(AppResources.StringRes.save), this.getResources().getString(AppResources.StringRes.share)}));
        this.toolbar.setTitleTextColor(this.getResources().getColor(AppResources.Colors.main_title_text));
        Drawable d = this.getResources().getDrawable(AppResources.DrawableIds.icon_edit_back);
        this.toolbar.setNavigationIcon(d);
        // The navigation arrow reopens the editor on originalPath, the same as the back key when
        // no enlarged photo is showing.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveDoneActivity.this.returnToEditor();
            }
        });
        // Sets the decor view's system UI flags to 0, the default visible state.
        this.hideSystemUi();
        // With the toolbar as the support action bar, the up arrow reaches onOptionsItemSelected
        // as android.R.id.home.
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ImageView img = (ImageView) this.findViewById(AppResources.Ids.picthumb);
        // Disk cache is off, so each load decodes the file at photoPath instead of a cached copy;
        // the target is the same picthumb view held in img.
        Glide.with(this).load(this.photoPath).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(AppResources.Colors.md_grey_500).into((ImageView) this.findViewById(AppResources.Ids.picthumb));
        this.largePhoto = (DragPhotoView) this.findViewById(AppResources.Ids.largePhoto);
        this.largePhoto.setOnClickListener(this);
        // Supplies the thumbnail's rectangle so the enlarged photo can animate back to it; the
        // position argument is not used.
        this.largePhoto.setDragPhotoListener(new DragPhotoView.DragDismissListener() {
            @Override
            public ParcelableRect getThumbRect(int position) {
                ParcelableRect parcelableRect = new ParcelableRect();
                // Fall back to a fixed offset until the thumbnail position is known.
                if (thumbLeft == 0) {
                    thumbLeft = 100;
                }
                if (thumbTop == 0) {
                    thumbTop = 100;
                }
                parcelableRect.left = thumbLeft;
                parcelableRect.top = thumbTop;
                // Width and height are read from the thumbnail at call time, so before layout both
                // are 0.
                parcelableRect.width = img.getWidth();
                parcelableRect.height = img.getHeight();
                return parcelableRect;
            }

            @Override
            public void onDragOut(DragPhotoView dragPhotoView) {
                // A drag far enough out exits with exit(false), while the back key calls
                // exit(true).
                largePhoto.exit(false);
            }

            @Override
            public void onPositionChanged(int position) {

            }

            @Override
            public void onExitAnimationEnd() {
                // Both exit paths only hide the view and leave its drawable set, unlike a tap on
                // the photo, which also clears the image.
                largePhoto.setVisibility(View.GONE);
            }

            @Override
            public void onDismiss() {
                largePhoto.setVisibility(View.GONE);
            }

        });

        img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Record the thumbnail's screen position once, then remove
                // the listener so it is not called repeatedly.
                int location[] = new int[2];
                img.getLocationOnScreen(location);
                thumbLeft = location[0];
                thumbTop = location[1];
                img.getViewTreeObserver().removeOnGlobalLayoutListener(
                        this);
            }
        });
        this.magnifier = (ImageView) this.findViewById(AppResources.Ids.magifier);
        this.magnifier.setOnClickListener(this);
        // Order: WhatsApp unconditionally, Instagram only if its package is installed, Facebook
        // only if the share dialog can show photo content, then More. WhatsApp gets its install
        // check later, in shareToWhatsapp.
        this.platformList = (RecyclerView)this.findViewById(AppResources.Ids.share_platform_rv);
        this.platformList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        List<SharePlatform> platforms = new ArrayList<>();
        platforms.add(new SharePlatform(AppResources.DrawableIds.ic_whatsapp, "WhatsApp"));
        if (DensityUtils.isAppInstalled(this, "com.instagram.android")) {
            platforms.add(new SharePlatform(AppResources.DrawableIds.ic_instagram, "Instagram"));
        }

        if (com.facebook.share.widget.ShareDialog.canShow(SharePhotoContent.class)) {
            platforms.add(new SharePlatform(AppResources.DrawableIds.ic_facebook, "Facebook"));
        }

        platforms.add(new SharePlatform(AppResources.DrawableIds.ic_more, "More"));
        // A 20 dp gap goes to the right of every item, including the last; the adapter reserves
        // the same gap when it sizes items.
        final int spacing = DensityUtils.dpToPx(20.0F);
        this.platformList.setAdapter(new SharePlatformAdapter(this, platforms));
        this.platformList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = spacing;
            }
        });
        this.findViewById(AppResources.Ids.info).setOnClickListener(this);
        // Shows the saved file's path as a toast each time the views are built; the info button
        // shows it again.
        ToastUtils.show(this, "" + photoPath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(AppResources.Menus.menu_save, menu);
        MenuItem menuItem = menu.findItem(AppResources.Ids.action_gift);
        // The gift item appears only when the ad config sets savedOnWShowKey; a missing key
        // defaults to hidden.
        boolean showGift = ConfigHolder.getInstance().getShowAdConfig().getBoolean(ShowAdConfig.savedOnWShowKey, false);
        if (showGift) {
            menuItem.setVisible(true);
            menuItem.setIcon(ToolIcons.getGiftIcon());
        } else {
            menuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home-up is logged as confirmBack and reopens the editor on originalPath with the same
        // arguments as returnToEditor.
        if (itemId == android.R.id.home) {
            Analytics.logEvent("SaveDone", "confirmBack");
            MainEditorActivity.launchEditorWithLabel(SaveDoneActivity.this,
                    originalPath, -1, true, "");
            return true;
        } else if (itemId == AppResources.Ids.action_home) {
            EditorManager.releaseAll();
            Analytics.logEvent("SaveDone", "home");
            EditorBridge.getInstance().goHome(SaveDoneActivity.this);
            return true;
        } else if (itemId == AppResources.Ids.action_gift) {
            // After starting GiftActivity this branch falls through to
            // super.onOptionsItemSelected.
            GiftActivity.start(this, 3);
            }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open enlarged photo and consumes the key; otherwise it reopens the
        // editor and still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.largePhoto.getVisibility() == View.VISIBLE) {
                this.largePhoto.exit(true);
                return true;
            } else {
                this.returnToEditor();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void returnToEditor() {
        MainEditorActivity.launchEditorWithLabel(SaveDoneActivity.this,
                this.originalPath, -1, true, "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 16 is the request code every share method uses, so any returning share hides the dialog;
        // the Facebook manager exists only after a Facebook share.
        if (requestCode == 16) {
            this.hideProgress();
            if (this.facebookCallbackManager != null) {
                this.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onDestroy() {
        // Turns ads off on the AdManager singleton, which all screens reach through getInstance,
        // not just this one.
        AdManager.getInstance().setAdsEnabled(false);
        super.onDestroy();
    }

    /**
     * Sends the saved file straight to the Instagram app as a ShareProvider content Uri; the
     * progress dialog shown here is dismissed in onActivityResult for request 16. If no activity
     * takes the intent, the exception is ignored and the event is still logged.
     */
    private void shareToInstagram() {
        if (DensityUtils.isAppInstalled(this, "com.instagram.android")) {
            this.showProgress();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setPackage("com.instagram.android");
            share.putExtra(Intent.EXTRA_STREAM, ShareProvider.getUri(new File(this.photoPath)));
            share.setType("image/*");
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                this.startActivityForResult(share, 16);
            } catch (ActivityNotFoundException ignored) {
            }

            Analytics.logEvent("SaveDone", "shareInstagram");
        } else {
            ToastUtils.show(this, AppResources.StringRes.tip_no_instagram);
        }

    }

    private void shareToWhatsapp() {
        // Same flow as shareToInstagram, aimed at WhatsApp; this is the only install check for
        // WhatsApp, since the list always includes it.
        if (DensityUtils.isAppInstalled(this, "com.whatsapp")) {
            this.showProgress();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setPackage("com.whatsapp");
            share.putExtra(Intent.EXTRA_STREAM, ShareProvider.getUri(new File(this.photoPath)));
            share.setType("image/*");
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                this.startActivityForResult(share, 16);
            } catch (ActivityNotFoundException ignored) {
            }

            Analytics.logEvent("SaveDone", "shareWhatsapp");
        } else {
            ToastUtils.show(this, AppResources.StringRes.tip_no_whatsapp);
        }

    }

    /**
     * Builds photo content from the file's content Uri and opens the Facebook share dialog under
     * request code 16. Each call replaces any earlier CallbackManager, and onActivityResult
     * forwards results to the new one.
     */
    private void shareToFacebook() {
        if (com.facebook.share.widget.ShareDialog.canShow(SharePhotoContent.class)) {
            this.showProgress();
            Uri uri = ShareProvider.getUri(new File(this.photoPath));
            SharePhoto photo = (new SharePhoto.Builder()).setImageUrl(uri).build();
            SharePhotoContent content = (new SharePhotoContent.Builder()).addPhoto(photo).build();
            this.facebookCallbackManager = CallbackManager.Factory.create();
            com.facebook.share.widget.ShareDialog dialog = new com.facebook.share.widget.ShareDialog(this);
            dialog.registerCallback(this.facebookCallbackManager, new FacebookCallback() {
                @Override
                public void onSuccess(Object result) {
                    this.onShared((com.facebook.share.Sharer.Result)result);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                }

                public void onShared(com.facebook.share.Sharer.Result result) {
                }
            }, 16);
            dialog.show(content);
            Analytics.logEvent("SaveDone", "shareFaceBook");
        } else {
            ToastUtils.show(this, AppResources.StringRes.tip_no_facebook);
        }

    }

    private void shareToOthers() {
        // Opens the system chooser for any app that accepts an image; unlike the other targets
        // there is no install check and no progress dialog.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, ShareProvider.getUri(new File(this.photoPath)));
        this.startActivityForResult(Intent.createChooser(shareIntent, this.getString(AppResources.StringRes.title_share_photo)), 16);
        Analytics.logEvent("SaveDone", "shareToOthers");
    }

    private void shareToGooglePlus() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.Ids.info) {
            Analytics.logEvent("SaveDone", "info");
            ToastUtils.show(this, "" + this.photoPath);
        } else if (id == AppResources.Ids.magifier) {
            Analytics.logEvent("SaveDone", "magifier");
            // The large view is made visible before loading so it can start its enter animation
            // once the image is ready; dontAnimate stops Glide's own fade from running at the same
            // time.
            this.largePhoto.setVisibility(View.VISIBLE);
            Glide.with(this).load(this.photoPath).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(this.largePhoto) {
                @Override
                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                    super.onResourceReady(resource, transition);
                    // this.view is the target's view, which is the largePhoto passed to the
                    // constructor.
                    DragPhotoView dragPhotoView = (DragPhotoView)this.view;
                    dragPhotoView.startEnterAnimation();
                }
            });
        } else if (id == AppResources.Ids.largePhoto) {
            // A tap on the enlarged photo restores system UI, clears its drawable, hides it and
            // shows the app bar again.
            this.restoreSystemUi();
            this.largePhoto.setImageDrawable(null);
            this.largePhoto.setVisibility(View.GONE);
            this.appBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getPageName() {
        return "SaveDoneActivity";
    }

    private void showProgress() {
        // The dialog is created once and reused; hideProgress does nothing when it was never
        // created or is not showing.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this, AppResources.Styles.LoadingDialogStyle);
            this.progressDialog.setIndeterminate(true);
        }

        this.progressDialog.show();
    }

    private void hideProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    @Override
    protected String getCardAdId() {
        // This screen's own card and interstitial ids come from the A slots, while SaveDoneAds
        // uses the B to D card ids and the A to C interstitial ids.
        return EditorBridge.getInstance().getCardAdIdA();
    }

    @Override
    protected String getInterAdId() {
        return EditorBridge.getInstance().getInterAdIdA();
    }

    private void hideSystemUi() {
        int flags = 0;
        this.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void restoreSystemUi() {
        // Runs on the UI thread because decor view changes must happen there; it resets the flags
        // to 0 and clears chromeHidden.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int flags = 0;
                SaveDoneActivity.this.getWindow().getDecorView().setSystemUiVisibility(flags);
                SaveDoneActivity.this.chromeHidden = false;
            }
        });
    }

    @Override
    protected int getAdSlot() {
        return 5;
    }

    /**
     * Gives every share target the same width, fixed in the constructor, and routes each tap by
     * the label that bindItem stores as the item view's tag.
     */
    private class SharePlatformAdapter extends BaseItemAdapter implements View.OnClickListener {
        private int width;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItem((SparseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createItemHolder(parent, viewType);
        }

        public SparseViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(AppResources.Layouts.share_platform_item_layout, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Overrides the inflated width with the constructor's computed width so all items are
            // the same size.
            params.width = this.width;
            return new SparseViewHolder(view);
        }

        public void bindItem(SparseViewHolder holder, int position) {
            TextView name = (TextView)holder.findView(AppResources.Ids.share_platform_item_txt);
            ImageView icon = (ImageView)holder.findView(AppResources.Ids.share_platform_item_image);
            SharePlatform platform = (SharePlatform)this.getItem(position);
            name.setText(platform.label);
            icon.setImageResource(platform.iconRes);
            holder.itemView.setTag(platform);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            SharePlatform platform = (SharePlatform)view.getTag();
            Analytics.logEventWithLabel("Share", "Click", platform.label);
            // Labels must match the strings passed to SharePlatform in initViews exactly; an
            // unmatched label does nothing.
            switch (platform.label) {
                case "Instagram":
                    SaveDoneActivity.this.shareToInstagram();
                    break;
                case "WhatsApp":
                    SaveDoneActivity.this.shareToWhatsapp();
                    break;
                case "Facebook":
                    SaveDoneActivity.this.shareToFacebook();
                    break;
                case "Google+":
                    SaveDoneActivity.this.shareToGooglePlus();
                    break;
                case "More":
                    SaveDoneActivity.this.shareToOthers();
                    break;
                default:
                    break;
            }

        }

        /**
         * Splits the screen width among the items after reserving a 20 dp gap for each item plus
         * one. For example, at 1080 px wide with 20 dp = 60 px and four items: (1080 - 60 * 5) / 4
         * = 195 px each. initViews always adds at least WhatsApp and More, so the divisor is never
         * 0.
         */
        public SharePlatformAdapter(Context context, List<SharePlatform> items) {
            super(context, items);
            int spacing = DensityUtils.dpToPx(20.0F);
            int width = DensityUtils.getScreenWidth();
            int contentWidth = width - spacing * (items.size() + 1);
            this.width = contentWidth / items.size();
        }
    }

    /**
     * Icon resource and label for one share target; the label is also the key the adapter switches
     * on and the analytics label.
     */
    private class SharePlatform {
        private int iconRes;
        private String label;

        SharePlatform(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }
}
