/*
 * Stand-in for the QQ wallet open-pay SDK, which no registry serves. It is a billing service, so
 * it never takes money: QQ is not installed here, so the api is not ready and no request is sent.
 * A test may install the wallet with setWalletForTest; the wallet then answers each pay request
 * through the host activity's intent, as QQ would, with "cancelled" (-1) unless the test said it
 * pays.
 */
package qqopenapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import qqpay.WalletPayRequest;
import qqpay.WalletPayResponse;

public class QQApi {
    private static boolean walletInstalled = false;
    private static boolean walletPays = false;

    private final Context context;
    private final String appId;

    QQApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * Test hook: whether QQ with its wallet is present, and whether it pays what it is asked to.
     */
    public static synchronized void setWalletForTest(boolean installed, boolean pays) {
        walletInstalled = installed;
        walletPays = installed && pays;
    }

    private static synchronized boolean installed() {
        return walletInstalled;
    }

    private static synchronized boolean pays() {
        return walletPays;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isReady() {
        return installed();
    }

    public boolean isSupported(String feature) {
        return installed() && "pay".equals(feature);
    }

    public boolean sendPayRequest(WalletPayRequest request) {
        if (!installed() || request == null || !request.isValid()) {
            return false;
        }
        boolean paid = pays();
        WalletPayResponse answer = new WalletPayResponse(paid ? 0 : -1, paid ? "" : "用户取消",
                false, request.requestId);
        Intent intent = new Intent(context, context.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        answer.toIntent(intent);
        context.startActivity(intent);
        return true;
    }

    /**
     * Hands the wallet's answer in the intent to the listener; false when the intent holds none.
     */
    public boolean handleIntent(Intent intent, OpenApiListener listener) {
        WalletPayResponse response = WalletPayResponse.fromIntent(intent);
        if (response == null) {
            return false;
        }
        if (listener != null) {
            listener.onPaymentResponse(response);
        }
        return true;
    }
}
