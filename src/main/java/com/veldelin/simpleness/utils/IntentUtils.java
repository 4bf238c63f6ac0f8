/*
 * Opens LoginActivity with an explicit intent from the given context, adding no extras or flags.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.Intent;

import com.veldelin.simpleness.activity.LoginActivity;

public class IntentUtils {
	public static void goToLogin(Context context){
		context.startActivity(new Intent(context,LoginActivity.class));
	}
}
