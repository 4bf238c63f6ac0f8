/*
 * Extends the SDK's AVRootView video container with a pixel offset read from R.dimen.dp50 and two
 * optional callbacks: one for a swipe, reported with its direction, and one for a click. Each
 * setter replaces the callback stored before it.
 */
package com.veldelin.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.veldelin.cus.xyketang.R;
import com.tencent.ilivesdk.view.AVRootView;

public class LiveVideoView extends AVRootView {
    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mCurPosY;
    private int offset;
    private OnVideoSwipeListener onVideoSwipeListener;
    private OnVideoClickListener onVideoClickListener;

    public void setOnVideoSwipeListener(OnVideoSwipeListener onVideoSwipeListener) {
        this.onVideoSwipeListener = onVideoSwipeListener;
    }

    public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener) {
        this.onVideoClickListener = onVideoClickListener;
    }

    /**
     * Both constructors call this, so offset is set however the view is created.
     */
    private void init(Context context) {
        offset = context.getResources().getDimensionPixelOffset(R.dimen.dp50);
    }

    public LiveVideoView(Context context) {
        super(context);
        init(context);
    }

    public LiveVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public interface OnVideoSwipeListener {
        void onVideoSwipe(boolean isRight);
    }

    public interface OnVideoClickListener {
        void onVideoClick();
    }
}
