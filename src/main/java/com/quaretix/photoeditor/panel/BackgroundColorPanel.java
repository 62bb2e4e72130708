/*
 * Builds a row of color swatches for the text background and keeps a larger indicator view over
 * the swatch whose color is in use. initViews sizes each swatch from the screen width, adds one
 * swatch per palette color, and places the indicator over the one matching TextState.bgColor.
 * onClick sends the tapped swatch's color to the BackgroundListener from CallbackHub and then
 * moves the indicator. Each swatch carries its color as an Integer tag, which both onClick and
 * moveIndicatorTo read back.
 */
package com.quaretix.photoeditor.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaretix.common.util.DisplayUtils;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.bg.BgItemView;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks.BackgroundListener;
import com.quaretix.photoeditor.filter.ColorPalettes;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.TextState;
import com.quaretix.photoeditor.panels.BaseToolFragment;

public class BackgroundColorPanel extends BaseToolFragment implements View.OnClickListener {

	private BgItemView bgIndicator;

	@Override
	protected int getLayoutRes() {
		return AppResources.Layouts.fragment_bg_color;
	}

	@Override
	protected void initViews(View contentView) {
		bgIndicator = (BgItemView) contentView.findViewById(AppResources.Ids.bg_color_indicator);
		TextState textState = EditorManager.getInstance().getTextState();
		final int bg = textState.bgColor;

		LinearLayout bgColorCon = (LinearLayout) contentView.findViewById(AppResources.Ids.bg_color_container);
		// The width is split into one more slot than there are colors, and the extra slot becomes
		// the two half-swatch margins set below; with a 1080 px screen and 11 colors, each swatch
		// is 1080 / 12 = 90 px.
		float swatSize = (getResources().getDisplayMetrics().widthPixels / (float) (ColorPalettes.swatchColors.length + 1));
		final int size = (int) swatSize;
		final int height = DisplayUtils.dpToPx(40);
		ViewGroup.LayoutParams swatParams = new ViewGroup.LayoutParams(size, height);

		int findIndex = -1;

		for (int i = 0; i < ColorPalettes.swatchColors.length; ++i) {
			int color = ColorPalettes.swatchColors[i];
			BgItemView indicatorView = new BgItemView(getContext());
			indicatorView.setTag(Integer.valueOf(color));
			indicatorView.setIndicatorColor(color);
			indicatorView.setOnClickListener(BackgroundColorPanel.this);
			indicatorView.setLayoutParams(swatParams);
			bgColorCon.addView(indicatorView);

			// If the palette holds the same color twice, the last match wins.
			if (color == bg) {
				this.bgIndicator.setIndicatorColor(color);
				findIndex = i;
			}
		}

		final int margin = size / 2;

		ViewGroup.MarginLayoutParams conParams = (ViewGroup.MarginLayoutParams) bgColorCon.getLayoutParams();
		conParams.leftMargin = margin;
		conParams.rightMargin = margin;
		bgColorCon.setLayoutParams(conParams);

		ViewGroup.MarginLayoutParams indicatorParams = (ViewGroup.MarginLayoutParams) bgIndicator.getLayoutParams();
		// The indicator is 15% larger than a swatch so it shows around it; with 90 px swatches it
		// is 103 px wide.
		indicatorParams.width = (int) (size * 1.15f);
		indicatorParams.height = (int) (height * 1.15f);

		// The indicator is placed and shown only when the stored color is in the palette and
		// strokeWidth is 1; with margin 45, size 90 and width 103, index 2 gives 45 + 180 - 6 =
		// 219.
		if (findIndex >= 0 && textState.strokeWidth == 1) {
			indicatorParams.leftMargin = margin + findIndex * size - (indicatorParams.width - size) / 2;
			this.bgIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		BackgroundListener listener = CallbackHub.getInstance().getBackgroundListener();
		if (listener == null) {
			return;
		}

		listener.setBgColor((Integer) view.getTag());

		moveIndicatorTo(view);
	}

	private void moveIndicatorTo(View view) {
		int color = (Integer) view.getTag();
		// Swatch bounds are relative to the container, whose left margin is half a swatch, so this
		// center equals margin + index * size from initViews and both placements give the same
		// offset.
		int center = (view.getLeft() + view.getRight()) / 2;

		ViewGroup.MarginLayoutParams indicatorParams = (ViewGroup.MarginLayoutParams) bgIndicator.getLayoutParams();
		indicatorParams.leftMargin = center - (indicatorParams.width - view.getWidth()) / 2;
		bgIndicator.setLayoutParams(indicatorParams);

		bgIndicator.setIndicatorColor(color);
		if (bgIndicator.getVisibility() != View.VISIBLE) {
			bgIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getFragmentId() {
		return 168;
	}
}
