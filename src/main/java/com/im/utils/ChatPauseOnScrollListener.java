/*
 * Extends the gallery library's scroll listener for a chat list. On each scroll it enables the
 * swipe-to-refresh view only while the list sits at its very top. When the user starts dragging or
 * flinging, it closes the emoticon and more panels on the face layout and calls hideTypeWriting.
 * The three views come only from the long constructor.
 */
package com.im.utils;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

import com.im.view.FaceRelativeLayout;

public class ChatPauseOnScrollListener extends PauseOnScrollListener {

    private SwipeRefreshLayout mChatRefresh;
    private ListView mChatListview;
    private FaceRelativeLayout mFaceRelativeLayout;

    /**
     * Leaves all three views null, so onScroll returns right after the base call.
     */
    public ChatPauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    public ChatPauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling, ListView mChatListview, SwipeRefreshLayout mChatRefresh, FaceRelativeLayout mFaceRelativeLayout) {
        super(pauseOnScroll, pauseOnFling);
        this.mChatRefresh = mChatRefresh;
        this.mChatListview = mChatListview;
        this.mFaceRelativeLayout = mFaceRelativeLayout;

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mChatListview == null) return;
        boolean enable = false;
        if (mChatListview != null && mChatListview.getChildCount() > 0) {
            // 第一个可见 item 是否为第 0 个
            boolean firstItemVisible = mChatListview.getFirstVisiblePosition() == 0;
            // 第一个 item 的顶部是否未超出 ListView 的上边沿
            boolean topOfFirstItemVisible = mChatListview.getChildAt(0).getTop() >= 0;
            // 列表滚动到顶部时才允许下拉刷新
            enable = firstItemVisible && topOfFirstItemVisible;
        }
        // An empty list has no children, so enable stays false and refresh is off. With first
        // position 0 and the first child's top at 0, refresh is on; with the top at -5, it is off.
        mChatRefresh.setEnabled(enable);
    }

    /**
     * These overrides are empty, so pause() and resume() on this listener do nothing.
     */
    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // SCROLL_STATE_IDLE does nothing. FLING falls through into TOUCH_SCROLL, so both states
        // run the same hiding steps.
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                break;
            // 当开始滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mFaceRelativeLayout.viewGone(mFaceRelativeLayout.chooseEmoticon); //滚动时隐藏表情面板
                mFaceRelativeLayout.viewGone(mFaceRelativeLayout.chooseMore); //滚动时隐藏更多面板
                mFaceRelativeLayout.hideTypeWriting();
                break;
        }
    }
}
