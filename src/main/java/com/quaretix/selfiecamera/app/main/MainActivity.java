/*
 * Runs the home screen: entry views that hand off to the camera, the gallery, three editor modes,
 * a gift page or the premium page; a navigation drawer with two preference switches; and a
 * horizontal card list that takes ad views once they load. Each click handled here first pushes
 * this class name onto FilterState.nameStack; most then reset shared gallery or editor state,
 * start the next activity and finish this one. A corner ornament is either a looping two-frame
 * AnimationDrawable or a Lottie view paced by animationHandler, started in onResume and stopped in
 * onPause. Back needs two presses within two seconds, and that path kills the process in
 * onDestroy.
 */
package com.quaretix.selfiecamera.app.main;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearSnapHelper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.quaretix.common.ads.AdCallback;
import com.quaretix.common.ads.AdHandler;
import com.quaretix.common.ads.InterstitialAdHandler;
import com.quaretix.common.ads.AdManager;
import com.quaretix.common.base.BaseActivity;
import com.quaretix.common.crash.CrashHandler;
import com.quaretix.common.util.Analytics;
import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.util.ToastUtils;
import com.quaretix.common.view.ScrollSpeedLinearLayoutManger;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.gallery.GalleryActivity;
import com.quaretix.photoeditor.gallery.GalleryAlbumActivity;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.tools.AdState;
import com.quaretix.selfiecamera.R;
import com.quaretix.photoeditor.GiftActivity;
import com.quaretix.selfiecamera.app.SettingsActivity;
import com.quaretix.selfiecamera.app.camera.CameraPreviewActivity;
import com.quaretix.selfiecamera.app.camera.config.CameraDefaults;
import com.quaretix.selfiecamera.app.component.AppComponents;
import com.quaretix.selfiecamera.app.premium.PremiumActivity;
import com.quaretix.selfiecamera.app.util.AdLoader;
import com.quaretix.selfiecamera.app.util.FeatureFlags;
import com.quaretix.selfiecamera.app.util.RemoteConfig;
import com.quaretix.selfiecamera.app.util.UserActions;
import com.quaretix.selfiecamera.app.billing.util.ResourceHolder;

import java.util.Random;

