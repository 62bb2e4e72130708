/*
 * Decides whether a sticker group is locked from the last-use time stored in shared preferences
 * under prefKey. refreshLock recomputes the flag, and markUsed unlocks it and either stores the
 * current time or sets pendingReset.
 */
package com.quaretix.photoeditor.items.model;

import android.content.SharedPreferences;

import com.quaretix.common.app.AppContext;
import com.quaretix.photoeditor.EditorBridge;

public class StickerAccessRecord {

    public int[] stickerIds;
    public boolean locked;
    public String prefKey;
    public boolean expirable;
    public boolean pendingReset;    // 已使用但未记录时间的标记


    StickerAccessRecord(int[] stickerIds, boolean locked, String prefKey, boolean expirable) {
        this.stickerIds = stickerIds;
        this.locked = locked;
        this.prefKey = prefKey;
        this.expirable = expirable;
        this.pendingReset = false;
    }


    StickerAccessRecord(int[] stickerIds, boolean locked, String prefKey) {
        this(stickerIds, locked, prefKey, false);
    }


    public void refreshLock() {

        long now = System.currentTimeMillis();

        SharedPreferences sp = getSharedPreferences();

        // With no stored time, the default 0 makes the elapsed time huge, so an expirable record
        // counts as timed out.
        long last = sp.getLong(prefKey, 0);

        boolean timeout;

        /*
         * isAvailable 时为5分钟，否则为24小时
         */
        if (EditorBridge.getInstance().isAvailable()) {
            timeout = (now - last) > 5 * 60 * 1000;
        } else {
            timeout = (now - last) > 24 * 60 * 60 * 1000;
        }

        // Only an expirable, timed-out record without pendingReset locks; every other case
        // unlocks.
        if (timeout && expirable) {

            if (pendingReset) {
                locked = false;
            } else {
                locked = true;
            }

        } else {
            locked = false;
        }
    }

    public void markUsed(boolean reset) {
        locked = false;

        if (reset) {
            long now = System.currentTimeMillis();
            // Storing the time restarts the window, e.g. 300000 ms while the bridge reports
            // available.
            getSharedPreferences().edit().putLong(prefKey, now).apply();
        } else {
            pendingReset = true;
        }
    }


    private SharedPreferences getSharedPreferences() {
        return AppContext.getApplication().getSharedPreferences("stickerItem", 0);
    }
}
