/*
 * Holds one slider for a retouch level. It starts at the first photo's paint level, or 0 when
 * there are no photos, and sends each change to the filter panel listener as it moves. Opening and
 * closing use a fixed animation from AnimationFactory.
 */
package com.quaretix.photoeditor.panel;

import android.view.View;
import android.view.animation.Animation;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.panels.AnimationFactory;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.xw.repo.BubbleSeekBar;

import java.util.List;

public class RetouchPanel extends BaseToolFragment {

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_retouch;
    }

    @Override
    protected void initViews(View root) {
        BubbleSeekBar seekBar = root.findViewById(AppResources.Ids.retouch_seekbar);
        List<ProjectState> filters = EditorManager.getInstance().getPhotos();
        // A null or empty photo list falls back to 0 instead of reading a paint state.
        seekBar.setProgress(filters == null || filters.isEmpty() ? 0 : filters.get(0).paintState.level);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Only this callback forwards, passing each progress value to setFilterLevel
                // unchanged; nothing is sent while no filter panel listener is registered.
                if (CallbackHub.getInstance().getFilterPanelListener() != null)
                    CallbackHub.getInstance().getFilterPanelListener().setFilterLevel(progress);
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
    }

    /**
     * The transit argument is ignored, so every transition uses the same animation code, 167.
     */
    @Override
    protected Animation createAnimation(int transit) {
        return AnimationFactory.createAnimation(167);
    }

    @Override
    public int getFragmentId() {
        return 2580;
    }

}
