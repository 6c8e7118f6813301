/*
 * Singleton that uploads usage events through StatisticModel. init stores the app, project and
 * model and, when no registration data is stored, starts registration. getUpMessage fetches an
 * endpoint, initDevice registers the install uuid there, and the returned data is saved via
 * ToolUtils.SaveAwsMsg. Each report hands a JSON record to reportEvent. If reportEvent reports
 * expiry, the stored data is cleared, registration runs again and the record is sent once more.
 */
package com.zentalia.statisticslibrary;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.zentalia.statisticslibrary.bean.DeviceBackData;
import com.zentalia.statisticslibrary.bean.EventBackData;
import com.zentalia.statisticslibrary.bean.MusicServiceBean;
import com.zentalia.statisticslibrary.bean.UpLoadMessage;
import com.zentalia.statisticslibrary.model.OnGetUpLoadMessageListener;
import com.zentalia.statisticslibrary.model.OnUpDeviceListener;
import com.zentalia.statisticslibrary.model.OnUpEventListener;
import com.zentalia.statisticslibrary.model.StatisticModel;
import com.zentalia.statisticslibrary.utils.StatisticsLog;
import com.zentalia.statisticslibrary.utils.ToolUtils;

/**
 * Usage statistics: registers this installation with the statistics server once (the answer
 * names the stream and credentials), then uploads one record per event.
 */
public class StatisticManager {
    /** Base URL of the statistics server (a setting, so runs can point it elsewhere). */
    public static String serverUrl = "https://api.statistics.example";

    private static final StatisticManager INSTANCE = new StatisticManager();

    private Application application;
    private String project;
    private StatisticModel model;
    /**
     * True from the start of a registration until one of its callbacks ends it.
     */
    private boolean registering = false;

    public static StatisticManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String project, boolean debug) {
        // Throws ClassCastException unless the application context is an Application.
        this.application = (Application) context.getApplicationContext();
        this.project = project;
        StatisticsLog.enabled = debug;
        this.model = new StatisticModel(application);
        // Registration runs only when no data is stored, so stored data is reused across runs.
        if (ToolUtils.ReadAwsMsg(application) == null) {
            reGetAwsMsg(null);
        }
    }

    /**
     * Registers again (no stored stream, or expired credentials); onRegistered runs once the new
     * stream is stored. Only one registration runs at a time.
     */
    public synchronized void reGetAwsMsg(final Runnable onRegistered) {
        // Before init there is no model. A call during a running registration is dropped with its
        // onRegistered, so a record waiting on it is not resent.
        if (model == null || registering) {
            return;
        }
        registering = true;
        final String uuid = ToolUtils.getInstallUuid(application);
        // Body built by hand; uuid u1 and project p give
        // {"id":"u1","project":"p","origin":"android"}.
        final String json = "{\"id\":\"" + uuid + "\",\"project\":\"" + project + "\",\"origin\":\"android\"}";
        model.getUpMessage(project, json, uuid, new OnGetUpLoadMessageListener() {
            @Override
            public void onSuccess(UpLoadMessage message) {
                // Second step: registers the device at the URL named in the first answer, with the
                // same body and uuid.
                model.initDevice(message.getApi().getUrl(), project, json, uuid, new OnUpDeviceListener() {
                    @Override
                    public void onSuccess(DeviceBackData data) {
                        // Cleared before the checks, so a success without data still ends the
                        // registration, but nothing is saved and onRegistered does not run.
                        registering = false;
                        if (data != null && data.getApi() != null && data.getApi().getData() != null) {
                            ToolUtils.SaveAwsMsg(application, data.getApi().getData());
                            if (onRegistered != null) {
                                onRegistered.run();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        registering = false;
                        StatisticsLog.i("register failed: " + error);
                    }
                });
            }

            @Override
            public void onFaile(Exception e) {
                // A failure of either step clears the flag, so a later call can try again.
                registering = false;
                StatisticsLog.i("upload config failed: " + e.getMessage());
            }
        });
    }

    /** Records that music started on a speaker. */
    public void startPlayMusic(MusicServiceBean bean) {
        if (model == null || bean == null) {
            return;
        }
        // Stamps the bean with the current epoch milliseconds before serializing it.
        bean.setTime(System.currentTimeMillis());
        report(new Gson().toJson(bean), true);
    }

    /** Uploads one event record at once: level, event name, time and the given fields. */
    public void ReportRecord_now(String level, String event, java.util.Map<String, Object> fields) {
        if (model == null) {
            return;
        }
        // LinkedHashMap keeps the order level, event, project, time, then the caller's fields.
        java.util.Map<String, Object> record = new java.util.LinkedHashMap<>();
        record.put("level", level);
        record.put("event", event);
        record.put("project", project);
        record.put("time", System.currentTimeMillis());
        if (fields != null) {
            // Runs last, so a caller field named level, event, project or time overwrites the
            // built-in value.
            record.putAll(fields);
        }
        report(new Gson().toJson(record), true);
    }

    /**
     * retry is true for a first attempt and false for the resend, so a second expiry clears the
     * data but does not register again, ending the loop.
     */
    private void report(final String message, final boolean retry) {
        model.reportEvent(message, new OnUpEventListener() {
            @Override
            public void onSuccess(EventBackData data) {
                StatisticsLog.i("event stored, failed=" + data.getFailedPutCount());
            }

            @Override
            public void onError(String error) {
                StatisticsLog.i("event upload failed: " + error);
            }

            @Override
            public void onExpire(final String expired) {
                // Drops the stored data before registering again.
                ToolUtils.SaveAwsMsg(application, null);
                if (retry) {
                    reGetAwsMsg(new Runnable() {
                        @Override
                        public void run() {
                            // Resends the text onExpire passed back, this time without another
                            // retry.
                            report(expired, false);
                        }
                    });
                }
            }
        });
    }
}
