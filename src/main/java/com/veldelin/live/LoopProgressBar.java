/*
 * Runs an endless back-and-forth slide of the progressView child across the bar. onFinishInflate
 * looks up the child, so the bar must be inflated from XML with a view of id progressView before
 * onSizeChanged builds and starts the animation.
 */
package com.veldelin.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.veldelin.cus.xyketang.R;

public class LoopProgressBar extends LinearLayout {
    private View progressView;
    private int offset;
    private TranslateAnimation animation;
    private TranslateAnimation toLeftAnimation;
    private Context context;

    public LoopProgressBar(Context context) {
        this(context,null);
    }

    public LoopProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = findViewById(R.id.progressView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change builds a new animation that moves the child from one child-width left
        // of its laid-out position to the bar's width to the right. For example, with a 40px child
        // and a 300px bar, the x delta runs from -40 to 300.
        offset = getWidth();
        animation = new TranslateAnimation(-progressView.getMeasuredWidth(), offset, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        // REVERSE combined with INFINITE repeats slides the child back again, one second per pass.
        animation.setRepeatMode(Animation.REVERSE);
        progressView.startAnimation(animation);
    }
}
