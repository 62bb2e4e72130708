/*
 * Keeps an ordered list of overlay items (stickers, shape items and frame items), draws them from
 * back to front, and turns touches into selection, drag, rotate and scale. Index 0 of the list is
 * the front, and selectedIndex points into it. bringToFront moves a touched item to index 0 and
 * sets selectedIndex to 0, so most gestures act on index 0. A selected, unlocked item gets delete,
 * rotate and (for shape items) reedit icons; their hit rectangles are saved while drawing and read
 * on the next ACTION_DOWN. Four ControlHandle edge handles, placed by attachDecoration from a
 * frame view's mask shape, are checked before any item. Items added through addItem are recorded
 * until commitEdit, and the host hears of selection changes through restoreBottomPage.
 */
package com.quaretix.photoeditor.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaretix.common.app.AppContext;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.handles.ControlHandle;
import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.items.model.ShapeItem;
import com.quaretix.photoeditor.items.model.StickerOverlayItem;
import com.quaretix.photoeditor.model.ElementListState;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.MaskShape;
import com.quaretix.photoeditor.model.StrokeState;
import com.quaretix.photoeditor.panels.PanelSwitcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Implements DecorationListener, so callers reach the item list, the selection and the edge
 * handles through that interface. getDecorationView returns this view itself.
 */
public class ItemCanvas extends View implements EditCallbacks.DecorationListener {
    /**
     * Ordered front to back. drawItems walks it from the last index down to 0, so index 0 is
     * painted last and sits on top, and the hit-test loop in onTouchEvent walks it from 0, so the
     * front item wins.
     */
    private List<OverlayItem> items = new ArrayList();
    /**
     * Holds items added through addItem since the last commitEdit, newest first. revertEdit
     * removes them from items; appendItem does not record here.
     */
    private List<OverlayItem> addedItems = new ArrayList();
    private EditCallbacks.FragmentListener host;
    /**
     * Holds the previous distance, either between two pointers or from the finger to the item
     * center. Ratios of the new distance to this value drive scaling. A value of 0 means no
     * baseline yet, so the next move only records a distance.
     */
    private float scale = 1.0f;
    /**
     * Previous gesture angle in degrees. lastAngle minus currentAngle is the rotation delta
     * applied on each move.
     */
    private float lastAngle;
    private float currentAngle;
    /**
     * Non-null only while a drag that started on the rotate icon is in progress; dragItem rotates
     * and scales instead of translating while it is set. Cleared on ACTION_UP and ACTION_CANCEL.
     */
    private Point downPoint = null;
    private Bitmap deleteBitmap;
    private Bitmap rotateBitmap;
    private Bitmap reeditBitmap;
    private RectF deleteRect = new RectF();
    private RectF rotateRect = new RectF();
    private RectF reeditRect = new RectF();
    /**
     * Set by deleteSelectedItem around the removal. While it is true, onTouchEvent hands events to
     * the default handling and MOVE leaves the item alone.
     */
    public boolean deleting;
    /**
     * Either -1 for no selection or an index into items. Several methods call items.get on it
     * directly, so any other value must be in range.
     */
    public int selectedIndex = -1;
    /**
     * 160 is the resting value. Selecting or adding items sets other codes, and
     * notifyOperationChanged puts it back to 160.
     */
    private int operation;
    /**
     * At ACTION_DOWN this is the current time only when the item the hit-test loop examined last
     * (the touched one, if any) was already outlined; otherwise it is 0. With 0, now - downTime is
     * far above 300 ms, so the tap-to-deselect branch on ACTION_UP is skipped.
     */
    private long downTime;
    /**
     * Assigned only in the ACTION_DOWN hit test, to 2. dragItem translates only when it equals 2.
     */
    private int touchMode;
    /**
     * Set on ACTION_DOWN and again at the end of ACTION_UP. The UP handler compares against the
     * value from DOWN.
     */
    private long lastClickTime;
    /**
     * Clears no flags and adds anti-aliasing and bitmap filtering to every draw on the canvas it
     * is set on.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    /**
     * True until the first two-pointer move of a pinch records its baseline distance and angle. It
     * is reset on extra pointer down or up and on release.
     */
    private boolean firstMove = true;
    /**
     * Set during a two-pointer pinch. dragItem returns early while it is set, so one-finger
     * translation doesn't run alongside the pinch.
     */
    private boolean dragging = false;
    /**
     * When true, the next two-pointer move first sends a synthetic ACTION_DOWN through
     * onTouchEvent to re-run the hit test, then clears this flag.
     */
    private boolean pendingDown = true;
    private boolean hasChanged = false;
    /**
     * This class's own visibility value, separate from View visibility. GONE stops drawing and
     * sends touches to the default handling.
     */
    private int visibility = VISIBLE;
    /**
     * Edge handle grabbed at ACTION_DOWN. Every MOVE goes to it until the next ACTION_DOWN resets
     * it.
     */
    private ControlHandle activeHandle;
    /**
     * Margins and size are read from the parent's layout params on every attachDecoration call.
     * viewWidth and viewHeight bound handle moves and turn percent coordinates into pixels.
     */
    private int parentLeftMargin;
    private int parentTopMargin;
    private int viewWidth;
    private int viewHeight;
    /**
     * frameView and parentView are stored only on an initial attach and reused when a handle move
     * reports false.
     */
    private ImageEditView frameView;
    private ViewGroup parentView;
    /**
     * Margins of the frame view inside its RelativeLayout. placeHandle adds them to the parent
     * margins.
     */
    private int frameLeftMargin;
    private int frameTopMargin;
    /**
     * Filled lazily with four handles created for sides 0 to 3. attachDecoration treats them as
     * top, right, bottom and left, in that order.
     */
    private List<ControlHandle> handles = new ArrayList();
    /**
     * Set by hideHandles(true) and cleared by an initial attachDecoration. While it is set, MOVEs
     * on a grabbed handle return false.
     */
    private boolean handlesHidden = false;

