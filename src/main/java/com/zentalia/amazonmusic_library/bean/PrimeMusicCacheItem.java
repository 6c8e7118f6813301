package com.zentalia.amazonmusic_library.bean;

/**
 * One cached node response: save time and cache time in seconds (as text), url and body.
 */
public class PrimeMusicCacheItem {
    private String SaveTime;
    private String CacheTime;
    private String Loadurl;
    private String Loaddata;

    public String getSaveTime() { return SaveTime; }
    public void setSaveTime(String saveTime) { SaveTime = saveTime; }
    public String getCacheTime() { return CacheTime; }
    public void setCacheTime(String cacheTime) { CacheTime = cacheTime; }
    public String getLoadurl() { return Loadurl; }
    public void setLoadurl(String loadurl) { Loadurl = loadurl; }
    public String getLoaddata() { return Loaddata; }
    public void setLoaddata(String loaddata) { Loaddata = loaddata; }
}
