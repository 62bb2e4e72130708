/*
 * Turns touch events on the layout view into layer edits. ACTION_DOWN finds the topmost layer
 * whose clip region holds the point and records it in pressedIndex and selectedView; ACTION_MOVE
 * and ACTION_UP then act on that layer. A Handler message posted 700 ms after the down marks a
 * long press, after which moves drag the selection and highlight a hover layer, and the up reports
 * the pair to the SelectionListener. Without a long press, moves translate or pinch-scale the
 * layer, and taps change its edit mode or quality. Nothing is handled until enable() runs, and
 * per-gesture fields are cleared after each up.
 */
package com.quaretix.photoeditor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quaretix.photoeditor.contract.EditCallbacks.EditorListener;
import com.quaretix.photoeditor.contract.EditCallbacks.SelectionListener;
import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.model.ProjectState;

import java.util.List;

/**
 * Handles touches on the photos of the editing layout (the layers, one per grid cell). A tap
 * toggles edit mode, a double tap toggles quality, a long press followed by a drag swaps two
 * layers, and one-finger or two-finger moves translate or scale the pressed layer.
 */
public class PhotoTouchListener implements View.OnTouchListener {
	private int downX;
	private int downY;
	/**
	 * Squared so isWithinTapSlop can compare squared distances without a square root; a slop of 8
	 * px gives 64.
	 */
	private int touchSlopSquared;
	private ImageEditView selectedView;
	private ItemCanvas editorContext;
	private List<ProjectState> stickers;
	private EditorListener touchCallback;
	private SelectionListener canvasCallback;
	private float lastRawX;
	private float lastRawY;
	private boolean enabled;
	/**
	 * Index of the layer in edit mode, or -1 for none. It survives across gestures, unlike
	 * pressedIndex, which is reset after every up.
	 */
	private int editingIndex = -1;
	private boolean firstMove = true;
	private boolean firstPinch = true;
	/**
	 * Time of the first tap of a possible double tap, or 0 when no tap is pending.
	 */
	private long lastTapTime;
	private int pressedIndex = -1;
	/**
	 * Pressed index from the previous gesture, so a second tap counts as a double tap only on the
	 * same layer.
	 */
	private int lastPressedIndex = -1;
	private boolean longPressPending;
	private ImageEditView hoverView;
	private int hoverIndex;
	private float currentRawX;
	private float currentRawY;
	private float initialPinchDistance;
	private float initialScale;
	/**
	 * 双击
	 */
	private boolean isDoubleTap;
	/**
	 * 长按
	 */
	private boolean longPressTriggered;

	public PhotoTouchListener(Context c, ItemCanvas ctx,
								List<ProjectState> stickerLayers,
								EditorListener editorCb, SelectionListener canvasCb) {
		editorContext = ctx;
		stickers = stickerLayers;
		touchCallback = editorCb;
		canvasCallback = canvasCb;
		touchSlopSquared = ViewConfiguration.get(c).getScaledTouchSlop()
				* ViewConfiguration.get(c).getScaledTouchSlop();
	}

