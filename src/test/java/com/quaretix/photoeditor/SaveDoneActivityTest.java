/*
 * Robolectric tests for the screen shown after an export. Each test places a saved photo under
 * external storage and an original in the camera folder, then opens SaveDoneActivity with both
 * paths in the intent. The tests check the thumbnail and magnifier, the share targets, the way
 * back to the editor or home, the gift page, the ads and the rate prompt. Packages are installed
 * through the shadow package manager before a fresh screen opens, because the share list already
 * built on an open screen is not checked again. AdState's static flags and the ad config
 * preferences carry across screens, so setUp resets the flags the tests read.
 */
package com.quaretix.photoeditor;

import static com.quaretix.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quaretix.TestSupport;
import com.quaretix.photoeditor.ads.ConfigHolder;
import com.quaretix.photoeditor.ads.ShowAdConfig;
import com.quaretix.photoeditor.tools.AdState;
import com.quaretix.selfiecamera.app.component.AppComponents;
import com.quaretix.selfiecamera.app.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SaveDoneActivityTest {
    private Application app;
    /**
     * Path of the photo the screen shows and shares.
     */
    private String saved;
    /**
     * Path the editor is reopened on.
     */
    private String original;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.start();
        // The AdState fields are static and outlive a single test, so each test starts with an
        // interstitial count of 0 and all three flags false.
        AdState.interAdCount = 0;
        AdState.adFree = false;
        AdState.isPremium = false;
        AdState.isAdReady = false;
        // Saved under the external storage root, as on a device (Robolectric puts the public DCIM
        // folder elsewhere).
        File photo = TestSupport.writePhoto("Saved", "saved.jpg", 60, 80, Color.BLUE, false);
        File savedFile = new File(Environment.getExternalStorageDirectory(), "DCIM/saved.jpg");
        savedFile.getParentFile().mkdirs();
        // renameTo must succeed, moving the written photo and not copying it.
        assertTrue(photo.renameTo(savedFile));
        saved = savedFile.getAbsolutePath();
        original = TestSupport.writePhoto("Camera", "original.jpg", 60, 80, Color.RED, false).getAbsolutePath();
    }

    private ActivityController<SaveDoneActivity> open() {
        // As the export pipeline starts it.
        Intent intent = new Intent(app, SaveDoneActivity.class).putExtra("path", saved).putExtra("originalPath", original);
        ActivityController<SaveDoneActivity> controller = Robolectric.buildActivity(SaveDoneActivity.class, intent).setup();
        // idle(0) runs the tasks already queued on the main looper by setup.
        idle(0);
        return controller;
    }

    /**
     * Registers a package so that screens opened afterwards see it installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Looks only at the RecyclerView's current children; null means no laid-out row carries the
     * label, which the tests read as the target not being offered.
     */
    private static View platform(Activity activity, String label) {
        RecyclerView list = activity.findViewById(AppResources.Ids.share_platform_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(AppResources.Ids.share_platform_item_txt);
            if (label.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void thumbnailMagnifierAndInfo() {
        SaveDoneActivity activity = open().get();
        final ImageView thumb = activity.findViewById(AppResources.Ids.picthumb);
        // The thumbnail is set after creation, so the test waits for a BitmapDrawable.
        TestSupport.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);

        final View large = activity.findViewById(AppResources.Ids.largePhoto);
        activity.findViewById(AppResources.Ids.magifier).performClick();
        assertEquals(View.VISIBLE, large.getVisibility());
        TestSupport.waitFor(() -> ((ImageView) large).getDrawable() != null);

        // Back closes the full-size photo and stays on the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // idle(1000) gives the close time to finish before visibility is read.
        idle(1000);
        assertEquals(View.GONE, large.getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(AppResources.Ids.info).performClick();
        // The info button toasts the saved file's full path.
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesGoToInstalledAppsWithTheContentUriAndAMissingOneGivesTheTip() {
        // With no share packages installed, one target is left out of the list and the other stays
        // listed but only shows the tip toast.
        SaveDoneActivity bare = open().get();
        assertNull(platform(bare, "Instagram"));
        platform(bare, "WhatsApp").performClick();
        assertNull(shadowOf(bare).getNextStartedActivityForResult());
        assertEquals(bare.getString(AppResources.StringRes.tip_no_whatsapp), ShadowToast.getTextOfLatestToast());

        install("com.whatsapp");
        install("com.instagram.android");
        // A fresh screen is opened so its list is built after the installs.
        SaveDoneActivity activity = open().get();
        // The Facebook app is absent, so its share dialog cannot show and is not offered.
        assertNull(platform(activity, "Facebook"));

        String[][] apps = {{"WhatsApp", "com.whatsapp"}, {"Instagram", "com.instagram.android"}};
        for (String[] app : apps) {
            platform(activity, app[0]).performClick();
            ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
            assertEquals(app[1], sent.intent.getPackage());
            assertEquals("image/*", sent.intent.getType());
            assertEquals(16, sent.requestCode);
            Uri stream = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            // The stream is a content URI under the app's ".fileprovider" authority and not a file
            // path.
            assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        }

        platform(activity, "More").performClick();
        // "More" wraps a plain ACTION_SEND carrying the stream in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertNotNull(inner.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void reEditHomeAndGift() {
        // Each case opens its own screen, since every path out finishes the one used.
        SaveDoneActivity toolbarBack = open().get();
        shadowOf(toolbarBack).clickMenuItem(android.R.id.home);
        assertEditorOnOriginal(toolbarBack);

        SaveDoneActivity back = open().get();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEditorOnOriginal(back);

        SaveDoneActivity home = open().get();
        shadowOf(home).clickMenuItem(AppResources.Ids.action_home);
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // With savedOnWShowKey set in the ad config before opening, the toolbar shows the gift
        // item.
        ConfigHolder.getInstance().getShowAdConfig().edit().putBoolean(ShowAdConfig.savedOnWShowKey, true).apply();
        SaveDoneActivity gift = open().get();
        Toolbar toolbar = gift.findViewById(AppResources.Ids.toolbar);
        assertTrue(toolbar.getMenu().findItem(AppResources.Ids.action_gift).isVisible());
        shadowOf(gift).clickMenuItem(AppResources.Ids.action_gift);
        Intent page = shadowOf(gift).getNextStartedActivity();
        assertEquals(GiftActivity.class.getName(), page.getComponent().getClassName());
        // The -1 default makes a missing from_activity extra fail the check.
        assertEquals(3, page.getIntExtra("from_activity", -1));
    }

    private void assertEditorOnOriginal(SaveDoneActivity activity) {
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainEditorActivity.class.getName(), editor.getComponent().getClassName());
        // Both toolbar up and the back key reopen the editor on the original photo, not the saved
        // one.
        assertEquals(original, editor.getStringExtra("image_path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardAdAndPreloadedInterstitialShowOnce() {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // The interstitial is preloaded from a plain Activity before the save screen exists.
        SaveDoneAds.preloadSaveDoneInterAd(editor);
        idle(0);

        SaveDoneActivity activity = open().get();
        ViewGroup banner = activity.findViewById(AppResources.Ids.bannerIdLayout);
        assertTrue(banner.getChildCount() > 0);
        // Opening the screen fills bannerIdLayout with the card ad and shows the preloaded
        // interstitial, counting 1.
        assertEquals(1, AdState.interAdCount);

        // One interstitial per process: no further one is prepared.
        SaveDoneAds.preloadSaveDoneInterAd(editor);
        // Once one has been shown, a second preload registers no "saveDoneInter" handler.
        assertFalse(com.quaretix.common.ads.AdManager.getInstance().hasHandler("saveDoneInter"));
    }

    @Test
    public void returningToEditorFromSecondSaveOnShowsRatePromptOnceWhereRatingIsAllowed() {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        Locale previous = Locale.getDefault();
        // The locale changes only around the first call and is restored in finally, so later calls
        // and tests see the previous default.
        Locale.setDefault(new Locale("sv", "SE"));
        try {
            EditorBridge.getInstance().showRatePromptOnce(editor);
        } finally {
            Locale.setDefault(previous);
        }
        // Under sv_SE the call shows nothing and leaves the "f" preference unset.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AppComponents.getProviderSource().getPreferences().getBoolean("f", false));

        EditorBridge.getInstance().showRatePromptOnce(editor);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof MaterialDialog && prompt.isShowing());
        // Showing the prompt sets "f" to true, and that mark keeps the prompt from showing again.
        assertTrue(AppComponents.getProviderSource().getPreferences().getBoolean("f", false));
        prompt.dismiss();

        EditorBridge.getInstance().showRatePromptOnce(editor);
        // The latest dialog is still the dismissed prompt, so the third call opened none.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
