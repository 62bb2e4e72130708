/*
 * Offers a list of crop aspect ratios, each a pair of two numbers with its own icon and title, in
 * a list driven by AbstractOptionFragment. initData builds the pairs and icons. bindItem gives
 * each row its title and colors it by comparing its pair with selectedRatio. onItemSelected stores
 * the tapped pair and passes its two numbers to the StickerListener's moveSticker. The item width
 * and spacing come from screen density.
 */
package com.quaretix.photoeditor.panel;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks.StickerListener;

public class CropPanel extends AbstractOptionFragment {

	/**
	 * Starts as the first pair, (0, 0); compared with Pair.equals, so rows match by value, not
	 * identity.
	 */
	private Pair<Integer, Integer>		selectedRatio;
	private Pair<Integer, Integer>[]	ratioOptions;

	private int							ratioIcons[];
	private int							width;
	private int							itemSpacing;

	@Override
	public int getFragmentId() {
		return 166;
	}

	@Override
	protected void onSelectionChanged(View prevItemView, View itemView) {
		// do nothing
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		// 70 dp and 10 dp in pixels; at density 3.0 that is 210 px and 30 px.
		width = (int) (getContext().getResources().getDisplayMetrics().density * 70);
		itemSpacing = (int) (getContext().getResources().getDisplayMetrics().density * 10);

		// Index order matters: bindItem titles positions 0 and 1 from string resources and every
		// later one as "first : second", and ratioIcons is read with the same index, so both
		// arrays must keep the same length and order.
		ratioOptions = new Pair[] { new Pair<Integer, Integer>(0, 0), new Pair<Integer, Integer>(-1, -2), new Pair<Integer, Integer>(1, 1), new Pair<Integer, Integer>(3, 4),
				new Pair<Integer, Integer>(4, 3), new Pair<Integer, Integer>(9, 16), new Pair<Integer, Integer>(16, 9), new Pair<Integer, Integer>(2, 3),
				new Pair<Integer, Integer>(3, 2), new Pair<Integer, Integer>(3, 5), new Pair<Integer, Integer>(5, 3), };

		selectedRatio = ratioOptions[0];

		ratioIcons = new int[] { AppResources.DrawableIds.icon_edit_crop_free, AppResources.DrawableIds.icon_edit_crop_original,
				AppResources.DrawableIds.icon_edit_crop_11, AppResources.DrawableIds.icon_edit_crop_34, AppResources.DrawableIds.icon_edit_crop_43,
				AppResources.DrawableIds.icon_edit_crop_916, AppResources.DrawableIds.icon_edit_crop_169, AppResources.DrawableIds.icon_edit_crop_23,
				AppResources.DrawableIds.icon_edit_crop_32, AppResources.DrawableIds.icon_edit_crop_35, AppResources.DrawableIds.icon_edit_crop_53 };
	}

	@Override
	protected void onItemViewCreated(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = width;
	}

	@Override
	protected int getCount() {
		return ratioOptions.length;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindItem(ItemViewHolder viewHolder, int position) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
		// Rows sit edge to edge: both horizontal margins are zeroed on every bind.
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin = 0;

		viewHolder.itemView.setOnClickListener(itemClickListener);

		Pair<Integer, Integer> ratio = ratioOptions[position];
		viewHolder.itemView.setTag(ratio);

		switch (position) {

			case 0: {
				viewHolder.titleView.setText(AppResources.StringRes.edit_crop_free);
				break;
			}
			
			case 1: {
				viewHolder.titleView.setText(AppResources.StringRes.edit_crop_original);
				break;
			}

			default: {
				// For example, the pair (16, 9) shows as "16 : 9".
				viewHolder.titleView.setText(ratio.first + " : " + ratio.second);
				break;
			}
		}
		viewHolder.imageView.setImageResource(ratioIcons[position]);

		// Selected and unselected rows differ only in the tint of the icon and the title.
		if (isSelected(ratio)) {
			viewHolder.imageView.setColor(getResources().getColor(AppResources.Colors.main_selected));
			viewHolder.titleView.setTextColor(getResources().getColor(AppResources.Colors.main_selected));
		} else {
			viewHolder.imageView.setColor(getResources().getColor(AppResources.Colors.main_not_selected));
			viewHolder.titleView.setTextColor(getResources().getColor(AppResources.Colors.main_not_selected));
		}
	}

	protected final View.OnClickListener confirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StickerListener listener = CallbackHub.getInstance().getStickerListener();
			if (listener == null) {
				return;
			}

			listener.refreshStickers();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private boolean isSelected(Pair<Integer, Integer> ratio) {
		return selectedRatio.equals(ratio);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onItemSelected(View view) {
		// Without a StickerListener the tap is ignored entirely: neither the list nor
		// selectedRatio changes.
		StickerListener listener = CallbackHub.getInstance().getStickerListener();
		if (listener == null) {
			return;
		}

		// The rebind that notifyDataSetChanged requests happens on a later layout pass, so
		// isSelected there already sees the selectedRatio assigned below.
		recyclerView.getAdapter().notifyDataSetChanged();

		Pair<Integer, Integer> ratio = (Pair<Integer, Integer>) view.getTag();
		selectedRatio = ratio;

		int w = ratio.first.intValue();
		int h = ratio.second.intValue();
		// The pair is passed as is, including (0, 0) for the free option and (-1, -2) for the
		// second option.
		listener.moveSticker(w, h);
	}
}
