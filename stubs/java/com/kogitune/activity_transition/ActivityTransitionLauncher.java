// Stand-in for PreLollipopTransition's ActivityTransitionLauncher: starts the activity with a scale-up from the view (the real library is not served).
package com.kogitune.activity_transition;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

public class ActivityTransitionLauncher {

    private final Activity activity;
    private View from;

    private ActivityTransitionLauncher(Activity activity) {
        this.activity = activity;
    }

    public static ActivityTransitionLauncher with(Activity activity) {
        return new ActivityTransitionLauncher(activity);
    }

    public ActivityTransitionLauncher from(View view) {
        from = view;
        return this;
    }

    public void launch(Intent intent) {
        activity.startActivity(intent,
                ActivityOptions.makeScaleUpAnimation(from, 0, 0, from.getWidth(), from.getHeight()).toBundle());
    }
}
