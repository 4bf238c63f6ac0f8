/*
 * Answers whether the device has at least one network in the CONNECTED state: on Lollipop and
 * later it walks ConnectivityManager's Network list, on older releases the legacy NetworkInfo
 * array, and it returns true at the first connected entry and false when none is found.
 */
package com.veldelin.live;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.veldelin.simpleness.app.AppContext;

public class NetworkUtils {
	public static boolean isConnectingToInternet(AppContext context){
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Network[] networks = connectivity.getAllNetworks();
			for (Network network : networks) {
				NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
				if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
					return true;
				}
			}
		}else {
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (NetworkInfo networkInfo : info){
						if (networkInfo.getState() == NetworkInfo.State.CONNECTED){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
