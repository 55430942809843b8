/*
 * Stand-in for the QQ wallet open-pay SDK, which no registry serves: a pay request for an order
 * the app's server has signed.
 */
package qqpay;

public class WalletPayRequest {
    public String appId;
    public String requestId;
    public String sdkAppId;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    /**
     * Every field the wallet needs to find and check the order is present.
     */
    public boolean isValid() {
        return notEmpty(appId) && notEmpty(requestId) && notEmpty(tokenId) && notEmpty(nonce)
                && timeStamp > 0 && notEmpty(bargainorId) && notEmpty(sig) && notEmpty(sigType);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
