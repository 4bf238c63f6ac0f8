// Stand-in for Tencent iLive SDK's AVVideoView: one video window of AVRootView holding its position and settings; nothing is rendered (the real SDK is not served).
package com.tencent.ilivesdk.view;

import android.view.GestureDetector;

/**
 * Stores whatever the setters are given. Only the identifier and the left, width and height
 * positions can be read back. The video and gesture listeners are kept but never called in this
 * stub.
 */
public class AVVideoView {

    private String identifier;
    private VideoListener videoListener;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    private boolean mirror;
    private int rotation;
    private int localRotationFix;
    private int posLeft;
    private int posTop;
    private int posWidth;
    private int posHeight;

    public String getIdentifier() {
        return identifier;
    }

    void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setLocalRotationFix(int localRotationFix) {
        this.localRotationFix = localRotationFix;
    }

    public int getPosLeft() {
        return posLeft;
    }

    public void setPosLeft(int posLeft) {
        this.posLeft = posLeft;
    }

    public void setPosTop(int posTop) {
        this.posTop = posTop;
    }

    public int getPosWidth() {
        return posWidth;
    }

    public void setPosWidth(int posWidth) {
        this.posWidth = posWidth;
    }

    public int getPosHeight() {
        return posHeight;
    }

    public void setPosHeight(int posHeight) {
        this.posHeight = posHeight;
    }

    /** Applies the position; nothing is drawn here. */
    public void autoLayout() {
    }
}
