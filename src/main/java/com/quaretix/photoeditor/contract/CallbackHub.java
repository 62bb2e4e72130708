/*
 * Holds one shared registry of editor listeners in a lazily created singleton. Each part of the
 * editor registers its listener through a setter, and other code fetches it through the matching
 * getter to call into it. Implementing EditCallbacks lets the nested listener types be named here
 * without qualification. The hub can be dropped in two ways: releaseInstance always drops it,
 * while releaseIfIndex drops it only when the given value equals the one last passed to setIndex.
 * resetListeners clears only the panel listeners and keeps the instance.
 */
package com.quaretix.photoeditor.contract;

public class CallbackHub implements EditCallbacks {

    private static CallbackHub instance;
    /**
     * Owner tag written by setIndex and compared by releaseIfIndex. It starts at 0 on every new
     * instance, so releaseIfIndex(0) also releases a hub whose index was never set.
     */
    private int index;

    public static void setIndex(int index) {
        // Creates the hub first if none exists, so the tag always lands on the live instance. For
        // example, setIndex(3) followed by releaseIfIndex(2) leaves the hub in place, while
        // releaseIfIndex(3) drops it.
        getInstance();
        instance.index = index;
    }

    private ViewListener viewListener;
    private PageListener pageListener;
    private EditorListener editorListener;
    private FragmentListener fragmentListener;
    private TransformListener transformListener;
    private DecorationListener decorationListener;
    private FilterPanelListener filterPanelListener;
    private EffectListener effectListener;
    private BackgroundListener backgroundListener;
    private com.quaretix.common.util.MessageSink commonListener;
    private TickListener tickListener;
    private StickerListener stickerListener;
    private HistoryListener historyListener;
    private TextListener textListener;
    private MaskListener maskListener;

    // ---------------- getter/setter ----------------

    public static CallbackHub getInstance() {
        // After releaseInstance or a matching releaseIfIndex sets instance to null, the next call
        // builds a fresh hub whose listeners are all null and whose index is 0. Listeners
        // registered earlier must then be set again.
        if (instance == null) {
            synchronized (CallbackHub.class) {
                if (instance == null) {
                    instance = new CallbackHub();
                }
            }
        }
        return instance;
    }

    /**
     * Each getter returns null until its setter runs, and again after the hub clears that field,
     * so any result here may be null.
     */
    public ViewListener getViewListener() {
        return viewListener;
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public PageListener getPageListener() {
        return pageListener;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public EditorListener getEditorListener() {
        return editorListener;
    }

    public void setEditorListener(EditorListener editorListener) {
        this.editorListener = editorListener;
    }

    public FragmentListener getFragmentListener() {
        return fragmentListener;
    }

    public void setFragmentListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public TransformListener getTransformListener() {
        return transformListener;
    }

    public void setTransformListener(TransformListener transformListener) {
        this.transformListener = transformListener;
    }

    public DecorationListener getDecorationListener() {
        return decorationListener;
    }

    public void setDecorationListener(DecorationListener decorationListener) {
        this.decorationListener = decorationListener;
    }

    public FilterPanelListener getFilterPanelListener() {
        return filterPanelListener;
    }

    public void setFilterPanelListener(FilterPanelListener filterListener) {
        this.filterPanelListener = filterListener;
    }

    public BackgroundListener getBackgroundListener() {
        return backgroundListener;
    }

    public void setBackgroundListener(BackgroundListener backgroundListener) {
        this.backgroundListener = backgroundListener;
    }

    public com.quaretix.common.util.MessageSink getCommonListener() {
        return commonListener;
    }

    public void setCommonListener(com.quaretix.common.util.MessageSink commonListener) {
        this.commonListener = commonListener;
    }

    public TickListener getTickListener() {
        return tickListener;
    }

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    public StickerListener getStickerListener() {
        return stickerListener;
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    public HistoryListener getHistoryListener() {
        return historyListener;
    }

    public void setHistoryListener(HistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    public TextListener getTextListener() {
        return textListener;
    }

    public void setTextListener(TextListener textListener) {
        this.textListener = textListener;
    }

    public void setMaskListener(MaskListener maskListener) {
        this.maskListener = maskListener;
    }

    public MaskListener getMaskListener() {
        return this.maskListener;
    }

    /**
     * Full teardown: clearListeners empties the eleven panel listeners, then the four it keeps
     * (view, editor, common, fragment) are nulled here as well.
     */
    private void releaseAll() {
        clearListeners();
        viewListener = null;
        editorListener = null;
        commonListener = null;
        fragmentListener = null;
    }

    private void clearListeners() {
        transformListener = null;
        pageListener = null;
        decorationListener = null;
        filterPanelListener = null;
        backgroundListener = null;
        tickListener = null;
        stickerListener = null;
        historyListener = null;
        textListener = null;
        effectListener = null;
        maskListener = null;
    }

    /**
     * Tears the hub down only for the owner that last called setIndex. With no hub, or with a
     * different index, nothing changes.
     */
    public static void releaseIfIndex(int index) {
        if (instance == null) {
            return;
        }
        if (instance.index == index) {
            instance.releaseAll();
            instance = null;
        }
    }

    /**
     * Clears the eleven panel listeners but keeps the hub, its index, and the view, editor, common
     * and fragment listeners; unlike the two release methods, it does not drop the instance.
     */
    public static void resetListeners() {
        if (instance == null) {
            return;
        }
        instance.clearListeners();
    }

    public EffectListener getEffectListener() {
        return effectListener;
    }

    public void setEffectListener(EffectListener listener) {
        this.effectListener = listener;
    }

    /**
     * Unlike releaseIfIndex, this ignores the index and releases any existing hub.
     */
    public static void releaseInstance() {
        if (instance == null) {
            return;
        }

        instance.releaseAll();
        instance = null;
    }
}
