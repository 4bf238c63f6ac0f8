// Stand-in for Tencent iLive SDK's AVRootView: an empty ViewGroup holding its ten AVVideoView windows and settings; no video is rendered (the real SDK is not served).
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {

    private static final int MAX_VIEW = 10;

    private final AVVideoView[] videoViews = new AVVideoView[MAX_VIEW];
    private onSubViewCreatedListener subCreatedListener;
    private boolean autoOrientation;
    private int gravity;
    private int subPadding;
    private int subMarginX;
    private int subMarginY;
    private int remoteRotationFix;

    public AVRootView(Context context) {
        super(context);
        init();
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        for (int i = 0; i < MAX_VIEW; i++) {
            videoViews[i] = new AVVideoView();
        }
    }

    public AVVideoView getViewByIndex(int index) {
        return videoViews[index];
    }

    /** Called by the SDK once its video surface exists; with no video service that never happens. */
    public void setSubCreatedListener(onSubViewCreatedListener listener) {
        subCreatedListener = listener;
    }

    public void setAutoOrientation(boolean autoOrientation) {
        this.autoOrientation = autoOrientation;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSubPadding(int subPadding) {
        this.subPadding = subPadding;
    }

    public void setSubMarginX(int subMarginX) {
        this.subMarginX = subMarginX;
    }

    public void setSubMarginY(int subMarginY) {
        this.subMarginY = subMarginY;
    }

    public void setRemoteRotationFix(int remoteRotationFix) {
        this.remoteRotationFix = remoteRotationFix;
    }

    /** Swaps which user is shown in the two windows. */
    public void swapVideoView(int src, int dst) {
        String identifier = videoViews[src].getIdentifier();
        videoViews[src].setIdentifier(videoViews[dst].getIdentifier());
        videoViews[dst].setIdentifier(identifier);
    }

    public void layoutVideo(boolean virtical) {
    }

    public void clearUserView() {
        for (AVVideoView view : videoViews) {
            view.setIdentifier(null);
        }
    }

    public void onDestory() {
    }

    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }
}
