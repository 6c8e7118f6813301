package com.zentalia.lpmstidal;

import android.content.Context;

import com.zentalia.appcontext.AppContext;
import com.zentalia.lpmstidal.util.PrefStore;

/**
 * TIDAL login state of this app run: the OAuth code to hand to the speaker, the speaker's
 * firmware mode and the subscription type.
 */
public class TidalSessionStore {

    private static TidalSessionStore instance = null;

    private boolean legacyMode = false;
    private String authCode = "";
    private String subscriptionType = "";

    public static synchronized TidalSessionStore getInstance() {
        if (instance == null) {
            instance = new TidalSessionStore();
        }
        return instance;
    }

    /** Speakers released before 2021-01-26 take the older form of the login command. */
    public void setLegacyMode(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /** Restores the subscription type of the last run. */
    public void init(Context context) {
        if (AppContext.context == null) {
            AppContext.context = context.getApplicationContext();
        }
        subscriptionType = PrefStore.getString("tidal_subscription_type");
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
        PrefStore.putString("tidal_subscription_type", subscriptionType);
    }

    /**
     * The httpapi command (after "command=") that gives the speaker the OAuth code, for the
     * speaker with this uuid.
     */
    public String getAuthParams(String uuid) {
        String redirect = com.zentalia.lpmstidal.util.ApiUrls.redirectUri;
        if (legacyMode) {
            return "setTidalAuth:code=" + authCode + ":redirectUri=" + redirect;
        }
        return "setTidalAuth:code=" + authCode + ":redirectUri=" + redirect + ":uuid=" + uuid;
    }

    /** 2 lossless (HiFi), 1 high (Premium), 0 low. */
    public int getQuality() {
        if ("HiFi".equalsIgnoreCase(subscriptionType)) {
            return 2;
        }
        if ("PREMIUM".equalsIgnoreCase(subscriptionType)) {
            return 1;
        }
        return 0;
    }
}
