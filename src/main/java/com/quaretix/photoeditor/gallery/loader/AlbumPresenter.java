/*
 * Scans external storage and the album and favourite repositories on one background thread, and
 * turns each AlbumLoadRequest into an AlbumSource. load posts a start message and queues read on
 * the single-thread executor. read dispatches by type to the read methods, which build Album
 * objects from scanPhotos or the repositories and add them to the source. Every answer goes
 * through post, which shares the handler with destroy under the object lock, so once destroy has
 * run nothing more reaches the handler. Requests are answered one at a time, in the order they
 * were made.
 */
package com.quaretix.photoeditor.gallery.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.database.DataAccess;
import com.quaretix.photoeditor.entity.AlbumRecord;
import com.quaretix.photoeditor.entity.FavRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads photos, folders, the recent list, the favourites and the created albums off the main
 * thread and answers through the handler. Photos are the image files on external storage (hidden
 * folders and folders holding a .nomedia file are skipped), newest first.
 *
 * Messages: 10086 (arg1 = type) when a load starts; then, by request type, 3 → 1, 1 → 3, 5 → 5,
 * 4 → 7 and 2 → 10089 with the AlbumSource (which may be empty), or 2, 4, 6, 8, 8 when the load
 * failed; 10087 for an unknown type.
 */
