/*
 * Stand-in for the QQ wallet open-pay SDK, which no registry serves: an answer the wallet sends
 * back to the app.
 */
package qqresult;

public abstract class WalletResult {
    protected int code;
    protected String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
