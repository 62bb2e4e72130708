/*
 * Shows one folder's photos in a grid, or a "recent" view when the folder path equals the
 * localized recent string, and can also create a new album folder from a name typed into a dialog.
 * loadData picks the path: either the naming dialog, when startAlbumCreation ran first, or a
 * galleryPresenter load by request type. The menu items built in prepareMenu double as
 * selection-mode state, because setSelectionMode toggles their visibility and isSelectionMode
 * reads it back. back() leaves selection mode first; otherwise it removes the folder and its album
 * record if the folder holds no files, then returns to the album list.
 */
package com.quaretix.photoeditor.gallery.detail;

import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quaretix.common.util.Analytics;
import com.quaretix.common.util.FileUtils;
import com.quaretix.common.util.ImageSaver;
import com.quaretix.common.util.ToastUtils;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.EditorBridge;
import com.quaretix.photoeditor.GiftActivity;
import com.quaretix.photoeditor.ads.ConfigHolder;
import com.quaretix.photoeditor.ads.ShowAdConfig;
import com.quaretix.photoeditor.database.DataAccess;
import com.quaretix.photoeditor.entity.AlbumRecord;
import com.quaretix.photoeditor.gallery.loader.AlbumLoadRequest;
import com.quaretix.photoeditor.gallery.album2.AlbumFragment;
import com.quaretix.photoeditor.gallery.host.MenuIds;
import com.quaretix.photoeditor.tools.ToolIcons;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FolderDetailFragment extends PhotoGridFragment {
	/**
	 * Holds either a filesystem directory path or the localized recent string; createFolder
	 * replaces it with the new directory's path.
	 */
	private String folderPath;
	/**
	 * When true, loadData opens the naming dialog instead of loading photos, and getTitleText
	 * shows the create-album text.
	 */
	private boolean creatingAlbum;

	/**
	 * Assigned only in prepareMenu; setSelectionMode dereferences these without null checks, so it
	 * needs the menu to have been prepared.
	 */
	private MenuItem deleteItem;
	private MenuItem shareItem;
	private MenuItem editItem;
	private MenuItem cameraItem;
	private MenuItem likeItem;

	/**
	 * Inflated lazily on the first live setEmptyState call and reused after that.
	 */
	private ImageView emptyImageView;
	private TextView takePhotoText;

	public void setFolderPath(String path) {
		this.folderPath = path;
	}

	public void startAlbumCreation() {
		creatingAlbum = true;
	}

	@Override
	public void onLoadFailed() {
		setEmptyState(true);
	}

	@Override
	public void prepareMenu(Menu menu) {
		MenuItem item = menu.add(Menu.FIRST, MenuIds.MENU_GIFT, 1,
				AppResources.StringRes.album_create);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(ToolIcons.getGiftIcon());
		// The gift entry shows only when the ad config flag is set; a missing key counts as false.
		if (ConfigHolder.getInstance().getShowAdConfig()
				.getBoolean(ShowAdConfig.galleryAlbumShowKey, false)) {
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
		// An empty folder has nothing to select, so the edit entry that enters selection mode
		// starts hidden.
		if (emptyState) {
			editItem.setVisible(false);
		} else {
			editItem.setVisible(true);
		}

		likeItem = menu.add(Menu.FIRST, MenuIds.MENU_LIKE, 2,
				AppResources.StringRes.like);
		likeItem.setIcon(AppResources.DrawableIds.icon_gallery_fav_white);
		likeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Like, share and delete start hidden and appear only while setSelectionMode(true) is in
		// effect.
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
	public boolean onMenuItemClicked(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			back();
			return true;
		} else if (id == MenuIds.MENU_CAMERA) {
			Analytics.logEvent("GalleryAlbum",
					"folder/camera");
			// New photos are saved into the folder being viewed.
			EditorBridge.getInstance().openCameraSavingTo(getHostActivity(), folderPath);
		} else if (id == MenuIds.MENU_EDIT) {
			Analytics.logEvent("GalleryAlbum",
					"folder/edit");
			setSelectionMode(true);
			return true;
		} else if (item.getItemId() == MenuIds.MENU_DELETE) {
			Analytics.logEvent("GalleryAlbum",
					"folder/delete");
			delete();
			return true;
		} else if (item.getItemId() == MenuIds.MENU_LIKE) {
			Analytics.logEvent("GalleryAlbum",
					"folder/like");
			showAddToFavoriteDialog();
			return true;
		} else if (item.getItemId() == MenuIds.MENU_SHARE) {
			Analytics.logEvent("GalleryAlbum",
					"folder/share");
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
	public void back() {
		// While selecting, a back press only leaves selection mode and does not navigate.
		if (isSelectionMode()) {
			setSelectionMode(false);
			return;
		}

		boolean needReload = false;
		if (folderPath != null) {
			File file = new File(folderPath);
			File[] files = file.listFiles();
			// listFiles returns null when the path is not a readable directory, and that case is
			// handled the same as an empty folder.
			if (files == null || files.length <= 0) {
				// an empty folder is removed together with its album record
				FileUtils.deleteFile(getHostActivity(), file);
				AlbumRecord record = DataAccess
						.getAlbumRepository().findByKey(folderPath);
				if (record != null) {
					DataAccess.getAlbumRepository().remove(record);
				}
			} else {
				// When the folder still has files, the album list is told to reload so it reflects
				// changes made here.
				needReload = true;
			}
		}

		// When the fragment is not hosted in a pager, it is replaced by a fresh album list that
		// shares this fragment's presenter and message handler.
		if (!showInPager()) {
			AlbumFragment list = new AlbumFragment();
			list.setDependencies(galleryPresenter, messageHandler);
			if (needReload) {
				list.setNeedsLoad(true);
			}
			replaceCurrent(list, false);
		}
		// Shows the tab bar again, undoing the hiding done in onVisibilityChanged.
		host.setTabBarHidden(false);
		host.refreshItems();
	}

	@Override
	public boolean isSelectionMode() {
		// Selection mode is read from the delete item's visibility, which setSelectionMode
		// switches. Before prepareMenu has created the item this reports false.
		return deleteItem == null ? false : deleteItem.isVisible();

	}

	@Override
	protected void loadData() {
		messageHandler.bindFolderDetail(this);

		if (creatingAlbum) {
			// No folder exists yet, so the empty tip is shown behind the dialog.
			setEmptyState(true);
			// The dialog cannot be dismissed by tapping outside it, so it closes only through Save
			// or Cancel. Cancel runs back(), which skips the file check because folderPath is
			// still unset.
			new MaterialDialog.Builder(getHostActivity())
					.title(AppResources.StringRes.new_album)
					.titleColorRes(AppResources.Colors.gallery_create_album_dialog_color)
					.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
					.contentColorRes(AppResources.Colors.black)
					.positiveText(AppResources.StringRes.save)
					.positiveColorRes(AppResources.Colors.gallery_create_album_dialog_color)
					.negativeText(AppResources.StringRes.cancel)
					.negativeColorRes(AppResources.Colors.gallery_create_album_dialog_color)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog,
										DialogAction which) {
									back();
								}
							})
					.input(AppResources.StringRes.entry_name, 0,
							new MaterialDialog.InputCallback() {

								@Override
								public void onInput(MaterialDialog dialog,
										CharSequence input) {
									// Surrounding spaces are dropped before validation, for
									// example "  Trip " becomes "Trip".
									String string = input.toString()
											.trim();
									// An invalid name leaves this screen through back() instead of
									// leaving the user on an empty album.
									if (!createFolder(string)) {
										back();
									}
								}
							}).cancelable(false).show();
		} else {
			if (folderPath == null) {
				return;
			}
			// The recent view is recognized only by exact equality with the localized string, so a
			// real folder with that name would be treated as recent.
			if (folderPath.equals(getString(AppResources.StringRes.recent))) {
				galleryPresenter.load(AlbumLoadRequest.ofType(2));
				setTitle(getString(AppResources.StringRes.recent));
			} else {
				galleryPresenter
						.load(AlbumLoadRequest.ofType(4).withPath(
								folderPath));
				// For a real folder, the title is its last path segment, for example
				// "/x/Pictures/Trip" gives "Trip".
				File file = new File(folderPath);
				setTitle(file.getName());
			}
		}

	}

	@Override
	protected void bindCallbacks() {
		messageHandler.bindFolderDetail(this);
	}

	@Override
	protected String getTitleText() {
		if (creatingAlbum) {
			return getString(AppResources.StringRes.album_create);
		}
		if (folderPath == null) {
			return getString(AppResources.StringRes.gallery);
		} else if (folderPath.equals(getString(AppResources.StringRes.recent))) {
			return getString(AppResources.StringRes.recent);
		}
		File file = new File(folderPath);
		return file.getName();
	}

	@Override
	protected void setEmptyState(boolean flag) {
		super.setEmptyState(flag);
		if (!isAlive()) {
			return;
		}
		if (emptyImageView == null) {
			View emptyView = getLayoutInflater().inflate(
					AppResources.Layouts.fragment_gallery_empty_tip_folder,
					emptyContainer, false);
			emptyImageView = (ImageView) emptyView
					.findViewById(AppResources.Ids.gallery_folder_detail_emptyView);
			takePhotoText = (TextView) emptyView
					.findViewById(AppResources.Ids.gallery_folder_detail_takePhotoText);
			// Taps on the tip are routed through this fragment's onClick.
			takePhotoText.setOnClickListener(this);

			setEmptyView(emptyView);
		}

		// The grid and the tip are shown alternately, never at the same time.
		if (flag) {
			recyclerView.setVisibility(View.GONE);
			emptyImageView.setVisibility(View.VISIBLE);
			takePhotoText.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyImageView.setVisibility(View.GONE);
			takePhotoText.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == AppResources.Ids.gallery_folder_detail_takePhotoText) {
			// Same action as the camera menu entry, reachable from the empty tip.
			EditorBridge.getInstance().openCameraSavingTo(getHostActivity(), folderPath);
		}
	}

	@Override
	protected void onVisibilityChanged(boolean first) {
		super.onVisibilityChanged(first);
		// The listener removes itself on the first layout pass, so host.setTabBarHidden(true) runs
		// once per visibility change.
		getView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						getView()
							.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
						host.setTabBarHidden(true);
					}
				});
	}

	/**
	 * Saves an album record, creates its directory and switches this screen to it. Returns false
	 * for a name that is empty once the forbidden characters are stripped.
	 */
	private boolean createFolder(String name) {
		if (TextUtils.isEmpty(name)) {
			ToastUtils.show(getContext(),"name null!");
			return false;
		}

		// characters that are not allowed in a folder name
		String regex = "[/\\:*?<>|\"\n\t]";

		Pattern compile = Pattern.compile(regex);

		Matcher matcher = compile.matcher(name);

		String newStr = matcher.replaceAll("");
		if (TextUtils.isEmpty(newStr)) {
			ToastUtils.show(getContext(),"name null!");
			return false;
		}

		// The same timestamp is passed to both createEntity and insert, so the record and its
		// insert share one time value.
		long createTime = System.currentTimeMillis();

		AlbumRecord record = DataAccess.getAlbumRepository()
				.createEntity(createTime);
		record.setName(newStr);
		String rootPath = ImageSaver.getSaveDirectory(getContext());
		// The directory sits directly under the image save root and is named after the cleaned
		// name, not the raw input.
		String path = rootPath + File.separator + newStr;
		record.setPath(path);
		DataAccess.getAlbumRepository().insert(record, createTime);

		File file = new File(path);
		// The record is inserted before the directory is created.
		FileUtils.createDirectory(getContext(), file);

		setTitle(file.getName());
		// Pointing folderPath at the new directory lets a later back() delete it and its record if
		// no photos were added.
		folderPath = file.getPath();

		return true;
	}

	@Override
	public void setSelectionMode(boolean on) {
		super.setSelectionMode(on);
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
