/*
 * Base class for screen tasks that own a container and an EditorHandler. Subclasses report
 * failures through sendErrorMessage, which posts a message with what 3 and arg1 11. They call
 * clearCache to reset the hub's listeners before rebuilding.
 */
package com.quaretix.photoeditor.pipeline.layer;

import android.os.Message;
import android.view.ViewGroup;

import com.quaretix.photoeditor.EditorHandler;
import com.quaretix.photoeditor.contract.CallbackHub;

public abstract class ViewTask {
    protected ViewGroup container;
    protected EditorHandler editorHandler;
    public int mode;

    public ViewTask(int mode, ViewGroup container, EditorHandler editorHandler) {
        this.mode = mode;
        this.container = container;
        this.editorHandler = editorHandler;
    }

    public void sendErrorMessage() {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 11;
        this.editorHandler.sendMessage(msg);
    }

    public void clearCache() {
        CallbackHub.resetListeners();
    }
}
