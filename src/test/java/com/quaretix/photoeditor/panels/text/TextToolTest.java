/*
 * Drives text overlays through the editor's own menus on a 400 by 300 white photo that setUp opens
 * fresh for each test. Each test starts from addText, which opens the text input, types, confirms
 * and returns the canvas's first item as a ShapeItem. Later steps reach the style menu and its
 * panels through styleMenu, panel and input. The pixel helpers countNear, inkLeft and pixelInBox
 * then read the drawn canvas inside the text's box, taken from mappedPoints as x,y pairs, to check
 * what each change did to the drawing. Tests call draw on the canvas before reading positions or
 * tapping icons.
 */
package com.quaretix.photoeditor.panels.text;

import static com.quaretix.TestSupport.drag;
import static com.quaretix.TestSupport.draw;
import static com.quaretix.TestSupport.idle;
import static com.quaretix.TestSupport.tap;
import static com.quaretix.TestSupport.touch;
import static com.quaretix.TestSupport.waitFor;
import static com.quaretix.photoeditor.EditorTesting.clickItem;
import static com.quaretix.photoeditor.EditorTesting.twoFingers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.EditorTesting;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.items.model.ShapeItem;
import com.quaretix.common.view.ColorBar;
import com.xw.repo.BubbleSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Text on the photo, through the editor's own menus: add, style, move and save a text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextToolTest {

    /**
     * Editor harness, reopened in setUp so every test starts with an empty canvas.
     */
    private EditorTesting t;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // A white photo makes black or dark text pixels easy to tell apart, both in countNear and
        // in the save test's red-below-80 scan.
        t = EditorTesting.open(1, TestSupport.writePhoto("Text", "white.jpg", 400, 300, Color.WHITE, false));
    }

    // ---------------------------------------------------------------- add and re-edit

    @Test
    public void typedTextGoesOnTheCanvasAndATapReEditsIt() {
        ShapeItem text = addText("Hi");
        assertEquals("Hi", text.getText());
        assertEquals(1, t.canvas().getItems().size());
        // More than 20 near-black pixels inside the box; a count threshold rather than one exact
        // pixel tolerates antialiased letter edges.
        assertTrue(countNear(draw(t.canvas()), text, Color.BLACK) > 20);
        // the text tool's style menu is up for the new, selected text
        assertNotNull(t.editor.findFragment("2625"));

        // the re-edit icon at the text's lower left opens the input again, filled with the text
        tap(t.canvas(), text.mappedPoints[12], text.mappedPoints[13]);
        // The re-edit tap reopens the same input panel that addText typed into, which is why
        // input() can look it up again.
        EditText input = input();
        assertEquals("Hi", input.getText().toString());
        input.setText("Hello");
        t.done();
        // Still one item: re-editing changes the existing ShapeItem in place rather than adding a
        // second one.
        assertEquals(1, t.canvas().getItems().size());
        assertEquals("Hello", text.getText());
    }

    // ---------------------------------------------------------------- font

    @Test
    public void pickingAFontChangesTheTypefaceAndKeepsTheText() {
        ShapeItem text = addText("Font");
        Bitmap before = draw(t.canvas());
        // The font list is filled lazily; scrolling to position 9 and idling lets the wanted row
        // be bound, because clickRowWithText only searches attached child views.
        styleMenu(226);
        RecyclerView list = panel(4006).findViewById(AppResources.Ids.text_font_list);
        list.scrollToPosition(9);
        idle(50);
        clickRowWithText(list, "Lobster");
        assertEquals("Font", text.getText());
        assertEquals("Lobster.ttf", text.getFontName());
        assertNotEquals(Typeface.DEFAULT, text.typeface);
        // The drawing taken before the font change must differ, so the new typeface reaches the
        // canvas and not only the model.
        assertFalse(before.sameAs(draw(t.canvas())));
    }

    // ---------------------------------------------------------------- colour, background, shadow, opacity, alignment

    @Test
    public void eachStylePanelChangesHowTheTextDraws() {
        ShapeItem text = addText("Style");
        // Kept so the colour step can show that a colour change leaves the text size alone.
        float size = text.textSize;

        // alignment lives on the text input's bar; right-aligned, the short line ends on the right
        styleMenu(225);
        // Two lines of unequal width, so alignment becomes visible: the short second line moves
        // while the long first line fills the box.
        input().setText("WWWWWW\nW");
        idle(50);
        t.bar().getView().findViewById(AppResources.Ids.text_align_right).performClick();
        t.done();
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, text.getAlignment());
        // The rows from 60% to 85% of the box height hold the short second line; when
        // right-aligned its leftmost ink lies past the box's midpoint. For example, a box from x
        // 100 to x 300 has a midpoint of 200, so the W must start after 200.
        assertTrue(inkLeft(draw(t.canvas()), text, 0.6f, 0.85f) > (text.mappedPoints[0] + text.mappedPoints[4]) / 2);

        styleMenu(228);
        ColorBar colors = panel(4005).findViewById(AppResources.Ids.text_main_color_bar);
        // Seven evenly spaced tones sit at fractions 0, 1/6, 2/6 and so on up to 1, so 1/6 lands
        // exactly on the second one.
        slide(colors, 1f / 6f); // the second of the seven tones: red
        assertEquals(Color.RED, text.textColor);
        assertEquals(size, text.textSize, 0f);
        assertTrue(countNear(draw(t.canvas()), text, Color.RED) > 20);

        styleMenu(229);
        ViewGroup swatches = panel(4003).findViewById(AppResources.Ids.bg_color_container);
        swatches.getChildAt(10).performClick();
        // The swatch's tag holds the colour it applies, so the expected value comes from the view
        // itself and not from a copied constant.
        int bg = (Integer) swatches.getChildAt(10).getTag();
        assertEquals(bg, text.getBgColor());
        // The sample point is centred and 8% down the box, near its top edge, where the background
        // colour rather than letter ink is expected.
        assertEquals(bg, pixelInBox(draw(t.canvas()), text, 0.5f, 0.08f));

        styleMenu(231);
        View shadowPanel = panel(4007);
        shadowPanel.findViewById(AppResources.Ids.text_shadow_clear).performClick();
        assertTrue(text.isShadowEnabled());
        Bitmap plain = draw(t.canvas());
        ((BubbleSeekBar) shadowPanel.findViewById(AppResources.Ids.text_shadow_space)).setProgress(160);
        assertEquals(6f, text.getShadowSpace(), 0f);
        assertFalse(plain.sameAs(draw(t.canvas())));

        styleMenu(230);
        ColorBar alpha = panel(4002).findViewById(AppResources.Ids.text_main_alpha_bar);
        slide(alpha, 0.5f);
        // 0.5 of the full 255 is 127.5, stored as 127; 127 / 255 is about 0.498, within the 0.02
        // tolerance of 0.5 opacity.
        assertEquals(127, text.alpha);
        assertEquals(0.5f, text.getOpacity(), 0.02f);
        // the background now lies half-covering over the transparent canvas
        assertEquals(127, Color.alpha(pixelInBox(draw(t.canvas()), text, 0.5f, 0.08f)), 3);
    }

    // ---------------------------------------------------------------- move, turn, scale, delete, cancel

    @Test
    public void theTextMovesTurnsScalesAndDeletesLikeASticker() {
        ShapeItem text = addText("Move");
        ItemCanvas canvas = t.canvas();
        draw(canvas);
        float[] c = text.getCenter();
        // Dragging from the centre by 40 and 20 must move the centre by the same offsets, within 1
        // px.
        drag(canvas, c[0], c[1], c[0] + 40, c[1] + 20);
        assertEquals(c[0] + 40, text.getCenter()[0], 1f);
        assertEquals(c[1] + 20, text.getCenter()[1], 1f);

        // two fingers turning by 45 degrees and spreading from 60 to 90 px
        c = text.getCenter();
        touch(canvas, MotionEvent.ACTION_DOWN, c[0] - 30, c[1]);
        // Or-ing 1 << 8 puts pointer index 1 into the action's pointer-index bits, so the event
        // reads as the second finger going down or up.
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), c[0], c[1], 60, 0));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, c[0], c[1], 60, 0));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, c[0], c[1], 60, 0));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, c[0], c[1], 90, 30));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << 8), c[0], c[1], 90, 30));
        touch(canvas, MotionEvent.ACTION_UP, c[0] - 30, c[1]);
        // A 1.5 scale matches the spread going from 60 to 90 px, since 90 / 60 = 1.5.
        assertEquals(1.5f, text.scale, 0.05f);
        assertNotEquals(0f, text.rotation, 1f);

        // selected again, its delete icon at the first corner removes it
        tap(canvas, text.getCenter()[0], text.getCenter()[1]);
        assertTrue(text.showOutline);
        // The tap below uses mappedPoints, so the canvas is drawn first and the tap aims at the
        // corner as it was just laid out.
        draw(canvas);
        tap(canvas, text.mappedPoints[0], text.mappedPoints[1]);
        assertTrue(canvas.getItems().isEmpty());

        // a text typed and then cancelled never reaches the canvas
        t.menu(2582);
        input().setText("Gone");
        idle(50);
        // Cancelling after typing must leave the canvas empty; no item is created before done.
        t.cancel();
        assertTrue(t.canvas().getItems().isEmpty());
    }

    // ---------------------------------------------------------------- save

    @Test
    public void theSavedPhotoCarriesTheTextAtFullSize() {
        ShapeItem text = addText("SAVE");
        ItemCanvas canvas = t.canvas();
        draw(canvas);
        // The on-screen box width as a share of the canvas width, which the saved photo should
        // repeat at its own size.
        float widthShare = (text.mappedPoints[4] - text.mappedPoints[0]) / canvas.getWidth();

        Bitmap saved = BitmapFactory.decodeFile(t.save().getStringExtra("path"));
        assertNotNull(saved);

        // dark letters on the white photo, spread over the same share of the width as on screen
        int left = saved.getWidth();
        int right = -1;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                // On the white photo only text ink has a red channel below 80.
                if (Color.red(saved.getPixel(x, y)) < 80) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue("no text in the saved photo", right > left);
        // The + 1 counts both end columns; for example, ink from x 10 to x 19 is 10 px wide.
        float inkShare = (right - left + 1f) / saved.getWidth();
        // The box includes padding around the letters, so the ink must cover 60% to 105% of the
        // box's share; a 0.3 box share allows ink between 0.18 and 0.315.
        assertTrue(inkShare > widthShare * 0.6f && inkShare < widthShare * 1.05f);
    }

    // ---------------------------------------------------------------- the text follows a new canvas size

    @Test
    public void aNewRatioKeepsTheTextAtItsPlaceAndShareOfTheCanvas() {
        ShapeItem text = addText("Ratio");
        draw(t.canvas());
        float[] c = text.getCenter();
        // Width share and centre fractions are taken before the ratio change, so they can be
        // compared across two canvas sizes.
        float share = (text.mappedPoints[4] - text.mappedPoints[0]) / t.canvas().getWidth();
        float fx = c[0] / t.canvas().getWidth();
        float fy = c[1] / t.canvas().getHeight();
        styleMenu(224);
        t.menu(164);
        clickItem((RecyclerView) t.view(164, AppResources.Ids.fragment_edit_recyclerview), 1); // 1:1
        // Waits until the canvas is square within 3 px and still holds the same text object, which
        // shows the item was carried over rather than re-created.
        waitFor(() -> t.canvas() != null && Math.abs(t.canvas().getWidth() - t.canvas().getHeight()) < 3
                && t.canvas().getItems().contains(text));
        draw(t.canvas());
        // Position and width are compared as fractions of the new canvas, each within 0.02.
        assertEquals(fx, text.getCenter()[0] / t.canvas().getWidth(), 0.02f);
        assertEquals(fy, text.getCenter()[1] / t.canvas().getHeight(), 0.02f);
        assertEquals(share, (text.mappedPoints[4] - text.mappedPoints[0]) / t.canvas().getWidth(), 0.02f);
    }

    // ---------------------------------------------------------------- helpers

    /** The main menu's text item, then the text typed and done. */
    private ShapeItem addText(String typed) {
        t.menu(2582);
        input().setText(typed);
        idle(50);
        t.done();
        // Reads item 0, so this helper assumes the canvas was empty before the text was added.
        OverlayItem item = t.canvas().getItems().get(0);
        assertTrue(item instanceof ShapeItem);
        return (ShapeItem) item;
    }

    private EditText input() {
        return panel(2582).findViewById(AppResources.Ids.edit_text);
    }

    /** An item of the text style menu (2625) by its id. */
    private void styleMenu(int id) {
        // findViewWithTag matches tags by equals, so the boxed int finds a view tagged with the
        // same Integer.
        t.editor.findFragment("2625").getView().findViewWithTag(id).performClick();
        idle(50);
    }

    private View panel(int tag) {
        return t.panel(tag).getView();
    }

    private void clickRowWithText(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(AppResources.Ids.font_text);
            // contentEquals compares with any CharSequence, so the row's styled or spannable text
            // still matches the plain label.
            if (label.contentEquals(row.getText())) {
                row.performClick();
                idle(10);
                return;
            }
        }
        // Only rows on screen are searched, so a label that is not yet bound fails here instead of
        // being skipped.
        throw new AssertionError("no row " + label);
    }

    /** A finger put down and lifted on the bar at the given fraction. */
    private static void slide(ColorBar bar, float fraction) {
        float h = bar.getHeight();
        // The usable track is inset by half the bar's height at each end. For example, with width
        // 300 and height 20, a fraction of 0.5 gives 10 + 0.5 × 280 = 150.
        float x = h / 2f + fraction * (bar.getWidth() - h);
        touch(bar, MotionEvent.ACTION_DOWN, x, h / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, h / 2f);
    }

    /** Pixels inside the text's box within a small distance of the colour. */
    private static int countNear(Bitmap bitmap, ShapeItem text, int color) {
        int count = 0;
        // Points 0,1 and 8,9 are used as opposite corners of an axis-aligned box, clamped to the
        // bitmap so the loops never read outside it.
        int l = (int) Math.max(0, text.mappedPoints[0]);
        int top = (int) Math.max(0, text.mappedPoints[1]);
        int r = (int) Math.min(bitmap.getWidth(), text.mappedPoints[8]);
        int b = (int) Math.min(bitmap.getHeight(), text.mappedPoints[9]);
        for (int y = top; y < b; y++) {
            for (int x = l; x < r; x++) {
                int p = bitmap.getPixel(x, y);
                // Only nearly opaque pixels count, each channel within 39 of the target, so
                // antialiased edges blended with the background are ignored.
                if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(color)) < 40
                        && Math.abs(Color.green(p) - Color.green(color)) < 40
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Leftmost dark pixel in the rows between two fractions of the (unturned) text box. */
    private static int inkLeft(Bitmap bitmap, ShapeItem text, float fromY, float toY) {
        // Integer.MAX_VALUE is returned when no dark pixel lies in the scanned rows.
        int left = Integer.MAX_VALUE;
        float top = text.mappedPoints[1];
        float height = text.mappedPoints[13] - top;
        for (int y = (int) (top + fromY * height); y < (int) (top + toY * height); y++) {
            // The scan stays 6 px inside the box's left and right edges.
            for (int x = (int) text.mappedPoints[0] + 6; x < (int) text.mappedPoints[4] - 6; x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 200 && Color.red(p) < 80 && Color.green(p) < 80 && Color.blue(p) < 80) {
                    left = Math.min(left, x);
                }
            }
        }
        return left;
    }

    /** The pixel at a fraction of the (unturned) text box. */
    private static int pixelInBox(Bitmap bitmap, ShapeItem text, float fx, float fy) {
        // For example, fx 0.5 gives the x halfway between the box's first and second corner.
        float x = text.mappedPoints[0] + fx * (text.mappedPoints[4] - text.mappedPoints[0]);
        float y = text.mappedPoints[1] + fy * (text.mappedPoints[13] - text.mappedPoints[1]);
        return bitmap.getPixel((int) x, (int) y);
    }
}
