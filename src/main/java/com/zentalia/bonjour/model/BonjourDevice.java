/*
 * Immutable name, host and port of one announced speaker.
 */
package com.zentalia.bonjour.model;

/**
 * A speaker announced over mDNS.
 */
public class BonjourDevice {
    private final String name;
    private final String host;
    private final int port;

    public BonjourDevice(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return name + "@" + host + ":" + port;
    }
}
