/*
 * Hosts a photo-editing screen: it reads an image path and mode from its launch intent, waits for
 * the main layout to get a size, then has an EditLoader fill that layout with the ProjectState
 * items kept in EditorManager. It registers itself in CallbackHub, under its own hashCode, as
 * view, editor, fragment and common listener, and later as tick listener. Panels, touch handling
 * and presenters call back through those interfaces to show or replace fragments, to swap, add,
 * replace or delete photos, and to save. currentFragmentTag, fragmentVisible and fragmentMode are
 * state shared by those fragment calls, the fit button's margins and the banner's ad blocking.
 * Saving runs an ExportTask whose result either opens SaveDoneActivity or hands the new path on
 * through EditorBridge, while exiting returns to a stored class name or to a gallery screen.
 */
package com.quaretix.photoeditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaretix.common.ads.AdCallback;
import com.quaretix.common.ads.AdHandler;
import com.quaretix.common.ads.AdManager;
import com.quaretix.common.ads.ResourceGroup;
import com.quaretix.common.base.BaseActivity;
import com.quaretix.common.util.Analytics;
import com.quaretix.common.util.ColorUtils;
import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.util.FragmentDialogs;
import com.quaretix.common.util.ImageSaver;
import com.quaretix.common.util.MessageSink;
import com.quaretix.common.util.Optional;
import com.quaretix.common.util.ToastUtils;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.gallery.GalleryActivity;
import com.quaretix.photoeditor.gallery.GalleryAlbumActivity;
import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.pipeline.crop.CropPresenter;
import com.quaretix.photoeditor.render.DoodlePresenter;
import com.quaretix.photoeditor.layout.EditLoader;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.panels.PanelSwitcher;
import com.quaretix.photoeditor.panels.TopBarFragment;
import com.quaretix.photoeditor.edit.secondary.FallbackPage;
import com.quaretix.photoeditor.edit.secondary.ListPage;
import com.quaretix.photoeditor.edit.secondary.MainBottomFragment;
import com.quaretix.photoeditor.edit.secondary.SecondaryBottomFragment;
import com.quaretix.photoeditor.panel.DoodlePanel;
import com.quaretix.photoeditor.panel.FilterPanel;
import com.quaretix.photoeditor.panel.PopupSpacePanel;
import com.quaretix.photoeditor.panel.StickerFragment;
import com.quaretix.photoeditor.pipeline.ExportTask;
import com.quaretix.photoeditor.tools.AdState;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements every editor callback interface so this one instance can be registered in CallbackHub
 * as view, editor, fragment, common and tick listener.
 */
