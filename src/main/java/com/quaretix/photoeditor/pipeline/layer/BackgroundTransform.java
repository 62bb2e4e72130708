/*
 * Pipeline step that makes sure the container holds one background view tagged "bg", sized to the
 * container's layout params. It configures that view from the editor's TextState: a plain colour
 * when strokeWidth is 1, a loaded background when it is 3. The view is then registered as the
 * hub's background listener. The input Optional is passed on unchanged, so the next step gets the
 * same container.
 */
package com.quaretix.photoeditor.pipeline.layer;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.bg.BgPreviewView;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.TextState;

public class BackgroundTransform extends HandlerTransform {
    private boolean withShadow;
    private boolean withBorder;

    @Override
    public Object apply(Object o) {
        return applyBackground((Optional) o);
    }

    public BackgroundTransform(Handler handler, boolean withShadow, boolean withBorder) {
        super(handler);
        this.withShadow = withShadow;
        this.withBorder = withBorder;
    }

    /**
     * An empty input is returned as it is. The view found by tag is reused, so repeated runs
     * update one view instead of stacking new ones.
     */
    public Optional<ViewGroup> applyBackground(Optional<ViewGroup> param) {
        if(!param.isPresent()) {
            return param;
        } else {
            ViewGroup container = param.get();
            TextState state = EditorManager.getInstance().getTextState();
            BgPreviewView bgView = (BgPreviewView)container.findViewWithTag("bg");
            if(bgView == null) {
                bgView = new BgPreviewView(container.getContext(), state, container.getLayoutParams().width, container.getLayoutParams().height);
                container.addView(bgView);
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bgView.getLayoutParams();
            if(lp == null) {
                lp = new RelativeLayout.LayoutParams(container.getLayoutParams().width, container.getLayoutParams().height);
            }

            // Layout params are only reassigned when the size differs, since setLayoutParams
            // requests a new layout pass.
            if(lp.width != container.getLayoutParams().width || lp.height != container.getLayoutParams().height) {
                lp.width = container.getLayoutParams().width;
                lp.height = container.getLayoutParams().height;
                bgView.setLayoutParams(lp);
            }

            // Any strokeWidth other than 1 or 3 leaves the view's current content unchanged.
            switch(state.strokeWidth) {
                case 1:
                    bgView.setBgColor(state.bgColor);
                    break;
                case 3:
                    bgView.loadBackground(state.getFontFamily(), this.withShadow, state.opacity, this.withBorder);
            }

            // The tag is set here, after any creation, so the next run's lookup finds this view.
            bgView.setTag("bg");
            CallbackHub.getInstance().setBackgroundListener(bgView);
            return param;
        }
    }
}
