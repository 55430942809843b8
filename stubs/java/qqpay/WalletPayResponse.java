/*
 * Stand-in for the QQ wallet open-pay SDK, which no registry serves: the wallet's answer to a pay
 * request.
 */
package qqpay;

import android.content.Intent;

import qqresult.WalletResult;

public class WalletPayResponse extends WalletResult {
    public static final String EXTRA_TYPE = "qqwallet_answer_type";
    public static final String TYPE_PAY = "pay";
    static final String EXTRA_CODE = "qqwallet_answer_code";
    static final String EXTRA_MESSAGE = "qqwallet_answer_message";
    static final String EXTRA_APPLIED = "qqwallet_answer_applied";
    static final String EXTRA_REQUEST_ID = "qqwallet_answer_request_id";

    private boolean applied;
    private String requestId;

    public WalletPayResponse(int code, String message, boolean applied, String requestId) {
        this.code = code;
        this.message = message;
        this.applied = applied;
        this.requestId = requestId;
    }

    public boolean isApplied() {
        return applied;
    }

    public String getRequestId() {
        return requestId;
    }

    public void toIntent(Intent intent) {
        intent.putExtra(EXTRA_TYPE, TYPE_PAY);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_APPLIED, applied);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
    }

    /**
     * The answer an intent carries, or null when it carries none.
     */
    public static WalletPayResponse fromIntent(Intent intent) {
        if (intent == null || !TYPE_PAY.equals(intent.getStringExtra(EXTRA_TYPE))) {
            return null;
        }
        return new WalletPayResponse(intent.getIntExtra(EXTRA_CODE, -1),
                intent.getStringExtra(EXTRA_MESSAGE),
                intent.getBooleanExtra(EXTRA_APPLIED, false),
                intent.getStringExtra(EXTRA_REQUEST_ID));
    }
}