	public void enable() {
		enabled = true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Returning false while disabled leaves the touch to the view itself.
		if (!enabled) return false;

		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int index;
		ImageEditView view;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_UP:
				// Both baselines restart so the next move re-bases on the remaining finger instead
				// of jumping by the gap between pointers.
				firstPinch = true;
				firstMove = true;
				return true;
			case MotionEvent.ACTION_DOWN:
				// A layout reload puts a new canvas into v, so the one to flag is looked up here.
				editorContext = (ItemCanvas) v.findViewWithTag("decv");
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				// Returning false from a down means the rest of this gesture is not delivered to
				// the listener.
				if (!canvasCallback.isSelectionActive()) return false;
				index = findStickerIndexAt(v, x, y);
				boolean missed = (index == -1);
				if (!missed) {
					if (editorContext != null) {
						editorContext.deleting = true;
					}
					pressedIndex = index;
					selectedView = (ImageEditView) v
							.findViewById(pressedIndex);
					if (canvasCallback.isSelectionLocked()) {
						scheduleLongPress(x, y);
					}
				}
				// A press within 500 ms of the recorded tap marks a double tap only on the same
				// layer as last time; otherwise the clock restarts. Taps at 1000 and 1400 ms on
				// one layer set isDoubleTap, while a second tap at 1600 ms instead sets
				// lastTapTime to 1600.
				if (missed) {
					lastTapTime = 0;
				} else if (lastTapTime != 0
						&& System.currentTimeMillis() - lastTapTime <= 500) {
					if (lastPressedIndex == pressedIndex) {
						isDoubleTap = true;
					}
				} else {
					lastTapTime = System.currentTimeMillis();
				}
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
				firstPinch = true;
				return true;
			case MotionEvent.ACTION_MOVE:
				// A gesture that pressed no layer moves none, not even the one an earlier press left
				// in selectedView.
				if (selectedView == null || pressedIndex == -1) return true;
				// Moving past the slop before 700 ms drops the pending long press, so the drag
				// becomes a plain move.
				if (!isWithinTapSlop(ev)) {
					cancelLongPress();
				}
				// After a long press the layer is not transformed; the layer under the finger is
				// highlighted and the selection is offset by the distance from the down point.
				if (longPressTriggered) {
					index = findStickerIndexAt(v, x, y);
					if (index != -1) {
						view = (ImageEditView) v.findViewById(index);
						if (view != hoverView) {
							// Hovering back over the pressed layer clears the hover, so dropping
							// there reports no target.
							if (index == pressedIndex) {
								hoverIndex = -1;
								view = null;
							}
							if (hoverView != null) {
								hoverView.selected = false;
								hoverView.drawDisabled = false;
								hoverView.invalidate();
							}
							hoverView = view;
							if (hoverView != null) {
								hoverIndex = index;
								hoverView.selected = true;
								hoverView.invalidate();
							}
						}
					}
					canvasCallback.moveSelection(x - downX, y - downY);
					return true;
				}
				switch (MotionEventCompat.getPointerCount(ev)) {
					case 1:
						// The first move only records the baseline. Later moves translate by the
						// delta between consecutive raw positions, so a 10 px move right passes
						// lastRawX and lastRawX + 10.
						if (firstMove) {
							lastRawX = ev.getRawX();
							lastRawY = ev.getRawY();
							currentRawX = lastRawX;
							currentRawY = lastRawY;
							firstMove = false;
						} else {
							// 移动直接保存到最新
							currentRawX = ev.getRawX();
							currentRawY = ev.getRawY();
							selectedView.snapEnabled = true;
							selectedView.translate(lastRawX, lastRawY, currentRawX, currentRawY);
							lastRawX = currentRawX;
							lastRawY = currentRawY;
							selectedView.invalidate();
						}

						return true;
					case 2:
						// Scale follows the ratio of the finger distance to the distance at pinch
						// start: starting at 200 px with scale 1.0, spreading to 300 px gives 1.5.
						if (firstPinch) {
							initialPinchDistance = (float) Math.sqrt(Math.pow(getPointerX(ev, 1)
									- getPointerX(ev, 0), 2d) + Math.pow(getPointerY(ev, 1)
									- getPointerY(ev, 0), 2d));
							firstPinch = false;
							initialScale = selectedView.editData.scale;
						} else {
							float newd = (float) Math.sqrt(Math.pow(getPointerX(ev, 1)
									- getPointerX(ev, 0), 2d) + Math.pow(getPointerY(ev, 1)
									- getPointerY(ev, 0), 2d));
							// Distances of 30 px or less are skipped, so the scale does not follow
							// fingers that have come nearly together.
							if (newd > 30) {
								selectedView.setScale(initialScale * newd
										/ initialPinchDistance);
								// The result is clamped to 0.1 at the low end and to getZoomInMax
								// at the high end.
								if (selectedView.editData.scale <= 0.1f) {
									selectedView.setScale(0.1f);
								} else if (selectedView.editData.scale >= selectedView.getZoomInMax()) {
									selectedView.setScale(selectedView.getZoomInMax());
								}
								selectedView.invalidate();
							}
						}
						return true;
				}
				return true;
			case MotionEvent.ACTION_UP:
				// Saved before the early breaks below, so the next press can test for a double tap
				// on the same layer.
				lastPressedIndex = pressedIndex;
				if (editorContext != null) {
					editorContext.deleting = false;
				}
				// A layer that was moved has its offset committed and its snap drawing turned off.
				if (selectedView != null && selectedView.snapEnabled) {
					selectedView.snapEnabled = false;
					selectedView.invalidate();
					selectedView.saveOffset();
				}
				// A release outside the slop, or after a long press, skips tap handling but still
				// reaches the shared cleanup after the switch.
				if (!isWithinTapSlop(ev)) break;
				if (longPressTriggered) break;
				if (isDoubleTap) {
					lastTapTime = 0;
					int q = selectedView.editData.quality;
					// A layer counts as untransformed when scale is 1, both offsets are within 5
					// px, rotation is 0, and both scale signs are 1. Only then is quality toggled
					// between 1 and 2.
					if (selectedView.editData.scale == 1f && !(Math.abs(selectedView.editData.offsetX)>5) &&  !(Math.abs(selectedView.editData.offsetY)>5)
							&& selectedView.editData.rotationDegrees == 0 && selectedView.editData.scaleSignX == 1 && selectedView.editData.scaleSignY == 1) {
						if (q == 1) {
							selectedView.editData.quality = 2;
							selectedView.updateFitScale();
							selectedView.invalidate();
						} else {
							selectedView.editData.quality = 1;
							selectedView.updateFitScale();
							selectedView.invalidate();
						}
					} else {
						// A transformed layer is reset instead, so the first double tap restores
						// it and a later one toggles quality.
						selectedView.resetTransform(false);
						selectedView.invalidate();
					}
				} else if (stickers.size() > 1 && pressedIndex != -1) {
					// A tap on no layer toggles none.
					ImageEditView view0 = null;
					if (editingIndex != -1) {
						view0 = (ImageEditView) v
								.findViewById(editingIndex);
					}

					// If the layer in edit mode is locked, tapping another layer reports a range
					// from it to the pressed layer and clears editingIndex instead of moving edit
					// mode.
					if (view0 == null || !view0.editData.locked) {
						view = toggleEditing(v, pressedIndex);
						canvasCallback.onSelectedFlag(view, editingIndex, (view != null));
					} else if (pressedIndex != -1 && pressedIndex != editingIndex) {
						canvasCallback.onSelectedRange(view0, editingIndex, pressedIndex);
						editingIndex = -1;
					}
				}
				break;
			default:
				return false;
		}

