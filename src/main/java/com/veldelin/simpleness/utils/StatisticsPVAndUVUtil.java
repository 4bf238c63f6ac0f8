/*
 * Reports a page view by calling AppContext.statisticsPVAndUV with the page tag and the app
 * version name. The call runs on the shared ThreadPoolUtil pool. The singleton takes its
 * Application from the first Activity passed in.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.veldelin.simpleness.app.AppContext;

public class StatisticsPVAndUVUtil {
	private static volatile StatisticsPVAndUVUtil instance = null;
	public AppContext appContext;

	private StatisticsPVAndUVUtil(Activity activity) {
		appContext = (AppContext) activity.getApplication();
	}

	public static StatisticsPVAndUVUtil getInstance(Activity activity) {
		// Double-checked locking on a volatile field means a single instance is built even when
		// threads race. Later activity arguments are ignored.
		if (instance == null) {
			synchronized (StatisticsPVAndUVUtil.class) {
				if (instance == null) {
					instance = new StatisticsPVAndUVUtil(activity);
				}
			}
		}
		return instance;
	}

	public String getVersionName()//版本号
    {
        try {
            // Yields "0" when PackageInfo is null or the lookup throws.
            PackageInfo packInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (packInfo==null) {
            	return "0";
            }else
				return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }
	
	public void statisticPVAndUV(final String pageTag){
		// Nothing is reported when offline, when the tag is empty, or when the version is empty.
		// The version is read again inside the task.
		if (!UIUtils.isNetworkAvailable()) {
			return;
		}
		if(StringUtils.isEmpty(pageTag)||StringUtils.isEmpty(getVersionName()))
			return;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				appContext.statisticsPVAndUV(pageTag,getVersionName());
			}
		});
	}
}
