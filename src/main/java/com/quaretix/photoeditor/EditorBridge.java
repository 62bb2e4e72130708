/*
 * Holds one process-wide AppBridge and forwards every call to it. getInstance creates the single
 * EditorBridge on first use, and setDelegate installs the implementation. Each other method
 * returns, or performs, the delegate's matching call with no logic of its own. setDelegate has to
 * run before any forwarding method, because each one dereferences delegate and that field starts
 * as null. The ad id getters and getView hand back whatever the delegate supplies, so changing
 * those values means changing the AppBridge implementation, not this class.
 */
package com.quaretix.photoeditor;

import android.app.Activity;
import android.view.View;

public class EditorBridge {
    /**
     * Null until setDelegate runs. Replacing it later redirects every following call to the new
     * implementation, since no method caches a result.
     */
    private AppBridge delegate;
    /**
     * 单例引用
     **/
    private static EditorBridge singleton = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private EditorBridge() {
    }

    public void setDelegate(AppBridge delegate) {
        this.delegate = delegate;
    }

    /**
     * 获取单例
     **/
    public static EditorBridge getInstance() {
        // The first call builds the instance and every later call returns that same object, so a
        // delegate set through one reference is seen by all callers.
        if (singleton == null) {
            singleton = new EditorBridge();
        }
        return singleton;
    }

    /**
     * Returns the delegate's isAdEnabled answer directly; none of the ad id getters consult it, so
     * callers decide whether to check it first.
     */
    public boolean isAvailable() {
        return delegate.isAdEnabled();
    }

    /**
     * Class name and result path are passed through to the delegate's launch unchanged.
     */
    public void launch(Activity context, String className, String resultPath) {
        delegate.launch(context, className, resultPath);
    }

    /**
     * The navigation hooks forward to the delegate's methods of the same names.
     */
    public void goHome(Activity activity) {
        delegate.goHome(activity);
    }

    public void openCamera(Activity activity) {
        delegate.openCamera(activity);
    }

    public void openCameraSavingTo(Activity activity, String folder) {
        delegate.openCameraSavingTo(activity, folder);
    }

    public void openPremium(Activity activity) {
        delegate.openPremium(activity);
    }

    public void showRatePromptOnce(Activity activity) {
        delegate.showRatePromptOnce(activity);
    }

    /**
     * Each id getter returns the delegate's string unchanged, null included, with nothing cached
     * between calls.
     */
    public String getAdId0() {
        return delegate.getAdId0();
    }

    public String getAdId1() {
        return delegate.getAdId1();
    }

    public String getAdId2() {
        return delegate.getAdId2();
    }

    public String getCardAdIdA() {
        return delegate.getCardAdIdA();
    }

    public String getCardAdIdB() {
        return delegate.getCardAdIdB();
    }

    public String getCardAdIdC() {
        return delegate.getCardAdIdC();
    }

    public String getCardAdIdD() {
        return delegate.getCardAdIdD();
    }

    public String getInterAdIdA() {
        return delegate.getInterAdIdA();
    }

    public String getInterAdIdB() {
        return delegate.getInterAdIdB();
    }

    public String getInterAdIdC() {
        return delegate.getInterAdIdC();
    }

    public String getAdId3() {
        return delegate.getAdId3();
    }

    public String getAdId4() {
        return delegate.getAdId4();
    }

    public String getAdId5() {
        return delegate.getAdId5();
    }

    public String getAdId6() {
        return delegate.getAdId6();
    }

    public String getAdId7() {
        return delegate.getAdId7();
    }

    public String getAdId9() {
        return delegate.getAdId9();
    }

    public String getAdId10() {
        return delegate.getAdId10();
    }

    public String getAdId8() {
        return delegate.getAdId8();
    }

    public String getAdId11() {
        return delegate.getAdId11();
    }

    /**
     * The only getter here that yields a View, the delegate's banner view, rather than a String
     * id.
     */
    public View getView() {
        return delegate.getBannerView();
    }

    public String getAdId12() {
        return delegate.getAdId12();
    }

    public String getAdId13() {
        return delegate.getAdId13();
    }

    public String getAdId14() {
        return delegate.getAdId14();
    }

    public String getAdId15() {
        return delegate.getAdId15();
    }

    public String getAdId16() {
        return delegate.getAdId16();
    }

    public String getAdId17() {
        return delegate.getAdId17();
    }

    public String getAdId18() {
        return delegate.getAdId18();
    }

    public String getAdId19() {
        return delegate.getAdId19();
    }

    public String getAdId20() {
        return delegate.getAdId20();
    }

    public String getAdId21() {
        return delegate.getAdId21();
    }

    public String getAdId22() {
        return delegate.getAdId22();
    }

    public String getAdId23() {
        return delegate.getAdId23();
    }

    public String getAdId24() {
        return delegate.getAdId24();
    }

    public String getAdId25() {
        return delegate.getAdId25();
    }

    public String getAdId26() {
        return delegate.getAdId26();
    }
}
