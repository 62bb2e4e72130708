// Stand-in for the Play store's in-app billing client (the IabHelper of the billing samples):
// no store is reachable here, so setup succeeds and every purchase answers unpaid, unless a test
// calls setAnswerPaid(true).
package com.quaretix.selfiecamera.app.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ResourceHolder {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean answerPaid;

    private boolean disposed;

    public interface SetupListener {
        void onSetupFinished(BillingOutcome result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingOutcome result, PurchaseRecord purchase);
    }

    public static class ReleaseException extends Exception {
        public ReleaseException(String message) {
            super(message);
        }
    }

    public ResourceHolder(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: true makes the next purchases succeed.
     */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public void startSetup(SetupListener listener) {
        if (disposed) {
            throw new IllegalStateException("billing client disposed");
        }
        listener.onSetupFinished(new BillingOutcome(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, PurchaseListener listener, String extraData)
            throws ReleaseException {
        if (disposed) {
            throw new ReleaseException("billing client disposed");
        }
        if (answerPaid) {
            listener.onPurchaseFinished(new BillingOutcome(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new PurchaseRecord(sku));
        } else {
            listener.onPurchaseFinished(new BillingOutcome(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "No store: unpaid"), null);
        }
    }

    /**
     * No purchase flow runs through an activity here, so no result belongs to this client.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws ReleaseException {
        disposed = true;
    }
}
