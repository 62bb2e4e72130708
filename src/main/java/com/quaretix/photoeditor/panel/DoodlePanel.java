/*
 * Controls the doodle tool: an eraser button, a paint button, five brush-size dots and a row of
 * color swatches with a moving indicator. Taps go through onClick, which forwards eraser, pen
 * color and line weight choices to the HistoryListener from CallbackHub and keeps the buttons'
 * selected look in step. Any choice other than the eraser switches the buttons to show paint.
 * initViews reads the starting size and color from EditorManager's PenState, and the panel turns
 * editing on through setCanEdit while its view exists.
 */
package com.quaretix.photoeditor.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaretix.common.util.DisplayUtils;
import com.quaretix.common.view.DotView;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.bg.BgItemView;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks.HistoryListener;
import com.quaretix.photoeditor.filter.ColorPalettes;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.PenState;
import com.quaretix.photoeditor.panels.BaseToolFragment;

public class DoodlePanel extends BaseToolFragment implements View.OnClickListener {

	private TextView		eraserText;
	private TextView		paintText;
	/**
	 * Larger marker placed over the swatch of the current pen color.
	 */
	private BgItemView		colorIndicator;

	/**
	 * The dot currently marked selected; it stays null if penMode matched none of the five sizes,
	 * which the null checks in onClick allow for.
	 */
	private DotView			selectedSizeDot;
	private DotView			sizeDot1;
	private DotView			sizeDot2;
	private DotView			sizeDot3;
	private DotView			sizeDot4;
	private DotView			sizeDot5;

	@Override
	protected int getLayoutRes() {
		return AppResources.Layouts.fragment_doodle;
	}

