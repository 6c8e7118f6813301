/*
 * Holds the mDNS service type the browser searches for; the Builder has no setters, so every built
 * config carries its default type.
 */
package com.zentalia.bonjour.config;

/**
 * What the mDNS browser looks for.
 */
public class BonjourConfig {
    private final String serviceType;

    private BonjourConfig(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public static class Builder {
        private String serviceType = "_ixbenix._tcp.";

        public BonjourConfig build() {
            return new BonjourConfig(serviceType);
        }
    }
}
