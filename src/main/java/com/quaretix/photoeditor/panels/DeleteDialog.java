/*
 * Wraps a support AlertDialog that asks the user to confirm deleting a photo and reports the
 * answer to an optional DeleteListener. Callers chain the constructor, setListener and
 * buildDialog, then call show; buildDialog has to run before show or dismiss, because both use the
 * dialog it creates.
 */
package com.quaretix.photoeditor.panels;

import android.content.Context;
import android.content.DialogInterface;

import com.quaretix.photoeditor.AppResources;

public class DeleteDialog {
    private android.support.v7.app.AlertDialog dialog;
    private DeleteListener listener;
    private Context context;

    public DeleteDialog(Context context) {
        this.context = context;
    }

    public DeleteDialog setListener(DeleteListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Calling this again replaces the dialog. The listener is read when a button is clicked, so a
     * listener set after building is still used.
     */
    public DeleteDialog buildDialog() {
        dialog = new android.support.v7.app.AlertDialog.Builder(context)
                .setMessage(AppResources.StringRes.del_photo)
                .setPositiveButton(AppResources.StringRes.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With no listener a button only closes the dialog, since AlertDialog
                        // buttons dismiss it after the click.
                        if(listener != null){
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(AppResources.StringRes.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(listener != null){
                            listener.onCancel();
                        }
                    }
                })
                .create();

        return this;
    }

    public void show(){
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public interface DeleteListener{
        void onConfirm();

        void onCancel();
    }
}
