/*
 * Static registry of open activities. Screens add and remove themselves, and exit finishes each
 * one still open, then empties the list.
 */
package com.bradavia.yh.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的界面，退出时全部关闭
 */
public class ActivityCollector {

	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭所有界面 */
	public static void exit() {
		// Loops over a copy, so the loop is not disturbed if the list changes while it runs.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
