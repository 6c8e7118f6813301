/*
 * Keeps one boolean, whether the help hint is hidden, in a private SharedPreferences file. The
 * lazily created singleton forwards to a nested static store that reopens the file on every save
 * or load.
 */
package com.galsaza.view.pagesmsccontent.spotifyhelp;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * Spotify 帮助提示偏好设置
 * 用于记住用户是否选择"不再显示"
 */
public class SpotifyHintPrefs {

    private static SpotifyHintPrefs instance;

    private SpotifyHintPrefs() {
    }

    public static SpotifyHintPrefs getInstance() {
        if (instance == null) {
            instance = new SpotifyHintPrefs();
        }
        return instance;
    }

    /**
     * 设置是否隐藏提示
     *
     * @param hide true 表示不再显示
     */
    public void setHideHint(boolean hide) {
        PrefsStore.saveHide(hide);
    }

    /**
     * 检查是否应该隐藏提示
     *
     * @return true 表示不再显示
     */
    public boolean isHideHint() {
        return PrefsStore.loadHide();
    }

    /**
     * 静态存储类，用于持久化保存偏好设置
     */
    private static class PrefsStore {
        private static SharedPreferences prefs;

        public static void saveHide(boolean status) {
            prefs = WAApplication.instance.getSharedPreferences("spotify hint info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // clear removes every other key in this file, so only hide remains after the commit.
            editor.clear();
            editor.putBoolean("hide", status);
            // commit writes to disk before it returns.
            editor.commit();
        }

        public static boolean loadHide() {
            prefs = WAApplication.instance.getSharedPreferences("spotify hint info", Context.MODE_PRIVATE);
            // Returns false when nothing has been saved yet, so the hint shows by default.
            return prefs.getBoolean("hide", false);
        }
    }
}
