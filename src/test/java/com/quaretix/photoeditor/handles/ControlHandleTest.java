/*
 * Opens the editor in grid mode 2 with three equal grey photos and selects the lower-left cell. It
 * then drags that cell's top handle (the view tagged "lgt") across the canvas, comparing the
 * heights of all three cells before and after within 2 px. This checks that the shared line moves
 * for both lower cells, not just the selected one. It also checks that a drag past the top leaves
 * the top cell with a positive height and the lower cells level.
 */
package com.quaretix.photoeditor.handles;

import static com.quaretix.TestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.EditorTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The edge handles of a selected grid cell move the whole grid line. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ControlHandleTest {

    @Test
    public void draggingACellsTopHandleMovesTheWholeLineAcrossTheGrid() throws Exception {
        TestSupport.start();
        // three photos: one across the top, two side by side below the line at 50 %
        EditorTesting t = EditorTesting.open(2,
                TestSupport.writePhoto("Grid", "a.jpg", 300, 300, Color.GRAY, false),
                TestSupport.writePhoto("Grid", "b.jpg", 300, 300, Color.GRAY, false),
                TestSupport.writePhoto("Grid", "c.jpg", 300, 300, Color.GRAY, false));
        // Heights are read before any drag so each later check is relative, for example top − 40
        // and left + 40.
        int top = t.cell(0).getHeight();
        int left = t.cell(1).getHeight();
        int right = t.cell(2).getHeight();
        assertEquals(left, right);

        // the bottom-left cell selected, its top handle sits on the line; drag it up by 40 px
        t.tapCell(1);
        View lgt = t.root().findViewWithTag("lgt");
        float x = t.centre(1)[0];
        // Adds the cell's top to the handle's top to get the line's height on the canvas, where
        // the drag starts.
        float y = lgt.getTop() + t.cell(1).getTop();
        View canvas = t.canvas();
        drag(canvas, x, y, x, y - 40);

        // the top cell lost 40 px, and both cells below gained them, not just the one selected
        assertEquals(top - 40, t.cell(0).getHeight(), 2);
        assertEquals(left + 40, t.cell(1).getHeight(), 2);
        assertEquals(right + 40, t.cell(2).getHeight(), 2);
        assertEquals(t.cell(1).getTop(), t.cell(2).getTop());

        // a drag that would squeeze the top cell to nothing stops at its smallest size
        drag(canvas, x, lgt.getTop() + t.cell(1).getTop(), x, 2);
        assertTrue(t.cell(0).getHeight() > 0);
        assertEquals(t.cell(1).getTop(), t.cell(2).getTop());
    }
}
