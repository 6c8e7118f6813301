/*
 * Process-wide static holder for the application context, its resources and the MusicNavigator,
 * all set by init, plus static flags shared across the app. getString returns an empty string
 * instead of failing when it is called before init has set the resources.
 */
package com.zentalia.appcontext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

public class AppContext {

    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static Resources resources;

    public static MusicNavigator navigator;
    public static String lastSongId;
    public static String lastTrackSource;
    public static boolean useSecondaryDevice;
    public static boolean isSyncEnabled;
    public static boolean wasPlaying;
    public static boolean isCacheEnabled;

    public static void init(Context context, MusicNavigator musicNavigator) {
        AppContext.context = context;
        AppContext.resources = context.getResources();
        AppContext.navigator = musicNavigator;
    }

    public static String getString(int resourceId) {
        if (resources != null) {
            return resources.getString(resourceId);
        }
        return "";
    }
}
