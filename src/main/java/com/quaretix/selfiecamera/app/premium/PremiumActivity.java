/*
 * Subscription screen offering a yearly and a monthly plan. A tap records the plan and starts
 * billing setup through ResourceHolder. On success the setup callback posts message 2, whose
 * handler launches the purchase flow for the chosen product; failures post message 3 to show a
 * retry dialog. Purchase results update PrefUtils flags and UsageRecorder counts, and success
 * posts message 4 for a toast. onActivityResult forwards results to the helper, and onDestroy
 * disposes it.
 */
package com.quaretix.selfiecamera.app.premium;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.BadTokenException;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quaretix.common.base.BaseActivity;
import com.quaretix.common.util.PrefUtils;
import com.quaretix.photoeditor.database.UsageRecorder;
import com.quaretix.selfiecamera.R;
import com.quaretix.selfiecamera.app.billing.util.BillingOutcome;
import com.quaretix.selfiecamera.app.billing.util.PurchaseRecord;
import com.quaretix.selfiecamera.app.billing.util.ResourceHolder;

public class PremiumActivity extends BaseActivity implements OnClickListener {
    private ResourceHolder billingHelper;
    /**
     * Defaults to 0, which equals yearlyPlan.
     */
    private int selectedPlan;

    private RelativeLayout yearlyOption;
    private int yearlyPlan = 0;
    private RelativeLayout monthlyOption;
    private int monthlyPlan = 1;

    private ImageView closeButton;
    /**
     * Set by the setup callback and read by startPurchase to choose between retrying and buying.
     */
    private boolean billingReady = false;

    /**
     * Created on the main thread during construction, so billing callbacks run their UI work
     * there. Codes: 1 setup, 2 purchase, 3 retry dialog (arg1 1 after setup failure, 2 after
     * purchase failure), 4 success toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                setupBilling(PremiumActivity.this);
                break;

            case 2:
                startPurchase(PremiumActivity.this);
                break;

            case 3:
                boolean setupRetry = (msg.arg1 == 1) ? true: false;
                showRetryDialog(setupRetry);
                break;

            case 4:
                Toast.makeText(PremiumActivity.this, R.string.fg, Toast.LENGTH_LONG).show();
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected String getPageName() {
        return "PremiumActivity";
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
        setContentView(R.layout.a_);

        initViews();
    }

    private void initViews() {
        yearlyOption = (RelativeLayout) findViewById(R.id.s1);
        yearlyOption.setOnClickListener(this);

        monthlyOption = (RelativeLayout) findViewById(R.id.l7);
        monthlyOption.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.nn);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.s1) {
            selectedPlan = yearlyPlan;
        } else if (id == R.id.l7) {
            selectedPlan = monthlyPlan;
        } else if (id == R.id.nn) {
            back();
        }

        // Runs for every tap, including close; after back() the activity is finishing, so
        // setupBilling returns at once.
        setupBilling(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The back key goes through back() so it sets the same result and transition as the
            // close button.
            back();
            return true;

        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first chance at the purchase flow's result; if there is no helper or
        // it does not handle the result, it falls through to the superclass.
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        disposeBillingHelper();
    }

    private void disposeBillingHelper() {
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
                // Cleared only after dispose succeeds; if dispose throws, the reference is kept.
                billingHelper = null;
            } catch (ResourceHolder.ReleaseException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupBilling(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Each setup, including retries, first disposes the previous helper so only one is live.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
                billingHelper = null;
            } catch (ResourceHolder.ReleaseException e) {
                e.printStackTrace();
            }
        }

        billingHelper = new ResourceHolder(activity, StoreKeys.publicKey);
        billingHelper.startSetup(new ResourceHolder.SetupListener() {
            @Override
            public void onSetupFinished(BillingOutcome result) {
                if (result.isFailure()) {
                    billingReady = false;

                    // setup failure.
                    Log.e("iab", "setup failed" + result.getResponse() + "/" + result.getMessage());
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.arg1 = 1;
                    // arg1 1 marks a setup failure for the retry dialog.
                    handler.sendMessage(msg);

                } else {
                    billingReady = true;

                    // setup success
                    Log.e("iab", "setup success");
                    // The purchase starts via the handler, not from inside the setup callback.
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    private void startPurchase(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Reached when setup did not succeed: clears the premium flag, resets today's usage and
        // offers a retry.
        if (!billingReady) {
            Log.e("iab", "setup failed");

            PrefUtils.setPremium(this, 0);
            UsageRecorder.getInstance().resetToday();

            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 1;
            handler.sendMessage(msg);

        } else {
            Log.e("iab", "setup success");

            String productId = null;
            int offerType = 0;

            // Maps the plan to a product id and an offerType value, which is passed through
            // unchanged to launchPurchaseFlow.
            if (selectedPlan == yearlyPlan) {
                productId = "pro_yearly";
                offerType = 16;
            } else if (selectedPlan == monthlyPlan) {
                productId = "pro_monthly";
                offerType = 32;
            }

            try {
                billingHelper.launchPurchaseFlow(activity,
                        productId,
                        "subs",
                        null,
                        offerType,
                        new ResourceHolder.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(BillingOutcome result, PurchaseRecord purchase) {
                        if (result.isSuccess()) {
                         // Purchase successful
                            Log.d("iab", "purchase success");

                            // The premium flag is set before checking which product was bought;
                            // the per-plan flag and counter follow.
                            PrefUtils.setPremium(PremiumActivity.this, 1);
                            String productId = purchase.getSku();

                            if ("pro_yearly".equals(productId)) {
                                PrefUtils.setYearlyPremium(PremiumActivity.this, 1);
                                UsageRecorder.getInstance().saveFirstCount(1);

                            } else if ("pro_monthly".equals(productId)) {
                                PrefUtils.setMonthlyPremium(PremiumActivity.this, 1);
                                UsageRecorder.getInstance().saveSecondCount(1);
                            }

                            // Success to purchase
                            handler.sendEmptyMessage(4);

                        } else {
                            // Handle error
                            Log.d("iab", "purchase failed" + result.getResponse() + "/" + result.getMessage());
                            // A failed or cancelled purchase clears premium and resets today's
                            // usage, then asks for a retry with arg1 2.
                            PrefUtils.setPremium(PremiumActivity.this, 0);
                            UsageRecorder.getInstance().resetToday();

                            Message msg = Message.obtain();
                            msg.what = 3;
                            msg.arg1 = 2;
                            handler.sendMessage(msg);
                        }
                    }

                }, "");
            } catch (ResourceHolder.ReleaseException e) {
                e.printStackTrace();
            }
        }
    }

    private void showRetryDialog(boolean setupRetry) {
        try {
            // BadTokenException covers showing the dialog after the activity's window is gone.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.i0);
            builder.setMessage(R.string.ff);

            // The positive button reruns the full setup; the negative button disposes the helper;
            // cancelling leaves the helper in place.
            builder.setPositiveButton(R.string.g5, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    setupBilling(PremiumActivity.this);
                }
            });
            builder.setNegativeButton(R.string.ax, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        disposeBillingHelper();
                    }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            builder.create();
            builder.show();

        } catch (BadTokenException e) {
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void back() {
        // Always reports RESULT_CANCELED, even after a purchase; the transition is applied right
        // after finish.
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.u, R.anim.v);
    }
}
