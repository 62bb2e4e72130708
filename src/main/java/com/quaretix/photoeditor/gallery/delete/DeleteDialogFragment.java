/*
 * Asks the user to confirm deleting marked gallery items, then deletes their files and matching
 * favourite and album records while showing progress. collectMarked must run first to build the
 * queue and count, and setCallback must be set, since both ending paths call it. Confirming starts
 * a progress dialog whose show listener starts a one-second timer; the timer starts a paced stream
 * that deletes each item off the main thread and records it on the main thread. Completion reports
 * the recorded items as deleted, while a cancel, the back key or an error reports them as
 * restored, and both then release the timer, stream, dialog and fragment.
 */
package com.quaretix.photoeditor.gallery.delete;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quaretix.common.util.FileHelper;
import com.quaretix.common.util.FragmentDialogs;
import com.quaretix.common.util.ToastUtils;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.filter.ExecutorHolder;
import com.quaretix.photoeditor.database.DataAccess;
import com.quaretix.photoeditor.entity.AlbumRecord;
import com.quaretix.photoeditor.entity.FavRecord;
import com.quaretix.photoeditor.repository.AlbumRepository;
import com.quaretix.photoeditor.repository.FavRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeleteDialogFragment<T extends DeletableItem> extends Fragment
        implements DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * Set only by the positive button and read by the dismiss listener to choose between deleting
     * and cancelling.
     */
    private boolean confirmed;
    /**
     * Counts marked non-header items only; it is shown in the confirm message and used as the
     * progress maximum.
     */
    private int deleteCount;
    /**
     * Assigned in the show listener, so it is set before any item reaches recordDeleted.
     */
    private MaterialDialog progressDialog;

    /**
     * Both are disposed and cleared by releaseResources, which stops a pending timer or further
     * deletions.
     */
    private Disposable delayTimer;
    private Disposable deleteSubscription;

    private FavRepository favRepository;
    private AlbumRepository albumRepository;
    private FileHelper fileDeleter;

    private DeleteCallback<T> callback;

    /**
     * deleteMarkedItems iterates this list, so collectMarked must run before deletion starts.
     */
    private List<T> pendingItems;
    /**
     * Filled on the main thread in stream order and handed to the callback on completion or
     * cancel.
     */
    private List<T> deletedItems = new ArrayList<>();

    /**
     * Keeps list order but holds each marked header back until the next marked header or the end.
     * With H1, a, b, H2, c all marked, the queue is a, b, H1, c, H2 and deleteCount grows by 3;
     * unmarked items and unmarked headers are left out.
     */
    public void collectMarked(List<T> items) {
        pendingItems = new ArrayList<>();
        T groupHeader = null;
        // Each marked group header is queued after the items that follow it.
        for (T item : items) {
            if (item.isMarked()) {
                if (item.isGroupHeader()) {
                    if (groupHeader != null) {
                        pendingItems.add(groupHeader);
                    }
                    groupHeader = item;
                } else {
                    pendingItems.add(item);
                    deleteCount++;
                }
            }
        }

        // The last marked header has no later header to flush it, so it is queued here.
        if (groupHeader != null) {
            pendingItems.add(groupHeader);
        }
    }

    public void setCallback(DeleteCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layouts.fragment_delete, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset so the dismiss listener sees only a confirmation given in this dialog.
        confirmed = false;

        new AlertDialog.Builder(getActivity())
                .setMessage(getString(AppResources.StringRes.delete_photos, deleteCount))
                .setPositiveButton(AppResources.StringRes.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before dismiss, because dismissing runs the dismiss listener, which
                        // reads this flag.
                        confirmed = true;
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(AppResources.StringRes.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dialog is dismissed however it closes, so any close without
                        // confirmation cancels.
                        if (confirmed) {
                            showProgressDialog();
                        } else {
                            onDeleteCancelled();
                        }
                    }
                }).create().show();
    }

    /**
     * Builds a bar from 0 to deleteCount; cancelling this dialog runs onDeleteCancelled, and
     * touches outside do not cancel it.
     */
    private void showProgressDialog() {
        new MaterialDialog.Builder(getContext())
                 .title(AppResources.StringRes.deleting)
                 .titleGravity(GravityEnum.CENTER)
                 .negativeText(AppResources.StringRes.cancel)
                 .progress(false, deleteCount, true)
                 .canceledOnTouchOutside(false)
                 .cancelListener(new DialogInterface.OnCancelListener() {
                     @Override
                     public void onCancel(DialogInterface dialog) {
                         onDeleteCancelled();
                     }
                 })
                 .showListener(new DialogInterface.OnShowListener() {
                     @Override
                     public void onShow(DialogInterface dialog) {
                         // Stored so recordDeleted can advance the bar, and the timer starts only
                         // once the dialog is showing.
                         progressDialog = (MaterialDialog) dialog;
                         startDelayTimer();
                     }
                 })
                 .show();
    }

    /**
     * The timer emits once on a background scheduler, so deletion begins off the main thread;
     * disposing it before it fires means nothing is deleted.
     */
    private void startDelayTimer() {
        // Waits one second before deleting.
        delayTimer = Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) {
                        deleteMarkedItems();
                    }
                });
    }

    /**
     * The repositories and file helper are fetched each time deletion starts and are used by the
     * helpers below.
     */
    private void deleteMarkedItems() {
        favRepository = DataAccess.getFavRepository();
        albumRepository = DataAccess.getAlbumRepository();

        fileDeleter = new FileHelper(getContext());

        // Items are paired with a 100 ms tick so deletions are paced.
        Observable.fromIterable(pendingItems).observeOn(ExecutorHolder.executor)
                .filter(new Predicate<T>() {
                    @Override
                    public boolean test(T item) {
                        return item.isMarked();
                    }
                }).zipWith(Observable.interval(100L, TimeUnit.MILLISECONDS), new BiFunction<T, Long, T>() {
                    @Override
                    public T apply(T photo, Long tick) {
                        return photo;
                    }
                }).map(new Function<T, T>() {
                    @Override
                    public T apply(T item) {
                        // Headers delete nothing here, but they still reach onNext and are
                        // recorded and counted on the bar.
                        if (item.isGroupHeader()) {
                            return item;
                        }

                        // An item with sub items is a group: each sub path is deleted, then the
                        // album record keyed by the item's own path.
                        if (item.hasSubItems()) {
                            deleteFileGroup(item.getPath(), item.getSubPaths());
                        } else {
                            deleteFile(item.getPath());
                        }
                        return item;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so releaseResources can stop the stream when the user cancels.
                        deleteSubscription = disposable;
                    }

                    @Override
                    public void onNext(T item) {
                        DeleteDialogFragment.this.recordDeleted(item);
                    }

                    @Override
                    public void onComplete() {
                        finishDeletion();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The items handled before the failure are passed on as after a cancel.
                        ToastUtils.show(getContext(), AppResources.StringRes.error_io);
                        onDeleteCancelled();
                    }
                });
    }

    /**
     * Removes the file, then any favourite record keyed by the same path.
     */
    private void deleteFile(String path) {
        fileDeleter.deleteFile(path);
        removeFavRecord(path);
    }

    private void deleteFileGroup(String dirPath, List<String> files) {
        for (String file : files) {
            deleteFile(file);
        }
        removeAlbumRecord(dirPath);
    }

    private void removeFavRecord(String path) {
        FavRecord record = favRepository.findByKey(path);
        // A null result means the path has no record, so nothing is removed.
        if (record != null) {
            favRepository.remove(record);
        }
    }

    private void removeAlbumRecord(String dirPath) {
        AlbumRecord record = albumRepository.findByKey(dirPath);
        if (record != null) {
            albumRepository.remove(record);
        }
    }

    /**
     * Runs on the main thread for each emitted item, so the list and the bar are touched from one
     * thread.
     */
    private void recordDeleted(T item) {
        deletedItems.add(item);
        progressDialog.incrementProgress(1);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the release of the back key cancels, so one press cancels once, and returning true
        // consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onDeleteCancelled();
            return true;
        }
        return false;
    }

    /**
     * Reached only after every queued item was emitted without error.
     */
    private void finishDeletion() {
        ToastUtils.show(getContext(), AppResources.StringRes.delete_success);
        callback.onItemsDeleted(deletedItems);
        releaseResources();
    }

    /**
     * Only items recorded before the stop are in the list; items not yet reached are left out.
     */
    public void onDeleteCancelled() {
        callback.onItemsRestored(deletedItems);
        releaseResources();
    }

    private void releaseResources() {
        // Each disposable is disposed only while active and then cleared, so a second call does
        // nothing more to it.
        if (delayTimer != null && !delayTimer.isDisposed()) {
            delayTimer.dispose();
            delayTimer = null;
        }

        if (deleteSubscription != null && !deleteSubscription.isDisposed()) {
            deleteSubscription.dispose();
            deleteSubscription = null;
        }

        // Dismissing rather than cancelling means the cancel listener does not run again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Removal needs an attached activity, so it is skipped once the fragment is no longer
        // added.
        if (isAdded()) {
            FragmentDialogs.removeFragment(getActivity(), "DD");
        }
    }

    private void initViews(View view) {

    }

    @Override
    public void onClick(View v) {

    }
}
