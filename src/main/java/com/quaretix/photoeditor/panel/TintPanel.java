/*
 * Lets the user pick a tint color from eight dots and an alpha from a seek bar, and writes the
 * result into the current EditParams taken from the FilterPanelListener. While its view exists,
 * the panel is registered as the hub's MaskListener, so setMaskInverted calls from elsewhere swap
 * the palette and switch which tint field later picks write. Every change, whether a dot tap, a
 * palette switch or a seek bar release, ends in applyColorWithAlpha. That method rebuilds the
 * color with the chosen alpha, stores it and asks the listener to apply the adjustments.
 */
package com.quaretix.photoeditor.panel;

import android.graphics.Color;
import android.view.View;

import com.quaretix.common.view.DotView;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks.FilterPanelListener;
import com.quaretix.photoeditor.contract.EditCallbacks.MaskListener;
import com.quaretix.photoeditor.model.EditParams;
import com.quaretix.photoeditor.panels.BaseToolFragment;
import com.xw.repo.BubbleSeekBar;

/**
 * Tint panel with two palettes of eight dots. The palette in use decides whether the picked color
 * goes to editFilter.shadowTint or to editFilter.highlightTint.
 */
public class TintPanel extends BaseToolFragment implements View.OnClickListener, MaskListener {

	/**
	 * Eight colors per palette, one for each dot in order; the arrays must keep eight entries,
	 * since setMaskInverted reads indices 0 to 7.
	 */
	private static final int[]	shadowTintColors	= new int[] { 0xff000000, 0xff8f8f8f, 0xff000000, 0xffff5b6a, 0xfffa4251, 0xfff14385, 0xffe03e9c, 0xffc2e254 };
	private static final int[]	highlightTintColors	= new int[] { 0xfffee051, 0xffffa037, 0xff803f2b, 0xffb64c2b, 0xffef4825, 0xffff8300, 0xffffa200, 0xffc2e254 };

	private DotView				selectedDot;
	private EditParams			editFilter;

	/**
	 * Holds the RGB source for applyColorWithAlpha; its own alpha is discarded there.
	 */
	private int					currentColor;
	private boolean				tintingShadow;

	private DotView				colorDot1;
	private DotView				colorDot2;
	private DotView				colorDot3;
	private DotView				colorDot4;
	private DotView				colorDot5;
	private DotView				colorDot6;
	private DotView				colorDot7;
	private DotView				colorDot8;

	private BubbleSeekBar		tintSeekBar;

	@Override
	protected int getLayoutRes() {
		return AppResources.Layouts.fragment_tint;
	}

	@Override
	public int getFragmentId() {
		return 2585;
	}

	@Override
	protected void onViewReady() {
		super.onViewReady();
		CallbackHub.getInstance().setMaskListener(this);
	}

	@Override
	protected void onViewDestroyed() {
		super.onViewDestroyed();
		CallbackHub.getInstance().setMaskListener(null);
	}

