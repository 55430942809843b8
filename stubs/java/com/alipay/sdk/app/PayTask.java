/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app), which no registry serves. It is a billing
 * service, so it never takes money: every payment answers "cancelled, not paid" (6001), unless a
 * test has set another answer with setAnswerForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID_STATUS = "6001";
    private static final String UNPAID_MEMO = "支付宝未安装，未支付";

    private static String answerStatus = UNPAID_STATUS;
    private static String answerMemo = UNPAID_MEMO;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test hook: the status (e.g. "9000" paid) and memo the next payments answer. A null status
     * puts back the unpaid answer.
     */
    public static synchronized void setAnswerForTest(String resultStatus, String memo) {
        if (resultStatus == null) {
            answerStatus = UNPAID_STATUS;
            answerMemo = UNPAID_MEMO;
        } else {
            answerStatus = resultStatus;
            answerMemo = memo == null ? "" : memo;
        }
    }

    /**
     * Answers in the SDK's form: resultStatus={..};memo={..};result={..}. An empty order is a
     * parameter error (4001).
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status;
        String memo;
        synchronized (PayTask.class) {
            status = answerStatus;
            memo = answerMemo;
        }
        if (orderInfo == null || orderInfo.isEmpty()) {
            status = "4001";
            memo = "订单参数错误";
        }
        String result = "9000".equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
