/*
 * Bridges the gallery's scroll-pause hook to Glide: the base class decides when pause or resume is
 * due, and this subclass forwards those calls to Glide for the scrolling view's context.
 */
package com.im.utils;

import android.content.Context;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * GalleryFinal 列表滚动时暂停 Glide 加载，停止后恢复
 */
public class GlidePauseOnScrollListener extends PauseOnScrollListener {

    /**
     * The scrolling list's context, so the requests of that screen are paused.
     */
    private Context context;

    public GlidePauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Captured before super runs, because super may call pause or resume, which both need the
        // context.
        context = view.getContext();
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void resume() {
        Glide.with(context).resumeRequests();
    }

    @Override
    public void pause() {
        Glide.with(context).pauseRequests();
    }
}
