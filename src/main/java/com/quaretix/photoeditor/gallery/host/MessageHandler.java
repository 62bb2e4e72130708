/*
 * Routes album-load results that arrive as Messages to one of four bound ItemListeners by message
 * code, then tells the shared MessageCallback that something changed. The listeners and the
 * callback are set through the bind methods and setCallback. Each must be set before a message
 * that uses it is handled, because handleMessage calls them without a null check. The class relies
 * on Handler's no-argument constructor, so messages run on the Looper of the thread that created
 * it.
 */
package com.quaretix.photoeditor.gallery.host;

import android.os.Handler;
import android.os.Message;

import com.quaretix.photoeditor.gallery.loader.AlbumSource;

public class MessageHandler extends Handler {
    /**
     * Gets onChanged after every listener code and after 10087 and 10089, and gets onLoadStarted
     * for 10086.
     */
    private MessageCallback callback;
    /**
     * Each listener is set by one bind method: first by bindAlbumList (codes 1, 2), second by
     * bindMonthDetail (3, 4), third by bindFavorites (5, 6) and fourth by bindFolderDetail (7, 8,
     * 10089).
     */
    private ItemListener firstListener;
    private ItemListener secondListener;
    private ItemListener thirdListener;
    private ItemListener fourthListener;

    @Override
    public void handleMessage(Message msg) {
        // Codes 1 to 8 pair up per listener: odd codes hand on the loaded msg.obj, even codes
        // report a failed load. Each then calls onChanged. Loaded codes need an AlbumSource in
        // msg.obj, or the cast throws. Unknown codes are ignored.
        switch (msg.what) {
            case 1:
                firstListener.onAlbumsLoaded((AlbumSource) msg.obj);
                callback.onChanged();
                break;
            case 2:
                firstListener.onLoadFailed();
                callback.onChanged();
                break;
            case 3:
                secondListener.onAlbumsLoaded((AlbumSource) msg.obj);
                callback.onChanged();
                break;
            case 4:
                secondListener.onLoadFailed();
                callback.onChanged();
                break;
            case 5:
                thirdListener.onAlbumsLoaded((AlbumSource) msg.obj);
                callback.onChanged();
                break;
            case 6:
                thirdListener.onLoadFailed();
                callback.onChanged();
                break;
            case 7:
                fourthListener.onAlbumsLoaded((AlbumSource) msg.obj);
                callback.onChanged();
                break;
            case 8:
                fourthListener.onLoadFailed();
                callback.onChanged();
                break;
            // 10087 only signals a change, and 10089 hands a load to the fourth listener exactly
            // like code 7.
            case 10087:
                callback.onChanged();
                break;
            case 10089:
                fourthListener.onAlbumsLoaded((AlbumSource) msg.obj);
                callback.onChanged();
                break;
            // 10086 passes arg1 on as the type and, unlike every other known code, does not call
            // onChanged.
            case 10086:
                callback.onLoadStarted(msg.arg1);
                break;
        }
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    public void bindMonthDetail(ItemListener secondListener) {
        this.secondListener = secondListener;
    }

    public void bindAlbumList(ItemListener firstListener) {
        this.firstListener = firstListener;
    }

    public void bindFolderDetail(ItemListener fourthListener) {
        this.fourthListener = fourthListener;
    }

    public void bindFavorites(ItemListener thirdListener) {
        this.thirdListener = thirdListener;
    }

    public interface MessageCallback {
        void onChanged();

        void onLoadStarted(int type);
    }

    public interface ItemListener {
        void onAlbumsLoaded(AlbumSource source);
        void onLoadFailed();
    }
}