public class AlbumPresenter {
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".webp"};

    /**
     * Sorts by modification time, newest first, returning only the sign of the long difference so
     * that gaps beyond the int range cannot wrap. Equal times fall back to path order, so the
     * order is the same on every run. Example: a modified at 1000 and b at 3000 give diff 2000, so
     * the result is 1 and a sorts after b.
     */
    private static final Comparator<File> NEWEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            long diff = b.lastModified() - a.lastModified();
            if (diff != 0) {
                return diff > 0 ? 1 : -1;
            }
            return a.getPath().compareTo(b.getPath());
        }
    };

    private final Context context;
    /**
     * One worker thread, so loads never overlap and the read methods need no locking among
     * themselves.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Not final, because destroy clears it; post treats null as destroyed.
     */
    private Handler handler;

    public AlbumPresenter(Activity activity, Handler handler) {
        this.context = activity.getApplicationContext();
        this.handler = handler;
    }

    public void load(final AlbumLoadRequest request) {
        // Once destroyed, the start message fails and nothing is queued, so a late call does
        // nothing.
        if (!post(10086, request.type, null)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AlbumSource source;
                try {
                    source = read(request);
                } catch (RuntimeException e) {
                    post(failedCode(request.type), 0, null);
                    return;
                }
                // A null source means read met an unknown type; otherwise the source, possibly
                // empty, goes out under the type's loaded code.
                post(source == null ? 10087 : loadedCode(request.type), 0, source);
            }
        });
    }

    /**
     * After this no answer is delivered, also none already queued.
     */
    public synchronized void destroy() {
        // shutdownNow interrupts the worker and drops queued loads. A load already running can
        // still finish read, but its post then finds the handler null.
        executor.shutdownNow();
        if (handler != null) {
            // A null token removes every pending callback and message of this handler, including
            // answers posted but not yet handled.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Synchronized with destroy, so no message can be sent between the handler's queue being
     * cleared and the field being set to null.
     */
    private synchronized boolean post(int what, int arg1, Object obj) {
        if (handler == null) {
            return false;
        }
        handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        return true;
    }

    private static int loadedCode(int type) {
        // Only types read knows reach this switch, since an unknown type yields a null source.
        // Type 2 has no case of its own and takes the default.
        switch (type) {
            case 3:
                return 1;
            case 1:
                return 3;
            case 5:
                return 5;
            case 4:
                return 7;
            default:
                return 10089;
        }
    }

    private static int failedCode(int type) {
        // Unknown types never get here, because read returns null for them without throwing.
        switch (type) {
            case 3:
                return 2;
            case 1:
                return 4;
            case 5:
                return 6;
            case 4:
            case 2:
                return 8;
            default:
                return 10087;
        }
    }

    /**
     * Null for an unknown type.
     */
    private AlbumSource read(AlbumLoadRequest request) {
        // The source carries the request type so the receiver can tell answers apart.
        AlbumSource source = new AlbumSource(request.type);
        switch (request.type) {
            case 1:
                readMonths(source);
                break;
            case 2:
                // The recent list is the whole scan as one album, left out when storage holds no
                // photo.
                addIfNotEmpty(source, recentAlbum(scanPhotos()));
                break;
            case 3:
                readAlbums(source);
                break;
            case 4:
                readFolder(source, request.path);
                break;
            case 5:
                readFavourites(source);
                break;
            default:
                return null;
        }
        return source;
    }

    private void readMonths(AlbumSource source) {
        // Keys are the year and month of each file's modification time in the default time zone.
        // The formatter is a local instance because SimpleDateFormat must not be shared across
        // threads without locking.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        // Keeps the order of first appearance. With photos newest first, months come out newest
        // first, and so do each month's paths. The month string serves as both path and name.
        Map<String, Album> months = new LinkedHashMap<>();
        for (File photo : scanPhotos()) {
            String month = format.format(new Date(photo.lastModified()));
            Album album = months.get(month);
            if (album == null) {
                album = new Album(month, month);
                months.put(month, album);
            }
            album.addPath(photo.getAbsolutePath());
        }
        source.albums.addAll(months.values());
    }

    /**
     * The recent album first, then each folder holding photos (the folder with the newest photo
     * first), then the created albums that hold none yet.
     */
    private void readAlbums(AlbumSource source) {
        // One scan feeds both the recent album and the folder grouping.
        List<File> photos = scanPhotos();
        addIfNotEmpty(source, recentAlbum(photos));
        Map<String, Album> folders = new LinkedHashMap<>();
        for (File photo : photos) {
            // Photos are grouped by their direct parent, keyed by absolute path so the
            // created-album check below can compare keys.
            File folder = photo.getParentFile();
            Album album = folders.get(folder.getAbsolutePath());
            if (album == null) {
                album = new Album(folder.getAbsolutePath(), folder.getName());
                folders.put(album.path, album);
            }
            album.addPath(photo.getAbsolutePath());
        }
        source.albums.addAll(folders.values());
        // A created album whose folder already holds photos is shown once, as the folder album.
        // The others appear with count 0 and no cover, and records with a null path are skipped.
        for (AlbumRecord record : DataAccess.getAlbumRepository().loadAll()) {
            String path = record.getPath();
            if (path != null && !folders.containsKey(new File(path).getAbsolutePath())) {
                source.albums.add(new Album(path, record.getName()));
            }
        }
    }

    private void readFolder(AlbumSource source, String path) {
        File folder = new File(path);
        List<File> photos = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory; the album then stays
        // empty and is left out. Only the folder's own files are read: no subfolders, and neither
        // hidden names nor .nomedia are checked here.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (isImage(file)) {
                    photos.add(file);
                }
            }
        }
        Collections.sort(photos, NEWEST_FIRST);
        Album album = new Album(path, folder.getName());
        for (File photo : photos) {
            album.addPath(photo.getAbsolutePath());
        }
        addIfNotEmpty(source, album);
    }

    /**
     * Latest favourite first; favourites whose file is gone are left out.
     */
    private void readFavourites(AlbumSource source) {
        // Copied before sorting, so the repository's list is not reordered.
        List<FavRecord> records = new ArrayList<>(DataAccess.getFavRepository().loadAll());
        Collections.sort(records, new Comparator<FavRecord>() {
            @Override
            public int compare(FavRecord a, FavRecord b) {
                // Putting b first in Long.compare sorts larger times first.
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        String name = context.getString(AppResources.StringRes.favourite);
        // The path is null because the favourites are not a folder; getRecentAlbum never matches
        // it.
        Album album = new Album(null, name);
        for (FavRecord record : records) {
            // Existence is checked on every load, so a file removed outside the app drops out
            // without touching its record.
            if (record.getPath() != null && new File(record.getPath()).isFile()) {
                album.addPath(record.getPath());
            }
        }
        addIfNotEmpty(source, album);
    }

    private Album recentAlbum(List<File> photos) {
        String recent = context.getString(AppResources.StringRes.recent);
        // The localized label serves as both path and name; AlbumSource.getRecentAlbum finds the
        // album by that path.
        Album album = new Album(recent, recent);
        for (File photo : photos) {
            album.addPath(photo.getAbsolutePath());
        }
        return album;
    }

    private static void addIfNotEmpty(AlbumSource source, Album album) {
        // addPath keeps count equal to the size of paths, so this tests for an album with no
        // photos.
        if (album.count > 0) {
            source.albums.add(album);
        }
    }

    /**
     * Reads the storage root; the public folders (DCIM, Pictures...) lie in it, and where a system
     * keeps them elsewhere, their parent folder is read as well.
     */
    private List<File> scanPhotos() {
        List<File> photos = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        collect(root, photos);
        File publicRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
        // Appending the separator before the prefix test does two things. A sibling such as /a/bc
        // does not count as inside /a/b, and a public root equal to the storage root counts as
        // inside, so no tree is scanned twice.
        if (publicRoot != null && !(publicRoot.getAbsolutePath() + File.separator)
                .startsWith(root.getAbsolutePath() + File.separator)) {
            collect(publicRoot, photos);
        }
        // Both trees are merged before sorting, so the order is newest first across them.
        Collections.sort(photos, NEWEST_FIRST);
        return photos;
    }

    private void collect(File dir, List<File> photos) {
        File[] files = dir.listFiles();
        // A .nomedia file hides its folder and all subfolders, since the recursion stops here. An
        // unreadable folder is skipped the same way.
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            // Names starting with a dot are skipped for folders and files alike.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, photos);
            } else if (isImage(file)) {
                photos.add(file);
            }
        }
    }

    private static boolean isImage(File file) {
        // A folder named like an image is not counted.
        if (!file.isFile()) {
            return false;
        }
        // Lowering with Locale.US keeps suffix matching the same in every device locale, so for
        // example IMG.JPG matches .jpg.
        String name = file.getName().toLowerCase(Locale.US);
        for (String suffix : IMAGE_SUFFIXES) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
