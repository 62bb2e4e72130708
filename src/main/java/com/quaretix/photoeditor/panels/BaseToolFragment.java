/*
 * Base for editor tool panels: a subclass supplies a layout resource, a numeric id and view setup,
 * and this class inflates the layout and calls hooks around the view lifecycle. onCreateView
 * inflates without attaching, records the editor's current edit mode, then calls initViews;
 * onViewCreated and onDestroyView forward to optional hooks. Enter and exit animations come from
 * two overridable methods that return null unless a subclass overrides them.
 */
package com.quaretix.photoeditor.panels;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.quaretix.photoeditor.text.controller.TextStyleable;
import com.quaretix.photoeditor.model.EditorManager;

public abstract class BaseToolFragment extends Fragment {

    protected int layoutMode;

    private int defaultTransit = 160;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutRes(), container, false);
        // Read before initViews so a subclass can branch on layoutMode while it sets up its views.
        layoutMode = EditorManager.getInstance().getEditMode();
        initViews(rootView);

        return rootView;
    }

    /**
     * The tag is the fragment id as decimal text, for example id 2624 gives "2624"; PanelSwitcher
     * uses it when it shows panels.
     */
    public String getPanelTag() {
        return String.valueOf(getFragmentId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onViewReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        onViewDestroyed();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering takes createAnimation with the stored transit value; leaving takes
        // getDefaultAnimation, and the transit and nextAnim arguments are not used.
        if (enter) {
            return createAnimation(defaultTransit);
        }

        return getDefaultAnimation();
    }

    protected abstract void initViews(View container);

    protected abstract int getLayoutRes();

    public abstract int getFragmentId();

    protected void onViewReady() {

    }

    protected void onViewDestroyed() {

    }

    protected Animation getDefaultAnimation() {
        return null;
    }

    /**
     * transit is always 160 from this class.
     */
    protected Animation createAnimation(int transit) {
        return null;
    }

    /**
     * Does nothing here; a subclass can override it to receive a TextStyleable.
     */
    public void bindEditor(TextStyleable textStyleable) {

    }
}
