/*
 * Formats millisecond times for a player's clock in two styles and tests strings for null or
 * empty. Locale.US keeps the digits ASCII.
 */
package tv.danmaku.ijk.media.player.utils;

import java.util.Locale;

/**
 * 播放器时间文字工具
 */
public class StringUtils {

    /**
     * 毫秒转为 "mm:ss"，超过一小时为 "h:mm:ss"
     */
    public static String generateTime(long time) {
        // Seconds are truncated; for example, 3725999 ms gives 3725 s, which prints as 1:02:05.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours do not wrap, so 25 hours prints as 25:00:00; under an hour the hours field is left
        // out, as in 02:05.
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * 毫秒转为 "HH:mm:ss"；负数（时长未知）为 "00:00:00"
     */
    public static String fomatTime(long time) {
        // For example, 61000 ms gives 00:01:01.
        int totalSeconds = (int) (Math.max(time, 0) / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
