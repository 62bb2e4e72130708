/*
 * Runs the gallery screen: a three-page ViewPager (photos by month, an album list or one folder's
 * detail, favourites) with bottom tab views, a toolbar, a progress bar and two ad banners.
 * onCreate only wires a MessageHandler to this activity as its callback and builds an
 * AlbumPresenter on it. Views and pages are built in onResume once the gallery permissions are
 * held, so a null pagerAdapter means the screen is not built yet, and the menu and back handling
 * check for it. currentPage, set by swipes and tab clicks, picks the fragment that gets menu and
 * back events and the FragmentCache stack used by pushPage and popPage. Load callbacks from the
 * handler show and hide the progress bar.
 */
package com.quaretix.photoeditor.gallery;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaretix.common.base.BaseActivity;
import com.quaretix.common.ads.AdHandler;
import com.quaretix.common.ads.ResourceGroup;
import com.quaretix.common.util.ColorUtils;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.EditorBridge;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.tools.PermissionHelper;
import com.quaretix.photoeditor.gallery.base.BaseGalleryFragment;
import com.quaretix.photoeditor.gallery.album2.AlbumFragment;
import com.quaretix.photoeditor.gallery.detail.PhotoGridFragment.OnViewProvider;
import com.quaretix.photoeditor.gallery.detail.FavoriteGalleryFragment;
import com.quaretix.photoeditor.gallery.detail.FolderDetailFragment;
import com.quaretix.photoeditor.gallery.detail.MonthDetailFragment;
import com.quaretix.photoeditor.gallery.host.FragmentCache;
import com.quaretix.photoeditor.gallery.host.PreviewHost;
import com.quaretix.photoeditor.gallery.host.MenuActions;
import com.quaretix.photoeditor.gallery.host.MessageHandler;
import com.quaretix.photoeditor.gallery.host.PhotoPagerAdapter;
import com.quaretix.photoeditor.gallery.loader.AlbumPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAlbumActivity extends BaseActivity
        implements View.OnClickListener, OnViewProvider, PreviewHost, MessageHandler.MessageCallback {

	private TextView photoTab;
	private TextView albumTab;
	private TextView favoriteTab;
	private Toolbar toolbar;
	private ProgressBar progressBar;
	private ViewPager viewPager;
	private PhotoPagerAdapter pagerAdapter;
	private AdHandler mainBanner;
	/**
	 * Index of the visible page, 0 to 2; written by the page listener and onClick, read by the
	 * menu, back, tab icon and page stack code.
	 */
	private int currentPage = 0;
	private LinearLayout bottomTabLayout;
	private boolean hasPermission;
	private AlbumPresenter presenter;
	private MessageHandler messageHandler;
	/**
	 * Path from the "resultpath" extra, or null when the extra is absent; setupPages uses it to
	 * pick what page 1 shows.
	 */
	private String imagePath = "";
	/**
	 * Holds one fragment stack per page index; it exists only after setupPages has run.
	 */
	private FragmentCache pageRegistry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is made first because the presenter is built on it and the fragments get
		// both.
		messageHandler = new MessageHandler();
		messageHandler.setCallback(this);
		presenter = new AlbumPresenter(this, messageHandler);
		imagePath = getIntent().getStringExtra("resultpath");
		// Window.setStatusBarColor only exists from API 21, so older devices keep the default bar
		// colour.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(ContextCompat.getColor(getApplicationContext(),
					AppResources.Colors.primary_bar_bg_color)));
		}
		setContentView(AppResources.Layouts.activity_gallery_album);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// When PermissionHelper.isGranted returns false, this screen hands over to the editor,
		// launched with FilterState.popName().
		if (!PermissionHelper.isGranted(requestCode, grantResults)) {
			EditorBridge.getInstance().launch(this, FilterState.popName(), null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without permission, onResume stops here, so no views, pages or ads are set up on this
		// pass.
		if (PermissionHelper.hasPermissions(this, PermissionHelper.galleryPermissions)) {
			hasPermission = true;
		} else {
			return;
		}

		// onResume runs on every return to the foreground; the adapter check keeps pages from
		// being built twice.
		if (!hasPagerAdapter()) {
			// init just once
			initViews();
		}

		// The first resume creates the banners; later resumes only restart the ones already made.
		if (mainBanner == null) {
			initAds();
		} else {
			mainBanner.resume();
			if (albumBanner != null) {
				albumBanner.resume();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mainBanner != null) {
			mainBanner.pause();
		}
		if (albumBanner != null) {
			albumBanner.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.destroy();
		if (mainBanner != null) {
			// Nulling each banner after destroy makes the pause and resume null checks skip it.
			mainBanner.destroy(true);
			mainBanner = null;
		}
		if (albumBanner != null) {
			albumBanner.destroy(true);
			albumBanner = null;
		}
	}

	@Override
	public boolean isPreviewOpen() {
		return false;
	}

	private boolean hasPagerAdapter() {
		return pagerAdapter != null;
	}

	/**
	 * Page indices are fixed: 0 photos, 1 albums or folder, 2 favourites. updateTabIcons, onClick
	 * and FilterState.galleryTab all rely on this order.
	 */
	private void setupPages() {
		pageRegistry = new FragmentCache();

		// photo gallery
		MonthDetailFragment photoFragment = new MonthDetailFragment();
		FavoriteGalleryFragment favouriteFragment = new FavoriteGalleryFragment();
		photoFragment.setDependencies(presenter, messageHandler);
		favouriteFragment.setDependencies(presenter, messageHandler);

		List<BaseGalleryFragment> registeredFragments = new ArrayList<>();
		registeredFragments.add(photoFragment);
		photoFragment.setViewProvider(this);

		// Page 1 shows one folder only when the stored tab is 1 and a path came in; for example
		// "/sdcard/DCIM/Camera/a.jpg" is not a directory, so the folder becomes
		// "/sdcard/DCIM/Camera". With a null path, page 1 is the album list.
		if (FilterState.galleryTab == 1 && imagePath != null) {
			// Album Detail
			FolderDetailFragment componentFragment = new FolderDetailFragment();
			componentFragment.setDependencies(presenter, messageHandler);

			// The "recent" label is not a file path, so it is passed on unchanged.
			if (imagePath.equals(getString(AppResources.StringRes.recent))) {

				componentFragment.setFolderPath(imagePath);

			} else {
				File file = new File(imagePath);
				// File.isDirectory is also false for a path that does not exist, so such a path
				// falls back to its parent.
				if (file.isDirectory()) {
					componentFragment.setFolderPath(file.getPath());
				} else {
					componentFragment.setFolderPath(file.getParent());
				}
			}

			componentFragment.setViewProvider(this);
			registeredFragments.add(componentFragment);
		} else {
			// album
			AlbumFragment albumFragment = new AlbumFragment();
			albumFragment.setDependencies(presenter, messageHandler);
			registeredFragments.add(albumFragment);
		}

		// favourite gallery
		registeredFragments.add(favouriteFragment);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), registeredFragments);
		// With three pages, a limit of 3 keeps every page fragment alive while the user swipes
		// between them.
		int limit = 3;
		viewPager.setOffscreenPageLimit(limit);
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();

		// The opening page is the last tab index stored in FilterState.galleryTab. It must stay
		// within 0..2.
		currentPage = FilterState.galleryTab;
		viewPager.setCurrentItem(currentPage);

		invalidateOptionsMenu();
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(AppResources.Ids.progressbar);
		viewPager = (ViewPager) findViewById(AppResources.Ids.viewPagerId);
		// The listener is added before the adapter is set, so the first page selection is already
		// seen.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int postion, float p2, int p3) {

			}

			@Override
			public void onPageSelected(int p1) {
				currentPage = p1;
				// The menu belongs to the page shown, also after a swipe.
				invalidateOptionsMenu();
				updateTabIcons();
			}

			@Override
			public void onPageScrollStateChanged(int p1) {

			}
		});
		toolbar = (Toolbar) findViewById(AppResources.Ids.toolbar);

		Drawable drawable = getResources().getDrawable(AppResources.DrawableIds.icon_edit_back);
		toolbar.setNavigationIcon(drawable);

		toolbar.setTitleTextColor(getResources().getColor(AppResources.Colors.main_title_text));
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		photoTab = (TextView) findViewById(AppResources.Ids.photoTab);
		photoTab.setOnClickListener(this);
		albumTab = (TextView) findViewById(AppResources.Ids.albumTab);
		albumTab.setOnClickListener(this);
		favoriteTab = (TextView) findViewById(AppResources.Ids.favoriteTab);
		favoriteTab.setOnClickListener(this);
		bottomTabLayout = (LinearLayout) findViewById(AppResources.Ids.bottomTabLayout);

		// setupPages needs viewPager and toolbar assigned above, and updateTabIcons needs the tab
		// views and the currentPage that setupPages sets.
		setupPages();
		updateTabIcons();
	}

	private void updateTabIcons() {
		// A currentPage outside 0..2 matches no branch and leaves the icons as they were.
		if (currentPage == 0) {
			photoTab.setCompoundDrawablesWithIntrinsicBounds(0,
					AppResources.DrawableIds.icon_gallery_photos_selected, 0, 0);
			albumTab.setCompoundDrawablesWithIntrinsicBounds(0,
					AppResources.DrawableIds.icon_gallery_albums, 0, 0);
			favoriteTab.setCompoundDrawablesWithIntrinsicBounds(0,
					AppResources.DrawableIds.icon_gallery_fav, 0, 0);
		} else if (currentPage == 1) {
			photoTab
					.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_gallery_photos, 0, 0);
			albumTab.setCompoundDrawablesWithIntrinsicBounds(0,
					AppResources.DrawableIds.icon_gallery_albums_selected, 0, 0);
			favoriteTab.setCompoundDrawablesWithIntrinsicBounds(0,
					AppResources.DrawableIds.icon_gallery_fav, 0, 0);
		} else if (currentPage == 2) {
			photoTab
					.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_gallery_photos, 0, 0);
			albumTab
					.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_gallery_albums, 0, 0);
			favoriteTab.setCompoundDrawablesWithIntrinsicBounds(0,
					AppResources.DrawableIds.icon_gallery_fav_selected, 0, 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Before the pages exist, returning false shows no menu.
		if (pagerAdapter == null) {
			return false;
		}

		// The visible page's fragment fills the menu; each invalidateOptionsMenu call rebuilds it
		// for the page then shown.
		MenuActions fragment = pagerAdapter.getItemAt(currentPage);
		if (fragment != null) {
			fragment.prepareMenu(menu);

			Drawable drawable2 = getResources().getDrawable(AppResources.DrawableIds.icon_gallery_more);
			toolbar.setOverflowIcon(drawable2);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (pagerAdapter == null) {
			return false;
		}

		MenuActions fragment = pagerAdapter.getItemAt(currentPage);
		if (fragment != null) {
			fragment.onMenuItemClicked(item);
		}

		// Every item goes to the page fragment first and then to the base handling, so both see
		// the same click.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Without permission there are no pages yet; back then leaves like a refused permission.
			if (pagerAdapter == null) {
				EditorBridge.getInstance().launch(this, FilterState.popName(), null);
				return true;
			}
			BaseGalleryFragment fragment = pagerAdapter.getItemAt(currentPage);
			// While pages exist, back is always consumed: the fragment either handles it itself or
			// its back() is called, so the key never reaches the default handling.
			if (fragment.onBackPressed()) {
				return true;
			}
			fragment.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tab clicks set currentPage directly and store the index in FilterState.galleryTab, so
	 * setupPages reopens this tab next time.
	 */
	@Override
	public void onClick(View p1) {
		int id = p1.getId();
		if (id == AppResources.Ids.photoTab) {
			currentPage = 0;
			FilterState.galleryTab = 0;
			// setCurrentItem fires onPageSelected only when the page changes, so the menu and icon
			// updates below also cover a click on the tab already shown.
			viewPager.setCurrentItem(0);
			setTitle(getString(AppResources.StringRes.gallery_photos));
		} else if (id == AppResources.Ids.albumTab) {
			currentPage = 1;
			FilterState.galleryTab = 1;
			viewPager.setCurrentItem(1);
			setTitle(getString(AppResources.StringRes.album));
		} else if (id == AppResources.Ids.favoriteTab) {
			currentPage = 2;
			FilterState.galleryTab = 2;
			viewPager.setCurrentItem(2);
			setTitle(getString(AppResources.StringRes.favourite));
		}
		invalidateOptionsMenu();
		updateTabIcons();
	}

	@Override
	public ViewPager getPager() {
		return viewPager;
	}

	@Override
	public void replacePage(int pos, BaseGalleryFragment fragment, int page) {
		// Calls made before the pages exist are ignored; the container id is set before the
		// fragment replaces the one at pos.
		if (pagerAdapter != null) {
			fragment.setContainerId(page);
			pagerAdapter.replaceItem(pos, fragment);
		}
	}

	@Override
	public void pushPage(BaseGalleryFragment fragment) {
		// The fragment is pushed onto the stack of the current page. popPage pops from the
		// same page's stack, so the tab must not change between the two calls.
		if (pageRegistry != null) {
			pageRegistry.pushFragment(getCurrentItem(), fragment);
		}
	}

	@Override
	public BaseGalleryFragment popPage(int pos) {
		// A null pop leaves nothing to update, and the null is passed on to the caller.
		BaseGalleryFragment item = (BaseGalleryFragment) pageRegistry.popFragment(getCurrentItem());
		if (item != null) {
			item.setContainerId(pos);
		}
		return item;
	}

	public int getCurrentItem() {
		return currentPage;
	}

	@Override
	public void setTitle(String title) {
		toolbar.setTitle(title);
	}

	@Override
	public void setSelectionToolbar(boolean selecting) {
		// Selection mode swaps to white title text, a cancel icon and the selected bar colour;
		// false restores the values initViews set.
		if (selecting) {
			toolbar.setTitleTextColor(getResources().getColor(AppResources.Colors.white));
			toolbar.setNavigationIcon(
					getResources().getDrawable(AppResources.DrawableIds.icon_gallery_cancel_white));
			toolbar.setBackground(
					getResources()
							.getDrawable(AppResources.Colors.primary_bar_bg_selected_color));
		} else {
			toolbar.setTitleTextColor(getResources().getColor(AppResources.Colors.main_title_text));
			toolbar.setNavigationIcon(
					getResources().getDrawable(AppResources.DrawableIds.icon_edit_back));
			toolbar.setBackground(
					getResources().getDrawable((AppResources.Colors.primary_bar_bg_color)));
		}
	}

	@Override
	public void setTabBarHidden(boolean hidden) {
		if (hidden) {
			// Hiding slides the bar down by its own height over 200 ms; before layout getHeight is
			// 0, so it does not move then.
			ViewCompat.animate(bottomTabLayout).translationY(bottomTabLayout.getHeight()).setDuration(200L).start();
		} else {
			ViewCompat.animate(bottomTabLayout).translationY(0).setDuration(200L).start();
		}
	}

	@Override
	public void refreshItems() {
		invalidateOptionsMenu();
	}

	@Override
	public void onLoadStarted(int type) {
		// onLoadStarted shows the progress bar and onChanged hides it. The visibility check
		// skips redundant updates.
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onChanged() {
		if (progressBar.getVisibility() != View.GONE) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void initBanners() {
		ArrayList<ResourceGroup> list;

		// Each banner gets one resource group of three ad ids; the main banner is placed at once
		// in bannerIdLayout, while the album banner is only attached and is handed out later
		// through getView.
		list = new ArrayList<ResourceGroup>();
		list.add(new ResourceGroup(
				new String[]{EditorBridge.getInstance().getAdId3(), EditorBridge.getInstance().getAdId4(),
						EditorBridge.getInstance().getAdId5()}, 104, 1));
		mainBanner = new AdHandler(list, 1, "mainEditorBanner");
		mainBanner.attach(this);
		ViewGroup adLayout = (ViewGroup) findViewById(AppResources.Ids.bannerIdLayout);
		mainBanner.showIn(adLayout);

		// banner1
		list = new ArrayList<ResourceGroup>();
		list.add(new ResourceGroup(new String[]{EditorBridge.getInstance().getAdId6(), EditorBridge.getInstance().getAdId7(),
				EditorBridge.getInstance().getAdId8()}, 104, 1));
		albumBanner = new AdHandler(list, 2, "GalleryAlbumCard");
		albumBanner.attach(this);
	}

	private AdHandler albumBanner;

	@Override
	public View getView() {
		// Returns null until the album banner reports ready, so callers must handle a missing
		// view.
		if (albumBanner != null && albumBanner.isReady()) {
			return albumBanner.getAdView();
		}
		return null;
	}

	@Override
	protected String getPageName() {
		return "GalleryAlbumActivity";
	}

	@Override
	protected int getTitleResId() {
		return 0;
	}

	@Override
	protected int getMenuResId() {
		return 0;
	}

}
