// Stand-in for JPush's JPushInterface: keeps the alias and tags in memory and names the notification-opened broadcast
// that the app's JPushReceiver reads; no push service runs (the real SDK is not served).
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    /** The broadcast JPush sends when a notification of it is opened, and its extra holding the push's own fields (JSON). */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String alias;
    private static final Set<String> tags = new HashSet<String>();

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags.clear();
        JPushInterface.tags.addAll(tags);
    }

    public static synchronized void deleteTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags.removeAll(tags);
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        tags.clear();
    }

    /** No push notifications are ever posted here, so there are none to clear. */
    public static void clearAllNotifications(Context context) {
    }
}
