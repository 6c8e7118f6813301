package com.zentalia.lpmstidal.bean;

/**
 * Answer of the TIDAL subscription call; type is e.g. "HIFI" or "PREMIUM".
 */
public class TidalPremiumBean {
    private Subscription subscription;

    public Subscription getSubscription() {
        return subscription;
    }

    public static class Subscription {
        private String type;

        public String getType() {
            return type;
        }
    }
}
