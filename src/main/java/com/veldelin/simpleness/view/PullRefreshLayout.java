/*
 * Adds load-more to a SwipeRefreshLayout that wraps a RecyclerView. init attaches a scroll
 * listener, and that listener calls onLoad once when a downward scroll reaches the adapter's
 * footer row. isLoading blocks repeat calls until the caller calls setLoading(false).
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 下拉刷新（SwipeRefreshLayout）之外，加上RecyclerView上拉加载更多：
 * 向上滑到最后一行、且最后一行是适配器的"加载中"脚部时回调OnLoadMoreListener.onLoad()，
 * 调用方加载完后setLoading(false)
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

	/** 列表适配器中"加载中"脚部的条目类型 */
	private static final int TYPE_FOOTER = 1;

	private OnLoadMoreListener onLoadMoreListener;
	private boolean isLoading;

	public interface OnLoadMoreListener {
		void onLoad();
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLoadListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void setLoading(boolean loading) {
		this.isLoading = loading;
	}

	/**
	 * 监听列表滚动，滑到底部时加载更多
	 */
	public void init(RecyclerView recyclerView, final LinearLayoutManager layoutManager, final RecyclerView.Adapter<?> adapter) {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int last = layoutManager.findLastVisibleItemPosition();
				// This fires only on a downward scroll, and not while a refresh or a load is
				// running. The last visible position must be the adapter's last item, and that
				// item's view type must be 1; for example, with 21 items the footer must be at
				// position 20.
				if (dy > 0 && !isLoading && !isRefreshing() && onLoadMoreListener != null
						&& last == adapter.getItemCount() - 1 && adapter.getItemViewType(last) == TYPE_FOOTER) {
					// The flag is set before onLoad, so scroll events that arrive during the load
					// cannot fire it again.
					isLoading = true;
					onLoadMoreListener.onLoad();
				}
			}
		});
	}
}
