/*
 * Carries one upload log record as a plain serializable bean with no logic: string fields key,
 * SID, host, eMsg, eID, DID and Ver plus long fields TS and cost, each exposed through a getter
 * and setter that store or return the value unchanged.
 */
package com.altemex.edu.oraleval.sdk.sep15.bean;

import java.io.Serializable;

public class UploadLogBean implements Serializable {
    
    private String key;
    private String SID;
    /**
     * Left unset, TS and cost read back as 0, while the string fields read back as null.
     */
    private long TS;
    private long cost;
    private String host;
    private String eMsg;
    private String eID;
    private String DID;
    private String Ver;

    public long getCost() {
        return cost;
    }

    public String getDID() {
        return DID;
    }

    public String getHost() {
        return host;
    }

    public String getKey() {
        return key;
    }

    public String getSID() {
        return SID;
    }

    public long getTS() {
        return TS;
    }

    public String getVer() {
        return Ver;
    }

    /**
     * Accessor names follow the field names as written, so eID pairs with geteID and seteID.
     */
    public String geteID() {
        return eID;
    }

    public String geteMsg() {
        return eMsg;
    }

    public void setCost(long cost) {
        this.cost = cost;
    }

    public void setDID(String DID) {
        this.DID = DID;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public void setTS(long TS) {
        this.TS = TS;
    }

    public void setVer(String ver) {
        this.Ver = ver;
    }

    public void seteID(String eID) {
        this.eID = eID;
    }

    public void seteMsg(String eMsg) {
        this.eMsg = eMsg;
    }
}
