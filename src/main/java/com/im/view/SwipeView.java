/*
 * A row that slides left to reveal a delete button placed just past its right edge.
 * onInterceptTouchEvent watches each gesture and takes it over only once the finger has moved
 * horizontally beyond the touch slop and more than vertically; until then children get the
 * touches. onTouchEvent then scrolls the row with the finger, clamped between closed and fully
 * open, and on release snaps it open or closed. open and close set the scroll and notify the
 * optional listener, which is also told on every press.
 */
package com.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑显示删除按钮的条目。第一个子View是内容，第二个子View是右侧的删除按钮。
 */
public class SwipeView extends FrameLayout {

    private View mContent;
    private View mDelete;
    /**
     * Minimum finger travel in pixels before a move counts as a drag.
     */
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;
    private OnSwipeChangeListener mOnSwipeChangeListener;

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs at least two children, content first and delete button second.
        mContent = getChildAt(0);
        mDelete = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The delete button sits just right of the content; scrolling left reveals it.
        int width = right - left;
        int height = bottom - top;
        mContent.layout(0, 0, width, height);
        // The button keeps its measured width and is laid out off the right edge, out of sight
        // while scroll is 0.
        mDelete.layout(width, 0, width + mDelete.getMeasuredWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press resets the drag state and start point.
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                if (mOnSwipeChangeListener != null) {
                    mOnSwipeChangeListener.onDown(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // Horizontal travel must beat both the slop and the vertical travel, so vertical
                // scrolls go to the parent.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    // Keeps the parent from taking the rest of this gesture once the row is
                    // dragging.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mLastX = ev.getX();
                break;
        }
        // Returning false until a drag starts lets taps reach the content and the delete button.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Example: scroll 0, last x 300, now 260 gives 40; it is then clamped between 0
                // and the button width.
                int x = (int) (getScrollX() + mLastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, mDelete.getWidth())), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half of the button it opens, otherwise it snaps back (a tap on an open row
                // closes it).
                if (mDragging && getScrollX() > mDelete.getWidth() / 2) {
                    open();
                } else {
                    close();
                }
                mDragging = false;
                break;
        }
        // Every event updates mLastX, so each move scrolls by the distance since the previous
        // event.
        mLastX = ev.getX();
        return true;
    }

    public void open() {
        scrollTo(mDelete.getWidth(), 0);
        if (mOnSwipeChangeListener != null) {
            mOnSwipeChangeListener.onOpen(this);
        }
    }

    public void close() {
        scrollTo(0, 0);
        if (mOnSwipeChangeListener != null) {
            mOnSwipeChangeListener.onClose(this);
        }
    }

    public void setOnSwipeChangeListener(OnSwipeChangeListener listener) {
        this.mOnSwipeChangeListener = listener;
    }

    public interface OnSwipeChangeListener {
        void onOpen(SwipeView layout);

        void onDown(SwipeView layout);

        void onClose(SwipeView layout);
    }
}
