/*
 * Interstitial ad page that plays a loading animation, requests an ad chosen by the entry source
 * in the launching intent, and shows it once it loads. Closing the ad, a load failure, the back
 * key or the cancel view each finish the page with RESULT_CANCELED. The ad handler is created on
 * the first resume and is then paused, resumed and destroyed along with the activity.
 */
package com.quaretix.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.quaretix.common.base.BaseActivity;
import com.quaretix.common.ads.AdHandler;
import com.quaretix.common.ads.InterstitialAdHandler;
import com.quaretix.common.ads.AdListener;
import com.quaretix.common.ads.ResourceGroup;

import java.util.ArrayList;

public class GiftActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the launching intent; it picks which set of ad ids loadAd requests.
     */
    private int source = 0;  //源入口
    private AdHandler adHandler;

    private LottieAnimationView loadingView;
    private View cancelView;

    /**
     * Callers use this to pass the entry source under the "from_activity" extra, which initViews
     * reads back.
     */
    public static void start(Activity activity, int source) {
        Intent intent = new Intent(activity, GiftActivity.class);
        intent.putExtra("from_activity", source);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gift);
        initViews();
    }

    private void initViews() {
        loadingView = (LottieAnimationView) findViewById(R.id.git_loading);
        cancelView = findViewById(R.id.gift_cancel);
        cancelView.setOnClickListener(this);
        // This is read in onCreate, before the first onResume calls loadAd; a missing extra gives
        // 0.
        source = getIntent().getIntExtra("from_activity", 0);
    }

    private void requestAd() {
        this.loadAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadingView.playAnimation();
        // Only the first resume creates and requests the ad, and later resumes reuse the same
        // handler, so one activity instance makes a single request.
        if (adHandler == null) {
            requestAd();
        } else {
            adHandler.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        loadingView.pauseAnimation();
        if (adHandler != null) adHandler.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed so the page ends through finishWithCancel, like the cancel view.
            case KeyEvent.KEYCODE_BACK:
                finishWithCancel();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adHandler != null)
            adHandler.destroy(true);
    }

    @Override
    protected String getPageName() {
        return "MoreAdActivity";
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    /**
     * Builds one ResourceGroup of three ad ids from EditorBridge based on source, wraps it in an
     * InterstitialAdHandler and sets the listener before attach and the first show call.
     */
    public void loadAd() {
        ArrayList<ResourceGroup> groups = new ArrayList<>();

        ResourceGroup group = null;
        // Sources 0 to 3 each map to their own three ids; the arguments 102 and 1 are the same in
        // every case.
        switch (source) {
            case 0 :
                group = new ResourceGroup(
                        new String[] {
                                EditorBridge.getInstance().getAdId12(),
                                EditorBridge.getInstance().getAdId13(),
                                EditorBridge.getInstance().getAdId14()
                         }, 102, 1);
                 break;
            case 1:
                group = new ResourceGroup(
                        new String[] {
                                EditorBridge.getInstance().getAdId15(),
                                EditorBridge.getInstance().getAdId16(),
                                EditorBridge.getInstance().getAdId17()
                        }, 102, 1);
                break;
            case 2 :
                group = new ResourceGroup(
                        new String[] {
                                EditorBridge.getInstance().getAdId18(),
                                EditorBridge.getInstance().getAdId19(),
                                EditorBridge.getInstance().getAdId20()
                        }, 102, 1);
                break;
            case 3 :
                group = new ResourceGroup(
                        new String[] {
                                EditorBridge.getInstance().getAdId21(),
                                EditorBridge.getInstance().getAdId22(),
                                EditorBridge.getInstance().getAdId23()
                        }, 102, 1);
                break;
        }
        groups.add(group);
        adHandler = new InterstitialAdHandler(groups, 3, "PE_GiftInter");
        adHandler.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.GONE);
                adHandler.show(null);
            }

            @Override
            public void onAdClosed() {
                finishWithCancel();
            }

            @Override
            public void onAdFailed() {
                finishWithCancel();
            }
        });
        adHandler.attach(this);
        // Show is called here right after attach and again from onAdLoaded.
        adHandler.show(null);
    }

    private void finishWithCancel() {
        // The result is always cancel, whichever path ends the page.
        setResult(RESULT_CANCELED);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gift_cancel) {
            finishWithCancel();
        }
    }
}
