package com.galsaza.view.pageintercomview;

/**
 * One speaker that can take an intercom message. status holds the speaker's last answer:
 * "FREE", "BUSY" or "NO MEMORY" (empty before it answers).
 */
public class IntercomDevice {
    public String ip = "";
    public String name = "";
    public String uuid = "";
    public String status = "";
    public boolean selected = false;

    public IntercomDevice(String ip) {
        this.ip = ip;
    }
}
