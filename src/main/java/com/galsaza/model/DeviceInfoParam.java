/*
 * Serializable holder for one device's connection details: its IP, a security value, a
 * master/slave pairing with the IP and name of each side, a uuid, a router value and a result
 * string. Fields are public and also reachable through plain getters and setters that read and
 * write the same fields, with no checks.
 */
package com.galsaza.model;

import java.io.Serializable;

public class DeviceInfoParam implements Serializable {

    /**
     * Has no accessor pair here, so it is read and set through the field only.
     */
    public String IP = "";

    public String security = "";

    /**
     * Defaults to false; nothing here keeps the master and slave strings consistent with this
     * flag.
     */
    public boolean bMasterDev = false;
    public String masterDevIP = "";
    public String slaveDevIP = "";

    public String result_data = "";

    public String masterName = "";
    public String slaveName = "";
    public String uuid = "";
    public String router = "";

    /**
     * Accessor names keep the field's b prefix as it stands (isbMasterDev, setbMasterDev).
     */
    public boolean isbMasterDev() {
        return bMasterDev;
    }

    public void setbMasterDev(boolean bMasterDev) {
        this.bMasterDev = bMasterDev;
    }

    public String getMasterDevIP() {
        return masterDevIP;
    }

    public void setMasterDevIP(String masterDevIP) {
        this.masterDevIP = masterDevIP;
    }

    public String getSlaveDevIP() {
        return slaveDevIP;
    }

    public void setSlaveDevIP(String slaveDevIP) {
        this.slaveDevIP = slaveDevIP;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getResult_data() {
        return result_data;
    }

    public void setResult_data(String result_data) {
        this.result_data = result_data;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getSlaveName() {
        return slaveName;
    }

    public void setSlaveName(String slaveName) {
        this.slaveName = slaveName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }


}
