/*
 * Mutable result of a provisioning reply as filled by BleUtils.parseResult: ip and uuid on
 * success, code and message on an error reply. Fields never set stay null or zero.
 */
package com.galsaza.view.pagesmsccontent.easylink.model;

public class ConnectResult {
    private String uuid;
    private String ip;
    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