		// Shared cleanup for every up: any pending long press is dropped and the per-gesture
		// fields are reset.
		cancelLongPress();
		// Ending a long-press drag reports the toggle and takes the edit layer out of edit mode.
		// If a hover layer was chosen, it reports pressedIndex and hoverIndex as the range.
		if (longPressTriggered) {
			longPressTriggered = false;
			canvasCallback.onSelectedToggle(selectedView, hoverView != null);
			if (editingIndex != -1) {
				ImageEditView view0 = (ImageEditView) v
						.findViewById(editingIndex);
				view0.setInEdit(false);
				view0.invalidate();
			}
			if (hoverView != null) {
				hoverView.selected = false;
				hoverView.drawDisabled = false;
				hoverView.invalidate();
				canvasCallback.onSelectedRange(selectedView, pressedIndex, hoverIndex);
				// Cleared so a later drag that ends over no layer reports no hover.
				hoverView = null;
			}
		}
		touchCallback.updateFitButton();
		pressedIndex = -1;
		isDoubleTap = false;
		firstMove = true;
		firstPinch = true;
		return true;
	}

	public float getPointerX(MotionEvent event, int pointerIndex) {
		return event.getX(pointerIndex);
	}

	public float getPointerY(MotionEvent event, int pointerIndex) {
		return event.getY(pointerIndex);
	}

	private boolean isWithinTapSlop(MotionEvent ev) {
		// Squared distance from the down point against the squared slop: with slop 8, a move of 5
		// right and 6 down gives 61, still within.
		return Math.abs(ev.getX() - downX)
				* Math.abs(ev.getX() - downX)
				+ Math.abs(ev.getY() - downY)
				* Math.abs(ev.getY() - downY) < touchSlopSquared;
	}

	private int findStickerIndexAt(View v, int x, int y) {
		// The cells' regions are in the coordinates of the lgt group, which sits inside v.
		View group = v.findViewWithTag("lgt");
		if (group != null) {
			x -= group.getLeft();
			y -= group.getTop();
		}
		if (stickers != null) {
			// Scanning from the last layer down returns the topmost match where clip regions
			// overlap.
			for (int i = stickers.size() - 1; i >= 0; i--) {
				if (stickers.get(i).layerState.clipRegion.contains(x,
						y)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Tapping the layer already in edit mode takes it out. Tapping another first clears the old
	 * one, so at most one layer is in edit, and returns the new layer, or null.
	 */
	private ImageEditView toggleEditing(View v, int index) {
		if (selectedView == null) return null;
		if (editingIndex == index) {
			selectedView.setInEdit(false);
			selectedView.invalidate();
			editingIndex = -1;
			return null;
		} else {
			if (editingIndex != -1) {
				ImageEditView view = (ImageEditView) v
						.findViewById(editingIndex);
				view.setInEdit(false);
				view.invalidate();
			}
			selectedView.setInEdit(true);
			selectedView.invalidate();
			editingIndex = index;
			return selectedView;
		}
	}

	/**
	 * Any earlier message is removed first so only one long press is queued at a time; arg1 and
	 * arg2 carry the press point.
	 */
	private void scheduleLongPress(int x, int y) {
		cancelLongPress();
		longPressPending = true;
		Message msg = Message.obtain();
		msg.what = 6;
		msg.arg1 = x;
		msg.arg2 = y;
		handler.sendMessageDelayed(msg, 700);
	}

	private void cancelLongPress() {
		if (longPressPending) {
			longPressPending = false;
			handler.removeMessages(6);
		}
	}

	/**
	 * Takes selectedView out of edit mode, notifies the callback with the old editingIndex, then
	 * forgets both. Does nothing when no layer has been pressed.
	 */
	public void reset() {
		if (selectedView != null) {
			selectedView.setInEdit(false);
			selectedView.invalidate();
			canvasCallback.onSelectedFlag(selectedView, editingIndex, false);
			editingIndex = -1;
			selectedView = null;

		}
	}

	/**
	 * Created with the current thread's Looper; message 6 sets longPressTriggered, so later moves
	 * drag the selection instead of transforming the layer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 6) {
				longPressTriggered = true;
				canvasCallback.onSelected(selectedView);
			}
		}
	};
}