	@Override
	protected void initViews(View contentView) {
		eraserText = (TextView) contentView.findViewById(AppResources.Ids.doodle_eraser);
		paintText = (TextView) contentView.findViewById(AppResources.Ids.doodle_paint);

		sizeDot1 = (DotView) contentView.findViewById(AppResources.Ids.doodle_1x);
		// The five dots get radii from 5 dp up to 12.5 dp, in the same order as the weights 1 to
		// 12 that they send.
		sizeDot1.setRadius(DisplayUtils.dpToPx(5.0f));

		sizeDot2 = (DotView) contentView.findViewById(AppResources.Ids.doodle_2x);
		sizeDot2.setRadius(DisplayUtils.dpToPx(6.0f));

		sizeDot3 = (DotView) contentView.findViewById(AppResources.Ids.doodle_3x);
		sizeDot3.setRadius(DisplayUtils.dpToPx(7.5f));

		sizeDot4 = (DotView) contentView.findViewById(AppResources.Ids.doodle_4x);
		sizeDot4.setRadius(DisplayUtils.dpToPx(10.0f));

		sizeDot5 = (DotView) contentView.findViewById(AppResources.Ids.doodle_5x);
		sizeDot5.setRadius(DisplayUtils.dpToPx(12.5f));

		eraserText.setOnClickListener(this);
		paintText.setOnClickListener(this);

		sizeDot1.setOnClickListener(this);
		sizeDot2.setOnClickListener(this);
		sizeDot3.setOnClickListener(this);
		sizeDot4.setOnClickListener(this);
		sizeDot5.setOnClickListener(this);

		PenState penState = EditorManager.getInstance().getPenState();
		// penMode values 1, 3, 6, 9 and 12 map to dots 1 to 5. onClick sends the same values
		// through setLineWeight, so both lists must change together. Any other penMode leaves no
		// dot preselected.
		if (penState.penMode == 1) {
			selectedSizeDot = sizeDot1;
			sizeDot1.setDotSelected(true);
		} else if (penState.penMode == 3) {
			selectedSizeDot = sizeDot2;
			sizeDot2.setDotSelected(true);
		} else if (penState.penMode == 6) {
			selectedSizeDot = sizeDot3;
			sizeDot3.setDotSelected(true);
		} else if (penState.penMode == 9) {
			selectedSizeDot = sizeDot4;
			sizeDot4.setDotSelected(true);
		} else if (penState.penMode == 12) {
			selectedSizeDot = sizeDot5;
			sizeDot5.setDotSelected(true);
		}

		colorIndicator = (BgItemView) contentView.findViewById(AppResources.Ids.doodle_color_indicator);
		final int penColor = penState.penColor;

		LinearLayout colorContainer = (LinearLayout) contentView.findViewById(AppResources.Ids.doodle_color_container);
		// Screen width is split into one slot per color plus one extra, which becomes the two
		// half-slot margins below; 1080 px and 11 colors give 90 px slots.
		float swatSize = (getResources().getDisplayMetrics().widthPixels / (float) (ColorPalettes.swatchColors.length + 1));
		final int size = (int) swatSize;
		final int height = DisplayUtils.dpToPx(27);
		ViewGroup.LayoutParams swatParams = new ViewGroup.LayoutParams(size, height);

		int findIndex = -1;

		for (int i = 0; i < ColorPalettes.swatchColors.length; ++i) {
			int color = ColorPalettes.swatchColors[i];
			BgItemView indicatorView = new BgItemView(getContext());
			indicatorView.setTag(Integer.valueOf(color));
			indicatorView.setIndicatorColor(color);
			indicatorView.setOnClickListener(DoodlePanel.this);
			indicatorView.setLayoutParams(swatParams);
			colorContainer.addView(indicatorView);

			// A match only sets the indicator's color and the index; with a duplicate color, the
			// last match wins.
			if (color == penColor) {
				this.colorIndicator.setIndicatorColor(color);
				findIndex = i;
			}
		}

		final int margin = size / 2;

		ViewGroup.MarginLayoutParams conParams = (ViewGroup.MarginLayoutParams) colorContainer.getLayoutParams();
		conParams.leftMargin = margin;
		conParams.rightMargin = margin;
		colorContainer.setLayoutParams(conParams);

		ViewGroup.MarginLayoutParams indicatorParams = (ViewGroup.MarginLayoutParams) colorIndicator.getLayoutParams();
		indicatorParams.width = (int) (size * 1.15f);
		// 15% larger than a swatch in both directions, so it frames the swatch beneath it.
		indicatorParams.height = (int) (height * 1.15f);

		// No other condition applies here: the indicator is shown whenever penColor is in the
		// palette; for index 3 with margin 45, size 90 and width 103, the left margin is 45 + 270
		// - 6 = 309.
		if (findIndex >= 0) {
			indicatorParams.leftMargin = margin + findIndex * size - (indicatorParams.width - size) / 2;
			this.colorIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onViewReady() {
		super.onViewReady();

		// Editing is turned on while this panel's view exists and off again in onViewDestroyed;
		// both steps are skipped when no HistoryListener is registered.
		HistoryListener listener = CallbackHub.getInstance().getHistoryListener();
		if (listener != null) {
			listener.setCanEdit(true);
		}
	}

	@Override
	protected void onViewDestroyed() {
		super.onViewDestroyed();

		HistoryListener listener = CallbackHub.getInstance().getHistoryListener();
		if (listener != null) {
			listener.setCanEdit(false);
		}
	}

	@Override
	public void onClick(View view) {
		HistoryListener listener = CallbackHub.getInstance().getHistoryListener();
		// With no HistoryListener, taps change neither the tool nor the buttons' look.
		if (listener == null) {
			return;
		}

		// Fixed ids are checked first; any other clicked view is taken to be a color swatch in the
		// last branch.
		if (view.getId() == AppResources.Ids.doodle_eraser) {

			listener.selectEraser();
			eraserText.setTextColor(getResources().getColor(AppResources.Colors.item_selected));
			eraserText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_eraser_on, 0, 0);

			paintText.setTextColor(getResources().getColor(AppResources.Colors.item_no_selected));
			paintText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_editor_doodle_paint_off, 0, 0);

		} else if (view.getId() == AppResources.Ids.doodle_paint) {

			// Re-sends the stored pen color through setPenColor.
			listener.setPenColor(EditorManager.getInstance().getPenState().penColor);
			showPaintSelected();

		} else if (view.getId() == AppResources.Ids.doodle_1x) {

			// Each size tap clears the previous dot before marking the new one, so only one dot
			// shows as selected.
			listener.setLineWeight(1);
			if (selectedSizeDot != null) selectedSizeDot.setDotSelected(false);
			sizeDot1.setDotSelected(true);
			selectedSizeDot = sizeDot1;
			showPaintSelected();

		} else if (view.getId() == AppResources.Ids.doodle_2x) {

			listener.setLineWeight(3);
			if (selectedSizeDot != null) selectedSizeDot.setDotSelected(false);
			sizeDot2.setDotSelected(true);
			selectedSizeDot = sizeDot2;
			showPaintSelected();

		} else if (view.getId() == AppResources.Ids.doodle_3x) {

			listener.setLineWeight(6);
			if (selectedSizeDot != null) selectedSizeDot.setDotSelected(false);
			sizeDot3.setDotSelected(true);
			selectedSizeDot = sizeDot3;
			showPaintSelected();

		} else if (view.getId() == AppResources.Ids.doodle_4x) {

			listener.setLineWeight(9);
			if (selectedSizeDot != null) selectedSizeDot.setDotSelected(false);
			sizeDot4.setDotSelected(true);
			selectedSizeDot = sizeDot4;
			showPaintSelected();

		} else if (view.getId() == AppResources.Ids.doodle_5x) {

			listener.setLineWeight(12);
			if (selectedSizeDot != null) selectedSizeDot.setDotSelected(false);
			sizeDot5.setDotSelected(true);
			selectedSizeDot = sizeDot5;
			showPaintSelected();
		} else {

			// Swatches carry their color as an Integer tag set in initViews; picking a color also
			// switches the buttons to paint.
			listener.setPenColor((Integer) view.getTag());
			moveIndicatorTo(view);
			showPaintSelected();
		}
	}

	/**
	 * Undoes the eraser look set in onClick's eraser branch and marks paint as the active tool.
	 */
	private void showPaintSelected() {
		eraserText.setTextColor(getResources().getColor(AppResources.Colors.item_no_selected));
		eraserText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_edit_eraser_off, 0, 0);

		paintText.setTextColor(getResources().getColor(AppResources.Colors.item_selected));
		paintText.setCompoundDrawablesWithIntrinsicBounds(0, AppResources.DrawableIds.icon_editor_doodle_paint_on, 0, 0);
	}

	private void moveIndicatorTo(View view) {
		int color = (Integer) view.getTag();
		// Swatch bounds are relative to the container, whose left margin is half a slot, so this
		// center equals margin + index * size from initViews and the indicator lands where
		// initViews would put it.
		int center = (view.getLeft() + view.getRight()) / 2;

		ViewGroup.MarginLayoutParams indicatorParams = (ViewGroup.MarginLayoutParams) colorIndicator.getLayoutParams();
		indicatorParams.leftMargin = center - (indicatorParams.width - view.getWidth()) / 2;
		colorIndicator.setLayoutParams(indicatorParams);

		colorIndicator.setIndicatorColor(color);
		if (colorIndicator.getVisibility() != View.VISIBLE) {
			colorIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getFragmentId() {
		return 2579;
	}
}
