/*
 * Static helpers for whiteboard drawing: spotting a stroke whose points all coincide, and
 * converting dp to pixels.
 */
package com.veldelin.live;

import android.content.res.Resources;

import java.util.List;

/**
 * 白板绘制辅助方法
 */
class DrawHelper {

    /**
     * 轨迹的所有点都落在同一位置时，按一个点（圆点）绘制
     */
    static boolean isAPoint(List<Point> points) {
        // An empty stroke is not a point.
        if (points.isEmpty()) {
            return false;
        }
        Point first = points.get(0);
        for (Point p : points) {
            if (p.x != first.x || p.y != first.y) {
                return false;
            }
        }
        return true;
    }

    static float convertDpToPixels(float dp) {
        // Uses system display metrics, so no Context is needed.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
