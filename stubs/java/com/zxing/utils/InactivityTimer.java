// Stand-in for the zxing scanner's InactivityTimer: closes the scanning screen after five minutes without a result (the project's zxing helpers are not served).
package com.zxing.utils;

import android.app.Activity;
import android.os.Handler;

public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler();
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable, INACTIVITY_DELAY_MS);
    }

    public void onPause() {
        handler.removeCallbacks(finishRunnable);
    }

    public void shutdown() {
        handler.removeCallbacks(finishRunnable);
    }
}
