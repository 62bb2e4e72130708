package com.quaretix.photoeditor.pipeline.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.MainEditorActivity;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.pipeline.EditorScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The crop tool from the main menu: its done through PanelSwitcher and its result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CropPresenterTest {

    private MainEditorActivity editor;

    @Test
    public void aSecondCropStartsFromTheFirstTurnedAsTheScreenShowsIt() throws Exception {
        // 400 x 300, black left half, shown turned a quarter clockwise: black on top
        editor = EditorScreen.open(2, TestSupport.writePhoto("Camera", "c.jpg", 400, 300, Color.RED, true));
        ProjectState photo = EditorManager.getInstance().getFilters().get(0);
        photo.orientation = 90;

        crop(1, 1);
        crop(3, 4);

        Bitmap result = BitmapFactory.decodeFile(photo.getCurrentPath());
        assertEquals(225, result.getWidth());
        assertEquals(300, result.getHeight());
        assertEquals(0, photo.orientation);
        assertTrue(Color.red(result.getPixel(168, 30)) < 60);
        assertTrue(Color.red(result.getPixel(56, 270)) > 200);
    }

    /** Opens crop from the main menu, picks the ratio as the crop panel does, and taps done. */
    private void crop(int w, int h) {
        String before = EditorManager.getInstance().getFilters().get(0).getCurrentPath();
        editor.findViewById(AppResources.Ids.layoutBottom).findViewWithTag(166).performClick();
        TestSupport.waitFor(() -> CallbackHub.getInstance().getStickerListener() instanceof CropPresenter);
        CallbackHub.getInstance().getStickerListener().moveSticker(w, h);
        editor.findViewById(AppResources.Ids.edit_done).performClick();
        TestSupport.waitFor(() -> EditorScreen.loaded(editor)
                && !before.equals(EditorManager.getInstance().getFilters().get(0).getCurrentPath()));
    }
}
