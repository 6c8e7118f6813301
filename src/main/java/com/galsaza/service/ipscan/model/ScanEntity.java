/*
 * Holds one speaker's IP, uuid and second uuid; only the IP can be changed after construction, and
 * toString joins the three with "@".
 */
package com.galsaza.service.ipscan.model;

/**
 * One speaker remembered by the IP scan: one cache-file line "ip@uuid@statUuid".
 */
public class ScanEntity {
    private String ip;
    private String uuid;
    private String statUuid;

    public ScanEntity(String ip, String uuid, String statUuid) {
        this.ip = ip;
        this.uuid = uuid;
        this.statUuid = statUuid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUuid() {
        return uuid;
    }

    public String getStatUuid() {
        return statUuid;
    }

    @Override
    public String toString() {
        return ip + "@" + uuid + "@" + statUuid;
    }
}
