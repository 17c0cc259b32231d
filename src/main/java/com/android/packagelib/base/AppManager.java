/*
 * Keeps one process-wide stack of live activities so that they can all be closed at once.
 * Activities push and remove themselves as they are created and destroyed, and killAllActivity
 * pops and finishes whatever is still registered.
 */
package com.android.packagelib.base;

import android.app.Activity;

import java.util.Stack;

/**
 * 活动管理：保存当前存活的Activity，退出登录时全部关闭.
 */
public class AppManager {

    private static AppManager instance;
    /**
     * Ordered by registration with the newest on top, so killAllActivity finishes the most
     * recently added activity first.
     */
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 关闭全部Activity.
     */
    public void killAllActivity() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            // Activities that are already finishing are skipped, so finish is not requested twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
