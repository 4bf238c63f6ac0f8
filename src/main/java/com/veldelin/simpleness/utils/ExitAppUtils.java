/*
 * Keeps one process-wide list of activities in the order they registered, and treats the last one
 * as the top. Activities join and leave through addActivity and delActivity. The other methods
 * find entries by exact class or by simple class name and finish them. Loops that finish entries
 * iterate over a copy, because the private finish also removes from the list during the loop.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的Activity栈（按打开顺序，最后一个在最上面），用于查询和批量关闭页面
 */
public class ExitAppUtils {

	private static final String MAIN_ACTIVITY = "MainActivity";
	private static final String ANSWER_ACTIVITY = "AnswerActivity";
	private static final String DIALOG_ACTIVITY = "DialogActivity";
	private static final String CUSTOM_SERVICE_ACTIVITY = "CustomServiceActivity";

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static ExitAppUtils instance = new ExitAppUtils();

	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are ignored, so registering twice keeps the first position.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void delActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有页面
	 */
	public void clearAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		// The list is emptied in one step at the end instead of entry by entry as each activity is
		// finished.
		activityList.clear();
	}

	/**
	 * 关闭主页面以外的所有页面，返回主页面（没有时为null）
	 */
	public Activity clearAllActivityExceptMain() {
		Activity main = null;
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			// Matches by simple name only, so a class named MainActivity in any package counts; if
			// several match, the last one in the list is returned and none of them is finished.
			if (isNamed(activity, MAIN_ACTIVITY)) {
				main = activity;
			} else {
				finish(activity);
			}
		}
		return main;
	}

	/**
	 * 关闭主页面
	 */
	public void finishMainActivity() {
		finishNamed(MAIN_ACTIVITY);
	}

	/**
	 * 关闭下载提示对话框页面
	 */
	public void clearDialog() {
		finishNamed(DIALOG_ACTIVITY);
	}

	/**
	 * 关闭cls的所有实例（考试相关页面）
	 */
	public void clearAllExam(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			// Uses an exact class comparison, so subclasses of cls do not match.
			if (activity.getClass() == cls) {
				finish(activity);
			}
		}
	}

	/**
	 * cls有多个实例时只保留最上面的一个
	 */
	public void clearRepeatedActivity(Class<?> cls) {
		Activity newest = null;
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (activity.getClass() == cls) {
				// Walks from oldest to newest and finishes the previous match whenever a newer one
				// appears; with three instances A, B and C, A and B are finished and C stays.
				if (newest != null) {
					finish(newest);
				}
				newest = activity;
			}
		}
	}

	/**
	 * 栈中cls的实例（最上面的那个），没有时为null
	 */
	public Activity isOnTop(Class<?> cls) {
		// Searching from the end makes the newest instance win; it is returned even when it is not
		// the top entry.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).getClass() == cls) {
				return activityList.get(i);
			}
		}
		return null;
	}

	/**
	 * 最上面的页面，没有时为null
	 */
	public Activity getTopActivity() {
		return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
	}

	/**
	 * 客服聊天页面是否打开着
	 */
	public boolean isCustomServiceActivityAlive() {
		return findNamed(CUSTOM_SERVICE_ACTIVITY) != null;
	}

	/**
	 * 答题页面是否存在
	 */
	public boolean isExitAnswerActivity() {
		return findNamed(ANSWER_ACTIVITY) != null;
	}

	/**
	 * 应用是否在运行（主页面已打开）
	 */
	public boolean isInApp() {
		return findNamed(MAIN_ACTIVITY) != null;
	}

	private Activity findNamed(String simpleName) {
		// Returns the first, i.e. oldest, matching entry.
		for (Activity activity : activityList) {
			if (isNamed(activity, simpleName)) {
				return activity;
			}
		}
		return null;
	}

	private void finishNamed(String simpleName) {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (isNamed(activity, simpleName)) {
				finish(activity);
			}
		}
	}

	private static boolean isNamed(Activity activity, String simpleName) {
		return activity.getClass().getSimpleName().equals(simpleName);
	}

	/**
	 * Removes the entry as well as finishing it, which is why callers loop over a copy.
	 */
	private void finish(Activity activity) {
		activityList.remove(activity);
		activity.finish();
	}
}
