/*
 * Maps the activity's current configuration orientation to the matching ActivityInfo
 * screen-orientation constant.
 */
package tv.danmaku.ijk.media.player.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * 屏幕方向工具
 */
public class WindowUtils {

    /**
     * SCREEN_ORIENTATION_LANDSCAPE or SCREEN_ORIENTATION_PORTRAIT, from the current configuration.
     */
    public static int getScreenOrientation(Activity activity) {
        // Anything that is not landscape, including an undefined orientation, comes back as
        // portrait.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
