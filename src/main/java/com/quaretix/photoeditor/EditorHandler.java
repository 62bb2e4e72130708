package com.quaretix.photoeditor;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Delivers load and save events to MainEditorActivity on the looper this handler was created on.
 * The activity is held weakly, so queued messages never keep it alive. Messages that arrive after
 * it is collected are dropped.
 */
public class EditorHandler extends Handler {
    private WeakReference<MainEditorActivity> activityRef;

    public EditorHandler(MainEditorActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.activityRef != null) {
            final MainEditorActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes 1 to 5 are load started, load finished, load progress (value in arg1), save
            // started and save finished. Any other code falls through to Handler's default.
            switch (msg.what) {
                case 1:
                    activity.onLoadStarted();
                    break;
                case 2:
                    activity.onLoadFinished();
                    break;
                case 3:
                    activity.onLoadProgress(msg.arg1);
                    break;
                case 4:
                    activity.onSaveStarted();
                    break;
                case 5:
                    activity.onSaveFinished();
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    }
}