public class MainEditorActivity extends BaseActivity
    implements View.OnClickListener, MessageSink, EditCallbacks.EditorListener, EditCallbacks.FragmentListener, EditCallbacks.TickListener, EditCallbacks.ViewListener, EditCallbacks.SelectionListener {

    /**
     * Created once, in the first setupEditorViews call, and reused for later layout loads;
     * onEditorReset resets it and onTick re-enables it.
     */
    private PhotoTouchListener touchListener;
    private ProgressBar progressBar;
    private ViewGroup mainLayout;
    /**
     * The photos being edited; the same list is stored in EditorManager through setPhotos and
     * handed to PhotoTouchListener, and deletePhoto and removePhoto change it in place.
     */
    private List<ProjectState> items;
    /**
     * Set only on the first measured layout and then reused for every loadLayout, crop and doodle
     * start and for the export's aspect ratio.
     */
    private Rect editRect;
    private ImageView editFitButton;
    private ViewGroup llLayout;
    private ItemCanvas itemCanvas;
    /**
     * Bound to this activity and passed to the loader, the presenters and the export task;
     * postMessage also queues what=3 messages on it.
     */
    private EditorHandler handler;

    /**
     * Read from the "mode_type" extra with default 0; setupPages opens the filter pages for 1,
     * sticker for 2, doodle for 5 and the fallback page for anything else.
     */
    private int modeType;
    private boolean photoEditorMode;
    private String imagePath;
    private String originalPath;
    /**
     * Read from "is_auto_save" with default true, so launches that leave the extra out, such as
     * launchEditorWithLabel, get true.
     */
    private boolean autoSave;

    /**
     * Starts the editor with the given path, mode and auto-save flag, then finishes the caller and
     * pushes its class name onto FilterState.nameStack. This launch never sets photo_editor_mode,
     * so exitEditor and a finished save take the EditorBridge branch, which pops a name with
     * FilterState.popName.
     */
    public static void launchEditor(Activity activity, String s, int mode, boolean flag) {
        Intent intent1 = new Intent(activity, MainEditorActivity.class);
        intent1.putExtra("image_path", s);
        intent1.putExtra("mode_type", mode);
        intent1.putExtra("is_auto_save", flag);
        activity.startActivity(intent1);
        activity.finish();
        FilterState.nameStack.add(activity.getClass().getName());
    }

    /**
     * Starts the editor in photo-editor mode with no is_auto_save extra. A non-empty s1 becomes
     * FilterState.returnClassName, which exitEditor loads by name; an empty one keeps the earlier
     * value. s1 must not be null, since isEmpty is called on it. flag picks whether the screens
     * slide in from the left or from the right.
     */
    public static void launchEditorWithLabel(Activity activity, String s, int i, boolean flag, String s1) {
        Intent intent;

        intent = new Intent(activity, MainEditorActivity.class);
        intent.putExtra("image_path", s);
        intent.putExtra("mode_type", i);
        intent.putExtra("photo_editor_mode", true);
        if (!s1.isEmpty()) {
            FilterState.returnClassName = s1;
        }
        activity.startActivity(intent);
        if (flag) {
            activity.overridePendingTransition(AppResources.AnimRes.editor_slide_in_left, AppResources.AnimRes.editor_slide_out_right);
        } else {
            activity.overridePendingTransition(AppResources.AnimRes.editor_slide_in_right, AppResources.AnimRes.editor_slide_out_left);
        }
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Runs before items exist, so updateFitButton returns at once and the only effect here is the
        // fullscreen window flag (0x400). The fragmentShown guard keeps later calls from repeating
        // it.
        onFragmentShown();
        setContentView(AppResources.Layouts.activity_maineditor);
        getWindow().setSoftInputMode(0x10);
        handler = new EditorHandler(this);
        if (Build.VERSION.SDK_INT >= 21) {
            // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
            // status bar.
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(ContextCompat.getColor(getApplicationContext(), AppResources.ColorRes.primary_bar_bg_color)));
        }
        // readIntent fails only when getIntent returns null; the activity then shows a toast and
        // finishes before any callback or view is set up.
        if (!readIntent()) {
            ToastUtils.show(this, "Please Try again");
            finish();
            return;
        }
        // On recreation the fragment manager brings back the old panels. Removing them all with
        // commitNow, which runs at once, keeps setupPages and the tag lookups in handleBackPress
        // from finding panels left by the previous instance.
        if (bundle != null) {
            List<Fragment> list;
            list = getSupportFragmentManager().getFragments();
            if (list != null) {
                FragmentTransaction transcation = getSupportFragmentManager().beginTransaction();
                Iterator<Fragment> it = list.iterator();
                Fragment fragment;
                while (it.hasNext()) {
                    fragment = it.next();
                    transcation.remove(fragment);
                }
                transcation.commitNow();
            }
        }
        // The hub must hold this activity before initViews starts the layout load, because the
        // loaded views and panels reach it through CallbackHub.
        registerCallbacks();
        initViews();
        // Save-done ads are preloaded only in photo-editor mode, the only mode in which a finished
        // export opens SaveDoneActivity.
        if (photoEditorMode) {
            showInterAd();
            showCardAd();
        }
    }
    /**
     * Drops any earlier hub and tags the new one with this activity's hashCode. onDestroy releases
     * the hub only if that tag still matches, so an old editor being destroyed does not clear a
     * newer editor's listeners.
     */
    private void registerCallbacks()
    {
        CallbackHub.releaseInstance();
        CallbackHub.setIndex(hashCode());
        CallbackHub.getInstance().setViewListener(this);
        CallbackHub.getInstance().setEditorListener(this);
        CallbackHub.getInstance().setFragmentListener(this);
        CallbackHub.getInstance().setCommonListener(this);
    }
    @Override
    public void onFragmentShown()
    {
        if (fragmentShown) {
            return;
        }
        fragmentShown = true;
        updateFitButton();
        getWindow().setFlags(0x400, 0x400);
    }

    /**
     * Reverses onFragmentShown by hiding the fit button and clearing the fullscreen flag; the
     * guard makes repeated calls do nothing.
     */
    @Override
    public void onFragmentHidden() {
        if (!fragmentShown) {
            return;
        }
        fragmentShown = false;
        hideFitButton();
        getWindow().clearFlags(0x400);
    }

    @Override
    public boolean isFragmentVisible() {
        return fragmentVisible;
    }

    @Override
    protected int getBannerLayoutId()
    {
        return AppResources.Ids.bannerIdLayout;
    }
    @Override
    protected String getPageName()
    {
        String s;
        if (photoEditorMode) {
            s = "PE/MainEditorActivity";
        } else {
            s = "SC/MainEditorActivity";
        }
        return s;
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // saveCount is raised on each save; from the second one on, the host is asked to
        // show its rate prompt (once) on resume.
        if (FilterState.saveCount >= 2) {
            EditorBridge.getInstance().showRatePromptOnce(this);
        }
        // The first resume has no adHandler yet, so the base class's initAds runs; after that the
        // existing handler is resumed. onDestroy nulls it again.
        if (adHandler == null) {
            initAds();
        } else {
            adHandler.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adHandler != null) {
            adHandler.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the hub only when its index is still this instance's hashCode, leaving a newer
        // editor's registration in place.
        CallbackHub.releaseIfIndex(hashCode());
        super.onDestroy();
        if (adHandler != null) {
            adHandler.destroy(true);
            adHandler = null;
        }
    }
    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // Key code 4 is Back. When no panel consumes it, closeEditor decides between exit and the
        // discard dialog.
        // The key is consumed either way, so its release does not finish the activity behind it.
        if (i == 4) {
            if (handleBackPress()) {
                return true;
            }
            closeEditor();
            return true;
        }
        return super.onKeyDown(i, keyevent);
    }


    /**
     * Re-enables touch handling on each tick; setupEditorViews calls it directly once it has
     * registered as tick listener.
     */
    @Override
    public void onTick() {
        if (touchListener != null) {
            touchListener.enable();
        }
    }

    /**
     * Checks the open pages in a fixed order and handles Back with the first one found. The
     * secondary bottom page (tag 2613) and then the main bottom page (2625) apply their current
     * state. The list page (4011) first dismisses its swap hint if one is shown, and otherwise
     * resets touch handling and deselects any item. It returns false only when none of the three
     * is present, which lets onKeyDown close the editor.
     */
    public boolean handleBackPress() {
        SecondaryBottomFragment secondaryBottomFragment = (SecondaryBottomFragment)findFragment(String.valueOf(2613));
        if (secondaryBottomFragment != null) {
            secondaryBottomFragment.applyCurrent();
            return true;
        }
        MainBottomFragment mainBottomFragment = (MainBottomFragment)findFragment(String.valueOf(2625));
        if (mainBottomFragment != null) {
            mainBottomFragment.applyCurrent();
            return true;
        }
        ListPage listPage = (ListPage)findFragment(String.valueOf(4011));
        if (listPage != null && listPage.dismissSwapHint()) {
            return true;
        }
        if (listPage != null) {
            onEditorReset();
            if (itemCanvas.getSelectedItem() != null)
                itemCanvas.deselectItem(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extras that are missing take defaults: a null path, mode 0, photo-editor mode off, auto-save
     * on and share off.
     */
    private boolean readIntent()
    {
        Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra("image_path");
            modeType = intent.getIntExtra("mode_type", 0);
            photoEditorMode = intent.getBooleanExtra("photo_editor_mode", false);
            autoSave = intent.getBooleanExtra("is_auto_save", true);
            isShare = intent.getBooleanExtra("is_share", false);
            return true;
        }
        return false;
    }

    private void initViews()
    {
        progressBar = (ProgressBar)findViewById(AppResources.Ids.progressbar);
        mainLayout = (ViewGroup)findViewById(AppResources.Ids.layoutMain);
        editFitButton = (ImageView)findViewById(AppResources.Ids.layout_edit_fit);
        editFitButton.setOnClickListener(this);
        aboveBottomView = findViewById(AppResources.Ids.layoutAboveBottom);
        swapTempImage = (ImageView)findViewById(AppResources.Ids.swap_temp_image);
        // Items are loaded once the main layout has a size.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Global layout can fire before the layout has a size, so the listener stays until
                // both width and height are positive and then removes itself, which makes the load
                // happen once.
                if (mainLayout.getWidth() > 0 && mainLayout.getHeight() > 0) {
                    mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The flag passed to loadLayout is 1 when EditorManager already held photos
                    // and was marked busy (the mark is then cleared), 3 when it held photos and
                    // was not busy, and 1 when a new list is built here.
                    int i1 = 1;
                    items = EditorManager.getInstance().getPhotos();
                    if (items != null && !items.isEmpty()) {
                        if (EditorManager.getInstance().isBusy()) {
                            EditorManager.getInstance().setBusy(false);
                        } else {
                            i1 = 3;
                        }
                    } else {
                        // With no stored photos a list is built from imagePath; an empty path
                        // leaves items empty and stores nothing in EditorManager.
                        items = new ArrayList<>();

                        if (!TextUtils.isEmpty(imagePath)) {
                            ProjectState state = new ProjectState(imagePath);
                            items.add(state);
                            EditorManager.getInstance().setPhotos(items);
                        }
                    }
                    // The edit area's height leaves out the bottom margin; for example, a
                    // 1080x1600 layout with a 200 px margin gives a 1080x1400 rect.
                    if (editRect == null) {
                        editRect = new Rect(0, 0, mainLayout.getWidth(), (mainLayout.getHeight() - getResources().getDimensionPixelSize(AppResources.DimenRes.main_layout_margin_bottom)));
                    }
                    loadLayout(i1);
                }
            }
        });

    }
    public void showProgress() {
        if (progressBar.getVisibility() != View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);

    }
    public void hideProgress() {
        if (progressBar.getVisibility() != View.GONE)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Forwards to onError, which shows a toast only for codes 9 to 12.
     */
    public void notifyError(int errorID) {
        onError(errorID);
    }

    public void onLoadStarted() {
    }

    /**
     * Finds the loaded canvas by tag "decv" and the touch container by tag "ll" inside mainLayout
     * on each call, because onSave and later loads replace mainLayout's children.
     */
    public void setupEditorViews() {


        itemCanvas = (ItemCanvas)mainLayout.findViewWithTag("decv");

        if (touchListener == null)
            touchListener = new PhotoTouchListener(this, itemCanvas, items, this, this);
        llLayout = (ViewGroup)mainLayout.findViewWithTag("ll");
        llLayout.setOnTouchListener(touchListener);
        CallbackHub.getInstance().setTickListener(this);
        onTick();
        // With a single photo, the view with id 0 becomes page listener and the fit button is
        // re-evaluated; with several photos, onSelectedFlag sets the page listener when one is
        // selected.
        if (items.size() == 1) {
            ImageEditView imageEditView = (ImageEditView)mainLayout.findViewById(0);
            CallbackHub.getInstance().setPageListener((EditCallbacks.PageListener)imageEditView);
            updateFitButton();
        }
        if (shouldSetupPages())
            setupPages();
    }

    /**
     * Returns false as soon as any of six panel tags is shown, so reloading the layout while such
     * a panel is up does not add a second set of pages.
     */
    private boolean shouldSetupPages() {
        if(FragmentDialogs.isShown(this, String.valueOf(4009))) {
            return false;
        }
        if(FragmentDialogs.isShown(this, String.valueOf(164))) {
            return false;
        }
        if(FragmentDialogs.isShown(this, String.valueOf(165))) {
            return false;
        }
        if(FragmentDialogs.isShown(this, String.valueOf(162))) {
            return false;
        }
        if(FragmentDialogs.isShown(this, String.valueOf(2580))) {
            return false;
        }
        if(FragmentDialogs.isShown(this, String.valueOf(2584))) {
            return false;
        }
        return true;
    }

    /**
     * Picks the top bar title and bottom pages from modeType. The bottom page goes in through
     * replace, and the panel above it through showFragment, which swaps out any panel under
     * another tag. The top bar is added last into the top container.
     */
    private void setupPages() {
        TopBarFragment topBarFragment = new TopBarFragment();

        getSupportFragmentManager().getFragments();
        if (modeType == 1) {
            topBarFragment.setTitle((int)AppResources.StringRes.filter);
            SecondaryBottomFragment secondaryBottomFragment = new SecondaryBottomFragment();
            FilterPanel filterPanel = new FilterPanel();
            secondaryBottomFragment.setModeId(filterPanel.getFragmentId());
            showBottomFragment(secondaryBottomFragment,secondaryBottomFragment.getPanelTag());
            showFragment(new FilterPanel(),filterPanel.getPanelTag(),true);
        } else if (modeType == 2) {
            topBarFragment.setTitle((int)AppResources.StringRes.sticker);
            SecondaryBottomFragment secondaryBottomFragment = new SecondaryBottomFragment();
            StickerFragment stickerFragment = new StickerFragment();
            secondaryBottomFragment.setModeId(stickerFragment.getFragmentId());
            showBottomFragment(secondaryBottomFragment,secondaryBottomFragment.getPanelTag());
            showFragment(new StickerFragment(),stickerFragment.getPanelTag(),true);
        } else if (modeType == 5) {
            topBarFragment.setTitle((int)AppResources.StringRes.doodle);
            SecondaryBottomFragment secondaryBottomFragment = new SecondaryBottomFragment();
            DoodlePanel doodlePanel = new DoodlePanel();
            secondaryBottomFragment.setModeId(doodlePanel.getFragmentId());
            showBottomFragment(secondaryBottomFragment,secondaryBottomFragment.getPanelTag());
            showFragment(doodlePanel,doodlePanel.getPanelTag(),true);
        } else {
            // In the default mode a PopupSpacePanel is added above the bottom bar and a
            // FallbackPage fills the bottom container.
            PopupSpacePanel popupSpacePanel = new PopupSpacePanel();
            FragmentDialogs.addFragment(this, AppResources.Ids.layoutAboveBottom,popupSpacePanel,popupSpacePanel.getPanelTag());
            FallbackPage fallbackPage = new FallbackPage();
            showBottomFragment(new FallbackPage(),fallbackPage.getPanelTag());
        }
        // When EditorManager has a current index other than -1, the sticker pages are shown as
        // well, whatever modeType chose; they replace the bottom page and the panel added just
        // before.
        if (EditorManager.getInstance().getCurrentIndex() != -1) {
            topBarFragment.setTitle((int)AppResources.StringRes.sticker);
            SecondaryBottomFragment secondaryBottomFragment = new SecondaryBottomFragment();
            StickerFragment stickerFragment = new StickerFragment();
            secondaryBottomFragment.setModeId(stickerFragment.getFragmentId());
            showBottomFragment(secondaryBottomFragment,secondaryBottomFragment.getPanelTag());
            showFragment(new StickerFragment(),stickerFragment.getPanelTag(),true);
        }
        FragmentDialogs.addFragment(this, AppResources.Ids.layoutTop, topBarFragment,topBarFragment.getPanelTag());
    }

    @Override
    public boolean isPhotoEditorMode() {
        return photoEditorMode;
    }

    @Override
    public boolean isAutoSave() {
        return autoSave;
    }

    /**
     * A share launch finishes at once. Otherwise the discard dialog appears if any item differs
     * from its unchanged state or the decoration listener holds at least one item, and the editor
     * exits directly when neither is true.
     */
    @Override
    public void closeEditor()
    {
        Analytics.logEvent("PhotoEditor", "confirmBack");
        if (isShare) {
            finish();
        } else {
            boolean flag;
            flag = false;
            // A null or empty list counts as unchanged, and the loop stops at the first changed
            // item.
            if(items != null && !items.isEmpty()) {
                for (ProjectState state : items) {
                    if(!state.isUnchanged()) {
                        flag = true;
                        break;
                    }
                }
            }
            EditCallbacks.DecorationListener decorationListener;
            boolean flag1 = false;
            decorationListener = CallbackHub.getInstance().getDecorationListener();
            // With no decoration listener registered, decorations count as empty.
            if (decorationListener != null) {
                if(decorationListener.getItems().size() <= 0 )
                    flag1 = false;
                else
                    flag1= true;
            }
            if(flag1|| flag) {
                confirmDiscard();
            }
            else {
                exitEditor();
            }
        }
    }
    /**
     * Discard dismisses the dialog and exits; Cancel has no listener, so it only closes the
     * dialog.
     */
    private void confirmDiscard()
    {
        new AlertDialog.Builder(this).setMessage(AppResources.StringRes.exit_dialog_content)
                .setPositiveButton(AppResources.StringRes.discard, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialoginterface, int i)
                    {
                        dialoginterface.dismiss();
                        exitEditor();
                    }

                })
                .setNegativeButton(AppResources.StringRes.cancel, null)
                .create().show();
    }

    /**
     * Clears EditorManager's volatile state and turns ads off before leaving. In photo-editor mode
     * the target is the class named by FilterState.returnClassName, and a missing class or a null
     * name, for which Class.forName throws NullPointerException, falls back to
     * GalleryAlbumActivity. The target gets activity_from_pe, and this activity finishes with the
     * slide-out animation. Outside photo-editor mode, EditorBridge launches the popped class name
     * with the original imagePath.
     */
    private void exitEditor()
    {
        Class<?> class1;
        EditorManager.resetVolatile();
        AdManager.getInstance().setAdsEnabled(false);
        if (photoEditorMode) {
            try {
                Class<?> loaded = Class.forName(FilterState.returnClassName);
                class1 = loaded;
            } catch (ClassNotFoundException classnotfoundexception) {
                classnotfoundexception.printStackTrace();
                class1 = GalleryAlbumActivity.class;
            } catch (NullPointerException nullpointerexception) {
                nullpointerexception.printStackTrace();
                class1 = GalleryAlbumActivity.class;
            }

            Intent intent = new Intent(this, class1);
            intent.putExtra("activity_from_pe", true);
            startActivity(intent);
            overridePendingTransition(AppResources.AnimRes.editor_slide_in_left, AppResources.AnimRes.editor_slide_out_right);
            finish();
        } else {
            EditorBridge.getInstance().launch(this, FilterState.popName(), imagePath);
        }
    }

    @Override
    public void onSave()
    {
        // The count rises even when the guards below stop the save, and onResume reads it for the
        // rate prompt.
        FilterState.saveCount++;
        // With saveMode 3 an empty list may still be exported; in every other mode an empty or
        // null list stops here, before the progress bar is shown.
        if (saveMode != 3) {
            if (items == null) {
                return;
            }
            if (items.isEmpty()) {
                return;
            }
        } else {
            if (items == null) {
                return;
            }
        }
        progressBar.setVisibility(View.VISIBLE);

        Analytics.logEvent("PhotoEditor", "saveImage");
        // Hides the fit button and decorations and empties mainLayout before export, so a failed
        // export must reload the layout.
        resetEditorState();

        mainLayout.removeAllViews();
        if (!items.isEmpty()) {
            // With saveMode 3 and an empty list, originalPath keeps its earlier value, which is
            // null if nothing was saved before.
            originalPath = items.get(0).getCurrentPath();
        }
        io.reactivex.functions.Consumer consumer = new io.reactivex.functions.Consumer() {

            @Override
            @SuppressWarnings("unchecked")
            public void accept(Object obj)
            {
                handleSaved((Optional<String>)obj);
            }

            public void handleSaved(Optional<String> result)
            {
                Intent intent;

                // An empty result means the export failed: the progress bar hides, the no-memory
                // toast (code 11) shows, and the layout reloads with flag 3 to refill the emptied
                // mainLayout.
                if (!result.isPresent())
                {
                    progressBar.setVisibility(View.GONE);
                    onError(11);
                    loadLayout(3);
                    return;
                }
                String s;
                s = result.get();
                // Tells the gallery and the media scanner about the new file so it shows up in
                // other apps.
                ImageSaver.notifyGallery(s);
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(s))));
                progressBar.setVisibility(View.GONE);
                // Photo-editor mode opens SaveDoneActivity with the new and original paths;
                // otherwise all editor state is released and EditorBridge gets the new path with
                // the popped class name.
                if (photoEditorMode) {
                    intent = new Intent(MainEditorActivity.this, SaveDoneActivity.class);
                    intent.putExtra("path", s);
                    intent.putExtra("originalPath", originalPath);
                    startActivity(intent);
                    finish();
                } else {
                    EditorManager.releaseAll();
                    EditorBridge.getInstance().launch(MainEditorActivity.this, FilterState.popName(), s);
                }
            }
        };
        ExportTask exportTask = new ExportTask();
        int editMode = EditorManager.getInstance().getEditMode();
        // Despite its name this is the width-to-height ratio; a 1080x1400 rect gives about 0.771.
        float height = (float)editRect.width() / (float)editRect.height();
        exportTask.start(editMode, this, handler, originalPath, height, consumer);
    }

    /**
     * The early returns leave the button as it is when there is no list, more than one photo, or
     * saveMode 3. An empty list counts as default, since the loop never runs.
     */
    @Override
    public void updateFitButton() {
        if (items == null)
            return;
        if(items.size() > 1)
            return;
        if (saveMode == 3)
            return;
        boolean isDefault = true;
        for (ProjectState sitem : items) {
            if(!sitem.isIdentityTransform()) {
                isDefault = false;
                break;
            }
        }

        // && binds tighter than ||, so the button shows when a stroke state exists with
        // aspectRatio other than -1, or when any item has a non-identity transform.
        if (EditorManager.getInstance().getStrokeState() != null && EditorManager.getInstance().getStrokeState().aspectRatio != -1 || !isDefault) {
            if (editFitButton.getVisibility() != View.VISIBLE)
                editFitButton.setVisibility(View.VISIBLE);
            return;
        } else {
            hideFitButton();
            return;
        }
    }

    @Override
    public void hideFitButton() {
        if (editFitButton.getVisibility() != View.GONE)
            editFitButton.setVisibility(View.GONE);
    }

    @Override
    public void onEditorReset() {
        if(touchListener != null)
            touchListener.reset();
    }


    /**
     * Selection is allowed only while the secondary bottom page (tag 2613) is not shown.
     */
    @Override
    public boolean isSelectionActive() {
        return !FragmentDialogs.isShown(this, String.valueOf(2613));
    }

    /**
     * Ignored with a single photo. Selecting makes the view the page listener, attaches decoration
     * handles in the "lgt" layout and opens panel 4011 only once, guarded by fragmentVisible.
     * Deselecting clears fragmentVisible, restores the bottom page and hides the handles. A
     * decoration listener must be registered in both cases.
     */
    @Override
    public void onSelectedFlag(ImageEditView editView, int i, boolean selected) {
        if(items.size() == 1)
            return;
        CallbackHub.getInstance().setPageListener((EditCallbacks.PageListener)editView);
        EditCallbacks.DecorationListener decorationListener = CallbackHub.getInstance().getDecorationListener();
        if (!selected) {
            fragmentVisible = false;
            restoreBottomPage();
            decorationListener.hideHandles(true);
        } else {
            RelativeLayout decorationLayout = (RelativeLayout)mainLayout.findViewWithTag("lgt");
            decorationListener.attachDecoration(editView, decorationLayout, true);
            if (!fragmentVisible) {
                fragmentVisible = true;
                PanelSwitcher.openPanel(4011, this);
            }
        }
    }

    /**
     * Ends a swap drag: the view is unlocked and drawn again after onSelected disabled its
     * drawing, touch handling is reset, and the transform listener, if any, swaps positions i and
     * i1.
     */
    @Override
    public void onSelectedRange(ImageEditView editView, int i, int i1) {
        fragmentVisible = false;
        editView.editData.locked = false;
        editView.drawDisabled = false;
        touchListener.reset();
        EditCallbacks.TransformListener transformListener = CallbackHub.getInstance().getTransformListener();
        if (transformListener != null)
            transformListener.swapItems(i, i1);
    }

    /**
     * Selection counts as locked whenever there are two or more photos.
     */
    @Override
    public boolean isSelectionLocked() {
        return items.size() > 1;
    }

    private ImageView swapTempImage;
    private View aboveBottomView;
    private Vibrator vibrator;
    /**
     * Starts a swap drag. After a 50 ms vibration, swapTempImage is placed at the view's screen
     * position, sized from its bitmap, shown at 60% alpha and scaled up to 1.2, while the view
     * itself stops drawing.
     */
    @Override
    public void onSelected(ImageEditView editView)
    {

        if (vibrator == null)
            vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        if (vibrator != null)
            vibrator.vibrate(50L);
        int ai[] = new int[2];
        editView.getLocationOnScreen(ai);
        android.view.ViewGroup.MarginLayoutParams marginlayoutparams = (android.view.ViewGroup.MarginLayoutParams)swapTempImage.getLayoutParams();
        // Returns before anything is shown if the overlay has no margin params or the view no
        // bitmap; the vibration has already run by then.
        if (marginlayoutparams == null)
            return;
        marginlayoutparams.leftMargin = 0 + ai[0];
        marginlayoutparams.topMargin = 0 + ai[1];
        Bitmap bitmap = editView.getBaseBitmap();
        if (bitmap == null)
            return;
        int i = editView.getSelfLayoutWidth();
        int j = editView.getSelfLayoutHeight();
        float aspectRatio = (float)i / (float)j;
        // The side to keep is chosen by the cell's ratio; the other follows the bitmap's, which the
        // fitXY overlay then shows undistorted.
        float bitmapRatio = (float)bitmap.getWidth() / bitmap.getHeight();
        // The overlay keeps the bitmap's ratio and covers the cell. For example, a 300x200 cell
        // (1.5) with a 1000x500 bitmap (2.0) keeps height 200 and gets width 200 * 2.0 = 400.
        if (aspectRatio > bitmapRatio)
            j = (int)((float)i / bitmapRatio);
        else
            i = (int)((float)j * bitmapRatio);
        marginlayoutparams.width = i;
        marginlayoutparams.height = j;
        swapTempImage.setImageBitmap(editView.getBaseBitmap());

        swapTempImage.setVisibility(View.VISIBLE);
        ViewCompat.setTranslationX(swapTempImage, 0.0F);
        ViewCompat.setTranslationY(swapTempImage, 0.0F);
        ViewCompat.setAlpha(swapTempImage, 0.6F);
        ViewCompat.setScaleX(swapTempImage, 1.0F);
        ViewCompat.setScaleY(swapTempImage, 1.0F);
        editView.drawDisabled = true;
        editView.refresh();
        ViewCompat.animate(swapTempImage).scaleX(1.2F).scaleY(1.2F).start();

        ToastUtils.show(this, AppResources.StringRes.swap_tip);
    }

    /**
     * Offsets the overlay from the place set in onSelected by i and j, as translation, without
     * changing its margins.
     */
    @Override
    public void moveSelection(int i, int j)
    {
        ViewCompat.setTranslationX(swapTempImage, (float)i);
        ViewCompat.setTranslationY(swapTempImage, (float)j);
    }

    /**
     * Hides and clears the overlay. When flag is false the original view draws again; otherwise
     * its drawing stays off, and onSelectedRange turns it back on.
     */
    @Override
    public void onSelectedToggle(ImageEditView editView, boolean flag) {
        if (!flag)
        {
            editView.drawDisabled = false;
            editView.refresh();
        }
        swapTempImage.setImageBitmap(null);
        swapTempImage.setVisibility(View.GONE);
    }
    /**
     * Stores the current edit mode as view mode, marks the view's data pending, switches to edit
     * mode 5 and opens the gallery, finishing this activity.
     */
    @Override
    public void replacePhoto(ImageEditView editView, int i) {
        int editMode = EditorManager.getInstance().getEditMode();
        resetEditorState();
        editView.editData.pending = true;
        EditorManager.getInstance().setViewMode(editMode);
        EditorManager.getInstance().setEditMode(5);
        Intent intent = new Intent(MainEditorActivity.this, GalleryActivity.class);
        intent.putExtra("activity_from_pe", true);
        startActivity(intent);
        finish();
    }

    /**
     * In edit mode 3, delete goes to the decoration listener's selected item. Otherwise the photo
     * is removed by name, touch handling and fragmentVisible are reset, the list is stored again,
     * and the layout reloads with flag 2.
     */
    @Override
    public void deletePhoto(ProjectState projectState) {
        if (EditorManager.getInstance().getEditMode() != 3) {
            removePhoto(projectState);
            onEditorReset();
            fragmentVisible = false;
            EditorManager.getInstance().setPhotos(items);
            loadLayout(2);
            return;
        } else {
            CallbackHub.getInstance().getDecorationListener().deleteSelectedItem();
            return;
        }
    }

    /**
     * Removes only the first item whose name matches. The return straight after remove stops the
     * iterator from advancing over a list that has just changed, which would throw
     * ConcurrentModificationException.
     */
    @Override
    public void removePhoto(ProjectState projectState) {
        String s = projectState.name;
        Iterator<ProjectState> iterator = items.iterator();
        while (iterator.hasNext()) {
            ProjectState projectState1 =iterator.next();
            if (projectState1.name.equals(s)) {
                items.remove(projectState1);
                return;
            }
        }
    }

    @Override
    public    void    addPhoto(int flag) {
        // At exactly 15 photos a toast names the limit and nothing else happens; below it, the
        // current edit mode is stored as view mode, edit mode 6 is set, and the gallery opens
        // while this activity finishes.
        if (items.size() == 15) {
            ToastUtils.show(this, getString(AppResources.StringRes.grid_max, new Object[] {
                    String.valueOf(15)
            }));
            return;
        }
        int i = EditorManager.getInstance().getEditMode();
        EditorManager.getInstance().setViewMode(i);
        resetEditorState();

        EditorManager.getInstance().setEditMode(6);
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("activity_from_pe", true);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void toggleEditorItem(ImageEditView editView, boolean flag) {
        editView.editData.locked = flag;
    }

    /**
     * Hides the fit button and any decoration; it runs before save, crop, doodle and trips to the
     * gallery.
     */
    private void resetEditorState()
    {
        hideFitButton();
        if (CallbackHub.getInstance().getDecorationListener() != null)
            CallbackHub.getInstance().getDecorationListener().hideDecoration();
    }

    public void onError(int i)
    {
        // Codes 9 to 12 map to storage-path, storage-space, memory and I/O toasts; every other
        // code shows nothing.
        switch (i) {
            case 9:
                ToastUtils.show(this, AppResources.StringRes.error_no_storage_path);
                break;
            case 10:
                ToastUtils.show(this, AppResources.StringRes.error_no_enough_storage);
                break;
            case 11:
                ToastUtils.show(this, AppResources.StringRes.error_no_memory);
                break;
            case 12:
                ToastUtils.show(this, AppResources.StringRes.error_io);
                break;
            default:
                break;
        }

    }
    /**
     * Wraps arg in a what=3 message for the editor handler, so the caller's thread never touches
     * views directly.
     */
    @Override
    public void postMessage(int arg) {
        Message message = Message.obtain();
        message.what = 3;
        message.arg1 = arg;
        handler.sendMessage(message);
    }
    /**
     * Clears the top bar title with -1. If a photo is still selected, panel 4011 reopens;
     * otherwise the top panel is removed and the fallback page (tag 161) is reset or, if missing,
     * shown anew. It always returns true.
     */
    @Override
    public boolean restoreBottomPage() {
        setTopBarTitle(-1);
        if (fragmentVisible) {
            PanelSwitcher.openPanel(4011, this);
        } else {
            hideTopFragment();
            FallbackPage fallbackPage = (FallbackPage)FragmentDialogs.findFragment(this, String.valueOf(161));
            if (fallbackPage != null) {
                fallbackPage.reset();
            } else {
                showBottomFragment(new FallbackPage(), String.valueOf(161));
            }
        }
        return true;
    }
    /**
     * Only a successful removal clears the tag and sets mode 8, which shows the banner and
     * restores the margins; with no current tag nothing changes and it returns false.
     */
    @Override
    public boolean hideTopFragment() {
        boolean removed;
        if (!TextUtils.isEmpty(currentFragmentTag) && FragmentDialogs.removeFragment(this, currentFragmentTag)) {
            removed = true;
        } else {
            removed = false;
        }
        if (removed) {
            currentFragmentTag = null;
            setFragmentMode(8);
        }
        return removed;
    }

    @Override
    public void showBottomFragment(Fragment fragment, String s) {
        // Puts the fragment into the bottom container under tag s, in place of the page shown
        // there, so a closed panel's page is gone for the next Back.
        getSupportFragmentManager().beginTransaction().replace(AppResources.Ids.layoutBottom, fragment, s).commit();
    }

    @Override
    public boolean removeFragment(String s1) {
        return FragmentDialogs.removeFragment(this, s1);
    }
    @Override
    public Fragment findFragment(String flag) {
        return FragmentDialogs.findFragment(this, flag);
    }

    @Override
    public void setTopBarTitle(int stringRes) {
        // The top bar is looked up by tag 2624 and must already exist, since setTitle is called on
        // it with no check.
        TopBarFragment topBarFragment = (TopBarFragment)findFragment(String.valueOf(2624));
        topBarFragment.setTitle(stringRes);
    }

    /**
     * Guards onFragmentShown and onFragmentHidden so the fullscreen flag is set and cleared only
     * once per change.
     */
    private boolean fragmentShown;
    /**
     * Tag of the panel above the bottom bar, or null when none is shown; setFragmentMode(0) needs
     * it non-null.
     */
    private String currentFragmentTag;
    private boolean isShare;
    private boolean fragmentVisible;
    /**
     * 0 while a panel is shown and 8 after hideTopFragment; any other value makes the banner
     * callback block ads.
     */
    private int fragmentMode;
    /**
     * Edit mode recorded at the last loadLayout; updateFitButton and onSave read it.
     */
    private int saveMode;

    /**
     * Always returns true. If a fragment under the same tag is already there, it is not added
     * again and the mode is left as it was.
     */
    @Override
    public boolean showFragment(Fragment fragment, String flag, boolean flag1) {
        // The panel shown under another tag goes first, as hideTopFragment removes it, so one
        // panel at a time stands above the bottom bar.
        if (currentFragmentTag != null && !currentFragmentTag.equals(flag))
            FragmentDialogs.removeFragment(this, currentFragmentTag);
        currentFragmentTag = flag;
        if (FragmentDialogs.findFragment(this, currentFragmentTag) != null)
            return true;
        // The slide-in from the bottom (gravity 80, 300 ms) is used only on tablets when
        // requested, from API 21 where Slide exists.
        if (DensityUtils.isTablet() && flag1 && Build.VERSION.SDK_INT >= 21) {
            Slide slide = new Slide(80);
            slide.setDuration(300L);
            fragment.setEnterTransition(slide);
        }
        FragmentDialogs.addFragment(this, AppResources.Ids.layoutAboveBottom, fragment, currentFragmentTag);
        setFragmentMode(0);
        return true;
    }

    /**
     * State 0 stretches the above-bottom area to MATCH_PARENT (-1) with a white background; any
     * other state makes it WRAP_CONTENT (-2) with no background.
     */
    @Override
    public void setFragmentState(int state) {
        if (state == 0) {
            aboveBottomView.getLayoutParams().height = -1;
            aboveBottomView.setBackgroundResource(AppResources.ColorRes.white_900);
        } else {
            aboveBottomView.getLayoutParams().height = -2;
            aboveBottomView.setBackgroundDrawable(null);
        }
    }

    /**
     * Sets the banner and margins from the mode. Mode 0 (panel shown) hides the banner, gives the
     * main layout top margin 0 and lifts the fit button by popup height plus bottom bar height
     * plus its own left margin; panel tag 163 uses the taller popup height. Mode 8 shows the
     * banner, restores the main top margin and lifts the button by bar height plus left margin.
     * Any other mode shows the banner and sets both to 0. For example, bar 56, popup 120 and left
     * margin 16 give 192.
     */
    @Override
    public void setFragmentMode(int state) {
        fragmentMode = state;
        int j = 0;
        int k = 0;
        ViewGroup viewGroup = (ViewGroup)findViewById(AppResources.Ids.bannerIdLayout);

        if (fragmentMode != 0)
            viewGroup.setVisibility(View.VISIBLE);
        else
            viewGroup.setVisibility(View.GONE);


        int i = 0;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)mainLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams1 = (ViewGroup.MarginLayoutParams)editFitButton.getLayoutParams();
        if (fragmentMode != 0)
        {
            if (fragmentMode != 8) {
                i = j;
                j = k;
            } else {
                i = getResources().getDimensionPixelSize(AppResources.DimenRes.main_layout_margin_top);
                j = getResources().getDimensionPixelSize(AppResources.DimenRes.edit_bottom_height);
                j = marginLayoutParams1.leftMargin + j;
            }

        } else {
            if (this.currentFragmentTag.equals(String.valueOf(163))) {
                i = getResources().getDimensionPixelSize(AppResources.DimenRes.edit_bottom_popup_height_200);
                j = getResources().getDimensionPixelSize(AppResources.DimenRes.edit_bottom_height);
                j = j + i + marginLayoutParams1.leftMargin;
                i = k;
            } else {
                i = getResources().getDimensionPixelSize(AppResources.DimenRes.edit_bottom_popup_height);
                j = getResources().getDimensionPixelSize(AppResources.DimenRes.edit_bottom_height);
                j = j + i + marginLayoutParams1.leftMargin;
                i = k;

            }
        }

        // The top margin is written only when it differs from the current one; the button's
        // bottom margin is written every time, since popups of different heights share top 0.
        if (marginLayoutParams.topMargin != i)
        {
            marginLayoutParams.topMargin = i;
            mainLayout.setLayoutParams(marginLayoutParams);
        }
        marginLayoutParams1.bottomMargin = j;
        editFitButton.setLayoutParams(marginLayoutParams1);
    }


    @Override
    public void onClick(View view)
    {
        // The fit button is ignored while no transform listener is set or it is busy; otherwise
        // the page's transform resets, fit mode is set to -1 and the button's visibility is
        // re-evaluated.
        if(view.getId() == AppResources.Ids.layout_edit_fit)
        {
            if (CallbackHub.getInstance().getTransformListener() == null || CallbackHub.getInstance().getTransformListener().isBusy())
                return;
            CallbackHub.getInstance().getPageListener().resetTransform(false);
            CallbackHub.getInstance().getPageListener().setFitMode(-1);
            updateFitButton();
        }
    }



    /**
     * Records the edit mode as saveMode before loading, then builds a new EditLoader each call
     * with editRect's size, so editRect must already be set by the first layout pass.
     */
    @Override
    public void    loadLayout(int flag) {
        saveMode = EditorManager.getInstance().getEditMode();
        EditLoader presenter = new EditLoader(EditorManager.getInstance().getEditMode(), mainLayout, handler, flag);
        presenter.loadItems(this, editRect.width(), editRect.height());
    }

    /**
     * Hides decorations, clears fragmentVisible and runs a CropPresenter inside mainLayout at
     * editRect's size.
     */
    @Override
    public void startCrop(ProjectState projectState) {
        resetEditorState();
        fragmentVisible = false;
        int i = mainLayout.getWidth();
        int j = mainLayout.getHeight();
        int k = getResources().getDimensionPixelSize(AppResources.DimenRes.main_layout_margin_bottom);
        CropPresenter cropPresenter = new CropPresenter(mainLayout, handler, projectState);
        cropPresenter.start(this, editRect.width(), editRect.height());
    }
    /**
     * Same set-up as startCrop, with a DoodlePresenter for the given item.
     */
    @Override
    public void startMosaic(ProjectState projectState) {
        resetEditorState();
        fragmentVisible = false;
        DoodlePresenter doodlePresenter =  new DoodlePresenter(mainLayout, handler, projectState);
        doodlePresenter.start(this, editRect.width(), editRect.height());
    }

    private void showInterAd() {
        SaveDoneAds.preloadSaveDoneInterAd(this);
    }
    public void showCardAd() {
        SaveDoneAds.preloadSaveDoneCardAd(this);
    }



    @Override
    protected String getPrimaryAdId() {
        return EditorBridge.getInstance().getAdId0();
    }

    @Override
    protected String getSecondaryAdId() {
        return EditorBridge.getInstance().getAdId1();
    }

    @Override
    protected String getTertiaryAdId() {
        return EditorBridge.getInstance().getAdId2();
    }

    @Override
    protected View getView() {
        return EditorBridge.getInstance().getView();
    }

    /**
     * With a limit of 1 this is true only while the static count is 0; incrementAdCount raises it,
     * and the count carries over to later editor instances in the same process.
     */
    @Override
    protected boolean shouldShowAd() {
        return AdState.interAdCount < getInterAdLimit();
    }

    @Override
    protected void incrementAdCount() {
        AdState.interAdCount++;
    }

    @Override
    protected int getInterAdLimit() {
        return 1;
    }

    @Override
    protected int getAdSlot() {
        return 0;
    }

    /**
     * Builds one banner group from the three EditorBridge ad ids. Its callback blocks ads whenever
     * fragmentMode is not 0, and the handler then attaches to this activity and shows in the
     * banner layout. Once assigned, adHandler is the one that onResume, onPause and onDestroy act
     * on.
     */
    @Override
    public void initBanners() {
        ArrayList<ResourceGroup> bannerGroups = new ArrayList<>();
        bannerGroups.add(new ResourceGroup(new String[]{EditorBridge.getInstance().getAdId0(), EditorBridge.getInstance().getAdId1(), EditorBridge.getInstance().getAdId2()}, 104, 1));
        adHandler = new AdHandler(bannerGroups, 1, "mainEditorBanner");
        adHandler.setCallback(new AdCallback() {

            @Override
            public boolean shouldBlockAd() {
                return fragmentMode != 0 ? true : false;
            }

            @Override
            public void onAdLoaded() {
            }

        });
        adHandler.attach(this);
        ViewGroup bannerLayout = (ViewGroup)findViewById(AppResources.Ids.bannerIdLayout);
        adHandler.showIn(bannerLayout);
    }
    private AdHandler adHandler;


}
