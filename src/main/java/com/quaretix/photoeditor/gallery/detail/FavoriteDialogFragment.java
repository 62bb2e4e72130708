/*
 * Applies one favourite action, add or remove, to a batch of marked gallery items in three stages.
 * collectMarked picks the items and onActivityCreated asks for confirmation. An OK opens a
 * progress dialog whose onShow starts an RxJava pipeline; for each item it looks up the path in
 * the favourites repository and inserts or removes a record. Each processed item advances the
 * progress bar on the main thread. Completion, an error, Cancel and the back key all end in
 * release, which stops the pipeline, closes the progress dialog, raises a favourites-changed event
 * and removes the fragment by its tag.
 */
package com.quaretix.photoeditor.gallery.detail;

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
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quaretix.common.util.FragmentDialogs;
import com.quaretix.common.util.ToastUtils;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.filter.ExecutorHolder;
import com.quaretix.photoeditor.gallery.event.EventCenter;
import com.quaretix.photoeditor.gallery.delete.DeletableItem;
import com.quaretix.photoeditor.database.DataAccess;
import com.quaretix.photoeditor.entity.FavRecord;
import com.quaretix.photoeditor.repository.FavRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Batch add photos or remove from favorite list
 */

public class FavoriteDialogFragment<T extends DeletableItem> extends Fragment implements DialogInterface
        .OnKeyListener, View.OnClickListener {


    /**
     * 0 adds and 1 removes; collectMarked sets it, and updateFavorites reads it for every item.
     */
    private int actionMode;
    /**
     * Set only in the progress dialog's onShow, so it stays null when the user never confirms.
     */
    private MaterialDialog progressDialog;
    private List<T> selectedItems;
    /**
     * Shown in the confirmation message and used as the progress bar's maximum.
     */
    private int selectedCount;
    private boolean confirmed;
    /**
     * Obtained when the pipeline starts, and null before that.
     */
    private FavRepository database;
    /**
     * Subscription of the running pipeline, which release uses to stop it.
     */
    private Disposable disposable;

    /**
     * Keeps only marked items that are not group headers, so selectedCount is the number of photos
     * the action touches. Action 0 adds to favourites and 1 removes. The count adds to its current
     * value, so collect once per instance, before the fragment is shown.
     */
    public void collectMarked(List<T> items, int action) {
        selectedItems = new ArrayList<>();
        actionMode = action;
        for (T item : items) {
            if (item.isMarked() && !item.isGroupHeader()) {
                selectedItems.add(item);
                selectedCount++;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the delete layout; initViews has an empty body and does nothing with it.
        View view = inflater.inflate(AppResources.Layouts.fragment_delete, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dismiss listener runs for OK, Cancel and any other dismissal,
        // and only this flag tells them apart, so anything except OK ends in cancel().
        confirmed = false;
        // selectedCount fills the message's format argument.
        new AlertDialog.Builder(getActivity()).setMessage(getString(AppResources.StringRes
                .add_fav_tips, selectedCount))
                .setPositiveButton(AppResources.StringRes.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmed = true;
                        dialog.dismiss();
                    }
                }).setNegativeButton(AppResources.StringRes.cancel, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (confirmed) {
                            showProgressDialog();
                        } else {
                            cancel();
                        }
                    }

                }).create().show();
    }

    /**
     * The database work starts from onShow, so progressDialog is assigned before any item reaches
     * updateProgress. Cancelling this dialog tears the whole fragment down through cancel().
     */
    private void showProgressDialog() {
        // progress(false, selectedCount, true) asks for a determinate bar whose maximum is
        // selectedCount. Touches outside are ignored, so only an explicit cancel stops the work.
        new MaterialDialog.Builder(getContext()).titleGravity(GravityEnum.CENTER)
                .negativeText(AppResources.StringRes.cancel)
                .progress(false, selectedCount, true)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                })
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        progressDialog = (MaterialDialog) dialog;
                        updateFavorites();
                    }
                })
                .show();
    }

    private void updateFavorites() {
        database = DataAccess.getFavRepository();
        // Database calls run on ExecutorHolder.executor. Each item that passes through advances
        // the progress dialog by one, and completion shows the toast and releases the fragment; a
        // failed call shows an error toast instead.
        Observable.fromIterable(selectedItems).observeOn(ExecutorHolder.executor).filter(new Predicate<T>() {
            @Override
            public boolean test(T item) {
                // Items are checked again as they come through, so an item unmarked after
                // collectMarked is skipped and does not advance the progress bar.
                return item.isMarked();
            }
        }).zipWith(Observable.interval(100L, TimeUnit.MILLISECONDS), new BiFunction<T, Long, T>() {
            @Override
            public T apply(T t, Long aLong) {
                return t;
            }
        }).map(new Function<T, T>() {
            @Override
            public T apply(T item) {
                // Headers are passed on without any database call.
                if (item.isGroupHeader()) {
                    return item;
                }
                // Any actionMode other than 0 or 1 passes the item on without a database change.
                switch (actionMode) {
                    case 0:
                        addToFavorite(item.getPath());
                        break;
                    case 1:
                        remove(item.getPath());
                        break;
                }
                return item;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<T>() {
            @Override
            public void onNext(T item) {
                // Every emitted item adds one step to the bar, whatever the action did with it.
                updateProgress(item);
            }

            @Override
            public void onError(Throwable e) {
                // Items processed before the failure keep their changes; release then closes
                // everything just as a cancel would.
                ToastUtils.show(getContext(), AppResources.StringRes.error_io);
                release();
            }

            @Override
            public void onComplete() {
                onFavoritesUpdated();
            }

            // Kept so that release() can stop items still pending when the user cancels or presses
            // back.
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }
        });
    }

    /**
     * If a record already exists for the path, nothing happens, so adding a photo that is already
     * a favourite never creates a second record. The same timestamp is used to create the entity
     * and to insert it.
     */
    private void addToFavorite(String path) {
        // The photo's path is the key for looking up its favourite record.
        FavRecord record = database.findByKey(path);
        if (record != null) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        record = database.createEntity(timestamp);
        record.setPath(path);
        database.insert(record, timestamp);
    }

    private void remove(String path) {
        FavRecord record = database.findByKey(path);
        // A path with no record is skipped, so removing a photo that is not a favourite changes
        // nothing.
        if (record != null) {
            database.remove(record);
        }
    }

    private void updateProgress(T item) {
        // The item is not used; the bar just moves by one for each item the pipeline emits.
        progressDialog.incrementProgress(1);
    }

    private void initViews(View view) {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_UP is handled, so one back press cancels once instead of once for the down
        // event and again for the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            cancel();
            return true;
        }
        return false;
    }

    private void onFavoritesUpdated() {
        // Reached only when the pipeline completes; the toast is shown before release removes the
        // fragment.
        ToastUtils.show(getContext(), AppResources.StringRes.add_to_favorite);
        release();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Public entry used by PhotoGridFragment's back handling and by this fragment's own dialogs;
     * it does nothing beyond release.
     */
    public void cancel() {
        release();
    }

    /**
     * Shared by completion, cancel and the back key, so each step allows for the others having
     * run: the disposable is cleared after disposal, and the progress dialog may still be null if
     * it was never shown. The "fof" tag must match the tag PhotoGridFragment uses to add and
     * find this fragment.
     */
    private void release() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Raised on every path through release, including a cancel before any item changed.
        EventCenter.getInstance().notifyFavoritesChanged(null);
        FragmentDialogs.removeFragment(getActivity(), "fof");
    }

}
