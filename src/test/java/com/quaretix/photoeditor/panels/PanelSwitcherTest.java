package com.quaretix.photoeditor.panels;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.MainEditorActivity;
import com.quaretix.photoeditor.edit.secondary.FallbackPage;
import com.quaretix.photoeditor.pipeline.EditorScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tool opened from the main menu and closed from its done/cancel bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PanelSwitcherTest {

    @Test
    public void cancelClosesTheToolAndBringsBackTheMainMenu() throws Exception {
        MainEditorActivity editor = EditorScreen.open(2,
                TestSupport.writePhoto("Camera", "p.jpg", 400, 300, Color.RED, false));
        FragmentManager fragments = editor.getSupportFragmentManager();

        editor.findViewById(AppResources.Ids.layoutBottom).findViewWithTag(162).performClick();
        TestSupport.waitFor(() -> fragments.findFragmentByTag("162") != null
                && editor.findViewById(AppResources.Ids.edit_cancel) != null);
        editor.findViewById(AppResources.Ids.edit_cancel).performClick();
        TestSupport.waitFor(() -> fragments.findFragmentByTag("162") == null);

        assertNull(fragments.findFragmentByTag("2613"));
        assertNotNull(((FallbackPage) fragments.findFragmentByTag("161")).getView());
    }
}
