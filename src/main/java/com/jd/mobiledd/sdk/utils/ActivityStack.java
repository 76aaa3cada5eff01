/*
 * Keeps a static stack of activities so callers can find the topmost one, remove and finish one,
 * or finish them all. The stack is created by the private constructor, so getInstance must run
 * before push. finishAll drops both the stack and the instance, and a later getInstance builds new
 * ones.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private static volatile ActivityStack activityStackInstance;

    private static Stack<Activity> activities;

    private boolean enabled;

    private ActivityStack() {
        activities = new Stack<>();
    }

    public static ActivityStack getInstance() {
        if (activityStackInstance == null) {
            synchronized (ActivityStack.class) {
                if (activityStackInstance == null) {
                    activityStackInstance = new ActivityStack();
                }
            }
        }
        return activityStackInstance;
    }

    public static void push(Activity activity) {
        activities.add(activity);
    }

    /**
     * Returns the most recently pushed activity, or null when the stack is empty or not yet
     * created, because the exception from lastElement or the null stack is caught.
     */
    public static Activity peek() {
        try {
            return activities.lastElement();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The activity is taken off the stack and then finished.
     */
    public static void remove(Activity activity) {
        if (activity != null && activities != null) {
            activities.remove(activity);
            activity.finish();
        }


    }

    /**
     * 销毁所有activity
     */
    public static void finishAll() {
        // Loops over a size taken beforehand, finishing each non-null activity, and only then
        // clears the stack.
        if (activities != null) {
            int size = activities.size();
            for (int i = 0; i < size; i++) {
                if (null != activities.get(i)) {
                    activities.get(i).finish();
                }
            }
            activities.clear();
            activities = null;
            activityStackInstance = null;
        }
    }


    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
