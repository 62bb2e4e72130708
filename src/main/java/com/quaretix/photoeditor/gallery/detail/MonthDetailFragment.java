/*
 * Shows a photo grid loaded with request type 1, titled with the gallery-photos string, and sends
 * new photos to the app's image save directory. It builds the same menu as the folder screen and
 * uses the delete item's visibility as its selection-mode flag. setEmptyState swaps the grid for a
 * reused empty-folder tip and also hides the selection and edit entries.
 */
package com.quaretix.photoeditor.gallery.detail;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quaretix.common.util.Analytics;
import com.quaretix.common.util.ImageSaver;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.EditorBridge;
import com.quaretix.photoeditor.GiftActivity;
import com.quaretix.photoeditor.ads.ConfigHolder;
import com.quaretix.photoeditor.ads.ShowAdConfig;
import com.quaretix.photoeditor.gallery.loader.AlbumLoadRequest;
import com.quaretix.photoeditor.gallery.host.MenuIds;
import com.quaretix.photoeditor.tools.ToolIcons;

public class MonthDetailFragment extends PhotoGridFragment {
	/**
	 * Created in prepareMenu; setEmptyState checks only deleteItem for null and relies on all five
	 * being created together.
	 */
	private MenuItem deleteItem;
	private MenuItem shareItem;
	private MenuItem editItem;
	private MenuItem cameraItem;
	private MenuItem likeItem;

	private TextView takePhotoText;
	/**
	 * The inflated tip is kept whole and toggled as one view, unlike the folder screen, which
	 * toggles its image and text separately.
	 */
	private View emptyView;

	@Override
	public void prepareMenu(Menu menu) {
		MenuItem item = menu.add(Menu.FIRST, MenuIds.MENU_GIFT, 1,
				AppResources.StringRes.album_create);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(ToolIcons.getGiftIcon());
		if (ConfigHolder.getInstance().getShowAdConfig()
				.getBoolean(ShowAdConfig.galleryAlbumShowKey, false)) {
			// Visibility follows the ad config flag, which defaults to false when absent.
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}

		cameraItem = menu.add(Menu.NONE, MenuIds.MENU_CAMERA, 1,
				AppResources.StringRes.take_photo);
		cameraItem.setIcon(AppResources.DrawableIds.icon_gallery_menu_camera);
		cameraItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		cameraItem.setVisible(true);

		editItem = menu.add(Menu.FIRST, MenuIds.MENU_EDIT, 2,
				AppResources.StringRes.editor_edit);
		editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		// The edit entry stays hidden while there are no photos to select.
		if (emptyState) {
			editItem.setVisible(false);
		} else {
			editItem.setVisible(true);
		}

		likeItem = menu.add(Menu.FIRST, MenuIds.MENU_LIKE, 2,
				AppResources.StringRes.like);
		likeItem.setIcon(AppResources.DrawableIds.icon_gallery_fav_white);
		likeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		likeItem.setVisible(false);

		shareItem = menu.add(Menu.FIRST, MenuIds.MENU_SHARE, 2,
				AppResources.StringRes.share);
		shareItem.setIcon(AppResources.DrawableIds.icon_gallery_share_white);
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		shareItem.setVisible(false);

		deleteItem = menu.add(Menu.FIRST, MenuIds.MENU_DELETE, 2,
				AppResources.StringRes.delete);
		deleteItem.setIcon(AppResources.DrawableIds.icon_gallery_delete_white);
		deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		deleteItem.setVisible(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == AppResources.Ids.gallery_folder_detail_takePhotoText) {
			// With no folder of its own, the camera saves into the app's image save directory.
			EditorBridge.getInstance().openCameraSavingTo(getHostActivity(),
					ImageSaver.getSaveDirectory(getHostActivity()));
		}
	}

	@Override
	public boolean onMenuItemClicked(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			back();
			return true;
		} else if (id == MenuIds.MENU_CAMERA) {
			Analytics.logEvent("GalleryAlbum",
					"month/camera");
			EditorBridge.getInstance().openCameraSavingTo(getHostActivity(),
					ImageSaver.getSaveDirectory(getHostActivity()));
			// Unlike the folder screen, the camera branch here reports the item as handled; the
			// gift branch still falls through to false.
			return true;
		} else if (id == MenuIds.MENU_EDIT) {
			Analytics.logEvent("GalleryAlbum",
					"month/edit");
			setSelectionMode(true);
			return true;
		} else if (item.getItemId() == MenuIds.MENU_DELETE) {
			Analytics.logEvent("GalleryAlbum",
					"month/delete");
			delete();
			return true;
		} else if (item.getItemId() == MenuIds.MENU_LIKE) {
			Analytics.logEvent("GalleryAlbum",
					"month/like");
			showAddToFavoriteDialog();
			return true;
		} else if (item.getItemId() == MenuIds.MENU_SHARE) {
			Analytics.logEvent("GalleryAlbum",
					"month/share");
			sharePhotos();
			return true;
		} else if (item.getItemId() == MenuIds.MENU_GIFT) {
			Analytics.logEvent("GalleryAlbum",
					"album/gift");
			GiftActivity.start(getHostActivity(), 1);
		}
		return false;
	}

	@Override
	protected void loadData() {
		// Nothing is requested when the presenter has not been set.
		if (galleryPresenter != null) {
			galleryPresenter.load(AlbumLoadRequest.ofType(1));
		}
	}

	@Override
	protected void bindCallbacks() {
		// The message handler may be unset, and binding is skipped in that case.
		if (messageHandler != null) {
			messageHandler.bindMonthDetail(this);
		}
	}

	@Override
	protected String getTitleText() {
		return getString(AppResources.StringRes.gallery_photos);
	}

	@Override
	protected void setEmptyState(boolean flag) {
		super.setEmptyState(flag);

		// The base state is recorded even when the fragment is no longer alive; only the view
		// changes are skipped.
		if (!isAlive()) {
			return;
		}
		if (emptyView == null) {
			emptyView = getLayoutInflater().inflate(
					AppResources.Layouts.fragment_gallery_empty_tip_folder,
					emptyContainer, false);
			takePhotoText = (TextView) emptyView
					.findViewById(AppResources.Ids.gallery_folder_detail_takePhotoText);
			takePhotoText.setOnClickListener(this);
			setEmptyView(emptyView);
		}

		// Hiding deleteItem makes isSelectionMode report false, so an empty grid is never treated
		// as selecting, although the parent's setSelectionMode is not called here.
		if (flag) {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			if (deleteItem != null) {
				deleteItem.setVisible(false);
				editItem.setVisible(false);
			}
		} else {
			// When photos appear, delete is still forced hidden and edit shown, which drops any
			// selection-mode state held in the menu.
			if (deleteItem != null) {
				deleteItem.setVisible(false);
				editItem.setVisible(true);
			}
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean isSelectionMode() {
		// Before prepareMenu runs, this reports false.
		return deleteItem == null ? false : deleteItem.isVisible();
	}

	@Override
	public void setSelectionMode(boolean on) {
		super.setSelectionMode(on);
		// This needs prepareMenu to have run, because the items are used without null checks; it
		// swaps the selection actions with the camera and edit entries.
		if (on) {
			deleteItem.setVisible(true);
			likeItem.setVisible(true);
			shareItem.setVisible(true);
			cameraItem.setVisible(false);
			editItem.setVisible(false);
		} else {
			deleteItem.setVisible(false);
			likeItem.setVisible(false);
			shareItem.setVisible(false);
			cameraItem.setVisible(true);
			editItem.setVisible(true);
		}
	}
}
