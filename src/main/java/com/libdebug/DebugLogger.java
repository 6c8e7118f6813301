/*
 * Every level method goes through log, which does nothing until init has set a configuration with
 * debugging on. start turns on file writing only when a root path exists, and stop writes out the
 * buffer before turning writing off. Buffering and flushing share the class lock.
 */
package com.libdebug;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug logger: every line goes to logcat while debugging is on; lines of the configured tags are
 * also buffered and, between start and stop, written to debug.log under the configured root path.
 */
public class DebugLogger {
    private static DebugInfoItem item;
    private static boolean started;
    private static final StringBuilder buffer = new StringBuilder();
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the class lock.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public static void init(Context context, DebugInfoItem info) {
        item = info;
    }

    public static synchronized void start(Context context) {
        // Without init or a root path, started stays false and buffered lines are dropped instead
        // of written.
        started = item != null && item.getRootLogPath() != null;
    }

    public static synchronized void stop(Context context) {
        flush();
        started = false;
    }

    public static synchronized void flush() {
        if (!started || buffer.length() == 0)
            return;
        File dir = new File(item.getRootLogPath());
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "debug.log"), true)) {
            w.write(buffer.toString());
            // Cleared only after a successful write, so lines kept after a failure go out with the
            // next flush.
            buffer.setLength(0);
        } catch (IOException e) {
            Log.w("DebugLogger", "flush failed: " + e.getMessage());
        }
    }

    public static void logVerbose(String tag, String msg) {
        log(Log.VERBOSE, "V", tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        log(Log.DEBUG, "D", tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        log(Log.INFO, "I", tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        log(Log.WARN, "W", tag, msg);
    }

    public static void logError(String tag, String msg) {
        log(Log.ERROR, "E", tag, msg);
    }

    private static void log(int priority, String level, String tag, String msg) {
        if (item == null || !item.isbDebug())
            return;
        Log.println(priority, tag, String.valueOf(msg));
        // Logcat gets every tag; only tags in the configured list reach the file.
        if (!item.getmTags().contains(tag))
            return;
        synchronized (DebugLogger.class) {
            buffer.append(TIME.format(new Date())).append(' ').append(level).append('/').append(tag)
                    .append(": ").append(msg).append('\n');
            // Past 8192 characters the buffer is flushed. When not started, flush writes nothing,
            // so the buffer is emptied here to keep it from growing.
            if (buffer.length() > 8192) {
                // flush locks the same class monitor this thread already holds, so the call
                // re-enters without blocking.
                flush();
                if (!started)
                    buffer.setLength(0);
            }
        }
    }
}
