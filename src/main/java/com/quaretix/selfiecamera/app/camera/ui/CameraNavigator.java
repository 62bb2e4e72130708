/*
 * Implements AppBridge for the editor: navigation methods start app activities with intent extras
 * and apply the finishing rule described on the class. showRatePromptOnce and isAdEnabled read
 * flags from the shared preference stores, getBannerView inflates a banner whose install button
 * only shows a toast, and the ad ID getters return fixed strings.
 */
package com.quaretix.selfiecamera.app.camera.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.quaretix.common.app.AppContext;
import com.quaretix.common.store.StoreHolder;
import com.quaretix.common.util.ToastUtils;
import com.quaretix.photoeditor.AppBridge;
import com.quaretix.selfiecamera.R;
import com.quaretix.selfiecamera.app.util.UserActions;
import com.quaretix.selfiecamera.app.camera.CameraPreviewActivity;
import com.quaretix.selfiecamera.app.component.AppComponents;
import com.quaretix.selfiecamera.app.main.MainActivity;
import com.quaretix.selfiecamera.app.premium.PremiumActivity;

/**
 * Navigation hooks for the editor. Every open method except openPremium finishes the calling
 * activity.
 */
public class CameraNavigator implements AppBridge {

    @Override
    public void launch(Activity activity, String className, String resultPath) {
        try {
            // A className that is unknown, or null, which makes Class.forName throw
            // NullPointerException, falls back to goHome, which finishes the activity too.
            Intent intent = new Intent(activity, Class.forName(className));
            // The "resultpath" extra is added only for a non-null, non-empty path.
            if (resultPath != null && !resultPath.isEmpty()) {
                intent.putExtra("resultpath", resultPath);
            }
            activity.startActivity(intent);
            // The transition override comes right after startActivity so it applies to this
            // launch.
            activity.overridePendingTransition(R.anim.s,R.anim.x);
            activity.finish();
        } catch (ClassNotFoundException e) {
            goHome(activity);
            e.printStackTrace();
        }catch (NullPointerException e) {
            goHome(activity);
            e.printStackTrace();
        }
    }

    @Override
    public void goHome(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    @Override
    public void openCamera(Activity activity) {
        Intent intent = new Intent(activity, CameraPreviewActivity.class);
        // "jump_from" carries the caller's class name to the camera screen.
        intent.putExtra("jump_from", activity.getClass().getName());
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void openCameraSavingTo(Activity activity, String folder) {
        Intent intent = new Intent(activity, CameraPreviewActivity.class);
        intent.putExtra("jump_from", activity.getClass().getName());
        // Same as openCamera, plus the target folder under "save_path".
        intent.putExtra("save_path", folder);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void openPremium(Activity activity) {
        activity.startActivity(new Intent(activity, PremiumActivity.class));

    }

    @Override
    public void showRatePromptOnce(Activity activity) {
        // Shown rate prompt if NEEDED.
        StoreHolder.Store pref = AppComponents.getProviderSource().getPreferences();
        // Flag "f" defaults to false and is set to true before the prompt is shown, so later calls
        // skip it.
        boolean bShownRate = pref.getBoolean("f", false);
        // The prompt needs both an unset flag and UserActions.isRatingAllowed; if rating is not
        // allowed, the flag stays unset for a later call.
        if (!bShownRate && UserActions.isRatingAllowed()) {
            pref.edit().putBoolean("f", true).apply();
            UserActions.showRatePrompt(activity);
        }


    }

    @Override
    public boolean isAdEnabled() {
        // Returns the test-preferences flag "is_app_test", false when absent.
        return AppComponents.getProviderSource().getTestPreferences().getBoolean("is_app_test", false);
    }

    @Override
    public View getBannerView() {
        // Inflated with the application context and no parent, so the root's layout params come
        // from the caller that adds it.
        View bannerView = LayoutInflater.from(AppContext.getApplication()).inflate(R.layout.d4,
                null, false);
        View install = bannerView.findViewById(R.id.id);
        // Tapping install only shows a toast.
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(AppContext.getApplication(), "Install...");
            }
        });
        return bannerView;
    }

