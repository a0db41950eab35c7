// Stand-in for the Alipay SDK's PayTask (Alipay is a billing service and is not rebuilt): every
// payment answers unpaid, cancelled by the user (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";
    /** 支付结果。只有测试代码可以改它，主代码从不设置 */
    public static String payResult = CANCELLED;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return payResult;
    }
}
