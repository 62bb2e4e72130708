/*
 * Drives PremiumActivity under Robolectric and reads back what it writes to the premium
 * SharedPreferences file. ResourceHolder.setAnswerPaid decides whether a purchase comes back paid,
 * and tearDown resets it because the setting outlives a test. Each test builds its own activity,
 * clicks a plan or close view, and idles before checking dialogs, toasts, results and stored ints.
 * Reads use -1 as the fallback, to tell a missing key from a stored 0.
 */
package com.quaretix.selfiecamera.app.premium;

import static com.quaretix.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quaretix.TestSupport;
import com.quaretix.selfiecamera.R;
import com.quaretix.selfiecamera.app.billing.util.ResourceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.start();
    }

    @After
    public void tearDown() {
        // Cleared after each test so a paid answer never carries into the next.
        ResourceHolder.setAnswerPaid(false);
    }

    private SharedPreferences premium() {
        return app.getSharedPreferences("premium", Context.MODE_PRIVATE);
    }

    @Test
    public void unpaidSubscriptionEndsInRetryDialog() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // With the default unpaid answer, s1 ends in a dialog showing string ff.
        activity.findViewById(R.id.s1).performClick();
        idle(0);

        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        TextView message = retry.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.ff), message.getText().toString());
        // premium is stored as 0, and yearly_premium is never written.
        assertEquals(0, premium().getInt("premium", -1));
        assertEquals(-1, premium().getInt("yearly_premium", -1));
    }

    @Test
    public void paidAnswerStoresThePlanOfTheSku() {
        // Set before the activity is built, so the purchase started by l7 comes back paid.
        ResourceHolder.setAnswerPaid(true);
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        activity.findViewById(R.id.l7).performClick();
        idle(0);

        // l7 stores premium 1 and monthly_premium 1, leaves yearly_premium unwritten, and toasts
        // fg.
        assertEquals(1, premium().getInt("premium", -1));
        assertEquals(1, premium().getInt("monthly_premium", -1));
        assertEquals(-1, premium().getInt("yearly_premium", -1));
        assertEquals(activity.getString(R.string.fg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeAndBackLeaveCancelled() {
        PremiumActivity closed = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        closed.findViewById(R.id.nn).performClick();
        idle(0);
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        // Closing writes no premium key.
        assertEquals(-1, premium().getInt("premium", -1));

        PremiumActivity backed = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Back is consumed and finishes with RESULT_CANCELED, as close does.
        assertTrue(backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(backed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());
    }
}
