/*
 * Edits the photo border: five preset labels and three seek bars for outer width, inner width and
 * corner radius drive the transform listener, and updateUi reads the values shown from the
 * editor's shared StrokeState. Each bar has a touch listener that turns a touch position into a
 * progress of 0 to 100 and sets it. setProgress fires the bar's progress listener, which sends the
 * scaled value to the controller, drops any preset and calls applyBorder. Picking a preset sets
 * borderPreset and the widths, then redraws the bars through updateUi, whose updatingUi flag keeps
 * those redraws from counting as manual edits. applyBorder asks the controller to resetTransform
 * whenever it is not busy.
 */
package com.quaretix.photoeditor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks.TransformListener;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.StrokeState;
import com.quaretix.photoeditor.tools.MathUtils;
import com.quaretix.photoeditor.panels.AnimationFactory;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.xw.repo.BubbleSeekBar;

public class BorderFragment extends BaseToolFragment implements View.OnClickListener {
    private TextView borderLabel0;
    private TextView borderLabel1;
    private TextView borderLabel2;
    private TextView borderLabel3;
    private TextView borderLabel4;
    private BubbleSeekBar outerSeekBar;
    private BubbleSeekBar innerSeekBar;
    private BubbleSeekBar radiusSeekBar;
    private TextView outerText;
    private TextView innerText;
    private TextView radiusText;
    private TextView selectedLabel;

    /**
     * Shared stroke state from EditorManager; this class writes only its borderPreset field.
     */
    private StrokeState config;
    
    /**
     * Taken from CallbackHub and possibly null; then bar changes and preset clicks reach no
     * controller.
     */
    private TransformListener borderController;

    /**
     * True while updateUi moves the bars, whose setProgress reports onProgressChanged.
     */
    private boolean updatingUi;