/**
 * Serves as its own listener for drawer item selection, for clicks on the entry, gift and premium
 * views, and for touches on the header layout.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        View.OnTouchListener {
    protected boolean isAdShown = false;
    protected boolean isBannerShown = false;
    protected boolean isGiftShown = false;
    private RelativeLayout headerLayout;
    private RelativeLayout cameraButton;
    private RelativeLayout editButton;
    private RelativeLayout galleryButton;
    private RelativeLayout gridButton;
    private RelativeLayout scrapbookButton;
    private RelativeLayout moreButton;
    private ImageView frameImageView;
    private AnimationDrawable frameAnimation;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * after launch always toasts instead of exiting.
     */
    private long lastBackPressTime;
    /**
     * Shared generator; createFrameAnimation assigns it before randomIndexExcluding reads it, and
     * randomizeCardImage replaces it on each call.
     */
    private Random random;
    private ImageView cardImage;
    private CardView cardView;
    /**
     * X of the ACTION_DOWN on the header, measured from the left edge of the header view, compared
     * against the ACTION_UP position in onTouch.
     */
    private float touchDownX;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Platform touch slop in pixels, read in initViews; onTouch needs a horizontal travel of more
     * than six times this value.
     */
    private int touchSlop;
    private RecyclerView recyclerView;
    /**
     * Index into randomCards of the card image now shown; randomizeCardImage never repeats it, and
     * because it starts at 0 the first pick is always 1, 2 or 3.
     */
    private int cardImageIndex = 0;
    FilterAdapter cardAdapter;
    private TextView premiumButton;
    /**
     * Set only by the double-back exit, so onDestroy can tell that exit apart from finishing to
     * open another screen.
     */
    private boolean exitOnDestroy;
    private ResourceHolder resourceHolder;
    private LottieAnimationView giftAnimationView;
    /**
     * Counts how many times the Lottie gift animation has ended since the last message 1; it paces
     * the play-twice-then-rest cycle.
     */
    private int giftPlayCount;

    /**
     * Paces the Lottie gift animation. onAnimationEnd sends message 3: the first end replays at
     * once, the second pauses and schedules message 1 after 3000 ms, which resets the count and
     * plays again. So the animation runs twice, rests three seconds and repeats. Message 2 pauses
     * and is not sent anywhere in this class.
     */
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    giftPlayCount = 0;
                    giftAnimationView.playAnimation();
                    break;
                case 2:
                    giftAnimationView.pauseAnimation();
                    break;
                case 3:
                    giftPlayCount += 1;
                    // Trace from a count of 0: first end makes 1 and replays; second end makes 2,
                    // pauses and queues the restart that sets the count back to 0.
                    if (giftPlayCount == 2) {
                        giftAnimationView.pauseAnimation();
                        sendEmptyMessageDelayed(1, 3000);
                    } else {
                        giftAnimationView.playAnimation();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected String getPageName() {
        return "MainActivity";
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before the layout is inflated, so a failure during inflation or view setup
        // also reaches the crash handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.a5);
        DensityUtils.setFullscreen(this, true);
        DensityUtils.hideNavigationBar(this);
        initViews();
        // Fetched after initViews, so the views above are set up from FeatureFlags as they stand
        // before this fetch.
        RemoteConfig.fetchRemoteConfig(this);
    }

    /**
     * Finds the views, wires every click target to onClick and the header to onTouch, builds the
     * drawer and card list, and chooses between the frame animation and the Lottie gift view.
     */
    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.ob);
        headerLayout.setOnTouchListener(this);
        ImageView headerImage = (ImageView) findViewById(R.id.jr);
        // Glide loads the drawable off the main thread and scales it into the header image.
        Glide.with(this).load(Integer.valueOf(R.drawable.ce)).into(headerImage);
        giftAnimationView = (LottieAnimationView) findViewById(R.id.jn);
        giftAnimationView.setOnClickListener(this);

        cameraButton = (RelativeLayout) findViewById(R.id.jx);
        cameraButton.setOnClickListener(this);
        editButton = (RelativeLayout) findViewById(R.id.k0);
        editButton.setOnClickListener(this);
        galleryButton = (RelativeLayout) findViewById(R.id.k6);
        galleryButton.setOnClickListener(this);
        gridButton = (RelativeLayout) findViewById(R.id.k9);
        gridButton.setOnClickListener(this);
        moreButton = (RelativeLayout) findViewById(R.id.kb);
        moreButton.setOnClickListener(this);
        scrapbookButton = (RelativeLayout) findViewById(R.id.k3);
        scrapbookButton.setOnClickListener(this);

        // The view found again here is the same one stored in moreButton, so hiding it also makes
        // that entry unreachable.
        if (FeatureFlags.isHideMoreButton()) {
            findViewById(R.id.kb).setVisibility(View.GONE);
        }

        cardImage = (ImageView) findViewById(R.id.ka);
        cardView = (CardView) findViewById(R.id.b7);

        toolbar = (Toolbar) findViewById(R.id.r5);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.BLACK);

        drawerLayout = (DrawerLayout) findViewById(R.id.fd);
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.an, R.string.an
        );
        // Syncs the toolbar indicator with the drawer's current open state; onPostCreate syncs
        // again after any restored state is applied.
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the drawer from the toolbar navigation icon, since the toggle's own
                // click handling is replaced by this listener.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                    navigationView.getHeaderView(0);
                }
            }
        });

        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        initNavigationDrawer();
        initCardList();

        // Gift
        giftAnimationView = (LottieAnimationView) findViewById(R.id.jn);
        // Looping is off so that each pass fires onAnimationEnd, which is what lets
        // animationHandler count passes and insert the rest.
        giftAnimationView.loop(false);
        giftAnimationView.setOnClickListener(this);
        giftAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationHandler.sendEmptyMessage(3);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // When a frame animation is built, the Lottie view is hidden for good and frameImageView
        // takes the gift role; frameImageView is only looked up in this branch, so every later use
        // of it is guarded by frameAnimation being non-null.
        frameAnimation = createFrameAnimation();
        if (frameAnimation != null) {
            giftAnimationView.setVisibility(View.GONE);
            frameImageView = (ImageView) findViewById(R.id.lv);
            frameImageView.setImageDrawable(frameAnimation);
            frameImageView.setOnClickListener(this);
        }

        // Premium
        premiumButton = (TextView) findViewById(R.id.ns);
        premiumButton.setOnClickListener(this);
    }

    /**
     * Returns null with a one-in-six chance (nextInt(6) gives 5), leaving the Lottie gift view in
     * use; otherwise builds a looping animation of two different drawables, 900 ms each, so a full
     * cycle takes 1.8 s.
     */
    private AnimationDrawable createFrameAnimation() {
        AnimationDrawable ad = null;
        int[] randomDrawables = new int[]{
                R.drawable.bi,
                R.drawable.bj,
                R.drawable.bk,
                R.drawable.bl,
                R.drawable.bm,
                R.drawable.bn
        };

        random = new Random();
        int index = random.nextInt(6);
        if (index == 5) {
            return null;
        }

        // An exclude of -1 matches no index, so the first pick is any of the six drawables; the
        // second pick is then forced to differ from it.
        int image1 = randomIndexExcluding(randomDrawables.length, -1);
        int image2 = randomIndexExcluding(randomDrawables.length, image1);

        ad = new AnimationDrawable();
        ad.addFrame(getResources().getDrawable(randomDrawables[image1]), 900);
        ad.addFrame(getResources().getDrawable(randomDrawables[image2]), 900);
        ad.setOneShot(false);
        return ad;
    }

    /**
     * Draws from 0 to count - 1 and redraws recursively until the result differs from exclude.
     * When exclude is a valid index, count must be at least 2, or no draw can ever succeed.
     */
    private int randomIndexExcluding(int count, int exclude) {
        int result = random.nextInt(count);
        if (result == exclude) {
            return randomIndexExcluding(count, exclude);
        }

        return result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator once the activity's state has been restored, which the sync
        // in initViews runs too early to see.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.a8) {
            Intent intent = new Intent(this, SettingsActivity.class);
            // The extra value 1 is passed to SettingsActivity along with the start; this screen
            // then finishes, so leaving settings does not return to this instance.
            intent.putExtra("activity_from", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.t, R.anim.w);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true at the end marks any selected item as the checked drawer item, including
        // ids not handled below.
        int id = item.getItemId();
        // Selecting a switch item only attaches a listener and leaves the drawer open. For the
        // preview item this replaces the listener from initNavigationDrawer with one that writes
        // the same int "l".
        if (id == R.id.ll) {
            SwitchCompat sw = (SwitchCompat) item.getActionView()
                    .findViewById(R.id.q5);
            sw.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            AppComponents.getProviderSource().getPrefs().edit()
                                    .putInt("l", isChecked ? 1 : 0).apply();
                        }
                    });
        } else if (id == R.id.ln) {
            SwitchCompat sw = (SwitchCompat) item.getActionView().findViewById(R.id.q5);
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppComponents.getProviderSource().getPrefs().edit().putBoolean("k", isChecked).apply();
                }
            });
        } else if (id == R.id.lo) {
            UserActions.showRatePrompt(this);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.lm) {
            UserActions.showFeedbackDialog(this);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.lq) {
            UserActions.shareApp(this);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.lp) {
            // Same hand-off as the options item in onOptionsItemSelected; the drawer is closed
            // after finish, while the activity is still alive until the transition completes.
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("activity_from", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.t, R.anim.w);
            finish();
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    /**
     * ****************************************************************************************************************
     * Button callbacks.
     */
    @Override
    public void onClick(View v) {
        // Every click, including the gift, more and premium views that keep this activity, pushes
        // this class name onto the shared name stack before any branch runs.
        int viewId = v.getId();
        FilterState.nameStack.add(getClass().getName());
        if (viewId == R.id.jx) {
            Analytics.logEvent("Main", "camera");
            startActivity(new Intent(this, CameraPreviewActivity.class));
            overridePendingTransition(R.anim.t, R.anim.w);
            finish();
        } else if (viewId == R.id.k0) {
            Analytics.logEvent("Main", "edit");
            FilterState.gridScrollOffset = 0;
            FilterState.gridScrollPosition = 0;
            Intent intent = new Intent(this, GalleryActivity.class);
            // releaseAll runs before setEditMode, so the mode set here is not wiped by the
            // release.
            EditorManager.releaseAll();
            EditorManager.getInstance().setEditMode(1);
            startActivity(intent);
            overridePendingTransition(R.anim.t, R.anim.w);
            finish();
        } else if (viewId == R.id.k9) {
            Analytics.logEvent("Main", "grid");
            FilterState.gridScrollOffset = 0;
            FilterState.gridScrollPosition = 0;
            Intent intent = new Intent(this, GalleryActivity.class);
            EditorManager.releaseAll();
            EditorManager.getInstance().setEditMode(2);
            startActivity(intent);
            overridePendingTransition(R.anim.t, R.anim.w);
            finish();
        } else if (viewId == R.id.k3) {
            Analytics.logEvent("Main", "scrapbook");
            FilterState.gridScrollOffset = 0;
            FilterState.gridScrollPosition = 0;
            Intent intent = new Intent(this, GalleryActivity.class);
            EditorManager.releaseAll();
            EditorManager.getInstance().setEditMode(3);
            startActivity(intent);
            overridePendingTransition(R.anim.t, R.anim.w);
            finish();
        } else if (viewId == R.id.jn) {
            Analytics.logEvent("Main", "gift");
            // The gift view stays hidden until onResume makes it visible and restarts it when the
            // user comes back; this activity is not finished.
            giftAnimationView.pauseAnimation();
            giftAnimationView.setVisibility(View.GONE);
            Intent intent = new Intent(this, GiftActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.lv) {
            Analytics.logEvent("Main", "gift");
            frameAnimation.stop();
            frameImageView.setVisibility(View.GONE);
            Intent intent = new Intent(this, GiftActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.k6) {
            Analytics.logEvent("Main", "gallery");
            FilterState.gridScrollOffset = 0;
            FilterState.gridScrollPosition = 0;
            // The gallery entry also clears galleryTab, which the editor entries leave as is.
            FilterState.galleryTab = 0;
            startActivity(new Intent(this, GalleryAlbumActivity.class));
            overridePendingTransition(R.anim.t, R.anim.w);
            finish();
        } else if (viewId == R.id.kb) {
            Analytics.logEvent("Main", "more");
            Intent intent = new Intent(this, GiftActivity.class);
            // Request code 16 ties this start to onActivityResult, which swaps the card image on
            // return whatever result code comes back.
            startActivityForResult(intent, 16);
        } else if (viewId == R.id.ns) {
            Analytics.logEvent("Main", "premium");
            Intent intent = new Intent(this, PremiumActivity.class);
            startActivity(intent);
            // Premium opens with its own transition pair and without finish, so back from
            // PremiumActivity returns to this screen.
            overridePendingTransition(R.anim.r, R.anim.y);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code goes to the base class; the result code and data of request 16
        // are ignored.
        if (requestCode == 16) {
            // Show another card image after returning from MoreAdActivity.
            randomizeCardImage();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * ****************************************************************************************************************
     * Back key pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed by returning true, so the default back handling never
        // finishes the activity; only the double-press branch does.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return true;
                } else {
                    // Example: a press at 10000 ms shows the toast; another at 11500 ms is 1500 ms
                    // later and exits, while one at 12500 ms is 2500 ms later, shows the toast
                    // again and restarts the window.
                    if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                        finish();
                        // The flag is set after finish, which is fine because onDestroy runs later
                        // and reads it then.
                        exitOnDestroy = true;
                    } else {
                        lastBackPressTime = System.currentTimeMillis();
                        ToastUtils.show(this, R.string.ec);
                    }
                }

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mirrors onPause: whichever ornament was chosen in initViews is made visible again,
        // undoing the hide done by its click, and restarted.
        if (frameAnimation != null) {
            frameImageView.setVisibility(View.VISIBLE);
            frameAnimation.start();
        } else {
            giftAnimationView.setVisibility(View.VISIBLE);
            giftAnimationView.playAnimation();
        }

        // The title is set on every resume rather than once in onCreate.
        toolbar.setTitle(getResources().getString(R.string.an));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the ornament while the screen is not in the foreground; the Lottie pause does not
        // cancel messages already queued on animationHandler.
        if (frameAnimation != null) {
            frameAnimation.stop();
        } else {
            giftAnimationView.pauseAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The reference is cleared only when dispose succeeds; a ReleaseException is printed and
        // the holder kept.
        if (resourceHolder != null) {
            try {
                resourceHolder.dispose();
                resourceHolder = null;
            } catch (ResourceHolder.ReleaseException e) {
                e.printStackTrace();
            }
        }

        // Cancels the Lottie view and drops queued handler messages, so a delayed message 1 cannot
        // restart the animation after the activity is gone.
        giftAnimationView.cancelAnimation();
        animationHandler.removeCallbacksAndMessages(null);

        if (cardAdapter != null) {
            cardAdapter.destroy();
            cardAdapter = null;
        }

        // The exit flag is written to AdManager before the process is killed; every other destroy,
        // such as finishing to open another screen, resets it to false.
        if (exitOnDestroy) {
            AdManager.getInstance().setExiting(true);
            // Killing the process ends onDestroy here, so nothing placed after this call would run
            // on the exit path.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            AdManager.getInstance().setExiting(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Detects a horizontal swipe that starts at the right edge of the header and opens the camera.
     * Example: screen width 1080 px and touch slop 8: a down at x 1020 lies past 980, and an up at
     * x 900 gives dx -120, whose size exceeds 48, so the camera opens.
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_UP:
                // An up with no recorded down is passed on as unhandled.
                if (activePointerId == MotionEvent.INVALID_POINTER_ID) return false;
                float dx = getPointerX(ev, activePointerId) - touchDownX;
                // The down must fall within the last 100 px of the screen width; travel in either
                // direction counts because the absolute dx is used.
                if ((touchDownX) > (DensityUtils.getScreenWidth() - 100) &&
                        touchDownX < DensityUtils.getScreenWidth() &&
                        Math.abs(dx) > (touchSlop * 6)) {
                    startActivity(new Intent(this, CameraPreviewActivity.class));
                    overridePendingTransition(R.anim.t, R.anim.w);
                    finish();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Only the first pointer of the gesture is tracked; later pointers do not change
                // the recorded id.
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                touchDownX = getPointerX(ev, activePointerId);
                break;
        }

        // Returning true for ACTION_DOWN keeps this view receiving the rest of the gesture,
        // including the ACTION_UP that the swipe check needs.
        return true;
    }

    /**
     * Asks AdLoader for the main banner and splash ad, then gives a persistent callback to each
     * registered handler whose placement is "mainBanner" or "splashInterstitial", so its view
     * joins the card list when it loads. Ends by picking a new card image.
     */
    @Override
    protected void loadAds() {
        AdLoader.showMainBanner(this);
        AdLoader.showSplashAd(this);

        int adCount = AdManager.getInstance().getHandlerCount();
        for (int index = 0; index < adCount; index++) {
            AdHandler adHandler = AdManager.getInstance().getHandler(index);
            if (adHandler.getPlacement().equals("mainBanner") ||
                    adHandler.getPlacement().equals("splashInterstitial")) {

                final ViewGroup bannerContainer = (ViewGroup) findViewById(R.id.b8);
                adHandler.setCallback(new AdCallback() {
                    @Override
                    public boolean isPersistent() {
                        return true;
                    }

                    @Override
                    public void onAdLoaded() {
                        // The ad view may be missing when the callback fires; the callback then
                        // does nothing and the handler is not marked attached.
                        if (adHandler == null || adHandler.getAdView() == null) {
                            return;
                        }
                        adHandler.setAttached(true);

                        // A view can have only one parent, so any earlier parent is emptied before
                        // the view is added to the adapter; removeAllViews also drops that
                        // parent's other children.
                        ViewGroup parent = (ViewGroup) adHandler.getAdView().getParent();
                        if (parent != null) {
                            parent.removeAllViews();
                        }

                        ViewGroup.LayoutParams lp = adHandler.getAdView().getLayoutParams();
                        if (lp == null) {
                            // Existing layout params are resized in place to 320 x 232 dp; only a
                            // view without params gets new margin params.
                            adHandler.getAdView().setLayoutParams(new ViewGroup.MarginLayoutParams(DensityUtils.dpToPx(320.0F), DensityUtils.dpToPx(232.0F)));
                        } else {
                            lp.width = DensityUtils.dpToPx(320.0F);
                            lp.height = DensityUtils.dpToPx(232.0F);
                        }

                        if (FeatureFlags.isFooterLayout()) {
                            if (cardAdapter != null) {
                                cardAdapter.addFooterView(adHandler.getAdView());
                            }
                        } else {
                            if (cardAdapter != null) {
                                cardAdapter.addHeaderView(adHandler.getAdView());
                            }
                            // The view is added as a header, so scrolling to position 0 brings the
                            // new first item into sight.
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }
                });
                adHandler.show(null);

                // bannerShown is set only when the handler is an InterstitialAdHandler that reports ready
                // at this moment. An ad that finishes loading later does not set it.
                if (adHandler instanceof InterstitialAdHandler) {
                    if (adHandler.isReady()) {
                        AdState.bannerShown = true;
                    }
                }
            }
        }
        randomizeCardImage();
    }

    /**
     * Shows one of four card drawables, redrawing until the index differs from cardImageIndex, so
     * two calls in a row never show the same card. Example: with card 2 shown, draws of 2, 2, 0
     * end on 0.
     */
    private void randomizeCardImage() {
        int[] randomCards = new int[]{
                R.drawable.ev,
                R.drawable.ew,
                R.drawable.ex,
                R.drawable.ey
        };
        random = new Random();

        int cardIndex = random.nextInt(4);
        while (cardImageIndex == cardIndex) {
            cardIndex = random.nextInt(4);
        }

        // nextInt(4) already returns 0 to 3, so the index is kept as drawn.
        cardIndex = cardIndex < 4 ? cardIndex : 0;
        cardImageIndex = cardIndex;
        cardImage.setImageResource(randomCards[cardIndex]);
    }

    /**
     * Returns -1 when the pointer id is absent from this event, otherwise that pointer's X in view
     * coordinates.
     */
    private float getPointerX(MotionEvent event, int pointerId) {
        int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
        if (pointerIndex < 0) {
            return -1;
        }
        return MotionEventCompat.getX(event, pointerIndex);
    }

    private void initNavigationDrawer() {
        navigationView = (NavigationView) findViewById(R.id.lr);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.inflateHeaderView(R.layout.du);

        // Each switch sits inside the action view of its drawer menu item; both items use the same
        // inner id, so the lookup starts from the item's own action view.
        SwitchCompat sw = (SwitchCompat) navigationView.getMenu()
                .findItem(R.id.ll).getActionView()
                .findViewById(R.id.q5);
        // Any stored level above 0 shows as on; the switch writes back only 1 or 0, so a larger
        // stored level becomes 1 after the first toggle.
        int previewLevel = AppComponents.getProviderSource().getPrefs().getInt("l", CameraDefaults.DEFAULT_PREVIEW_OPTIMIZE_LEVEL);
        // The checked state is set before the listener is attached, so restoring it does not write
        // the preference back.
        if (previewLevel > 0) sw.setChecked(true);
        else sw.setChecked(false);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppComponents.getProviderSource().getPrefs().edit().putInt("l", isChecked ? 1 : 0).apply();
            }
        });

        SwitchCompat waterMarkSw = (SwitchCompat) navigationView.getMenu()
                .findItem(R.id.ln).getActionView()
                .findViewById(R.id.q5);
        // The boolean "k" defaults to false, so the switch starts off until the user turns it on.
        boolean needPreviewWaterMark = AppComponents.getProviderSource().getPrefs().getBoolean("k", false);
        if (needPreviewWaterMark) waterMarkSw.setChecked(true);
        else waterMarkSw.setChecked(false);
        waterMarkSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppComponents.getProviderSource().getPrefs().edit().putBoolean("k", isChecked).apply();
            }
        });
    }

    private void initCardList() {
        recyclerView = (RecyclerView) findViewById(R.id.ed);
        // The horizontal layout plus the LinearSnapHelper attached below settles each fling with a
        // card snapped into place.
        ScrollSpeedLinearLayoutManger llm = new ScrollSpeedLinearLayoutManger(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        llm.enableFastScroll();
        recyclerView.setLayoutManager(llm);

        cardAdapter = new FilterAdapter(this, FilterList.filters);
        cardAdapter.setClickListener(new FilterAdapter.FilterClickListener() {
            @Override
            public void onFilterClick(FilterInfo filterInfo) {
                FilterState.nameStack.add(MainActivity.class.getName());
                // Matching is by substring and in this order: a name containing both "Sierra" and
                // "Eva" goes to the Sierra branch, and a name containing none of the three words
                // does nothing beyond the stack push above.
                if (filterInfo.name.contains("Sierra")) {
                    Analytics.logEvent("Main", "card_sierra");
                    Intent intent = new Intent(MainActivity.this, CameraPreviewActivity.class);
                    // The camera screen receives the filter through the "filter_type" extra; the
                    // Eva branch differs only in this value and its analytics label.
                    intent.putExtra("filter_type", "Sierra");
                    startActivity(intent);
                    overridePendingTransition(R.anim.t, R.anim.w);
                    finish();
                } else if (filterInfo.name.contains("Eva")) {
                    Analytics.logEvent("Main", "card_eva");
                    Intent intent = new Intent(MainActivity.this, CameraPreviewActivity.class);
                    intent.putExtra("filter_type", "Eva");
                    startActivity(intent);
                    overridePendingTransition(R.anim.t, R.anim.w);
                    finish();
                } else if (filterInfo.name.contains("Stickers")) {
                    Analytics.logEvent("Main", "card_sticker");
                    Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                    EditorManager.releaseAll();
                    // The current index of 1 is set before edit mode 2, after releaseAll, so the
                    // gallery opens in the grid mode with that index already chosen.
                    EditorManager.getInstance().setCurrentIndex(1);
                    EditorManager.getInstance().setEditMode(2);
                    startActivity(intent);
                    overridePendingTransition(R.anim.t, R.anim.w);
                    finish();
                }
            }
        });
        recyclerView.setAdapter(cardAdapter);

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }
}
