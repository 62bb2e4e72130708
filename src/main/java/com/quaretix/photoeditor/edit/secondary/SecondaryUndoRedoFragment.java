/*
 * A bar for modes 2576 and 2579 that shows either the mode's name or undo and redo buttons. Both
 * buttons start hidden. initViews shows the name, except in 2579 with existing strokes, where it
 * shows the buttons with undo opaque and redo dimmed. A tap goes through the hub's history
 * listener and then to updateButtons, which hides the name and sets each button's alpha from
 * canRedo and canUndo. setModeId must be called before the view is built.
 */
package com.quaretix.photoeditor.edit.secondary;

import android.view.View;
import android.widget.TextView;

import com.quaretix.common.view.ColorfulImageView;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.PenState;
import com.quaretix.photoeditor.panels.BaseToolFragment;

public class SecondaryUndoRedoFragment extends BaseToolFragment implements View.OnClickListener {

    private int modeId;

    private ColorfulImageView undoButton;
    private ColorfulImageView redoButton;
    private TextView modeNameView;
    private SecondaryBottomFragment parentFragment;
    
    public void setParentFragment(SecondaryBottomFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id here, not by tag.
        int id = view.getId();
        EditCallbacks.HistoryListener historyListener = CallbackHub.getInstance().getHistoryListener();
        if (historyListener == null) {
            return;
        }
        if (id == AppResources.Ids.edit_secondary_undo) {
            historyListener.undo();
        } else if (id == AppResources.Ids.edit_secondary_redo) {
            historyListener.redo();
        }
        // Both buttons are refreshed after every tap. Example: if after an undo canRedo is true
        // and canUndo is false, redo gets alpha 255 and undo gets 50.
        updateButtons(historyListener.canRedo(), historyListener.canUndo());
    }

    @Override
    protected void initViews(View view) {
        undoButton = (ColorfulImageView) view.findViewById(AppResources.Ids.edit_secondary_undo);
        redoButton = (ColorfulImageView) view.findViewById(AppResources.Ids.edit_secondary_redo);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // These stay hidden until updateButtons runs. In a mode with no strokes, only the name is
        // shown.
        redoButton.setVisibility(View.GONE);
        undoButton.setVisibility(View.GONE);
        modeNameView = (TextView) view.findViewById(AppResources.Ids.mode_name);
        undoButton.setColor(getResources().getColor(AppResources.ColorRes.item_no_selected));
        redoButton.setColor(getResources().getColor(AppResources.ColorRes.item_no_selected));
        // Strokes are read from the shared EditorManager state, so opening doodle when strokes
        // already exist shows the buttons at once.
        PenState editorLayers = EditorManager.getInstance().getPenState();
        int strings;
        switch (modeId) {
            case 2576:
                strings = AppResources.StringRes.mosaic;
                break;
            case 2579:
                strings = AppResources.StringRes.doodle;
                // with existing strokes the undo/redo buttons replace the mode name
                if (editorLayers.strokes.size() > 0) {
                    updateButtons(false, true);
                    return;
                }
                break;
            default:
                strings = -1;
        }
        // Resource ids here are positive, so the default -1 leaves the name view untouched.
        if (strings > 0) {
            modeNameView.setText(strings);
            modeNameView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.doodle_undo_redo;
    }

    public void updateButtons(boolean redoEnabled, boolean undoEnabled) {
        // Each visibility is checked before it is set, so repeated calls change only what differs.
        if (modeNameView.getVisibility() != View.GONE) {
            modeNameView.setVisibility(View.GONE);
        }
        if (redoButton.getVisibility() != View.VISIBLE) {
            redoButton.setVisibility(View.VISIBLE);
        }
        if (undoButton.getVisibility() != View.VISIBLE) {
            undoButton.setVisibility(View.VISIBLE);
        }
        // Alpha uses a 0–255 scale: 255 is fully opaque for an enabled button and 50 dims a
        // disabled one. The buttons stay clickable either way.
        if (redoEnabled) {
            redoButton.setAlpha(255);
        } else {
            redoButton.setAlpha(50);
        }
        if (undoEnabled) {
            undoButton.setAlpha(255);
        } else {
            undoButton.setAlpha(50);
        }
    }

    @Override
    public int getFragmentId() {
        return 2615;
    }
}