    /**
     * This getter, like every other getAdId, getCardAdId and getInterAdId getter below, returns
     * its own string constant and reads no settings.
     */
    @Override
    public String getAdId15() {
        return "YOUR_AD_UNIT_ID_15";
    }

    @Override
    public String getAdId16() {
        return "YOUR_AD_UNIT_ID_16";
    }

    @Override
    public String getAdId17() {
        return "YOUR_AD_UNIT_ID_17";
    }

    @Override
    public String getAdId18() {
        return "YOUR_AD_UNIT_ID_18";
    }

    @Override
    public String getAdId19() {
        return "YOUR_AD_UNIT_ID_19";
    }

    @Override
    public String getAdId20() {
        return "YOUR_AD_UNIT_ID_20";
    }

    @Override
    public String getAdId21() {
        return "YOUR_AD_UNIT_ID_21";
    }

    @Override
    public String getAdId22() {
        return "YOUR_AD_UNIT_ID_22";
    }

    @Override
    public String getAdId23() {
        return "YOUR_AD_UNIT_ID_23";
    }

    @Override
    public String getAdId24() {
        return "YOUR_AD_UNIT_ID_24";
    }

    @Override
    public String getAdId25() {
        return "YOUR_AD_UNIT_ID_25";
    }

    @Override
    public String getAdId26() {
        return "YOUR_AD_UNIT_ID_26";
    }

    /**
     * Indices 0 to 2 and 3 to 14 follow the same pattern as 15 to 26 above.
     */
    @Override
    public String getAdId0() {
        return "YOUR_AD_UNIT_ID_0";
    }

    @Override
    public String getAdId1() {
        return "YOUR_AD_UNIT_ID_1";
    }

    @Override
    public String getAdId2() {
        return "YOUR_AD_UNIT_ID_2";
    }

    /**
     * Card and interstitial getters are named by letter instead of number.
     */
    @Override
    public String getCardAdIdA() {
        return "YOUR_AD_UNIT_ID_CARD_A";
    }

    @Override
    public String getCardAdIdB() {
        return "YOUR_AD_UNIT_ID_CARD_B";
    }

    @Override
    public String getCardAdIdC() {
        return "YOUR_AD_UNIT_ID_CARD_C";
    }

    @Override
    public String getCardAdIdD() {
        return "YOUR_AD_UNIT_ID_CARD_D";
    }

    @Override
    public String getInterAdIdA() {
        return "YOUR_AD_UNIT_ID_INTER_A";
    }

    @Override
    public String getInterAdIdB() {
        return "YOUR_AD_UNIT_ID_INTER_B";
    }

    @Override
    public String getInterAdIdC() {
        return "YOUR_AD_UNIT_ID_INTER_C";
    }

    @Override
    public String getAdId3() {
        return "YOUR_AD_UNIT_ID_3";
    }

    @Override
    public String getAdId4() {
        return "YOUR_AD_UNIT_ID_4";
    }

    @Override
    public String getAdId5() {
        return "YOUR_AD_UNIT_ID_5";
    }

    @Override
    public String getAdId6() {
        return "YOUR_AD_UNIT_ID_6";
    }

    @Override
    public String getAdId7() {
        return "YOUR_AD_UNIT_ID_7";
    }

    @Override
    public String getAdId8() {
        return "YOUR_AD_UNIT_ID_8";
    }

    @Override
    public String getAdId9() {
        return "YOUR_AD_UNIT_ID_9";
    }

    @Override
    public String getAdId10() {
        return "YOUR_AD_UNIT_ID_10";
    }

    @Override
    public String getAdId11() {
        return "YOUR_AD_UNIT_ID_11";
    }

    @Override
    public String getAdId12() {
        return "YOUR_AD_UNIT_ID_12";
    }

    @Override
    public String getAdId13() {
        return "YOUR_AD_UNIT_ID_13";
    }

    @Override
    public String getAdId14() {
        return "YOUR_AD_UNIT_ID_14";
    }


}
