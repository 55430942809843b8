// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// what an HTTP scoring session is opened with.
package request;

import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalEnum;

public class RequestParams {
    public final int connectTimeout;
    public final int readTimeout;
    public final String uid;
    public final String text;
    public final String appKey;
    public final String serviceType;
    public final String sid;
    public final String hostIp;
    public final OralEvalEnum mode;

    private RequestParams(int connectTimeout, int readTimeout, String uid, String text, String appKey,
                          String serviceType, String sid, String hostIp, OralEvalEnum mode) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.uid = uid;
        this.text = text;
        this.appKey = appKey;
        this.serviceType = serviceType;
        this.sid = sid;
        this.hostIp = hostIp;
        this.mode = mode;
    }

    public static RequestParams create(int connectTimeout, int readTimeout, String uid, String text, String appKey,
                                       String serviceType, String sid, String hostIp, OralEvalEnum mode) {
        return new RequestParams(connectTimeout, readTimeout, uid, text, appKey, serviceType, sid, hostIp, mode);
    }
}
