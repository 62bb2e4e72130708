/*
 * Tests the settings screen's links to the EULA and privacy pages and its back-key handling. open
 * builds a SettingsActivity with an activity_from extra. assertPage clicks one entry and checks
 * the started intent targets Eula with the right isPrivacy flag. It then builds that Eula page
 * from the same intent and confirms its title, the WebView's loaded asset URL and that the asset
 * exists and is not empty. The back test shows that only a screen opened with activity_from 1
 * starts MainActivity as it finishes.
 */
package com.quaretix.selfiecamera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaretix.TestSupport;
import com.quaretix.selfiecamera.R;
import com.quaretix.selfiecamera.app.common.Eula;
import com.quaretix.selfiecamera.app.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.start();
    }

    private SettingsActivity open(int from) {
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("activity_from", from);
        // setup runs the activity through its normal creation lifecycle, so its views can be
        // clicked right away.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private void assertPage(SettingsActivity settings, int entryId, boolean privacy, String asset, int title)
            throws Exception {
        settings.findViewById(entryId).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Eula.class.getName(), intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so an intent missing the isPrivacy
        // extra fails this check.
        assertEquals(privacy, intent.getBooleanExtra("isPrivacy", !privacy));

        Eula page = Robolectric.buildActivity(Eula.class, intent).setup().get();
        assertEquals(page.getString(title), ((TextView) page.findViewById(R.id.r6)).getText().toString());
        WebView web = page.findViewById(R.id.gf);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open(asset)) {
            // Reading at least one byte shows that the asset the WebView loads really exists and
            // is not empty.
            assertTrue(in.read() != -1);
        }
    }

    @Test
    public void entriesOpenEulaAndPrivacyPages() throws Exception {
        SettingsActivity settings = open(1);
        assertPage(settings, R.id.settings_eula, false, "eula.html", R.string.gq);
        assertPage(settings, R.id.settings_privacy, true, "privacy.html", R.string.h1);
    }

    @Test
    public void backReturnsHomeOnlyWhenOpenedFromHome() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        SettingsActivity fromHome = open(1);
        // onKeyDown is called directly with a back key-down event instead of dispatching a key
        // press.
        fromHome.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(fromHome.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(fromHome).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity other = open(0);
        other.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(other.isFinishing());
        // Opened with activity_from 0, back only finishes the screen and starts nothing.
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
