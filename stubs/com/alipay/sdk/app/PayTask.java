// Stand-in for the Alipay SDK (com.alipay.sdk.app): billing stand-in that answers every order as not
// paid (the user cancelled); nothing can make it report a payment.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String NOT_PAID = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    /**
     * Returns the Alipay result text "resultStatus={..};memo={..};result={..}" of an unpaid order.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return NOT_PAID;
    }
}
