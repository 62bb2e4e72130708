/*
 * Loads the chosen layout and builds the edit view, then acts as the editor's transform, history,
 * doodle and filter-panel callback. loadItems either asks LayoutCache for the layout list (the
 * reply arrives in onInfoLoaded) or goes straight to requestLayoutDetail. onDetailLoaded rewrites
 * the shared StrokeState and each ProjectState's mask according to the action code, and
 * startEditing then runs an RxJava chain of view stages on the schedulers they supply, handing the
 * result to the main thread. Only a successful result binds itemContainer and doodleView, so the
 * doodle and filter callbacks depend on a finished load. savedState is the snapshot that
 * revertEdit restores and commitEdit refreshes.
 */
package com.quaretix.photoeditor.layout;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.EditorHandler;
import com.quaretix.photoeditor.ads.ConfigHolder;
import com.quaretix.photoeditor.ads.DpeConfig;
import com.quaretix.photoeditor.edit.secondary.SecondaryBottomFragment;
import com.quaretix.photoeditor.edit.secondary.SecondaryUndoRedoFragment;
import com.quaretix.photoeditor.doodle.DoodleView;
import com.quaretix.photoeditor.handles.EditViewState;
import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.pipeline.layer.BackgroundTransform;
import com.quaretix.photoeditor.pipeline.layer.DecorationTransform;
import com.quaretix.photoeditor.pipeline.layer.ViewTask;
import com.quaretix.photoeditor.pipeline.layer.ViewTransform;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.contract.EditCallbacks.DecorationListener;
import com.quaretix.photoeditor.contract.EditCallbacks.FilterPanelListener;
import com.quaretix.photoeditor.contract.EditCallbacks.FragmentListener;
import com.quaretix.photoeditor.layout2.LayoutCache;
import com.quaretix.photoeditor.layout2.LayoutDetail;
import com.quaretix.photoeditor.layout2.LayoutEntry;
import com.quaretix.photoeditor.model.EditParams;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.MaskShape;
import com.quaretix.photoeditor.model.PenState;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.model.StrokeState;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the edit view for the current filters and handles transform, history, doodle and
 * filter-panel callbacks. Edit mode 3 uses the multi chain; modes 1, 2 and 4 use the single chain.
 */
