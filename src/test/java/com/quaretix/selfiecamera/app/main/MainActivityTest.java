/*
 * Drives MainActivity, started from the package's launch intent, under Robolectric, checking where
 * its buttons, cards, drawer items, back key and swipes lead and what they store. launch ends any
 * home screen left from before and builds a fresh one, so every check starts from a newly created
 * activity. AdState's static flags are reset in setUp because tests change them and they outlive a
 * test. Stored values are read back through AppComponents' provider source, and ad behaviour
 * through AdManager's handlers and the Analytics log tag.
 */
package com.quaretix.selfiecamera.app.main;

import static com.quaretix.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaretix.TestSupport;
import com.quaretix.common.ads.AdHandler;
import com.quaretix.common.ads.AdManager;
import com.quaretix.common.store.StoreHolder;
import com.quaretix.photoeditor.GiftActivity;
import com.quaretix.photoeditor.ads.ConfigHolder;
import com.quaretix.photoeditor.ads.ShowAdConfig;
import com.quaretix.photoeditor.gallery.GalleryActivity;
import com.quaretix.photoeditor.gallery.GalleryAlbumActivity;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.tools.AdState;
import com.quaretix.selfiecamera.R;
import com.quaretix.selfiecamera.app.SettingsActivity;
import com.quaretix.selfiecamera.app.camera.CameraPreviewActivity;
import com.quaretix.selfiecamera.app.component.AppComponents;
import com.quaretix.selfiecamera.app.premium.PremiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    /**
     * The controller of the newest home screen; launch tears its activity down before building the
     * next.
     */
    private ActivityController<MainActivity> current;

    @Before
    public void setUp() {
        app = TestSupport.start();
        // The static ad flags persist across tests, so each is put back to zero or false.
        AdState.interAdCount = 0;
        AdState.adFree = false;
        AdState.isPremium = false;
        AdState.isAdReady = false;
    }

    /** Starts the launcher; a home screen started before is gone by then, as in the app. */
    private ActivityController<MainActivity> launch() {
        // Teardown is skipped when the previous screen has already been destroyed.
        if (current != null && !current.get().isDestroyed()) {
            current.pause().stop().destroy();
        }
        // The package's launch intent, so MainActivity starts exactly as it would from the
        // launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        current = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return current;
    }

    private static StoreHolder.Store prefs() {
        return AppComponents.getProviderSource().getPreferences();
    }

    /** The card of FilterList.filters[index], laid out after scrolling to it. */
    private static View card(MainActivity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.ed);
        // An ad header may come first.
        for (int position = index; position <= index + 1; position++) {
            list.scrollToPosition(position);
            // Measuring and laying out at the list's current size makes RecyclerView bind the rows
            // around the scrolled position without a draw pass.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                // Cards are matched by a tag holding their FilterList index, not by adapter
                // position.
                if (Integer.valueOf(index).equals(child.getTag())) {
                    return child;
                }
            }
        }
        // Reached when neither position lays out a child tagged with index.
        throw new AssertionError("card " + index + " not laid out");
    }

    private static View giftView(MainActivity activity) {
        View lottie = activity.findViewById(R.id.jn);
        // Returns jn when it is visible, otherwise lv; the tests use whichever one shows.
        return lottie.getVisibility() == View.VISIBLE ? lottie : activity.findViewById(R.id.lv);
    }

    @Test
    public void launcherShowsHomeWithDrawerCardsGiftAndStoresRemoteFlags() {
        MainActivity activity = launch().get();
        // idle(0) runs work posted during startup before the checks.
        idle(0);

        assertNotNull(activity.findViewById(R.id.fd));
        assertTrue(activity.findViewById(R.id.ns).isShown());
        assertTrue(giftView(activity).isShown());
        assertEquals(activity.getString(R.string.an), ((Toolbar) activity.findViewById(R.id.r5)).getTitle());
        // Cards 0 and 2 are checked by their lf text.
        assertEquals("Eva Filter", ((android.widget.TextView) card(activity, 0).findViewById(R.id.lf)).getText());
        assertEquals("Hot Stickers", ((android.widget.TextView) card(activity, 2).findViewById(R.id.lf)).getText());
        // The remote config stand-in answers its defaults, and those are stored.
        assertFalse(AppComponents.getProviderSource().getRemoteFlags().getBoolean("show_splash_interstitial_ad", true));
        // As with the flag above, true is the fallback, so only a stored false passes and a
        // missing key fails.
        assertFalse(ConfigHolder.getInstance().getShowAdConfig().getBoolean(ShowAdConfig.savedOnWShowKey, true));
    }

    private Intent click(int viewId) {
        MainActivity activity = launch().get();
        // A fresh home screen for each click, since a click may finish the screen it came from.
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeButtonsAndCardsStartTheirScreens() {
        assertEquals(CameraPreviewActivity.class.getName(), click(R.id.jx).getComponent().getClassName());
        // Each pair is a view id and the edit mode EditorManager must hold after its click.
        int[][] editModes = {{R.id.k0, 1}, {R.id.k9, 2}, {R.id.k3, 3}};
        for (int[] entry : editModes) {
            assertEquals(GalleryActivity.class.getName(), click(entry[0]).getComponent().getClassName());
            assertEquals(entry[1], EditorManager.getInstance().getEditMode());
        }
        assertEquals(GalleryAlbumActivity.class.getName(), click(R.id.k6).getComponent().getClassName());
        assertEquals(PremiumActivity.class.getName(), click(R.id.ns).getComponent().getClassName());

        MainActivity home = launch().get();
        // The gift view opens GiftActivity without finishing home.
        giftView(home).performClick();
        assertEquals(GiftActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(home.isFinishing());

        // Set before the next launch, so the screen built there sees it from creation.
        AdState.adFree = true;
        MainActivity sierra = launch().get();
        // Card 1 starts the camera with filter_type "Sierra" and finishes home.
        card(sierra, 1).performClick();
        Intent camera = shadowOf(sierra).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("Sierra", camera.getStringExtra("filter_type"));
        assertTrue(sierra.isFinishing());

        MainActivity stickers = launch().get();
        // Card 2 opens the gallery with edit mode 2 and current index 1.
        card(stickers, 2).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(stickers).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, EditorManager.getInstance().getEditMode());
        assertEquals(1, EditorManager.getInstance().getCurrentIndex());
    }

    @Test
    public void drawerSwitchesStoreOnePreviewKeyAndTheWatermark() {
        MainActivity activity = launch().get();
        NavigationView nav = activity.findViewById(R.id.lr);
        // Both switches are found as q5 inside their menu item's action view.
        SwitchCompat preview = nav.getMenu().findItem(R.id.ll).getActionView().findViewById(R.id.q5);
        SwitchCompat watermark = nav.getMenu().findItem(R.id.ln).getActionView().findViewById(R.id.q5);
        assertTrue(preview.isChecked());
        assertFalse(watermark.isChecked());

        preview.setChecked(false);
        // The fallback is -1, so 0 shows the switch wrote the key l.
        assertEquals(0, prefs().getInt("l", -1));
        // Tapping the item swaps the listener; the level still goes to "l".
        nav.getMenu().performIdentifierAction(R.id.ll, 0);
        preview.setChecked(true);
        // After the item tap, checking the preview switch writes 1 to l.
        assertEquals(1, prefs().getInt("l", -1));
        nav.getMenu().performIdentifierAction(R.id.ln, 0);
        watermark.setChecked(true);
        // The watermark switch stores its state as a boolean under k.
        assertTrue(prefs().getBoolean("k", false));

        // A new screen reads k back and starts with the watermark switch checked.
        MainActivity again = launch().get();
        NavigationView nav2 = again.findViewById(R.id.lr);
        assertTrue(((SwitchCompat) nav2.getMenu().findItem(R.id.ln).getActionView().findViewById(R.id.q5)).isChecked());
    }

    @Test
    public void drawerItemsOpenRatingFeedbackShareAndSettings() {
        MainActivity activity = launch().get();
        NavigationView nav = activity.findViewById(R.id.lr);

        // lo shows a MaterialDialog; dismissing it lets the next getLatestDialog find the feedback
        // dialog.
        nav.getMenu().performIdentifierAction(R.id.lo, 0);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof MaterialDialog && rate.isShowing());
        rate.dismiss();

        nav.getMenu().performIdentifierAction(R.id.lm, 0);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        // The feedback dialog must hold an EditText somewhere in its window.
        assertNotNull(findEditText(feedback.getWindow().getDecorView()));
        feedback.dismiss();

        nav.getMenu().performIdentifierAction(R.id.lq, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain string an.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.an)));

        nav.getMenu().performIdentifierAction(R.id.lp, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings starts with activity_from 1, and home finishes.
        assertEquals(1, settings.getIntExtra("activity_from", 0));
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search that returns the first EditText under view, or null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void backClosesDrawerThenWarnsThenLeaves() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        DrawerLayout drawer = activity.findViewById(R.id.fd);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back is consumed while the drawer is open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Nothing draws here, so the closing slide is stepped by hand.
        for (int i = 0; i < 20; i++) {
            // 20 steps of 50 ms advance the clock by 1000 ms, each step followed by one scroll
            // step of the slide.
            idle(50);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Closing the drawer shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The second back only warns with string ec.
        assertEquals(activity.getString(R.string.ec), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The third back finishes, and after destroy the process is reported killed.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void swipeFromRightEdgeOpensCamera() {
        MainActivity activity = launch().get();
        View home = activity.findViewById(R.id.ob);
        // The touch starts 20 px inside the right edge and 10 px above jr's bottom.
        float x = home.getWidth() - 20;
        float y = activity.findViewById(R.id.jr).getBottom() - 10;
        int slop = android.view.ViewConfiguration.get(activity).getScaledTouchSlop();
        long now = android.os.SystemClock.uptimeMillis();
        home.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event lands 100 ms later, moved left by six touch slops plus 10 px, so the move
        // clears the slop at any density.
        home.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP,
                x - slop * 6 - 10, y, 0));
        assertEquals(CameraPreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The swipe starts the camera and finishes home.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreOpensGiftPageAndReturnShowsAnotherCard() {
        MainActivity activity = launch().get();
        ImageView cardImage = activity.findViewById(R.id.ka);
        // The resource id the ka image was created from, compared again after the round trip.
        int before = shadowOf(cardImage.getDrawable()).getCreatedFromResId();

        activity.findViewById(R.id.kb).performClick();
        ShadowActivity.IntentForResult more = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GiftActivity.class.getName(), more.intent.getComponent().getClassName());
        // kb starts GiftActivity for a result with request code 16.
        assertEquals(16, more.requestCode);

        // The gift page shows its interstitial (ad stand-in); once it closes, the page ends.
        GiftActivity gift = Robolectric.buildActivity(GiftActivity.class, more.intent).setup().get();
        // GiftActivity, built from that intent, finishes with RESULT_CANCELED after idle.
        idle(0);
        assertTrue(gift.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gift).getResultCode());

        // The cancelled result is fed back to home under the same intent, after which ka shows an
        // image from another resource.
        shadowOf(activity).receiveResult(more.intent, Activity.RESULT_CANCELED, null);
        assertNotEquals(before, shadowOf(cardImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loadedBannerJoinsCardListAsHeaderAndSplashShowsWhenAllowed() {
        // The splash key gets true as a remote default, and isAdReady is set before either launch.
        FirebaseRemoteConfig.getInstance().setDefaults(
                java.util.Collections.<String, Object>singletonMap("splash_show_interstitial_ad", true));
        AdState.isAdReady = true;
        // The fetched flag is stored when the fetch completes, so it counts from the next start.
        launch();
        idle(0);
        // The first launch logs no splash.
        assertFalse(splashLogged());
        MainActivity activity = launch().get();
        idle(0);
        // The banner handler is looked up by its placement, mainBanner.
        AdHandler banner = handler("mainBanner");
        assertNotNull(banner);
        // The splash interstitial was made; the stand-in shows and closes it, and closing
        // unregisters it.
        assertTrue(splashLogged());
        // The splash handler is no longer registered with AdManager.
        assertFalse(AdManager.getInstance().hasHandler("splashInterstitial"));
        RecyclerView list = activity.findViewById(R.id.ed);
        FilterAdapter adapter = (FilterAdapter) list.getAdapter();
        // One item more than there are filters: the banner header.
        assertEquals(FilterList.filters.length + 1, adapter.getItemCount());
        // The type of position 0 must create a holder around the banner's own ad view, the same
        // instance.
        assertSame(banner.getAdView(), adapter.createFilterViewHolder(list, adapter.getItemViewType(0)).itemView);
    }

    @Test
    public void noSplashForPremium() {
        FirebaseRemoteConfig.getInstance().setDefaults(
                java.util.Collections.<String, Object>singletonMap("splash_show_interstitial_ad", true));
        AdState.isAdReady = true;
        // isPremium blocks the splash even on the second launch, after the flag is stored.
        AdState.isPremium = true;
        launch();
        idle(0);
        launch();
        idle(0);
        assertFalse(splashLogged());
    }

    @Test
    public void eachHeaderGetsItsOwnView() {
        MainActivity activity = launch().get();
        RecyclerView list = activity.findViewById(R.id.ed);
        // A separate adapter over the same filters, not the one the screen uses.
        FilterAdapter adapter = new FilterAdapter(activity, FilterList.filters);
        View first = new android.widget.FrameLayout(activity);
        View second = new android.widget.FrameLayout(activity);
        adapter.addHeaderView(first);
        adapter.addHeaderView(second);
        // Two headers must get distinct view types, each creating a holder around its own view; a
        // shared type would give both holders the same view.
        assertSame(first, adapter.createFilterViewHolder(list, adapter.getItemViewType(0)).itemView);
        assertSame(second, adapter.createFilterViewHolder(list, adapter.getItemViewType(1)).itemView);
    }

    private static boolean splashLogged() {
        // True when any Analytics log message equals splashInterstitial exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.equals("splashInterstitial")) {
                return true;
            }
        }
        return false;
    }

    private static AdHandler handler(String placement) {
        // Linear scan of the registered handlers; returns the first whose placement matches, or
        // null.
        AdManager manager = AdManager.getInstance();
        for (int i = 0; i < manager.getHandlerCount(); i++) {
            if (manager.getHandler(i).getPlacement().equals(placement)) {
                return manager.getHandler(i);
            }
        }
        return null;
    }
}
