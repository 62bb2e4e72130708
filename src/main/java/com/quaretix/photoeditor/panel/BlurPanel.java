/*
 * Sets up the background blur panel. It fills in the text state's font family from the first photo
 * when unset, sets its stroke width to 3, locks transform, and wires a visibility toggle and an
 * opacity seek bar. On each tap the toggle reads strokeWidth from EditorManager's text state and
 * tells the BackgroundListener to hide or show the blurred background. On release the seek bar
 * writes opacity into the same state and unlocks transform. If no TransformListener is registered,
 * initViews stops before any listener is attached.
 */
package com.quaretix.photoeditor.panel;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks.BackgroundListener;
import com.quaretix.photoeditor.contract.EditCallbacks.TransformListener;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.model.TextState;
import com.quaretix.photoeditor.panels.AnimationFactory;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.xw.repo.BubbleSeekBar;

import java.util.List;

public class BlurPanel extends BaseToolFragment {

	private BubbleSeekBar	blurSeekBar;
	private TextView		blurToggle;
	private TextState		bgEditState;
	private boolean			initialized;

	@Override
	protected int getLayoutRes() {
		return AppResources.Layouts.fragment_blur;
	}

	@Override
	public int getFragmentId() {
		return 167;
	}

	@Override
	protected Animation createAnimation(int transit) {
		// Passes the same value that getFragmentId returns, whatever transit is.
		return AnimationFactory.createAnimation(167);
	}

	@Override
	protected void initViews(View contentView) {
		initialized = true;

		blurToggle = (TextView) contentView.findViewById(AppResources.Ids.bg_blur_visible);
		blurSeekBar = (BubbleSeekBar) contentView.findViewById(AppResources.Ids.bg_blur_seekbar);
		bgEditState = EditorManager.getInstance().getTextState();

		// An unset font family is filled from the first filter's current path, so the list must then
		// be non-empty. A null list returns here and leaves the panel with no listeners attached.
		if (bgEditState.getFontFamily() == null) {
			List<ProjectState> filters = EditorManager.getInstance().getPhotos();
			if (filters == null) {
				return;
			}

			bgEditState.setFontFamily(filters.get(0).getCurrentPath());
		}

		// Set before the toggle is wired, so a tap that still finds strokeWidth at 3 takes the
		// hide branch.
		bgEditState.setStrokeWidth(3);

		TransformListener listener = CallbackHub.getInstance().getTransformListener();
		if (listener == null) {
			return;
		}

		// Transform stays locked until the seek bar's getProgressOnActionUp callback stores a new opacity and unlocks
		// it.
		listener.setTransformLocked(true);

		blurToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				BackgroundListener listener = CallbackHub.getInstance().getBackgroundListener();
				if (listener == null) {
					return;
				}

				int strokeWidth = EditorManager.getInstance().getTextState().strokeWidth;

				// strokeWidth 3 hides the blur and shows the "on" icon, text and selected color;
				// any other value shows the blur with the "off" look.
				if (strokeWidth == 3) {
					listener.setBgBlurVisible(View.GONE);
					blurToggle.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_blur_on, 0, 0);
					blurToggle.setText(AppResources.StringRes.on);
					blurToggle.setTextColor(getResources().getColor(AppResources.Colors.item_selected));
				} else {
					listener.setBgBlurVisible(View.VISIBLE);
					blurToggle.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_blur_off, 0, 0);
					blurToggle.setText(AppResources.StringRes.off);
					blurToggle.setTextColor(getResources().getColor(AppResources.Colors.item_no_selected));
				}
			}
		});

		// The bar starts at the stored opacity; only getProgressOnActionUp writes it back, because
		// the other two callbacks are empty.
		blurSeekBar.setProgress(bgEditState.opacity);
		blurSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

			@Override
			public void onProgressChanged(int progress, float progressFloat) {
			}

			@Override
			public void getProgressOnFinally(int progress, float progressFloat) {
			}

			@Override
			public void getProgressOnActionUp(int progress, float progressFloat) {
				TransformListener listener = CallbackHub.getInstance().getTransformListener();
				if (listener == null) {
					return;
				}

				bgEditState.opacity = progress;
				listener.setTransformLocked(false);
			}
		});
	}
}
