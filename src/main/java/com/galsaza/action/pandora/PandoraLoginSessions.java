/*
 * Keeps the Pandora user name, password and proxy in static fields for the running process and
 * copies each save into a private SharedPreferences entry. isLoginOK and getLoginProxyInfo read
 * only the in-memory fields, while getLoginInfo reads back what was last stored. logout clears
 * only the in-memory copy.
 */
package com.galsaza.action.pandora;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraLoginSessions implements Serializable {

    public static String Name = "";
    public static String Pwd = "";
    public static String Proxy = "";

    public static void saveLoginInfo(String name, String pwd, String proxy) {
        Name = name;
        Pwd = pwd;
        Proxy = proxy;
        PrefsStore.save(name, pwd, proxy);
    }

    public static void saveLoginInfo(SourceItemPandora p) {
        saveLoginInfo(p.loginUsername, p.loginPassword, p.httpProxy);
    }

    public static String[] getLoginProxyInfo() {
        return getLoginProxyInfo(Proxy);
    }

    public static String[] getLoginProxyInfo(String proxyString) {
        if (proxyString != null && proxyString.contains(":")) {
            // "http://proxy:313"
            return new String[]{
                    proxyString.substring(0, proxyString.lastIndexOf(":")),
                    proxyString.substring(proxyString.lastIndexOf(":") + 1)
            };
        } else {
            return new String[]{
                    "",
                    ""
            };
        }
    }

    /**
     * The proxy is not checked; the name and the password must each contain a non-whitespace
     * character.
     */
    public static boolean isLoginOK() {
        return Name != null && Name.trim().length() > 0 &&
                Pwd != null && Pwd.trim().length() > 0;

    }

    public static void logout() {
        Name = "";
        Pwd = "";
        Proxy = "";
    }

    /**
     * The static prefs field is created when this class is first used, so WAApplication.instance
     * must already exist by the first save or load.
     */
    private static class PrefsStore {
        private final static String DefaultSeprator = "#EXT_ASSERT#";
        final static   SharedPreferences prefs = WAApplication.instance.getSharedPreferences("pandora_shared",
                Context.MODE_PRIVATE);

        public static void save(String name, String pwd, String proxy) {
            SharedPreferences.Editor edit = prefs.edit();
            // The separator is also the preference key. All three values go into one string, and a
            // null argument is written as the text null.
            edit.putString(DefaultSeprator, name + DefaultSeprator + pwd + DefaultSeprator +proxy);
            edit.commit();
        }

        public static String[] load() {
            String content = prefs.getString(DefaultSeprator, null);
            if (content == null) {
                return new String[]{
                        "", "", ""
                };
            }
            // A limit of -1 keeps trailing empty fields, so an empty proxy still yields three
            // elements.
            return content.split(DefaultSeprator, -1);
        }
    }

    public static String[] getLoginInfo() {
        return PrefsStore.load();
    }

}
