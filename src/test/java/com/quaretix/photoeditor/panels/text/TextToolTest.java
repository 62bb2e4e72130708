package com.quaretix.photoeditor.panels.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.MainEditorActivity;
import com.quaretix.photoeditor.SaveDoneActivity;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.gallery.GalleryActivity;
import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.items.model.ShapeItem;
import com.quaretix.photoeditor.layout2.LayoutCache;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.common.view.ColorBar;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Text on the photo, through the editor's own menus: add, style, move and save a text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextToolTest {

    private MainEditorActivity editor;
    private File photo;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        EditorManager.releaseAll();
        CallbackHub.releaseInstance();
        TestSupport.setStatic(LayoutCache.class, "instance", null);
        FilterState.pendingLabel = null;
        photo = TestSupport.writePhoto("Text", "white.jpg", 400, 300, Color.WHITE, false);
        open();
    }

    // ---------------------------------------------------------------- job 1: add and re-edit

    @Test
    public void typedTextGoesOnTheCanvasAndATapReEditsIt() {
        ShapeItem text = addText("Hi");
        assertEquals("Hi", text.getText());
        assertEquals(1, canvas().getItems().size());
        assertTrue(countNear(drawCanvas(), text, Color.BLACK) > 20);
        // the text tool's style menu is up for the new, selected text
        assertNotNull(editor.findFragment("2625"));

        // the re-edit icon at the text's lower left opens the input again, filled with the text
        drawCanvas();
        tap(canvas(), text.mappedPoints[12], text.mappedPoints[13]);
        EditText input = input();
        assertEquals("Hi", input.getText().toString());
        input.setText("Hello");
        done();
        assertEquals(1, canvas().getItems().size());
        assertEquals("Hello", text.getText());
    }

    // ---------------------------------------------------------------- job 2: font

    @Test
    public void pickingAFontChangesTheTypefaceAndKeepsTheText() {
        ShapeItem text = addText("Font");
        Bitmap before = drawCanvas();
        menu(226);
        RecyclerView list = panel("4006").findViewById(AppResources.Ids.text_font_list);
        list.scrollToPosition(9);
        idle(50);
        clickRowWithText(list, "Lobster");
        assertEquals("Font", text.getText());
        assertEquals("Lobster.ttf", text.getFontName());
        assertNotEquals(Typeface.DEFAULT, text.typeface);
        assertFalse(before.sameAs(drawCanvas()));
    }

    // ---------------------------------------------------------------- job 3: colour, background, shadow, opacity, alignment

    @Test
    public void eachStylePanelChangesHowTheTextDraws() {
        ShapeItem text = addText("Style");
        float size = text.textSize;

        // alignment lives on the text input's bar; right-aligned, the short line ends on the right
        menu(225);
        input().setText("WWWWWW\nW");
        idle(50);
        editor.findFragment("2613").getView().findViewById(AppResources.Ids.text_align_right).performClick();
        done();
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, text.getAlignment());
        assertTrue(inkLeft(drawCanvas(), text, 0.6f, 0.85f) > (text.mappedPoints[0] + text.mappedPoints[4]) / 2);

        menu(228);
        ColorBar colors = panel("4005").findViewById(AppResources.Ids.text_main_color_bar);
        slide(colors, 1f / 6f); // the second of the seven tones: red
        assertEquals(Color.RED, text.textColor);
        assertEquals(size, text.textSize, 0f);
        assertTrue(countNear(drawCanvas(), text, Color.RED) > 20);

        menu(229);
        ViewGroup swatches = panel("4003").findViewById(AppResources.Ids.bg_color_container);
        swatches.getChildAt(10).performClick();
        int bg = (Integer) swatches.getChildAt(10).getTag();
        assertEquals(bg, text.getBgColor());
        assertEquals(bg, pixelInBox(drawCanvas(), text, 0.5f, 0.08f));

        menu(231);
        View shadowPanel = panel("4007");
        shadowPanel.findViewById(AppResources.Ids.text_shadow_clear).performClick();
        assertTrue(text.isShadowEnabled());
        Bitmap plain = drawCanvas();
        ((BubbleSeekBar) shadowPanel.findViewById(AppResources.Ids.text_shadow_space)).setProgress(160);
        assertEquals(6f, text.getShadowSpace(), 0f);
        assertFalse(plain.sameAs(drawCanvas()));

        menu(230);
        ColorBar alpha = panel("4002").findViewById(AppResources.Ids.text_main_alpha_bar);
        slide(alpha, 0.5f);
        assertEquals(127, text.alpha);
        assertEquals(0.5f, text.getOpacity(), 0.02f);
        // the background now lies half-covering over the transparent canvas
        assertEquals(127, Color.alpha(pixelInBox(drawCanvas(), text, 0.5f, 0.08f)), 3);
    }

    // ---------------------------------------------------------------- job 4: move, turn, scale, delete, cancel

    @Test
    public void theTextMovesTurnsScalesAndDeletesLikeASticker() {
        ShapeItem text = addText("Move");
        ItemCanvas canvas = canvas();
        drawCanvas();
        float[] c = text.getCenter();
        touch(canvas, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, c[0] + 10, c[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, c[0] + 40, c[1] + 20);
        touch(canvas, MotionEvent.ACTION_UP, c[0] + 40, c[1] + 20);
        assertEquals(c[0] + 40, text.getCenter()[0], 1f);
        assertEquals(c[1] + 20, text.getCenter()[1], 1f);

        // two fingers turning by 45 degrees and spreading from 60 to 90 px
        c = text.getCenter();
        touch(canvas, MotionEvent.ACTION_DOWN, c[0] - 30, c[1]);
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), c, 60, 0));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, c, 60, 0));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, c, 60, 0));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, c, 90, 30));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << 8), c, 90, 30));
        touch(canvas, MotionEvent.ACTION_UP, c[0] - 30, c[1]);
        assertEquals(1.5f, text.scale, 0.05f);
        assertNotEquals(0f, text.rotation, 1f);

        // selected again, its delete icon at the first corner removes it
        tap(canvas, text.getCenter()[0], text.getCenter()[1]);
        assertTrue(text.showOutline);
        drawCanvas();
        tap(canvas, text.mappedPoints[0], text.mappedPoints[1]);
        assertTrue(canvas.getItems().isEmpty());

        // a text typed and then cancelled never reaches the canvas
        openText();
        input().setText("Gone");
        idle(50);
        editor.findFragment("2613").getView().findViewById(AppResources.Ids.edit_cancel).performClick();
        idle(50);
        assertTrue(canvas().getItems().isEmpty());
    }

    // ---------------------------------------------------------------- job 5: save

    @Test
    public void theSavedPhotoCarriesTheTextAtFullSize() {
        ShapeItem text = addText("SAVE");
        drawCanvas();
        ItemCanvas canvas = canvas();
        float widthShare = (text.mappedPoints[4] - text.mappedPoints[0]) / canvas.getWidth();

        editor.findFragment("2624").getView().findViewById(AppResources.Ids.saveId).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent done = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveDoneActivity.class.getName(), done.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(done.getStringExtra("path"));
        assertNotNull(saved);

        // dark letters on the white photo, spread over the same share of the width as on screen
        int left = saved.getWidth();
        int right = -1;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                if (Color.red(saved.getPixel(x, y)) < 80) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue("no text in the saved photo", right > left);
        float inkShare = (right - left + 1f) / saved.getWidth();
        assertTrue(inkShare > widthShare * 0.6f && inkShare < widthShare * 1.05f);
    }

    // ---------------------------------------------------------------- the text follows a new canvas size

    @Test
    public void aNewRatioKeepsTheTextAtItsPlaceAndShareOfTheCanvas() {
        ShapeItem text = addText("Ratio");
        drawCanvas();
        float[] c = text.getCenter();
        float share = (text.mappedPoints[4] - text.mappedPoints[0]) / canvas().getWidth();
        float fx = c[0] / canvas().getWidth();
        float fy = c[1] / canvas().getHeight();
        menu(224);
        editor.findFragment("161").getView().findViewWithTag(164).performClick();
        idle(50);
        RecyclerView strip = panel("164").findViewById(AppResources.Ids.fragment_edit_recyclerview);
        strip.scrollToPosition(1);
        idle(50);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick(); // 1:1
        waitFor(() -> canvas() != null && Math.abs(canvas().getWidth() - canvas().getHeight()) < 3
                && canvas().getItems().contains(text));
        drawCanvas();
        assertEquals(fx, text.getCenter()[0] / canvas().getWidth(), 0.02f);
        assertEquals(fy, text.getCenter()[1] / canvas().getHeight(), 0.02f);
        assertEquals(share, (text.mappedPoints[4] - text.mappedPoints[0]) / canvas().getWidth(), 0.02f);
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the white photo as the gallery does and waits for the editor to be ready. */
    private void open() {
        List<ProjectState> list = new ArrayList<>();
        list.add(new ProjectState(photo.getPath()));
        EditorManager.getInstance().setEditMode(1);
        EditorManager.getInstance().setFilters(list);
        EditorManager.getInstance().setBusy(true);
        Activity gallery = Robolectric.buildActivity(Activity.class).create().get();
        MainEditorActivity.launchEditorWithLabel(gallery, null, -1, false, GalleryActivity.class.getName());
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        editor = Robolectric.buildActivity(MainEditorActivity.class, intent).setup().get();
        waitFor(() -> editor.findFragment("161") != null && root() != null && cell() != null
                && cell().getBaseBitmap() != null && canvas() != null);
    }

    /** The main menu's text item, then the text typed and done. */
    private ShapeItem addText(String typed) {
        openText();
        input().setText(typed);
        idle(50);
        done();
        OverlayItem item = canvas().getItems().get(0);
        assertTrue(item instanceof ShapeItem);
        return (ShapeItem) item;
    }

    private void openText() {
        editor.findFragment("161").getView().findViewWithTag(2582).performClick();
        idle(50);
        assertNotNull(editor.findFragment("2582"));
    }

    private EditText input() {
        return panel("2582").findViewById(AppResources.Ids.edit_text);
    }

    private void done() {
        editor.findFragment("2613").getView().findViewById(AppResources.Ids.edit_done).performClick();
        idle(50);
    }

    /** An item of the text style menu (2625) by its id. */
    private void menu(int id) {
        editor.findFragment("2625").getView().findViewWithTag(id).performClick();
        idle(50);
    }

    private View panel(String tag) {
        Fragment fragment = editor.findFragment(tag);
        assertNotNull("panel " + tag, fragment);
        return fragment.getView();
    }

    private void clickRowWithText(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(AppResources.Ids.font_text);
            if (label.contentEquals(row.getText())) {
                row.performClick();
                idle(10);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** A finger put down and lifted on the bar at the given fraction. */
    private static void slide(ColorBar bar, float fraction) {
        float h = bar.getHeight();
        float x = h / 2f + fraction * (bar.getWidth() - h);
        touch(bar, MotionEvent.ACTION_DOWN, x, h / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, h / 2f);
    }

    private ViewGroup root() {
        ViewGroup main = editor.findViewById(AppResources.Ids.layoutMain);
        return main.findViewWithTag("ll");
    }

    private ImageEditView cell() {
        View lgt = root() == null ? null : root().findViewWithTag("lgt");
        return lgt == null ? null : (ImageEditView) lgt.findViewById(0);
    }

    private ItemCanvas canvas() {
        return root() == null ? null : (ItemCanvas) root().findViewWithTag("decv");
    }

    private Bitmap drawCanvas() {
        ItemCanvas canvas = canvas();
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels inside the text's box within a small distance of the colour. */
    private static int countNear(Bitmap bitmap, ShapeItem text, int color) {
        int count = 0;
        int l = (int) Math.max(0, text.mappedPoints[0]);
        int t = (int) Math.max(0, text.mappedPoints[1]);
        int r = (int) Math.min(bitmap.getWidth(), text.mappedPoints[8]);
        int b = (int) Math.min(bitmap.getHeight(), text.mappedPoints[9]);
        for (int y = t; y < b; y++) {
            for (int x = l; x < r; x++) {
                int p = bitmap.getPixel(x, y);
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
        int left = Integer.MAX_VALUE;
        float top = text.mappedPoints[1];
        float height = text.mappedPoints[13] - top;
        for (int y = (int) (top + fromY * height); y < (int) (top + toY * height); y++) {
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
        float x = text.mappedPoints[0] + fx * (text.mappedPoints[4] - text.mappedPoints[0]);
        float y = text.mappedPoints[1] + fy * (text.mappedPoints[13] - text.mappedPoints[1]);
        return bitmap.getPixel((int) x, (int) y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(1);
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle(50);
    }

    /** Two fingers across c, span apart, the line between them turned by angle degrees. */
    private static MotionEvent twoFingers(int action, float[] c, float span, float angle) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        double rad = Math.toRadians(angle);
        for (int i = 0; i < 2; i++) {
            float sign = i == 0 ? -1 : 1;
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = c[0] + sign * (float) (Math.cos(rad) * span / 2);
            coords[i].y = c[1] + sign * (float) (Math.sin(rad) * span / 2);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            idle(16);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
