/*
 * Forwards messages posted to this Handler onto a MainEditorActivity, which it holds only through
 * a weak reference so pending messages do not keep the activity alive. Once the activity has been
 * collected, every message is dropped silently.
 */
package com.quaretix.photoeditor;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class EditorHandler extends Handler {
    /**
     * Weak so a message still queued after the activity is destroyed does not pin it in memory.
     */
    private WeakReference<MainEditorActivity> activityRef;

    public EditorHandler(MainEditorActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.activityRef != null) {
            final MainEditorActivity activity = this.activityRef.get();
            // The activity may already be gone by the time a delayed message runs; such messages
            // are ignored.
            if (activity == null) {
                return;
            }
            // Codes 1 to 5 are progress on, progress off, error (code in arg1), load started and
            // editor set-up. Any other code falls through to Handler's default.
            switch (msg.what) {
                case 1:
                    activity.showProgress();
                    break;
                case 2:
                    activity.hideProgress();
                    break;
                case 3:
                    activity.notifyError(msg.arg1);
                    break;
                case 4:
                    activity.onLoadStarted();
                    break;
                case 5:
                    activity.setupEditorViews();
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    }
}