    @Override
    protected void initViews(View mainView) {
        borderLabel0 = (TextView) mainView.findViewById(AppResources.Ids.border_index_0);
        borderLabel1 = (TextView) mainView.findViewById(AppResources.Ids.border_index_1);
        borderLabel2 = (TextView) mainView.findViewById(AppResources.Ids.border_index_2);
        borderLabel3 = (TextView) mainView.findViewById(AppResources.Ids.border_index_3);
        borderLabel4 = (TextView) mainView.findViewById(AppResources.Ids.border_index_4);

        borderLabel0.setOnClickListener(this);
        borderLabel1.setOnClickListener(this);
        borderLabel2.setOnClickListener(this);
        borderLabel3.setOnClickListener(this);
        borderLabel4.setOnClickListener(this);

        outerSeekBar = (BubbleSeekBar) mainView.findViewById(AppResources.Ids.bg_border_outer_seekbar);
        innerSeekBar = (BubbleSeekBar) mainView.findViewById(AppResources.Ids.bg_border_inner_seekbar);
        radiusSeekBar = (BubbleSeekBar) mainView.findViewById(AppResources.Ids.bg_border_radius_seekbar);
        outerText = (TextView) mainView.findViewById(AppResources.Ids.bg_border_outer_text);
        innerText = (TextView) mainView.findViewById(AppResources.Ids.bg_border_inner_text);
        radiusText = (TextView) mainView.findViewById(AppResources.Ids.bg_border_radius_text);

        // updateUi reads outer width from outerBorder, inner width from innerBorder, radius from
        // cornerRadius, and the preset index from borderPreset, where -1 means none.
        config = EditorManager.getInstance().getStrokeState();
        borderController = CallbackHub.getInstance().getTransformListener();

        // Fills the bars, texts and highlighted label from the stored state before any listener is
        // attached.
        updateUi();

        // Replaces the bar's own touch handling. Returning true consumes each down, move and up,
        // so the bar's onTouchEvent never sees them, while other actions such as cancel return
        // false and go on to the bar. A press alone is only consumed; the progress follows the
        // finger on move and on release.
        outerSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!outerSeekBar.isThumbTouched(event)) {
                            return true;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        // map the touch position to a progress of 0..100
                        int width = outerSeekBar.getWidth();
                        // On a bar 400 px wide, a touch at x = 150 gives 150 / 400 * 100 = 37.5,
                        // cut to 37. A finger dragged past either end gives a value below 0 or
                        // above 100, which the clamp pins.
                        int progress = (int) ((event.getX() / width) * 100.0f);
                        progress = MathUtils.clamp(progress, 0, 100);
                        outerSeekBar.setProgress(progress);
                        return true;
                }
                return false;
            }
        });

        // Same position-to-progress mapping as the outer bar, here for the inner width.
        innerSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!innerSeekBar.isThumbTouched(event)) {
                            return true;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        int width = innerSeekBar.getWidth();
                        int progress = (int) ((event.getX() / width) * 100.0f);
                        progress = MathUtils.clamp(progress, 0, 100);
                        innerSeekBar.setProgress(progress);
                        return true;
                }
                return false;
            }
        });

        // Same mapping again; here the progress later becomes the corner radius unscaled.
        radiusSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!radiusSeekBar.isThumbTouched(event)) {
                            return true;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        int width = radiusSeekBar.getWidth();
                        int progress = (int) ((event.getX() / width) * 100.0f);
                        progress = MathUtils.clamp(progress, 0, 100);
                        radiusSeekBar.setProgress(progress);
                        return true;
                }
                return false;
            }
        });

        outerSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Skips the calls made by updateUi's setProgress, so redrawing the bars never
                // clears a preset or pushes values back. It also skips when there is no
                // controller.
                if (updatingUi || borderController == null) return;
                outerText.setText(String.valueOf(progress));
                // Progress 0..100 maps to a width of 0..2: progress 50 sends 1.0 and progress 33
                // sends 0.66. updateUi reverses this by multiplying by 100 and halving.
                borderController.setOuterBorder((progress * 2.0f) / 100.0f);
                // Any manual change drops the preset: borderPreset becomes -1 and the highlighted
                // label turns grey.
                resetSelection();
                applyBorder();
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        innerSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (updatingUi || borderController == null) return;
                innerText.setText(String.valueOf(progress));
                // Same 0..2 scale as the outer width: progress 20 sends 0.4.
                borderController.setInnerBorder((progress * 2.0f) / 100.0f);
                resetSelection();
                applyBorder();
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        radiusSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (updatingUi || borderController == null) return;
                radiusText.setText(String.valueOf(progress));
                // Unlike the widths, the radius is not scaled: progress 40 sends 40.
                borderController.setCornerRadius(progress);
                resetSelection();
                applyBorder();
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
    }

    /**
     * Ignored while there is no controller or it is busy. borderPreset is written before updateUi so
     * the matching label gets highlighted. Preset 0 zeroes all three values; presets 1 to 4 leave
     * the radius as it was.
     */
    private void onBorderSelected(int index) {
        if (borderController == null) {
            return;
        }
        if (borderController.isBusy()) {
            return;
        }
        config.borderPreset = index;
        // Preset widths use the bars' 0..2 scale. Preset 2 sends inner 0.66 and outer 1.0, which
        // updateUi shows as 33 and 50 when the config holds those values.
        switch (index) {
            case 0:
                borderController.setInnerBorder(0f);
                borderController.setOuterBorder(0f);
                borderController.setCornerRadius(0f);
                break;
            case 1:
                borderController.setInnerBorder(0.33f * 2.0f);
                borderController.setOuterBorder(0.33f * 2.0f);
                break;
            case 2:
                borderController.setInnerBorder((0.33f) * 2.0f);
                borderController.setOuterBorder(0.5f * 2.0f);
                break;
            case 3:
                borderController.setInnerBorder((0.2f) * 2.0f);
                borderController.setOuterBorder((0.3f) * 2.0f);
                break;
            case 4:
                borderController.setInnerBorder((0.5f) * 2.0f);
                borderController.setOuterBorder((0.7f) * 2.0f);
                break;
            default:
                break;
        }
        updateUi();
        applyBorder();
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.Layouts.fragment_border;
    }

    @Override
    public int getFragmentId() {
        return 4010;
    }

    @Override
    protected Animation createAnimation(int transit) {
        // The transit argument is ignored; every transition gets the same animation.
        return AnimationFactory.createAnimation(167);
    }

    @Override
    public void onClick(View v) {
        // Each label id maps to the preset with the same index; clicks from any other view do
        // nothing.
        if (v.getId() == AppResources.Ids.border_index_0) {
            onBorderSelected(0);
        } else if (v.getId() == AppResources.Ids.border_index_1) {
            onBorderSelected(1);
        } else if (v.getId() == AppResources.Ids.border_index_2) {
            onBorderSelected(2);
        } else if (v.getId() == AppResources.Ids.border_index_3) {
            onBorderSelected(3);
        } else if (v.getId() == AppResources.Ids.border_index_4) {
            onBorderSelected(4);
        }
    }

    private void updateUi() {
        // The float is scaled by 100 and truncated to int before the integer halving, so an
        // outerBorder of 0.66 becomes 66 and then 33, and 1.0 becomes 50.
        int outer = (int) (config.outerBorder * 100.0f) / 2;
        int inner = (int) (config.innerBorder * 100.0f) / 2;
        // The radius is shown as stored, truncated to a whole number.
        int radius = (int) config.cornerRadius;

        // The flag is raised only around the setProgress calls; the text views are set directly
        // and need no guard.
        updatingUi = true;
        outerSeekBar.setProgress(outer);
        outerText.setText(String.valueOf(outer));
        innerSeekBar.setProgress(inner);
        innerText.setText(String.valueOf(inner));
        radiusSeekBar.setProgress(radius);
        updatingUi = false;
        radiusText.setText(String.valueOf(radius));

        // The old label is greyed before the new one is chosen. borderPreset -1 leaves no label
        // highlighted.
        if (selectedLabel != null) {
            selectedLabel.setTextColor(getResources().getColor(AppResources.ColorIds.md_grey_800));
        }
        switch (config.borderPreset) {
            case -1:
                selectedLabel = null;
                break;
            case 0:
                selectedLabel = borderLabel0;
                break;
            case 1:
                selectedLabel = borderLabel1;
                break;
            case 2:
                selectedLabel = borderLabel2;
                break;
            case 3:
                selectedLabel = borderLabel3;
                break;
            case 4:
                selectedLabel = borderLabel4;
                break;
        }
        if (selectedLabel != null) {
            selectedLabel.setTextColor(getResources().getColor(AppResources.ColorIds.red));
        }
    }

    /**
     * Called on every manual bar change. The label is greyed, but selectedLabel still points at
     * it, so the next updateUi greys it once more before choosing a new one.
     */
    private void resetSelection() {
        config.borderPreset = -1;
        if (selectedLabel != null) {
            selectedLabel.setTextColor(getResources().getColor(AppResources.ColorIds.md_grey_800));
        }
    }

    /**
     * Both callers have already checked borderController for null. While the controller is busy,
     * the values have still gone to the setters but resetTransform is not called.
     */
    private void applyBorder() {
		if(borderController.isBusy())
				return;
        borderController.resetTransform();
    }


}
