// Stand-in for the Play store billing client's result (IabResult of the billing samples).
package com.quaretix.selfiecamera.app.billing.util;

public class BillingOutcome {
    private final int response;
    private final String message;

    public BillingOutcome(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == ResourceHolder.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
