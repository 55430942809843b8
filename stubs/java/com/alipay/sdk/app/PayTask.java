/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app), which no registry serves. It is a billing
 * service, so it never takes money: every payment answers "cancelled, not paid" (6001), unless a
 * test has set another answer with setAnswerForTest. A payment a test made succeed (9000) is then
 * told to the merchant's server as Alipay's servers do: a TRADE_SUCCESS notice posted to the
 * order's notify_url.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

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
        if ("9000".equals(status)) {
            notifyPaid(orderInfo);
        }
        String result = "9000".equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }

    private static void notifyPaid(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String url = order.get("notify_url");
        if (url == null) {
            return;
        }
        String body = "trade_status=TRADE_SUCCESS&out_trade_no=" + enc(order.get("out_trade_no"))
                + "&total_amount=" + enc(order.get("total_amount")) + "&sign=" + enc(order.get("sign"));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            // the merchant's server missed the notice; it can still query the trade
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
