/*
 * Serializable result row for the online, charging and lock status queries of BigDataApi, pairing
 * one device id with a flag.
 */
package uml.api.bigdata.pojo;

import java.io.Serializable;

/**
 * 设备状态：在线、充电或加密，online 未设置时为 false
 */
public class DeviceOnlineStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String did;

    /**
     * Boxed, so setOnline can still store null.
     */
    private Boolean online = false;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }
}
