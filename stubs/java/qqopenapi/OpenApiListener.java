/*
 * Stand-in for the QQ wallet open-pay SDK, which no registry serves: hears the wallet's answers
 * that QQApi.handleIntent finds in an intent.
 */
package qqopenapi;

import qqresult.WalletResult;

public interface OpenApiListener {
    void onPaymentResponse(WalletResult response);
}