public class EditLoader extends ViewTask
        implements DoodleView.DoodleCallback,
        LayoutCache.Listener,
        EditCallbacks.HistoryListener,
        EditCallbacks.FilterPanelListener,
        EditCallbacks.TransformListener {

    /**
     * Besides picking the chain, this decides whether collectFilterViews and getCurrentEditFilter
     * take their targets from ImageEditView children or from DecorationListener items. A value
     * outside 1 to 4 makes loadItems and startEditing do nothing beyond their handler messages.
     */
    private int editMode;
    /**
     * Read by onDetailLoaded to choose how much to reset: 1 resets the aspect ratio and then does
     * everything 2 does; 2 rebuilds borders and masks; 5 replaces only masks; 4 resets a lone
     * item; any other code just restarts the chain.
     */
    private int action;
    private Context appContext;
    private ViewGroup editRoot;
    private ViewGroup itemContainer;
    private DoodleView doodleView;
    private PenState doodleSettings;
    /**
     * The aspect ratio is copied into each AspectFitter when it is built, so a new ratio takes
     * effect only on the next chain run.
     */
    private StrokeState state;
    /**
     * Stays null until the first successful load, and commitEdit and revertEdit both return early
     * while it is null.
     */
    private StrokeState savedState;
    /**
     * Indexed in parallel with the layout's pointGroups and with the view ids that swapItems looks
     * up.
     */
    private List<ProjectState> items;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set by startEditing and cleared in a result handler, after a present view group is attached
     * or when the chain yields nothing. While set, startEditing returns at once.
     */
    private boolean busy = false;

    public EditLoader(int editMode, ViewGroup container,
                      EditorHandler editorHandler, int action) {
        super(161, container, editorHandler);
        this.editMode = editMode;
        this.action = action;
        this.state = EditorManager.getInstance().getStrokeState();
        this.items = EditorManager.getInstance().getPhotos();
    }

    /**
     * Stores size and context for later reloads. An item without a layerState forces action 1, and
     * actions 1 and 2 reset layoutIndex to 0.
     */
    public void loadItems(Context context, int width, int height) {
        // Size and context are kept so that setAspectRatio and the mode-3 filter setters can rerun
        // this method later with the same values.
        viewWidth = width;
        viewHeight = height;
        appContext = context;
        editorHandler.sendEmptyMessage(1);
        editorHandler.sendEmptyMessage(4);

        for (ProjectState item : items) {
            if (item.layerState == null) {
                action = 1;
                break;
            }
        }
        switch (action) {
            case 1:
            case 2:
                state.layoutIndex = 0;
                break;
            default:break;
        }
        // The item count doubles as the layout id the cache is keyed by. For example, 3 photos
        // with a cached id of 2 trigger a new list request.
        int photoCount = items.size();
        switch (editMode) {
            case 1:
            case 2:
            case 4:
                // The layout list is requested only when the cached id differs from the item
                // count. onInfoLoaded then caches it and continues with requestLayoutDetail.
                if (LayoutCache.getInstance().getLayoutId() != photoCount) {
                    LayoutCache.getInstance().requestLayouts(context, this, photoCount);
                } else {
                    requestLayoutDetail(state.layoutIndex, photoCount);
                }
                break;
            case 3:
                startEditing();
                break;
            default:break;
        }
    }

    /**
     * Asks for the detail of the entry at layoutIndex; the reply comes back through onDetailLoaded
     * or onDetailFailed.
     */
    private void requestLayoutDetail(int layoutIndex, int photoCount) {
        // This instance is passed as the listener, so each request ends in one of this class's
        // callbacks.
        LayoutEntry entry = LayoutCache.getInstance().getEntry(layoutIndex);
        LayoutCache.getInstance().requestLayout(appContext, EditLoader.this, photoCount, entry);
    }

    private void startEditing() {
        // A call made while a chain is running is dropped, not queued, so a setting changed in the
        // meantime appears only after a later call.
        if (isBusy()) return;
        editorHandler.sendEmptyMessage(1);
        busy = true;
        clearCache();
        // editRoot is created once and reused by every run. Each chain starts from an Optional
        // wrapping it, and onDetailLoaded empties it before a full rebuild.
        if (editRoot == null) {
            editRoot = new RelativeLayout(appContext);
        }

        switch (editMode) {
            case 1:
            case 2:
            case 4:
                runSingleChain();
                break;
            case 3:
                runMultiChain();
                break;
            default:break;
        }
    }

    private void runSingleChain() {
        // The stages are rebuilt on every run so that the fitter sees the current aspectRatio and
        // view size. Each map passes the Optional on, and the result returns to the main thread
        // before any view is attached.
        AspectFitter fitter = new AspectFitter(editMode, editorHandler, viewWidth, viewHeight, state.aspectRatio);
        ContainerSizer sizer = new ContainerSizer(editorHandler);
        BackgroundTransform bgTransform = new BackgroundTransform(editorHandler, true, false);
        ViewPlacer placer = new ViewPlacer(editorHandler);
        DecorationTransform decorator = new DecorationTransform(editorHandler);
        ViewTransform transform = new ViewTransform(editorHandler);
        BitmapFillTask imageLoader = new BitmapFillTask(editorHandler);
        Observable.just(
                Optional.of(editRoot))
                .observeOn(fitter.getScheduler())
                .map(fitter)
                .map(bgTransform)
                .map(sizer)
                .map(placer)
                .map(decorator)
                .map(transform)
                .observeOn(imageLoader.getScheduler())
                .map(imageLoader)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Optional<ViewGroup>>() {
                    @Override
                    public void accept(Optional<ViewGroup> viewGroupOptional) {
                        handleResult(viewGroupOptional);
                    }

                    public void handleResult(Optional<ViewGroup> optional) {
                        // Sent before the check, so the handler gets it for both an empty and a
                        // present result.
                        editorHandler.sendEmptyMessage(2);
                        if(!optional.isPresent()) {
                            busy = false;
                            sendErrorMessage();
                            return;
                        }
                        ViewGroup vp = optional.get();
                        // Taken only from the first successful load, so revertEdit reverts to
                        // that snapshot until commitEdit copies into it.
                        if(savedState == null) {
                            savedState = state.duplicate();
                        }
                        // The parent check keeps a rerun, which yields the same reused editRoot,
                        // from adding it to container a second time; addView throws for a view
                        // that already has a parent.
                        vp.setTag("ll");
                        if(vp.getParent() == null) container.addView(vp);
                        // The listeners are registered only after a successful load, so
                        // CallbackHub reaches this loader only once its views exist.
                        CallbackHub.getInstance().setTransformListener(EditLoader.this);
                        CallbackHub.getInstance().setHistoryListener(EditLoader.this);
                        CallbackHub.getInstance().setFilterPanelListener(EditLoader.this);
                        editorHandler.sendEmptyMessage(5);
                        busy = false;
                        bindDoodleView();
                    }
                });
    }

    /**
     * With action 1, aspectRatio is set to -1 before the fitter is built, because the fitter reads
     * it. Layout JSON loads before fitting, and items are refilled after the background.
     */
    private void runMultiChain() {
        if(action == 1) {
            state.aspectRatio = -1;
        }
        LayoutJsonLoader jsonLoader = new LayoutJsonLoader(editorHandler, items);
        AspectFitter fitter = new AspectFitter(editMode, editorHandler, viewWidth, viewHeight, state.aspectRatio);
        BackgroundTransform bgTransform = new BackgroundTransform(editorHandler, true, false);
        ViewItemFiller itemFiller = new ViewItemFiller(editorHandler);
        DecorationTransform decorator = new DecorationTransform(editorHandler);
        ViewTransform transform = new ViewTransform(editorHandler);
        FrameFillTask frameFiller = new FrameFillTask(editorHandler, appContext);
        // Unlike the single chain, this one begins on the JSON loader's scheduler and ends with
        // frame filling instead of bitmap filling. ViewItemFiller stands where the sizer and
        // placer stand in the single chain.
        Observable.just(
                Optional.of(editRoot))
                .observeOn(jsonLoader.getScheduler())
                .map(jsonLoader)
                .observeOn(fitter.getScheduler())
                .map(fitter)
                .map(bgTransform)
                .map(itemFiller)
                .map(decorator)
                .map(transform)
                .observeOn(frameFiller.getScheduler())
                .map(frameFiller)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Optional<ViewGroup>>() {
                    @Override
                    public void accept(Optional<ViewGroup> viewGroupOptional) {
                        handleResult(viewGroupOptional);
                    }

                    // Mirrors the single chain's handler line for line, so a change to one
                    // normally belongs in both.
                    public void handleResult(Optional<ViewGroup> optional) {
                        editorHandler.sendEmptyMessage(2);
                        if(!optional.isPresent()) {
                            busy = false;
                            sendErrorMessage();
                            return;
                        }
                        ViewGroup vp = optional.get();
                        if(savedState == null) {
                            savedState = state.duplicate();
                        }
                        vp.setTag("ll");
                        if(vp.getParent() == null) container.addView(vp);
                        CallbackHub.getInstance().setTransformListener(EditLoader.this);
                        CallbackHub.getInstance().setHistoryListener(EditLoader.this);
                        CallbackHub.getInstance().setFilterPanelListener(EditLoader.this);
                        editorHandler.sendEmptyMessage(5);
                        busy = false;
                        bindDoodleView();
                    }
                });
    }

    /**
     * Expects views with these tags inside container. Marking the doodle view unmodified means
     * commitEdit and revertEdit react only to later strokes.
     */
    private void bindDoodleView() {
        itemContainer = (ViewGroup)container.findViewWithTag("lgt");
        doodleView = (DoodleView)container.findViewWithTag("dd");
        doodleView.setCallback(this);
        doodleSettings = EditorManager.getInstance().getPenState();

        // The pen records the doodle view's layout width and height, which the chain has just set,
        // so the stroke data is tied to the current canvas size.
        doodleSettings.penX = doodleView.getLayoutParams().width;
        doodleSettings.penY = doodleView.getLayoutParams().height;
        // The view is loaded from the stored strokes, and commitEdit copies them back only when
        // the view reports a change.
        doodleView.setDoodleList(doodleSettings.strokes);
        setLineWeight(doodleSettings.penMode);
        doodleView.setModified(false);

        // The decoration canvas is optional; when it is present, its decoration is cleared on
        // every successful load.
        ItemCanvas canvas = (ItemCanvas)container.findViewWithTag("decv");
        if(canvas != null) canvas.clearDecoration();
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    /**
     * A reload reruns loadItems with action 3 in mode 3 and action 2 otherwise, which rebuilds the
     * views but keeps the scale signs, so a flip survives a quarter turn. Without a reload only the
     * chain rebuilds, using the new scale.
     */
    @Override
    public void setAspectRatio(float ratio, boolean reload) {
        // The decoration listener is used without a null check, so one must already be registered
        // in CallbackHub.
        DecorationListener decorationListener = CallbackHub.getInstance().getDecorationListener();
        decorationListener.hideDecoration();
        state.aspectRatio = ratio;
        if(reload) {
            action = (editMode == 3) ? 3 : 2;
            loadItems(appContext, viewWidth, viewHeight);
        } else {
            startEditing();
        }
    }

    /**
     * The three border setters only store their value; nothing is laid out again until
     * resetTransform or the next chain run.
     */
    @Override
    public void setInnerBorder(float border) {
        state.innerBorder = border;
    }

    @Override
    public void setOuterBorder(float border) {
        state.outerBorder = border;
    }

    @Override
    public void setCornerRadius(float radius) {
        state.cornerRadius = radius;
    }

    @Override
    public void resetTransform() {
        // Reruns only the sizer and placer, on the calling thread, against the existing editRoot
        // and its loaded views instead of starting a chain. revertEdit relies on this after
        // restoring borders, and editRoot must already exist.
        ContainerSizer sizer = new ContainerSizer(editorHandler);
        ViewPlacer placer = new ViewPlacer(editorHandler);
        sizer.layout(Optional.of(editRoot));
        placer.placeViews(Optional.of(editRoot));
        editRoot.invalidate();
    }

    @Override
    public void setLayoutIndex(int index) {
        // Picking the same index does nothing; otherwise action 5 makes onDetailLoaded replace
        // only the masks.
        if(state.layoutIndex == index) return;
        state.layoutIndex = index;
        setAction(5);
    }

    public void setAction(int action) {
        this.action = action;
        // getLayoutId holds the photo count the cache was filled for, which is why it is passed
        // where requestLayoutDetail expects a photo count.
        int layouts = LayoutCache.getInstance().getLayoutId();
        requestLayoutDetail(state.layoutIndex, layouts);
    }

    @Override
    public void swapItems(int fromIndex, int toIndex) {
        // Views are looked up by id, so each item view must carry its list index as its id. For
        // example, swapItems(0, 2) touches the views with ids 0 and 2 and list entries 0 and 2.
        ImageEditView viewA = (ImageEditView)editRoot.findViewById(fromIndex);
        ImageEditView viewB = (ImageEditView)editRoot.findViewById(toIndex);
        EditViewState stateA = new EditViewState();
        EditViewState stateB = new EditViewState();
        ProjectState overlayA = items.get(fromIndex);
        ProjectState overlayB = items.get(toIndex);

        // Both transforms are reset before the masks move, so neither photo keeps its old
        // transform in its new cell.
        overlayA.resetTransform();
        overlayB.resetTransform();

        stateA.maskShape = overlayA.layerState;
        stateB.maskShape = overlayB.layerState;

        // After the swap overlayA sits at toIndex and takes overlayB's mask, so each list position
        // keeps the mask it had and only the photos move.
        Collections.swap(items, fromIndex, toIndex);
        overlayA.layerState = stateB.maskShape;
        overlayB.layerState = stateA.maskShape;

        // Each view saves into its own EditViewState and then restores the other's, which
        // exchanges their display state; both are then refitted and taken out of edit.
        viewA.saveState(stateA);
        viewB.saveState(stateB);
        viewA.restoreState(stateB);
        viewB.restoreState(stateA);
        viewA.updateFitScale();
        viewA.setInEdit(false);
        viewA.invalidate();
        viewB.updateFitScale();
        viewB.setInEdit(false);
        viewB.invalidate();
    }

    @Override
    public void setTransformLocked(boolean locked) {
        // A fresh BackgroundTransform carrying the lock flag is applied straight to editRoot
        // outside any chain; the chains build theirs with true and false.
        BackgroundTransform bgTransform = new BackgroundTransform(editorHandler, false, locked);
        bgTransform.applyBackground(Optional.of(editRoot));
    }


    @Override
    public void commitEdit(int key) {
        if(savedState == null) return;
        // These keys go only to the filter targets and leave savedState and the strokes untouched.
        switch (key) {
            case 162:
            case 2580:
            case 2584:
            case 2585:
                List<FilterPanelListener> allListeners = collectFilterViews();
                for (FilterPanelListener view : allListeners) {
                    view.commitEdit(key);
                }
                break;
            case 4010:
                // Stores the current borders and radius where onDetailLoaded reads them back as
                // the "bc" defaults, then falls through to the default commit.
                DpeConfig dpeConfig = ConfigHolder.getInstance().getDpeConfig();
                dpeConfig.edit()
                        .putFloat(DpeConfig.keyTwo, state.innerBorder)
                        .putFloat(DpeConfig.keyOne, state.outerBorder)
                        .putFloat(DpeConfig.keyThree, state.cornerRadius)
                        .apply();
            default:
                // Strokes are copied back only if the doodle view changed since it was bound or
                // last reverted.
                savedState.copyFrom(state);
                if(doodleView.isModified()) {
                    doodleSettings.strokes.clear();
                    doodleSettings.strokes.addAll(doodleView.getCurrentDoodleList());
                }
        }
    }

    @Override
    public void revertEdit(int key) {
        if(savedState == null) return;
        switch (key) {
            case 162:
            case 2580:
            case 2584:
            case 2585:
                List<FilterPanelListener> allListeners = collectFilterViews();
                for (FilterPanelListener view : allListeners) {
                    view.revertEdit(key);
                }
                break;
            default:
                // The brush fields are checked first. If they differ, only they are restored and
                // laid out again, and doodle, aspect or layout changes wait for a further revert
                // call.
                if(!state.sameBrush(savedState)) {
                    state.copyBrushFrom(savedState);
                    setInnerBorder(state.innerBorder);
                    setOuterBorder(state.outerBorder);
                    setCornerRadius(state.cornerRadius);
                    resetTransform();
                } else {
                    if(doodleView.isModified()) {
                        doodleView.setDoodleList(doodleSettings.strokes);
                        doodleView.setModified(false);
                    }
                    // Aspect ratio takes precedence over layout index, so when both changed one
                    // call restores only the ratio. That restart is dropped if a chain is still
                    // running.
                    if(state.aspectRatio != savedState.aspectRatio) {
                        state.aspectRatio = savedState.aspectRatio;
                        setAspectRatio(state.aspectRatio, false);
                    } else if(state.layoutIndex != savedState.layoutIndex) {
                        setLayoutIndex(savedState.layoutIndex);
                    }
                }
                break;
        }
    }

    /**
     * A case-1 load sets aspectRatio (-1 for a single item, else detail.aspectRatio) and falls
     * through into case 2, so it also does the full rebuild.
     */
    @Override
    public void onDetailLoaded(LayoutEntry entry, LayoutDetail detail) {
        // A null entry ends the load with an error before action is examined.
        if(entry == null) {
            sendErrorMessage();
            return;
        }

        for (ProjectState item : items) {
            if (item.layerState == null) {
                action = 1;
                break;
            }
        }
        switch (action) {
            // Written first, default still matches only codes with no case of their own, such as
            // 3, and for those it just restarts the chain.
            default:
                startEditing();
                break;
            case 1:
                if(items.size() == 1) {
                    state.aspectRatio = -1;
                } else {
                    state.aspectRatio = detail.aspectRatio;
                }
            case 2:
                // Both the reused root and container are emptied, so the next chain rebuilds every
                // view and handleResult adds editRoot back.
                if(editRoot != null) editRoot.removeAllViews();
                container.removeAllViews();
                // For "bc" entries a single item gets zero offsets. Several items use the values
                // stored in DpeConfig, defaulting to 0.66, 0.66 and 0. Other entry types take
                // detail's innerBorder, outerBorder and cornerRadius.
                if(entry.type.equals("bc")) {
                    if(items.size() == 1) {
                        state.innerBorder = 0f;
                        state.outerBorder = 0f;
                        state.cornerRadius = 0f;
                    } else {
                        DpeConfig dpeConfig = ConfigHolder.getInstance().getDpeConfig();
                        state.innerBorder = dpeConfig.getFloat(DpeConfig.keyTwo, 0.66f);
                        state.outerBorder = dpeConfig.getFloat(DpeConfig.keyOne, 0.66f);
                        state.cornerRadius = dpeConfig.getFloat(DpeConfig.keyThree, 0f);
                    }

                } else {
                    state.innerBorder = detail.innerBorder;
                    state.outerBorder = detail.outerBorder;
                    state.cornerRadius = detail.cornerRadius;
                }
                // Sends the same message handleResult would send, because no chain runs here to
                // send it.
                if(items == null || items.isEmpty()) {
                    editorHandler.sendEmptyMessage(2);
                    sendErrorMessage();
                    return;
                }
                // The loop counts layout cells, not items, so pointGroups must not outnumber
                // items. For example, 3 cells and 3 photos give photo i the points of cell i.
                // reset gets true only when action is 1, which arrives here by falling through.
                int cellCount = detail.pointGroups.size();
                for (int i = 0; i < cellCount; i++) {
                    items.get(i).reset(action == 1);
                    items.get(i).quality = 2;
                    items.get(i).layerState = new MaskShape();
                    items.get(i).layerState.localPoints = detail.pointGroups.get(i);
                }
                startEditing();
                break;
            // Reached through setLayoutIndex. Masks are replaced and transforms reset, while
            // filters and quality stay as they are.
            case 5:
                int cells = detail.pointGroups.size();
                for (int i = 0; i < cells; i++) {
                    items.get(i).layerState = new MaskShape();
                    items.get(i).layerState.localPoints = detail.pointGroups.get(i);
                    items.get(i).resetTransform();
                }
                startEditing();
                break;
            case 4:
                // Only a single-item project is reset, with false as case 2 passes for actions
                // other than 1, and given aspect ratio -1; with several items the chain just
                // reruns.
                if(items.size() == 1) {
                    items.get(0).reset(false);
                    state.aspectRatio = -1;
                }
                startEditing();
                break;
        }
    }

    @Override
    public void onDetailFailed() {
        sendErrorMessage();
    }

    @Override
    public void onInfoLoaded(int layouts) {
        // Caching the count means later loadItems calls with the same photo count skip the list
        // request.
        LayoutCache.getInstance().setLayoutId(layouts);
        requestLayoutDetail(state.layoutIndex, layouts);
    }

    @Override
    public void onInfoFailed() {
        Log.e("loader", "loadInfoError");
        sendErrorMessage();
    }

    @Override
    public void onLoadComplete(boolean hasState) {}

    @Override
    public void onSaveComplete(boolean clear) {}

    @Override
    public void onUndoStateChanged(boolean canUndo) {}

    @Override
    public void onRedoStateChanged(boolean canRedo) {}

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Each fragment lookup stops quietly when a step is missing; the buttons are updated only
        // when the panel becomes visible.
        if(!visible) return;
        FragmentListener fragmentListener = CallbackHub.getInstance().getFragmentListener();
        if(fragmentListener == null) return;
        SecondaryBottomFragment bottomFragment = (SecondaryBottomFragment)fragmentListener.findFragment(String.valueOf(2613));
        if(bottomFragment == null) return;
        SecondaryUndoRedoFragment undoRedoFragment = (SecondaryUndoRedoFragment)bottomFragment.findChildFragment(String.valueOf(2615));
        if(undoRedoFragment == null) return;
        undoRedoFragment.updateButtons(false, true);
    }

    //-------------------------------doodle-------------------------------------------
    @Override
    public void setCanEdit(boolean open) {
        // The stored pen colour is reapplied after toggling, which also undoes whatever
        // selectEraser set.
        doodleView.setCanEdit(open);
        setPenColor(doodleSettings.penColor);
    }

    @Override
    public void setPenColor(int color) {
        doodleSettings.penColor = color;
        doodleView.setPaintMode(1, color, null);
    }

    @Override
    public void selectEraser() {
        // Uses the same paint mode as setPenColor but with colour 0, and penColor is left
        // unchanged, so setPenColor or setCanEdit brings the pen back.
        doodleView.setPaintMode(1, 0, null);
    }

    @Override
    public void setLineWeight(int size) {
        // Storing the weight in penMode lets bindDoodleView reapply it after each load.
        doodleSettings.penMode = size;
        doodleView.setLineWeight(size);
    }

    @Override
    public void undo() {
        // The doodle delegates assume doodleView, which stays null until the first successful load
        // has bound it.
        doodleView.undo();
    }

    @Override
    public void selectMosaic() {
    }

    @Override
    public void selectBlur() {
    }

    @Override
    public void redo() {
        doodleView.redo();
    }

    @Override
    public boolean canUndo() {
        return doodleView.canUndo();
    }

    @Override
    public boolean canRedo() {
        return doodleView.canRedo();
    }
    //----------------------------------Filter----------------------------------------------
    @Override
    public void applyFilter(EditParams effectParams) {
        // Adjustments are cleared on the params before they are handed out, so a newly chosen
        // filter starts with none. In mode 3, loadItems then goes straight to startEditing to
        // rebuild, unless no target was found.
        effectParams.resetAdjustments();
        List<FilterPanelListener> allViews = collectFilterViews();
        if(allViews.isEmpty()) return;
        for (FilterPanelListener view : allViews) {
            view.applyFilter(effectParams);
        }
        if(editMode == 3) {
            loadItems(appContext, viewWidth, viewHeight);
        }
    }

    @Override
    public void applyAdjustments(EditParams effectParams) {
        List<FilterPanelListener> allViews = collectFilterViews();
        if(allViews.isEmpty()) return;
        for (FilterPanelListener view : allViews) {
            view.applyAdjustments(effectParams);
        }
        if(editMode == 3) {
            loadItems(appContext, viewWidth, viewHeight);
        }
    }

    @Override
    public void setFilterLevel(int level) {
        // Works like applyFilter, except that the adjustments in the targets are left as they are.
        List<FilterPanelListener> allViews = collectFilterViews();
        if(allViews.isEmpty()) return;
        for (FilterPanelListener view : allViews) {
            view.setFilterLevel(level);
        }
        if(editMode == 3) {
            loadItems(appContext, viewWidth, viewHeight);
        }
    }

    @Override
    public void setFilterAlpha(float alpha) {
        List<FilterPanelListener> allViews = collectFilterViews();
        if(allViews.isEmpty()) return;
        for (FilterPanelListener view : allViews) {
            view.setFilterAlpha(alpha);
        }
        if(editMode == 3) {
            loadItems(appContext, viewWidth, viewHeight);
        }
    }

    @Override
    public void showOriginal(boolean show) {
        // Unlike the other filter setters, this never reloads in mode 3.
        List<FilterPanelListener> allViews = collectFilterViews();
        if(allViews.isEmpty()) return;
        for (FilterPanelListener view : allViews) {
            view.showOriginal(show);
        }
    }

    @Override
    public EditParams getCurrentEditFilter() {
        // Falls back to the first item's paintState when no view is in edit or no frame item is
        // selected, so items must not be empty.
        if(editMode != 3) {
            ImageEditView view = findEditingFilterView();
            if(view == null) return items.get(0).paintState;
            return view.getCurrentEditFilter();
        } else {
            DecorationListener decorationListener = CallbackHub.getInstance().getDecorationListener();
            OverlayItem item = decorationListener.getSelectedItem();
            if(item == null || !(item instanceof FrameOverlayItem)) {
                return items.get(0).paintState;
            }
            FrameOverlayItem overlayItem = (FrameOverlayItem)item;
            return overlayItem.getCurrentEditFilter();
        }
    }

    /**
     * Treats every child of itemContainer as an ImageEditView and returns the first with inEdit
     * set.
     */
    private ImageEditView findEditingFilterView() {
        int childCount = itemContainer.getChildCount();
        ImageEditView view;
        for (int i = 0; i < childCount; i++) {
            view = (ImageEditView)itemContainer.getChildAt(i);
            if(view.inEdit) return view;
        }
        return null;
    }

    /**
     * Outside mode 3, the first view in edit replaces everything gathered so far: children [A, B
     * in edit, C] give [B], and with none in edit every child is returned. In mode 3, a selected
     * frame item is returned on its own; otherwise every pic item is returned, cast to
     * FrameOverlayItem.
     */
    private List<FilterPanelListener> collectFilterViews() {
        List<FilterPanelListener> filterPanelListeners = new ArrayList<>();
        if(editMode != 3) {
            int childCount = itemContainer.getChildCount();
            ImageEditView view;
            for (int i = 0; i < childCount; i++) {
                view = (ImageEditView)itemContainer.getChildAt(i);
                if(view.inEdit) {
                    filterPanelListeners.clear();
                    filterPanelListeners.add(view);
                    break;
                }
                filterPanelListeners.add(view);
            }
        } else {
            DecorationListener decorationListener = CallbackHub.getInstance().getDecorationListener();
            OverlayItem item = decorationListener.getSelectedItem();
            FrameOverlayItem currentItem;
            if(item instanceof FrameOverlayItem) {
                filterPanelListeners.clear();
                currentItem = (FrameOverlayItem)item;
                filterPanelListeners.add(currentItem);
            }
            if(filterPanelListeners.isEmpty()) {
                for (OverlayItem picItem : decorationListener.getPicItems()) {
                    currentItem = (FrameOverlayItem)picItem;
                    filterPanelListeners.add(currentItem);
                }
            }
        }
        return filterPanelListeners;
    }
}
