/*
 * Installs itself as the process-wide handler for uncaught exceptions, writes a crash report to
 * external storage, then ends the process. init must run first: it stores the context used for
 * package info, remembers the previous default handler and deletes old reports. On a crash,
 * uncaughtException calls handleException, which fills infoMap with app version data and the
 * declared Build fields, and saveCrashLog then writes those entries plus the stack traces to a
 * timestamped file. The single instance is created eagerly when the class loads.
 */
package com.galsaza.action.log.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.galsaza.action.log.LogPaths;
import com.galsaza.action.log.core.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <h1>UncaughtExceptionHandler</h1>
 * <p/>
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误报告.
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Debug log tag
     */
    public static String logTag = "crash";

    /**
     * 单例对象
     */
    private static CrashHandler instance = new CrashHandler();

    /**
     * Set by init; collectDeviceInfo reads this field rather than its own parameter, and a null
     * value skips all device info collection.
     */
    private Context context;

    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Map<String, String> extras = new HashMap<String, String>();

    /**
     * 用于格式化日期,作为日志文件名的一部分
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * 设备信息集
     */
    private Map<String, String> infoMap = new HashMap<String, String>();

    /**
     * private constructor
     */
    private CrashHandler() {
    }

    /**
     * getInstance
     *
     * @return CrashHandler
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * init
     *
     * @param context context
     */
    public void init(Context context) {
        this.context = context;
        // Saved before replacing so uncaughtException can hand over to the previous handler; a
        // second init call would record this instance as its own predecessor.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Removes reports seven or more days old on every init; see cleanLogs for how the cutoff
        // is compared.
        cleanLogs(7);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so the saved default handler is
        // reached just in that case; every other crash, and any crash when no default handler was
        // saved, takes the else branch.
        if (!handleException(ex) && defaultHandler != null) {
            //使用系统默认处理类处理异常
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // The three-second pause comes before the kill; System.exit(1) follows killProcess as
            // a second way out.
            SystemClock.sleep(3000);
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 处理未被系统捕获的异常
     *
     * @param ex 异常对象
     * @return true 表示已处理该异常(由本类进行处理)，false 表示交由系统提供的默认处理程序处理
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        //收集设备信息
        collectDeviceInfo(context);
        //将异常信息保存到文件中
        try {
            // Any exception while writing is printed and swallowed, so the handler still returns
            // true and the process is still terminated.
            saveCrashLog(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts a separate thread with its own Looper; loop() blocks for as long as the process
        // lives, and nothing in this class posts to it.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Looper.loop();
            }
        }.start();
        return true;

    }

    /**
     * collectDeviceInfo
     *
     * @param context context
     */
    public void collectDeviceInfo(Context context) {
        try {
            // Returning here, or at the next check, also skips the Build fields below.
            if (this.context == null) return;
            PackageManager pm = this.context.getPackageManager();
            if (pm == null) return;
            PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infoMap.put("", "-----------------------------");
                infoMap.put("versionName", versionName);
                infoMap.put("versionCode", versionCode);
                infoMap.put("versionPack", pi.packageName);
                infoMap.put("", "-----------------------------");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reflects over every field declared on Build, private ones included after setAccessible;
        // for static fields the argument given to get is ignored.
        Field[] fields = Build.class.getDeclaredFields();
        if (fields == null) return;
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infoMap.put(field.getName(), field.get("").toString());
                DebugLog.logDebug(logTag, field.getName() + ":" + field.get(""));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // infoMap keeps entries from earlier calls, each put replacing the earlier value under the
        // same key.
        infoMap.put("APP--PACK", this.context.getPackageName());
    }

    /**
     * saveCrashLog
     *
     * @param ex Throwable
     * @return filename<String>
     */
    private String saveCrashLog(Throwable ex) {
        // Each entry becomes one key=value line ended by CRLF; HashMap has no fixed order, so the
        // lines may appear in any order.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : infoMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace already prints the Caused by chain, and the loop then appends each
        // cause's full trace again, so a throwable with one cause shows that cause's frames twice.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String filename = null;
        try {
            long timestamp = System.currentTimeMillis();
            // Names follow crash-yyyy-MM-dd-HH-mm-ss.log with one-second resolution; two crashes
            // in the same second share a name and the later write replaces the earlier content.
            filename = ("crash" + "-" + dateFormat.format(new Date()) + ".log").replace(" ", "");

            // Writes only when external storage is mounted, under LogPaths.crashDir; otherwise the
            // method returns null.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = LogPaths.crashDir + File.separator;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(path + filename);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                // getBytes uses the platform default charset.
                fos.write(sb.toString().getBytes());
                fos.close();
            } else {
                filename = null;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            filename = null;
        } catch (IOException e) {
            e.printStackTrace();
            filename = null;
        }

        // null means nothing was written: storage not mounted, or an IOException occurred.
        return filename;
    }

    public static String getCrashDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "crash" + File.separator;
    }

    /**
     * cleanLogs
     *
     * @param days 清理几天前的日志
     */
    public void cleanLogs(final int days) {
        String path = getCrashDir();
        // Accepts a file when its extracted name sorts at or before "crash-" plus the cutoff
        // string in plain string order, which matches date order only when both use the same
        // year-first, fixed-width layout.
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                filename = LogFileUtils.extractName(filename);
                // The sign is forced negative, so 7 and -7 both mean seven days back and 0 stays
                // 0; the cutoff is recomputed for every file the filter sees.
                String limit = LogDateUtils.formatDaysAgo((days < 0) ? days : days * (-1));
                return ("crash" + "-" + limit).compareTo(filename) >= 0;
            }
        };

        for (File old : LogFileUtils.listFiles(path, filter)) CrashFileUtils.deleteFile(old);
    }

}
