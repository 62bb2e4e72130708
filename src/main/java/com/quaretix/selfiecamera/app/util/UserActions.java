/*
 * Runs user-facing flows from an activity: a feedback dialog that sends an email intent, sharing
 * the app, opening the store page, a chain of rate dialogs, a blocking camera-error dialog, and a
 * locale check for rating. Most entry points return early for a null or finishing activity. The
 * email, share and store launches swallow ActivityNotFoundException, so a missing handler app
 * simply does nothing. The rate flow moves between dialogs by dismissing one before showing the
 * next.
 */
package com.quaretix.selfiecamera.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quaretix.common.app.AppContext;
import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.util.DeviceUtils;
import com.quaretix.selfiecamera.R;
import com.quaretix.common.util.DisplayUtils;
import com.quaretix.selfiecamera.app.main.MainActivity;

import java.util.Locale;

public class UserActions {

    /**
     * Blocks sending empty feedback: the send button starts disabled, and the watcher enables it
     * only while the field holds text.
     */
    public static void showFeedbackDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) return;

            // Declared before the listeners that use it; the watcher and focus listener below are
            // attached after create so they can reach the built dialog.
            final AlertDialog alertDialog;

            final EditText input = new EditText(activity);
            input.setHint(R.string.d_);
            input.setLines(6);
            input.setGravity(Gravity.TOP | Gravity.LEFT);
            LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(lp);
            // Gives 12 dp of padding on the left, top and right, and none at the bottom.
            int padding = DisplayUtils.dpToPx(12f);
            alertDialog = new AlertDialog.Builder(activity)
                .setView(input, padding, padding, padding, 0)
                .setNegativeButton(R.string.da, null)
                .setPositiveButton(R.string.db, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // String.valueOf turns the Editable into plain text for the mail body.
                        sendFeedbackEmail(activity, String.valueOf(input.getText()));
                    }
                })
                .create();
            input.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    // getButton returns a button only after show(); typing can only happen once
                    // the dialog is shown, so this lookup is reached after that.
                    if (TextUtils.isEmpty(s)) {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override public void onFocusChange(View v, boolean hasFocus) {
                    // Forces the soft keyboard open as soon as the field gains focus.
                    if (hasFocus){
                        alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            alertDialog.show();

            // This must follow show(), because the buttons do not exist before it. The field is
            // still empty here, so sending starts disabled.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Builds the mail body in this order: the app label with the version code in parentheses, then
     * the feedback text padded by blank lines. After that come the phone model, the Android
     * release, the screen height x width and, if known, the free space.
     */
    private static void sendFeedbackEmail(Activity activity, String feedback) {
        if (activity == null || activity.isFinishing()) return;
        DisplayMetrics metrics = new DisplayMetrics();
        // Read at send time, so the size follows the current orientation; for example, a portrait
        // screen gives 1920x1080.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, Constants.supportEmails);

        StringBuilder message = new StringBuilder();
        message.append(activity.getString(R.string.gr) + "(V"
            + DensityUtils.getVersionCode(AppContext.getContext()) + ")");
        message.append("\n");

        // A null feedback leaves out the text block and its blank lines.
        if (feedback != null) {
            message.append("\n");
            message.append(feedback);
            message.append("\n");
            message.append("\n");
            message.append("\n");
        }

        message.append("Phone Model:" + Build.MODEL);
        message.append("\n");
        message.append("Android SDK:" + Build.VERSION.RELEASE);
        message.append("\n");
        message.append("Resolution:" + height + "x" + width);
        message.append("\n");
        String capacity = DeviceUtils.getFreeSpace(activity);
        // An empty free-space string omits the capacity line.
        if (!capacity.equals("")) {
            message.append("Free Capacity: " + capacity);
        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ho,
            activity.getString(R.string.ao))
        );
        emailIntent.setType("text/plain");

        // try to open gmail
        boolean isGmailFound = DeviceUtils.isGmailAvailable(AppContext.getContext());
        // With that app present, the intent is pinned to its package and started in a new task.
        // Otherwise any app that accepts a text/plain ACTION_SEND may handle it.
        if (isGmailFound) {
            emailIntent.setPackage("com.google.android.gm");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            activity.startActivity(emailIntent);
        } catch (ActivityNotFoundException exc) {
            //no op
        }
    }

    /**
     * Shares the app through ACTION_SEND with a subject that names it. The body joins two resource
     * strings; the second is parsed from HTML when the com.google.android.gm package is present,
     * and used raw otherwise.
     */
    public static void shareApp(final Activity activity) {
        if (activity == null || activity.isFinishing()) return;

        String appName = activity.getResources().getString(R.string.an);
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.hf, appName));
        boolean isGmailFound = DeviceUtils.isGmailAvailable(AppContext.getContext());
        if (isGmailFound) {
            // message/rfc822 marks the content as a mail message for the pinned mail app.
            intent.setType("message/rfc822");
            intent.setPackage("com.google.android.gm");
            // Concatenating the Spanned from Html.fromHtml keeps only its text; markup and styling
            // are dropped.
            String text =
                    activity.getString(R.string.hb, appName, appName)
                            + Html.fromHtml(activity.getString(R.string.hd));
            intent.putExtra(
                Intent.EXTRA_TEXT, text);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setType("text/plain");
            String text = activity.getString(R.string.hb, appName, appName)
                + activity.getString(R.string.he);

            intent.putExtra(Intent.EXTRA_TEXT, text);
        }

        try{
            activity.startActivity(intent);
        }catch (ActivityNotFoundException exc){
            // no op;
        }
    }

    public static void openMarket(Activity activity) {
        try {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(
                                    "market://details?id="
                                            + DensityUtils.getPackageName(AppContext.getContext()))));
        } catch (android.content.ActivityNotFoundException exc) {
            // No need to do anything here
        }
    }

    /**
     * Two-way rate prompt. The negative button leads to showRateFeedbackDialog and from there to
     * the feedback dialog. The positive button leads to openStoreRating and from there to the
     * store page. Each step dismisses its own dialog first.
     */
    public static void showRatePrompt(final Activity activity){
        if (activity == null || activity.isFinishing()) return;
        String appName = activity.getString(R.string.an);
        String body = activity.getString(R.string.fo, appName);

        new MaterialDialog.Builder(activity)
            .content(body)
            .contentColorRes(R.color.dz)
            .negativeColorRes(R.color.dz)
            .negativeText(R.string.fr)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    showRateFeedbackDialog(activity);
                }
            })
            .positiveColorRes(R.color.e5)
            .positiveText(R.string.fn)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    openStoreRating(activity);
                }
            })
            .show();
    }

    private static void openStoreRating(final Activity activity){
        if (activity == null || activity.isFinishing()) return;
        // Only the positive button has a callback; the negative one opens nothing.
        new MaterialDialog.Builder(activity)
            .content(R.string.fs)
            .contentColorRes(R.color.dz)
            .negativeColorRes(R.color.dz)
            .negativeText(R.string.g0)
            .positiveText(R.string.dk)
            .positiveColorRes(R.color.e5)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    openMarket(activity);
                }
            })
            .show();
    }

    private static void showRateFeedbackDialog(final Activity activity){
        if (activity == null || activity.isFinishing()) return;
        // Same layout as openStoreRating, but the positive button continues to the feedback dialog
        // instead of the store.
        new MaterialDialog.Builder(activity)
            .content(R.string.fm)
            .contentColorRes(R.color.dz)
            .negativeColorRes(R.color.dz)
            .negativeText(R.string.g0)
            .positiveText(R.string.gm)
            .positiveColorRes(R.color.e5)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    showFeedbackDialog(activity);
                }
            })
            .show();
    }

    /**
     * Non-cancelable, so back presses and outside taps do nothing and OK is the only way out. OK
     * starts MainActivity, applies the custom enter and exit animations, and finishes this
     * activity.
     */
    public static void showCameraError(final Activity activity){
        if (activity == null || activity.isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Camera Error");
        // Literal English text rather than string resources, so it is not localized.
        builder.setMessage("Failed to connect to camera service. Please restart your device or allow camera permission");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                Intent startIntent = new Intent(activity, MainActivity.class);
                activity.startActivity(startIntent);
                // overridePendingTransition takes effect only when called right after
                // startActivity or finish, as here.
                activity.overridePendingTransition(R.anim.s, R.anim.x);
                activity.finish();
            }
        });
        builder.setCancelable(false);

        builder.create().show();

    }

    /**
     * Uses the default locale's country at call time. ID, MY, SE or SK give false; any other code,
     * including an empty one, gives true. For example, a locale of en-SE returns false.
     */
    public static boolean isRatingAllowed(){
        String countryCode = Locale.getDefault().getCountry();
        final boolean isAllowed = !(countryCode.equals("ID")
            || countryCode.equals("MY")
            || countryCode.equals("SE")
            || countryCode.equals("SK"));
        return isAllowed;
    }
}
