// Stand-in for MagicHeaderViewPager's MagicHeaderUtils (the real library is not served).
package com.calravo.mhvp.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class MagicHeaderUtils {

    /**
     * Height of the drawable scaled to the full screen width, keeping its aspect ratio.
     */
    public static int getHeightWhenFullWidth(Context context, Drawable drawable) {
        return context.getResources().getDisplayMetrics().widthPixels * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
    }
}
