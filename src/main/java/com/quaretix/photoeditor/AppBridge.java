/*
 * Declares the host-side operations an editor screen reaches through one bridge object. These are
 * navigation (home, camera, premium, a one-time rate prompt, and launching an activity by class
 * name with a result path), a banner view, an ad on/off flag, and a long set of string ad ids
 * grouped as numbered, card and interstitial getters.
 */
package com.quaretix.photoeditor;

import android.app.Activity;
import android.view.View;

public interface AppBridge {
    void goHome(Activity activity);

    void openCamera(Activity activity);

    void openPremium(Activity activity);

    void showRatePromptOnce(Activity activity);

    /**
     * The target is given as a class name string rather than a Class, and resultPath is passed
     * along with it.
     */
    void launch(Activity activity, String className, String resultPath);

    View getBannerView();

    String getAdId15();

    String getAdId16();

    String getAdId17();

    String getAdId18();

    String getAdId19();

    String getAdId20();

    String getAdId21();

    String getAdId22();

    String getAdId23();

    String getAdId24();

    String getAdId25();

    String getAdId26();

    boolean isAdEnabled();

    String getAdId0();

    String getAdId1();

    String getAdId2();

    String getCardAdIdA();

    String getCardAdIdB();

    String getCardAdIdC();

    String getCardAdIdD();

    String getInterAdIdA();

    String getInterAdIdB();

    String getInterAdIdC();

    String getAdId3();

    String getAdId4();

    String getAdId5();

    String getAdId6();

    String getAdId7();

    String getAdId8();

    String getAdId9();

    String getAdId10();

    String getAdId11();

    String getAdId12();

    String getAdId13();

    String getAdId14();

    void openCameraSavingTo(Activity activity, String folder);
}
