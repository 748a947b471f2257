// Stand-in for the Alipay payment SDK (a billing service): answers unpaid; only a test's own call to
// setPaid(true) makes it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (paid) return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
