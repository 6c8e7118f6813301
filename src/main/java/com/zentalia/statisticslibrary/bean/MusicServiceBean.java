/*
 * Setter-only record of one music-play event. With no getters, its values can only be read
 * reflectively, for example when serialised; unset fields stay null or zero.
 */
package com.zentalia.statisticslibrary.bean;

/**
 * One "music played" event: which speaker, which music service and account.
 */
public class MusicServiceBean {
    /**
     * No setter exists, so every instance reports the same event name.
     */
    private String event = "play_music";
    private String deviceUid;
    private int isLogin;
    private String source;
    private String userId;
    private String version;
    private long time;

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
