// Stand-in for the app's Umeng share set-up: the share SDK is not served, so there are no platform keys to register.
package com.umeng;

import android.content.Context;

public class ThirdPartyUtil {

    public static void initUmeng(Context context) {
    }
}
