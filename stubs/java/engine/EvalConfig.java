// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// the settings of one evaluation.
package engine;

import com.altemex.edu.oraleval.sdk.sep15.utils.OralEvalEnum;

public class EvalConfig {
    private String appKey = "";
    private String secret = "";
    private String uid = "";
    private String oralText = "";
    private String serviceType = "";
    private String host_ip = "";
    private int connectTimeout = 3000;
    private int socket_timeout = 0;
    private boolean asyncRecognize = false;
    private OralEvalEnum oralEvalMode = OralEvalEnum.OnlineCH;
    private boolean vadEnable = false;
    private int vadBeforeMs = 3000;
    private int vadAfterMs = 1500;
    private int lowEnergy = 300;
    private int lowEnergyPenalty = 0;

    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getSecret() { return secret; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getOralText() { return oralText; }
    public void setOralText(String oralText) { this.oralText = oralText; }
    public String getServiceType() { return serviceType; }
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }
    public String getHost_ip() { return host_ip; }
    public int getConnectTimeout() { return connectTimeout; }
    public void setConnectTimeout(int connectTimeout) { this.connectTimeout = connectTimeout; }
    public int getSocket_timeout() { return socket_timeout; }
    public void setSocket_timeout(int socket_timeout) { this.socket_timeout = socket_timeout; }
    public boolean isAsyncRecognize() { return asyncRecognize; }
    public OralEvalEnum getOralEvalMode() { return oralEvalMode; }
    public boolean isVadEnable() { return vadEnable; }
    public int getVadBeforeMs() { return vadBeforeMs; }
    public int getVadAfterMs() { return vadAfterMs; }
    public int getLowEnergy() { return lowEnergy; }
    public int getLowEnergyPenalty() { return lowEnergyPenalty; }
}
