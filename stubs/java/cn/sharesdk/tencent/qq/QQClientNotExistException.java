/*
 * Stand-in for the ShareSDK (cn.sharesdk), which no registry serves: QQ is not installed.
 */
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {
    public QQClientNotExistException() {
        super("QQ client is not installed");
    }
}
