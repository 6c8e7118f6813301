/*
 * Holds one Wi-Fi network description and parses lists of them from text.
 * LanguageUtil.splitEntries cuts the list into entries, and each entry is split on ":" with its
 * fields assigned by position. The seventh field is a comma-separated channel list that is turned
 * into integers.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink.model;

import com.skin.LanguageUtil;
import com.common.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiEntry {
    public String ssid;
    public String bssid;
    public String security;
    public String keyType;
    public String cipher;
    public String extra;
    public List<Integer> channels;

    /**
     * Never returns null: if splitting yields null or nothing, the result is an empty list.
     * Entries that parse to null (null or empty strings) are skipped.
     */
    public static List<WifiEntry> parseList(String list){
        String[] entries = LanguageUtil.splitEntries(list);
        List<WifiEntry> data = new ArrayList<>();

        if (entries==null || entries.length==0){
            return data;
        }
        for (int i=0; i<entries.length;i++){
            String entry = entries[i];
            WifiEntry wifiEntry = parseEntry(entry);
            if (wifiEntry!=null){
                data.add(wifiEntry);
            }
        }
        return data;
    }

    private static WifiEntry parseEntry(String entry){

        if (entry==null || entry.length()==0){
            return null;
        }

        // Fields map in order to ssid, bssid, security, cipher, keyType, extra and channels, so
        // cipher comes before keyType. Extra fields are ignored and missing ones stay null. For
        // example, "Home:x1:WPA2" sets ssid "Home", bssid "x1" and security "WPA2".
        String[] fields = entry.split(":");

        if (fields==null){
            return null;
        }
        WifiEntry result = new WifiEntry();
        for (int i=0; i<fields.length;i++){
            String field = fields[i];
            if (i==0){
                result.ssid = field;
            }else if (i==1){
                result.bssid = field;
            }else if (i==2){
                result.security = field;
            }else if (i==3){
                result.cipher = field;
            }else if (i==4){
                result.keyType = field;
            }else if (i==5){
                result.extra = field;
            }else if (i==6){
                result.channels = parseChannels(field);
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty string. Otherwise each comma-separated piece goes through
     * NumberUtil.parseInt, so "1,6,11" becomes [1, 6, 11].
     */
    private static List<Integer> parseChannels(String channels){
        if (channels==null || channels.length()==0){
            return null;
        }
        String[] fields = channels.split(",");
        if (fields==null || fields.length<=0){
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (int i=0;i<fields.length;i++){
            String ch = fields[i];
            int channel = NumberUtil.parseInt(ch);
            list.add(channel);
        }
        return list;
    }
}