    /**
     * Shared state from EditorManager. hideDecoration writes the current items into its elements
     * field.
     */
    private ElementListState editState;
    /**
     * Result of duplicate() on editState, taken once at construction.
     */
    private ElementListState editSettings;

    /**
     * host receives restoreBottomPage whenever notifyOperationChanged leaves a non-resting
     * operation.
     */
    public ItemCanvas(Context context,EditCallbacks.FragmentListener host) {
        super(context);
        this.host = host;
        editState = EditorManager.getInstance().getElementListState();
        editSettings = editState.duplicate();
    }

    /**
     * New items go to the front (index 0) and are recorded in addedItems so that revertEdit can
     * remove them. Returns the new item count.
     */
    public int addItem(OverlayItem item) {
        items.add(0, item);
        addedItems.add(0, item);
        clearDecoration();
        return items.size();
    }

    /**
     * Adds at the back of the list, so the item is drawn first and hit-tested last. It is not
     * recorded in addedItems, so revertEdit keeps it, and there is no redraw call.
     */
    public void appendItem(OverlayItem item){
        items.add(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // visibility is this class's own field, separate from View visibility. With neither items
        // nor edge handles, with a deletion in progress, or when GONE, events go to the default
        // handling.
        if (deleting || visibility == GONE || (items.isEmpty() && handles.isEmpty())) {
            return super.onTouchEvent(event);
        }

        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match their cases for any pointer.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                // Each new down releases the previously grabbed handle before hit-testing.
                if (this.activeHandle != null) {
                    this.activeHandle.reset();
                    this.activeHandle = null;
                }

                // Edge handles are checked before icons and items. A grabbed handle consumes the
                // gesture, and its MOVEs never reach item dragging.
                for (ControlHandle handle : this.handles) {
                    if (handle.shown && handle.touchRect.contains(x, y)) {
                        this.activeHandle = handle;
                        return true;
                    }
                }

                this.lastClickTime = System.currentTimeMillis();
                // Icon hits count only for a selected, outlined, unlocked item. The rectangles
                // hold positions saved during the last drawItems.
                if (this.selectedIndex != -1) {
                    OverlayItem selected = this.items.get(this.selectedIndex);
                    if (selected != null && selected.showOutline && !selected.locked) {
                        // Rotate icon: downPoint makes dragItem rotate and scale around the item
                        // center instead of translating. scale 0 makes the first move only record
                        // the finger-to-center distance, and lastAngle starts as the angle from
                        // that center to the finger.
                        if (this.rotateRect.contains(x, y)) {
                            this.downPoint = new Point((int) x, (int) y);
                            this.scale = 0.0F;
                            PointF touchPoint = new PointF((float) ((int) event.getX()), (float) ((int) event.getY()));
                            PointF center = new PointF(selected.getCachedCenter()[0], selected.getCachedCenter()[1]);
                            this.lastAngle = this.angleBetween(touchPoint, center);
                            return true;
                        }

                        if (this.deleteRect.contains(x, y)) {
                            this.deleteSelectedItem();
                            return true;
                        }

                        // reeditBitmap is decoded only once a ShapeItem has been outlined. Until
                        // then reeditRect holds no icon position.
                        // It keeps the last text item's spot, so only a selected text item uses it.
                        if (this.reeditBitmap != null && selected instanceof ShapeItem && this.reeditRect.contains(x, y)) {
                            PanelSwitcher.openPanel(2582, CallbackHub.getInstance().getFragmentListener());
                            return true;
                        }
                    }
                }

                // Hit test from front to back. Items that don't contain the point lose their
                // outline as the loop passes them. The first hit is moved to index 0 by
                // bringToFront, which sets selectedIndex to 0 and clears every other outline, and
                // then the loop stops.
                int previousIndex = this.selectedIndex;
                this.selectedIndex = -1;
                boolean wasSelected = false;
                for (OverlayItem item : this.items) {
                    wasSelected = item.showOutline;
                    if (!item.contains(event.getX(), event.getY())) {
                        item.showOutline = false;
                        continue;
                    }
                    // anchor is the last finger position in whole pixels. dragItem translates by
                    // the difference from it.
                    item.anchor = new Point((int) event.getX(), (int) event.getY());
                    this.bringToFront(item);
                    this.touchMode = 2;
                    this.lastAngle = 0.0F;
                    this.pendingDown = false;
                    // For a shape or frame item that wasn't already outlined, the operation is set
                    // and its panel is opened. For a sticker, the code 2594 is set and
                    // notifyOperationChanged is called at once, which resets it to 160 and calls
                    // host.restoreBottomPage.
                    if (item instanceof ShapeItem) {
                        if (!wasSelected) {
                            this.operation = 2625;
                            PanelSwitcher.openPanel(2625, CallbackHub.getInstance().getFragmentListener());
                        }
                    } else if (item instanceof StickerOverlayItem) {
                        if (!wasSelected && this.operation != 2594) {
                            this.operation = 2594;
                            this.notifyOperationChanged();
                        }
                    } else if (item instanceof FrameOverlayItem && !wasSelected) {
                        this.operation = 4011;
                        PanelSwitcher.openPanel(4011, CallbackHub.getInstance().getFragmentListener());
                    }
                    break;
                }

                if (!wasSelected) {
                    this.downTime = 0L;
                } else {
                    this.downTime = System.currentTimeMillis();
                }

                // Nothing was hit. If nothing was selected before either, return false so the rest
                // of this gesture isn't delivered here. Otherwise the selection just ended, so the
                // host is notified and the event consumed.
                if (this.selectedIndex == -1) {
                    if (previousIndex == -1) {
                        return false;
                    }
                    this.notifyOperationChanged();
                    return true;
                }
                // Breaking out of the switch runs the default handling and then returns true.
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                long now = System.currentTimeMillis();
                OverlayItem item;
                // After a DOWN that hit an item, bringToFront has put it at index 0, so this is
                // normally the item just touched.
                if (this.selectedIndex != -1) {
                    item = this.items.get(this.selectedIndex);
                } else {
                    item = null;
                }

                // A release within 300 ms of a down made on an already outlined item is a tap that
                // toggles the outline off. For example, down at 1000 ms and up at 1200 ms gives
                // 200 <= 300. With downTime 0 the else branch runs instead.
                if (now - this.downTime <= 300L) {
                    if (item != null && item.contains(event.getX(), event.getY())) {
                        if (item.showOutline) {
                            item.showOutline = false;
                            this.selectedIndex = -1;
                            // Only shape and frame items notify the host when deselected by a tap;
                            // stickers lose the outline without a call.
                            if (item instanceof ShapeItem) {
                                this.notifyOperationChanged();
                            } else if (item instanceof FrameOverlayItem) {
                                this.notifyOperationChanged();
                            }
                        } else if (!item.locked) {
                            this.bringToFront(item);
                        }
                    }
                } else if (System.currentTimeMillis() - this.lastClickTime <= 300L) {
                    if (item != null && item.contains(event.getX(), event.getY()) && !item.locked) {
                        this.bringToFront(item);
                        boolean isSticker = item instanceof StickerOverlayItem;
                    }
                }

                this.lastClickTime = System.currentTimeMillis();
                // flagged marks a rotation that ended near a right angle. It is snapped once more
                // on release and the flag is cleared.
                if (item != null && item.flagged) {
                    this.snapRotation(item);
                    item.flagged = false;
                }

                // Resets gesture state so the next pinch records a new baseline and may re-run the
                // synthetic down.
                this.lastAngle = 0.0F;
                this.downPoint = null;
                this.firstMove = true;
                this.pendingDown = true;
                if (this.dragging) {
                    this.dragging = false;
                }

                this.clearDecoration();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.activeHandle != null) {
                    // handlesHidden is set by hideHandles(true) and cleared only by an
                    // initial attachDecoration.
                    if (this.handlesHidden) {
                        return false;
                    }

                    float x = event.getX();
                    float y = event.getY();
                    // Moves count only while the finger is strictly inside (0, viewWidth) x (0,
                    // viewHeight). Outside, the event returns false and the handle stays where it
                    // is.
                    if (x > 0.0F && x < (float) this.viewWidth && y > 0.0F && y < (float) this.viewHeight) {
                        boolean moved;
                        // Sides 0 and 2 move only vertically, keeping the handle's left. Sides 1
                        // and 3 move only horizontally, keeping its top.
                        switch (this.activeHandle.side) {
                            case 0:
                            case 2:
                                moved = this.activeHandle.moveTo(this.activeHandle.left, y, false);
                                break;
                            case 1:
                            case 3:
                                moved = this.activeHandle.moveTo(x, this.activeHandle.top, false);
                                break;
                            default:
                                moved = false;
                                break;
                        }

                        // When moveTo returns false, a non-initial attachDecoration places all
                        // four handles again from the frame's current mask shape.
                        if (!moved) {
                            this.attachDecoration(this.frameView, this.parentView, false);
                        }

                        return true;
                    }

                    return false;
                }

                if (this.selectedIndex == -1) {
                    return false;
                }

                OverlayItem item = this.items.get(this.selectedIndex);
                // Only an outlined, unlocked item is moved, and not while a deletion is running.
                if (item != null && !this.deleting && item.showOutline && !item.locked) {
                    switch (MotionEventCompat.getPointerCount(event)) {
                        case 1:
                            this.dragItem(event, item);
                            break;
                        case 2: {
                            // The synthetic event is ACTION_DOWN (action 0) with zero times at the
                            // first pointer's position, so the selection is re-run for the pinch.
                            // It is recycled after use because obtain takes it from a pool, and
                            // this move is then skipped.
                            if (this.pendingDown) {
                                MotionEvent downEvent = MotionEvent.obtain(0L, 0L, 0, event.getX(), event.getY(), 0);
                                this.onTouchEvent(downEvent);
                                downEvent.recycle();
                                this.pendingDown = false;
                                break;
                            }

                            // Set before anything else so that dragItem stops translating while
                            // two fingers are down.
                            this.dragging = true;
                            // The first two-pointer move only records the baseline pointer
                            // distance and angle, without rotating or scaling.
                            if (this.firstMove) {
                                this.firstMove = false;
                                this.scale = this.pointerDistance(event);
                                this.lastAngle = this.pointerAngle(event);
                                break;
                            }

                            // paddingX accumulates the raw gesture angle. Java's % keeps the
                            // dividend's sign, so for example -91 % 90 = -1 with absolute value 1,
                            // and 88 gives |88 - 90| = 2; both count as near a right angle (under
                            // 2.5).
                            this.currentAngle = this.pointerAngle(event);
                            float angleDelta = this.lastAngle - this.currentAngle;
                            item.paddingX += angleDelta;
                            float absRotation = Math.abs(item.paddingX % 90.0F);
                            boolean nearRightAngle = absRotation < 2.5F || Math.abs(absRotation - 90.0F) < 2.5F;

                            // Near a right angle the delta is applied and then snapped. Otherwise
                            // rotate gets paddingX - rotation so the item catches up to the
                            // accumulated angle; for example paddingX 85 with rotation 90 passes
                            // -5.
                            if (nearRightAngle) {
                                item.flagged = true;
                                item.rotate(angleDelta);
                                this.snapRotation(item);
                            } else {
                                item.flagged = false;
                                item.rotate(item.paddingX - item.rotation);
                            }

                            this.lastAngle = this.currentAngle;
                            // The scale factor is the new distance over the old one. A factor
                            // above 1 always applies. A shrink, such as 180 / 200 = 0.9, applies
                            // only while the base width and height are both at least 10.
                            float currentDistance = this.pointerDistance(event);
                            if (this.scale != 0.0F) {
                                if (currentDistance / this.scale > 1.0F) {
                                    item.scale(currentDistance / this.scale);
                                } else if (item.getBaseWidth() >= 10 && item.getBaseHeight() >= 10) {
                                    item.scale(currentDistance / this.scale);
                                }
                            }

                            this.scale = currentDistance;
                            this.clearDecoration();
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            // Adding or lifting a finger resets the pinch baseline and re-arms the synthetic down
            // for the next two-pointer move.
            case MotionEvent.ACTION_POINTER_DOWN:
                this.firstMove = true;
                this.pendingDown = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.firstMove = true;
                this.pendingDown = true;
                break;
            default:
                break;
        }

        super.onTouchEvent(event);
        return true;
    }

    /** Angle in degrees of the vector from {@code to} to {@code from}, mapped by quadrant. */
    private float angleBetween(PointF from, PointF to) {
        float dx = from.x - to.x;
        float dy = from.y - to.y;
        double ratio = (double) dx / Math.sqrt(dx * dx + dy * dy);
        if (ratio > 1.0D) {
            ratio = 1.0D;
        } else if (ratio < -1.0D) {
            ratio = -1.0D;
        }

        float degrees = (float) (Math.asin(ratio) * 180.0D / 3.141592653589793D);
        float angle = 0.0F;
        if (dx >= 0.0F && dy <= 0.0F) {
            angle = 360.0F - degrees;
        } else if (dx <= 0.0F && dy <= 0.0F) {
            angle = -degrees;
        } else if (dx <= 0.0F && dy >= 0.0F) {
            angle = degrees + 180.0F;
        } else if (dx >= 0.0F && dy >= 0.0F) {
            angle = degrees + 180.0F;
        }
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.drawItems(canvas);
    }

    /**
     * Items are painted from the last index to 0, so index 0 lands on top. Edge handles are drawn
     * after all items.
     */
    private void drawItems(Canvas canvas) {
        if (this.visibility != GONE) {
            canvas.setDrawFilter(this.drawFilter);
            for (int i = this.items.size() - 1; i >= 0; --i) {
                OverlayItem overlayItem = this.items.get(i);
                boolean isShapeItem = overlayItem instanceof ShapeItem;
                if (isShapeItem) {
                    ShapeItem shapeItem = (ShapeItem) overlayItem;
                    // If a shape item runs out of memory while drawing, it is marked with
                    // drawError and textCacheInvalid, selected at index i with its outline shown,
                    // and told through onOutOfMemory.
                    try {
                        shapeItem.drawContent(canvas);
                        shapeItem.drawError = false;
                        shapeItem.textCacheInvalid = false;
                        shapeItem.drawPending = false;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        shapeItem.drawError = true;
                        shapeItem.textCacheInvalid = true;
                        this.selectedIndex = i;
                        this.items.get(this.selectedIndex).showOutline = true;
                        shapeItem.onOutOfMemory();
                    }
                    // lastDrawnText is recorded only after a successful draw, since the catch
                    // leaves textCacheInvalid true.
                    if (!shapeItem.textCacheInvalid) {
                        shapeItem.lastDrawnText = shapeItem.getText();
                    }
                } else {
                    overlayItem.draw(canvas);
                }

                // Icon positions are rewritten for each outlined, unlocked item. Because drawing
                // goes from back to front, the rectangles end up holding the frontmost such item's
                // icons.
                if (overlayItem.showOutline) {

                    if (overlayItem.locked) {
                        continue;
                    }

                    // Icons are decoded lazily and decoded again after onDetachedFromWindow has
                    // recycled and nulled them.
                    if (this.deleteBitmap == null || this.deleteBitmap.isRecycled()) {
                        this.deleteBitmap = BitmapFactory.decodeResource(this.getResources(), AppResources.DrawableIds.icon_dc_delete);
                    }

                    if (this.rotateBitmap == null || this.rotateBitmap.isRecycled()) {
                        this.rotateBitmap = BitmapFactory.decodeResource(this.getResources(), AppResources.DrawableIds.icon_dc_rotate);
                    }

                    // All three icons, and their hit rectangles, use the delete icon's size.
                    int bw = this.deleteBitmap.getWidth();
                    int bh = this.deleteBitmap.getHeight();
                    // mappedPoints is read as x,y pairs at indices 0/1 for delete, 8/9 for rotate
                    // and 12/13 for reedit. Each icon is centered on its point.
                    float[] deleteOffset = this.handleOffset(overlayItem, overlayItem.mappedPoints[0], overlayItem.mappedPoints[1]);
                    float[] rotateOffset = this.handleOffset(overlayItem, overlayItem.mappedPoints[8], overlayItem.mappedPoints[9]);
                    float[] reeditOffset = this.handleOffset(overlayItem, overlayItem.mappedPoints[12], overlayItem.mappedPoints[13]);
                    // For a sticker with flipDirection -1, delete moves to pair 4/5 and rotate to
                    // pair 12/13.
                    if (overlayItem instanceof StickerOverlayItem) {
                        int flipDirection = ((StickerOverlayItem) overlayItem).flipDirection;
                        if (flipDirection == -1) {
                            deleteOffset = this.handleOffset(overlayItem, overlayItem.mappedPoints[4], overlayItem.mappedPoints[5]);
                            rotateOffset = this.handleOffset(overlayItem, overlayItem.mappedPoints[12], overlayItem.mappedPoints[13]);
                        }
                    }

                    canvas.drawBitmap(this.deleteBitmap, deleteOffset[0], deleteOffset[1], null);
                    this.deleteRect.set(deleteOffset[0], deleteOffset[1],
                            deleteOffset[0] + bw, deleteOffset[1] + bh);
                    canvas.drawBitmap(this.rotateBitmap, rotateOffset[0], rotateOffset[1], null);
                    this.rotateRect.set(rotateOffset[0], rotateOffset[1],
                            rotateOffset[0] + bw, rotateOffset[1] + bh);
                    if (isShapeItem) {
                        if (this.reeditBitmap == null || this.reeditBitmap.isRecycled()) {
                            this.reeditBitmap = BitmapFactory.decodeResource(this.getResources(), AppResources.DrawableIds.icon_dc_reedit);
                        }

                        if (this.reeditBitmap != null) {
                            canvas.drawBitmap(this.reeditBitmap, reeditOffset[0], reeditOffset[1], null);
                            this.reeditRect.set(reeditOffset[0], reeditOffset[1],
                                    reeditOffset[0] + bw, reeditOffset[1] + bh);
                        }
                    }
                }
            }

            Iterator handleIterator = this.handles.iterator();
            while (handleIterator.hasNext()) {
                ControlHandle handle = (ControlHandle) handleIterator.next();
                if (handle.shown) {
                    handle.draw(canvas);
                }
            }
        }
    }

    /**
     * Returns the top-left corner that centers the delete-sized icon on the given point. Integer
     * division halves the size first; for example a width of 45 gives an offset of 22.
     */
    private float[] handleOffset(OverlayItem overlayItem, float originX, float originY) {
        return new float[]{
                originX - (float) (this.deleteBitmap.getWidth() / 2),
                originY - (float) (this.deleteBitmap.getHeight() / 2)
        };
    }

    private float distance(float x0, float y0, float x1, float y1) {
        float dx = x0 - x1;
        float dy = y0 - y1;
        float squared = dx * dx + dy * dy;
        return (float) Math.sqrt((double) squared);
    }

    /**
     * Clears the outline of every item except the selected one. With no selection it changes
     * nothing.
     */
    private synchronized void clearOtherSelections() {
        if (this.selectedIndex != -1) {
            for (int i = 0; i < this.items.size(); ++i) {
                if (i != this.selectedIndex) {
                    this.items.get(i).showOutline = false;
                }
            }
        }
    }

    /**
     * Moves the target to index 0 and shifts the items before it back by one, leaving items after
     * it in place. For example, [A,B,C,D] with target C becomes [C,A,B,D]. The target is outlined,
     * made visible and marked not removable; every other item loses its outline. selectedIndex
     * becomes 0.
     */
    public synchronized void bringToFront(OverlayItem target) {
        ArrayList overlayItems = new ArrayList();
        OverlayItem[] reordered = new OverlayItem[this.items.size()];
        int targetIndex = this.items.indexOf(target);
        overlayItems.addAll(this.items);
        this.selectedIndex = 0;

        for (int i = 0; i < overlayItems.size(); ++i) {
            if (i < targetIndex) {
                reordered[i + 1] = (OverlayItem) overlayItems.get(i);
                ((OverlayItem) overlayItems.get(i)).showOutline = false;
            } else if (i > targetIndex) {
                reordered[i] = (OverlayItem) overlayItems.get(i);
                ((OverlayItem) overlayItems.get(i)).showOutline = false;
            } else {
                reordered[0] = (OverlayItem) overlayItems.get(i);
                ((OverlayItem) overlayItems.get(i)).showOutline = true;
                ((OverlayItem) overlayItems.get(i)).visible = true;
                ((OverlayItem) overlayItems.get(i)).removable = false;
            }
        }

        // A lone item stays removable and visible.
        if (reordered.length == 1) {
            reordered[0].removable = true;
            reordered[0].visible = true;
        }

        this.items.clear();
        this.items.addAll(Arrays.asList(reordered));
        this.clearOtherSelections();
        this.clearDecoration();
    }

    /** Snaps the item's rotation to the nearest multiple of 90 degrees when it is within 2.5 degrees. */
    private void snapRotation(OverlayItem item) {
        // Worked values for the argument passed to rotate: rotation 92 gives 92 % 90 = 2, so -2;
        // rotation 88 is above 87.5, so 90 - 88 = 2; rotation -88 gives 88 - 90 = -2.
        if (item != null) {
            float rotation = item.rotation % 90.0F;
            float absRotation = Math.abs(rotation);
            if (absRotation < 2.5F) {
                item.rotate(-rotation);
            } else if (absRotation > 87.5F) {
                if (rotation > 0.0F) {
                    item.rotate(90.0F - rotation);
                } else {
                    item.rotate(-rotation - 90.0F);
                }
            }
        }
    }

    /**
     * Handles one-finger moves. Without a rotate-icon drag it translates the item from its anchor.
     * With a rotate-icon drag (downPoint set, no pinch) it rotates by the change in angle of the
     * finger around the cached center and scales by the change in distance to that center, using
     * the same snap and shrink rules as the pinch.
     */
    private void dragItem(MotionEvent event, OverlayItem item) {
        float angleDelta;
        if (this.downPoint == null || this.dragging) {
            if (this.touchMode == 2) {
                if (this.dragging) {
                    return;
                }
                // Re-arms the synthetic down, so a second finger added during a translate re-runs
                // the hit test before pinching.
                this.pendingDown = true;
                if (item.anchor != null) {
                    // Movement is whole pixels, and the anchor moves with the finger so each step
                    // is incremental. For example, anchor (100,100) and finger (112.7,95.2) give
                    // translate(12,-5).
                    item.translate((int) event.getX() - item.anchor.x, (int) event.getY() - item.anchor.y);
                    item.anchor = new Point((int) event.getX(), (int) event.getY());
                }
            }

            this.clearDecoration();
            return;
        }

        boolean isSnapped = false;
        this.currentAngle = this.angleBetween(new PointF((float) ((int) event.getX()), (float) ((int) event.getY())),
                new PointF(item.getCachedCenter()[0], item.getCachedCenter()[1]));
        angleDelta = this.lastAngle - this.currentAngle;
        item.paddingX += angleDelta;
        float rotation = item.paddingX % 90.0F;
        float absRotation = Math.abs(rotation);
        if (absRotation < 2.5F) {
            isSnapped = true;
        } else if (Math.abs(absRotation - 90.0F) < 2.5F) {
            isSnapped = true;
        }

        if (isSnapped) {
            item.flagged = true;
            item.rotate(angleDelta);
            this.snapRotation(item);
        } else {
            item.flagged = false;
            item.rotate(item.paddingX - item.rotation);
        }

        this.lastAngle = this.currentAngle;
        float currentDistance = this.distance(event.getX(), event.getY(),
                item.getCachedCenter()[0], item.getCachedCenter()[1]);
        // With scale at 0, as set on the rotate-icon down, the first move only stores the
        // finger-to-center distance.
        if (this.scale != 0.0F) {
            if (currentDistance / this.scale > 1.0F) {
                item.scale(currentDistance / this.scale);
            } else {
                int baseWidth = item.getBaseWidth();
                int baseHeight = item.getBaseHeight();
                if (baseWidth >= 10 && baseHeight >= 10) {
                    item.scale(currentDistance / this.scale);
                }
            }
        }

        this.scale = currentDistance;
        this.clearDecoration();
    }

    @Override
    public List<OverlayItem> getItems() {
        return items;
    }

    @Override
    public List<OverlayItem> getPicItems(){
        List<OverlayItem> list = new ArrayList<>();
        for (OverlayItem item : items){
            if (item instanceof FrameOverlayItem){
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public void hideDecoration() {
        List<OverlayItem> list = new ArrayList<>();
        list.addAll(getItems());
        editState.elements = list;
        ItemCanvas.this.items.clear();

        ItemCanvas.this.addedItems.clear();
        ItemCanvas.this.clearDecoration();
    }

    @Override
    public void setVisible(int visible) {
        if (visibility != visible) {
            visibility = visible;
            clearDecoration();
        }
    }

    @Override
    public void clearDecoration() {
        invalidate();
    }

    /**
     * The second argument is passed to MotionEventCompat.getX as a pointer index.
     */
    public float pointerX(MotionEvent event, int pointerId) {
        return MotionEventCompat.getX(event, pointerId);
    }

    public float pointerY(MotionEvent event, int pointId) {
        return MotionEventCompat.getY(event, pointId);
    }

    /**
     * Distance between the pointers at indices 0 and 1, with coordinates truncated to whole
     * pixels. The event must carry at least two pointers, which holds in the two-pointer MOVE
     * branch.
     */
    public float pointerDistance(MotionEvent event) {
        float x0 = this.pointerX(event, 0);
        float y0 = this.pointerY(event, 0);
        float x1 = this.pointerX(event, 1);
        float y1 = this.pointerY(event, 1);
        return distance((float) ((int) x0), (float) ((int) y0), (float) ((int) x1), (float) ((int) y1));
    }

    /**
     * Angle of pointer 0 around pointer 1, using the angleBetween convention.
     */
    public float pointerAngle(MotionEvent event) {
        float x0 = this.pointerX(event, 0);
        float y0 = this.pointerY(event, 0);
        float x1 = this.pointerX(event, 1);
        float y1 = this.pointerY(event, 1);
        return this.angleBetween(new PointF((float) ((int) x0), (float) ((int) y0)),
                new PointF((float) ((int) x1), (float) ((int) y1)));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.releaseItems();
        if (this.deleteBitmap != null && !this.deleteBitmap.isRecycled()) {
            this.deleteBitmap.recycle();
            this.deleteBitmap = null;
        }

        if (this.rotateBitmap != null && !this.rotateBitmap.isRecycled()) {
            this.rotateBitmap.recycle();
            this.rotateBitmap = null;
        }

        if (this.reeditBitmap != null && !this.reeditBitmap.isRecycled()) {
            this.reeditBitmap.recycle();
            this.reeditBitmap = null;
        }

        this.releaseHandles();
    }

    /**
     * Calls release on each item, then empties the list.
     */
    private synchronized void releaseItems() {
        Iterator itemIterator = this.items.iterator();

        while (itemIterator.hasNext()) {
            OverlayItem item = (OverlayItem) itemIterator.next();
            item.release();
        }

        this.items.clear();
    }

    @Override
    public void addSticker(int resId) {
        StickerOverlayItem sticker = this.createShapeItem(resId);
        int offsetX = (this.addItem((OverlayItem) sticker) - 1) % 2 != 0 ? 35 : -35;
        sticker.translate(offsetX, 0.0F);
        this.operation = 2594;
        this.clearDecoration();
    }

    /**
     * Adds at the front and records the item for revertEdit, the same way as addSticker, but
     * without any offset.
     */
    public void addTextItem(ShapeItem item) {
        this.addItem((OverlayItem) item);
        this.operation = 2625;
        this.clearDecoration();
    }

    @Override
    public void deselectItem(boolean notify) {
        // Does nothing when no item is selected. The host is told only when notify is true.
        if (items.size() > 0 && selectedIndex != -1) {
            items.get(selectedIndex).showOutline = false;
            selectedIndex = -1;
            if (notify) {
                notifyOperationChanged();
                clearDecoration();
            }
        }
    }

    /**
     * Size comes from this view's layout params, not from its measured size, and the item is
     * loaded with the application context.
     */
    private StickerOverlayItem createShapeItem(int resourceId) {
        int viewWidth = this.getLayoutParams().width;
        int viewHeight = this.getLayoutParams().height;
        StickerOverlayItem shapeItem = new StickerOverlayItem();
        shapeItem.resId = resourceId;
        shapeItem.viewWidth = viewWidth;
        shapeItem.viewHeight = viewHeight;
        shapeItem.load(AppContext.getApplication().getApplicationContext());
        return shapeItem;
    }

    @Override
    public void commitEdit(int mode) {
        addedItems.clear();
    }

    @Override
    public void revertEdit(int state) {
        deselectItem(true);
        if (addedItems.size() > 0) {
            items.removeAll(addedItems);
            addedItems.clear();
            clearDecoration();
        }
    }

    /**
     * 160 is the resting value. The host is told only when another operation was pending, and the
     * value is reset to 160 before that call. commitEdit(163) always clears addedItems, so items
     * added so far are no longer removed by a later revertEdit.
     */
    private void notifyOperationChanged() {
        commitEdit(163);
        if (operation == 160) {
            return;
        }
        int curOperation = operation;
        if (curOperation == 2594) {
        } else {

        }
        operation = 160;
        host.restoreBottomPage();
    }

    /**
     * Stores the index as given. It must be -1 or a valid index, because later calls use items.get
     * on it.
     */
    public void setSelectId(int id) {
        selectedIndex = id;
    }

    public int getSelectId() {
        return selectedIndex;
    }

    @Override
    public OverlayItem getSelectedItem() {
        if (selectedIndex != -1 && items.size() > 0) {
            OverlayItem item = items.get(selectedIndex);
            return !item.showOutline ? null : item;
        }
        return null;
    }

    @Override
    public ShapeItem getSelectedTextItem() {
        ShapeItem shapeItem = null;
        OverlayItem item = getSelectedItem();
        if (item != null && item instanceof ShapeItem) {
            shapeItem = (ShapeItem) item;
        }
        return shapeItem;
    }

    @Override
    public void deleteSelectedItem() {
        OverlayItem item = this.getSelectedItem();
        if (item == null) {
            return;
        }
        deleting = true;
        notifyOperationChanged();
        items.remove(item);
        selectedIndex = -1;
        clearDecoration();
        deleting = false;
        if (item instanceof FrameOverlayItem){
            CallbackHub.getInstance().getEditorListener().removePhoto(((FrameOverlayItem) item).editState);
        }
    }

    /**
     * Builds a new list without frame items and points items at it. Any list obtained earlier from
     * getItems is emptied, not updated.
     */
    public void removeAllPicItems(){
        if (items.isEmpty()){
            return;
        }
        List<OverlayItem> list = new ArrayList<>();
        for(OverlayItem item : items){
            if (!(item instanceof FrameOverlayItem)){
                list.add(item);
            }
        }
        items.clear();
        items = list;
    }

    @Override
    public void attachDecoration(ImageEditView frameView, ViewGroup parentView, boolean initial) {
        ViewGroup.MarginLayoutParams parentParams = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
        this.parentLeftMargin = parentParams.leftMargin;
        this.parentTopMargin = parentParams.topMargin;
        this.viewWidth = parentParams.width;
        this.viewHeight = parentParams.height;
        if (initial) {
            this.handlesHidden = false;
            this.frameView = frameView;
            this.parentView = parentView;
        }

        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
        this.frameLeftMargin = frameParams.leftMargin;
        this.frameTopMargin = frameParams.topMargin;
        StrokeState strokeState = EditorManager.getInstance().getStrokeState();
        float insetX = strokeState.cellInsetX / 100.0F * (float) this.viewWidth;
        float insetY = strokeState.cellInsetY / 100.0F * (float) this.viewHeight;
        // The four handles are created only once. Later calls reuse them and only update their
        // edges, bounds, insets and positions.
        if (this.handles.size() == 0) {
            this.handles.add(new ControlHandle(this.getContext(), 0));
            this.handles.add(new ControlHandle(this.getContext(), 1));
            this.handles.add(new ControlHandle(this.getContext(), 2));
            this.handles.add(new ControlHandle(this.getContext(), 3));
        }

        MaskShape shape = frameView.editData.layerState;
        PointF topLeft = (PointF) shape.points.get(0);
        PointF topRight = (PointF) shape.points.get(1);
        PointF bottomRight = (PointF) shape.points.get(2);
        PointF bottomLeft = (PointF) shape.points.get(3);
        PointF localTopLeft = (PointF) shape.localPoints.get(0);
        PointF localTopRight = (PointF) shape.localPoints.get(1);
        PointF localBottomRight = (PointF) shape.localPoints.get(2);
        PointF localBottomLeft = (PointF) shape.localPoints.get(3);
        ControlHandle topHandle = (ControlHandle) this.handles.get(0);
        topHandle.setEdge(localTopLeft, localTopRight);
        topHandle.setContainer(this.viewWidth, this.viewHeight, this.parentLeftMargin, this.parentTopMargin);
        topHandle.setInsets(insetX, insetY);
        // A handle shows only when both ends of its edge lie strictly inside the local 0 to 100
        // range on that side. For example, the top handle needs both top corners at local y above
        // 0, so an edge lying on the border gets no handle.
        if (localTopLeft.y > 0.0F && localTopRight.y > 0.0F) {
            topHandle.shown = true;
            this.placeHandle(topLeft, topRight, topHandle, initial);
        } else {
            topHandle.shown = false;
        }

        ControlHandle rightHandle = (ControlHandle) this.handles.get(1);
        rightHandle.setEdge(localTopRight, localBottomRight);
        rightHandle.setContainer(this.viewWidth, this.viewHeight, this.parentLeftMargin, this.parentTopMargin);
        rightHandle.setInsets(insetX, insetY);
        if (localTopRight.x < 100.0F && localBottomRight.x < 100.0F) {
            rightHandle.shown = true;
            this.placeHandle(topRight, bottomRight, rightHandle, initial);
        } else {
            rightHandle.shown = false;
        }

        ControlHandle bottomHandle = (ControlHandle) this.handles.get(2);
        bottomHandle.setEdge(localBottomLeft, localBottomRight);
        bottomHandle.setContainer(this.viewWidth, this.viewHeight, this.parentLeftMargin, this.parentTopMargin);
        bottomHandle.setInsets(insetX, insetY);
        if (localBottomLeft.y < 100.0F && localBottomRight.y < 100.0F) {
            bottomHandle.shown = true;
            this.placeHandle(bottomLeft, bottomRight, bottomHandle, initial);
        } else {
            bottomHandle.shown = false;
        }

        ControlHandle leftHandle = (ControlHandle) this.handles.get(3);
        leftHandle.setEdge(localTopLeft, localBottomLeft);
        leftHandle.setContainer(this.viewWidth, this.viewHeight, this.parentLeftMargin, this.parentTopMargin);
        leftHandle.setInsets(insetX, insetY);
        if (localTopLeft.x > 0.0F && localBottomLeft.x > 0.0F) {
            leftHandle.shown = true;
            this.placeHandle(topLeft, bottomLeft, leftHandle, initial);
        } else {
            leftHandle.shown = false;
        }

        this.clearDecoration();
    }

    /** Places the handle at the midpoint of the edge, converting percent coordinates to pixels. */
    private void placeHandle(PointF start, PointF end, ControlHandle handle, boolean initial) {
        float originX = 0.0F;
        float originY = 0.0F;
        float midX = (start.x + end.x) / 2.0F - originX;
        float midY = (start.y + end.y) / 2.0F - originY;
        float pixelX = (float) (this.parentLeftMargin + this.frameLeftMargin) + midX / 100.0F * (float) this.viewWidth;
        float pixelY = (float) (this.parentTopMargin + this.frameTopMargin) + midY / 100.0F * (float) this.viewHeight;
        handle.setCenter(pixelX, pixelY, initial);
    }

    @Override
    public void hideHandles(boolean locked) {
        Iterator handleIterator = this.handles.iterator();
        while (handleIterator.hasNext()) {
            ControlHandle handle = (ControlHandle) handleIterator.next();
            handle.shown = false;
        }
        if (locked) {
            this.handlesHidden = true;
            this.clearDecoration();
        }
    }

    /**
     * Recycles and drops the handles. The next attachDecoration creates four new ones.
     */
    public void releaseHandles() {
        Iterator handleIterator = this.handles.iterator();
        while (handleIterator.hasNext()) {
            ControlHandle handle = (ControlHandle) handleIterator.next();
            handle.recycle();
        }
        this.handles.clear();
    }

    @Override
    public ItemCanvas getDecorationView() {
        return this;
    }
}