	@Override
	protected void initViews(View contentView) {
		// Without a FilterPanelListener, no dot, seek bar or editFilter is set up.
		FilterPanelListener listener = CallbackHub.getInstance().getFilterPanelListener();
		if (listener == null) {
			return;
		}

		colorDot1 = (DotView) contentView.findViewById(AppResources.Ids.color_a);
		colorDot2 = (DotView) contentView.findViewById(AppResources.Ids.color_b);
		colorDot3 = (DotView) contentView.findViewById(AppResources.Ids.color_c);
		colorDot4 = (DotView) contentView.findViewById(AppResources.Ids.color_d);
		colorDot5 = (DotView) contentView.findViewById(AppResources.Ids.color_e);
		colorDot6 = (DotView) contentView.findViewById(AppResources.Ids.color_f);
		colorDot7 = (DotView) contentView.findViewById(AppResources.Ids.color_g);
		colorDot8 = (DotView) contentView.findViewById(AppResources.Ids.color_h);

		colorDot1.setSelectedBgColor(0xffff0000);
		colorDot2.setSelectedBgColor(0xffff0000);
		colorDot3.setSelectedBgColor(0xffff0000);
		colorDot4.setSelectedBgColor(0xffff0000);
		colorDot5.setSelectedBgColor(0xffff0000);
		colorDot6.setSelectedBgColor(0xffff0000);
		colorDot7.setSelectedBgColor(0xffff0000);
		colorDot8.setSelectedBgColor(0xffff0000);

		colorDot1.setOnClickListener(this);
		colorDot2.setOnClickListener(this);
		colorDot3.setOnClickListener(this);
		colorDot4.setOnClickListener(this);
		colorDot5.setOnClickListener(this);
		colorDot6.setOnClickListener(this);
		colorDot7.setOnClickListener(this);
		colorDot8.setOnClickListener(this);

		editFilter = listener.getCurrentEditFilter();

		tintSeekBar = (BubbleSeekBar) contentView.findViewById(AppResources.Ids.edit_seekbar_tint);
		tintSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

			@Override
			public void onProgressChanged(int progress, float progressFloat) {
			}

			@Override
			public void getProgressOnFinally(int progress, float progressFloat) {
			}

			@Override
			public void getProgressOnActionUp(int progress, float progressFloat) {
				// The seek bar's progress is used directly as the alpha, and the current color is
				// kept.
				applyColorWithAlpha(progress);
			}
		});

		// Must come after editFilter and tintSeekBar are assigned. It writes editFilter.shadowTint at
		// once, using the seek bar's current progress as alpha.
		setMaskInverted(true);
	}

	@Override
	public void setMaskInverted(boolean inverted) {
		// Set first, because applyColorWithAlpha reads tintingShadow to pick the field it writes.
		tintingShadow = inverted;

		final int[] colors = tintingShadow ? shadowTintColors : highlightTintColors;

		colorDot1.setDotColor(colors[0]);
		colorDot2.setDotColor(colors[1]);
		colorDot3.setDotColor(colors[2]);
		colorDot4.setDotColor(colors[3]);
		colorDot5.setDotColor(colors[4]);
		colorDot6.setDotColor(colors[5]);
		colorDot7.setDotColor(colors[6]);
		colorDot8.setDotColor(colors[7]);

		// Reloads the stored tint for the new palette so that it is re-applied with the seek bar's
		// current alpha; the selected dot is not changed here.
		setCurrentColor(tintingShadow ? editFilter.shadowTint : editFilter.highlightTint);
	}

	/**
	 * The MaskListener commit and revert callbacks do nothing in this panel.
	 */
	@Override
	public void commitEdit(int baseMode) {
	}

	@Override
	public void revertEdit(int baseState) {
	}

	@Override
	public void onClick(View view) {
		// Only the eight dots register this listener, so the cast holds for every click it
		// receives.
		DotView dot = (DotView) view;
		if (selectedDot != null) {
			selectedDot.setDotSelected(false);
		}

		selectedDot = dot;
		selectedDot.setDotSelected(true);
		setCurrentColor(dot.getCurrentColor());
	}

	private void setCurrentColor(int color) {
		// The alpha comes from the seek bar, not from the color passed in.
		int alpha = tintSeekBar.getProgress();
		this.currentColor = color;
		applyColorWithAlpha(alpha);
	}

	private void applyColorWithAlpha(int alpha) {
		// Only the RGB of currentColor is kept; with currentColor 0xfffa4251 and alpha 128, the
		// result is 0x80fa4251.
		int alphaColor = Color.argb(alpha, Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor));

		if (tintingShadow) {
			editFilter.shadowTint = alphaColor;
		} else {
			editFilter.highlightTint = alphaColor;
		}

		// With no listener (a reload under way) the field is still updated, but nothing is notified.
		FilterPanelListener listener = CallbackHub.getInstance().getFilterPanelListener();
		if (listener != null) {
			listener.applyAdjustments(editFilter);
		}
	}

}
