/*
 * Reads the installed app's version name from the package manager and the OS release string from
 * Build.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 运行环境信息：应用版本和系统版本
 */
public class EnvirUtils {

	/**
	 * 已安装应用的版本名，取不到时返回空串
	 */
	public static String getAppVersionName(Context context) {
		try {
			// Flags 0 asks only for basic package info; a missing package and a null versionName
			// both give the empty string.
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 手机系统版本，如 "9"
	 */
	public static String getPhoneSysVersion(Context context) {
		// context is not used here; the value comes from the OS build.
		return Build.VERSION.RELEASE;
	}
}
