/*
 * Keeps one process-wide list of open activities in the order they were added. Screens register
 * with addActivity and leave with removeActivity, while finishActivity and finishAll remove
 * entries and finish those not already finishing. Every method locks the single instance, so list
 * changes from different threads happen one at a time.
 */
package com.galsaza.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first, so flows can close some of them or all at exit.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Null and already present activities are ignored, so each activity appears once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every tracked activity of that class. */
    public synchronized void finishActivity(Class<?> cls) {
        // Loops over a copy because finishActivity(Activity) removes entries from the list; only
        // the exact class matches, not its subclasses.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public synchronized void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            finishActivity(activity);
        }
        activities.clear();
    }
}
