package config;

import android.os.Environment;

import java.io.File;

/**
 * App-wide settings. Fixed addresses are kept here so runs and tests can point them elsewhere.
 */
public class AppConfig {
    /** The new TuneIn source (menu entry, account tokens pushed by the speaker). */
    public static boolean tuneInEnabled = true;
    /** Amazon Music sign-in (token refresh at start). */
    public static boolean amazonMusicEnabled = true;
    /** Prime Music in the source menu and the player. */
    public static boolean primeMusicEnabled = true;
    /** Talk to every speaker over https, whatever its status reports. */
    public static boolean forceHttps = false;

    /** The speaker's own address on its soft-AP network (a master reached directly). */
    public static String deviceApIp = "10.10.10.254";
    /** Host of the music search service the app asks for covers of tracks without art. */
    public static String artSearchHost = "tingapi.ting.baidu.com";
    /** Default sign-in return page (redirect_uri) of a speaker's Alexa profile. */
    public static String alexaProfileUrl = "https://profiles.example/alexa.php";

    /** Where firmware images downloaded by the app are kept. */
    public static String firmwareDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "firmware";
    /** The image the phone serves to a speaker during an update from the app. */
    public static String firmwareFilePath = firmwareDir + File.separator + "update.bin";
}
