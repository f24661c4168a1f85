/*
 * Small working replacement for KJFrameForAndroid's KJActivityStack, written from the app's
 * callers.
 */
package org.kymjs.kjframe.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide stack of open activities. KJActivity adds itself in onCreate and removes itself
 * in onDestroy; other activities add and remove themselves. The last one added is the top.
 */
public final class KJActivityStack {

    private static final KJActivityStack INSTANCE = new KJActivityStack();

    private final List<Activity> activities = new ArrayList<Activity>();

    private KJActivityStack() {
    }

    /** The single stack. */
    public static KJActivityStack create() {
        return INSTANCE;
    }

    /** Number of activities in the stack. */
    public synchronized int getCount() {
        return activities.size();
    }

    /** Puts the activity on top. */
    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Takes the activity out of the stack without finishing it. */
    public synchronized void removeAtyFromStack(Activity activity) {
        activities.remove(activity);
    }

    /** The activity on top, or null when the stack is empty. */
    public synchronized Activity topActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The topmost activity of exactly this class, or null. */
    public synchronized Activity findActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().equals(cls)) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Takes the top activity out of the stack and finishes it. */
    public synchronized void finishActivity() {
        if (!activities.isEmpty()) {
            activities.remove(activities.size() - 1).finish();
        }
    }

    /** Takes every activity of exactly this class out of the stack and finishes it. */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /** Finishes every activity that is not of this class; those stay in the stack. */
    public synchronized void finishOthersActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /** Empties the stack and finishes every activity that was in it. */
    public synchronized void finishAllActivity() {
        List<Activity> all = new ArrayList<Activity>(activities);
        activities.clear();
        for (Activity activity : all) {
            activity.finish();
        }
    }
}
