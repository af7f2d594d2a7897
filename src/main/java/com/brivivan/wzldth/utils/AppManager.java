/*
 * Keeps a process-wide list of open activities in a lazily created singleton. addActivity ignores
 * nulls and duplicates, and killActivity finishes every tracked activity whose class matches the
 * given one exactly.
 */
package com.brivivan.wzldth.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的界面，BaseFragmentActivity 创建时加入，销毁时移除
 */
public class AppManager {

    private static AppManager instance;
    private final List<Activity> activityList = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        // Removing an activity that is not in the list leaves the list unchanged.
        activityList.remove(activity);
    }

    /**
     * 关闭某一类的全部界面
     */
    public void killActivity(Class<?> cls) {
        // The loop runs over a copy because matching entries are removed from the live list while
        // iterating.
        List<Activity> list = new ArrayList<Activity>(activityList);
        for (Activity activity : list) {
            // The match uses equals rather than an instanceof check, so subclasses of cls stay
            // open.
            if (activity.getClass().equals(cls)) {
                activityList.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
