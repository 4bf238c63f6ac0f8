/*
 * A ListView whose constructor builds both a pull-down header and a load-more footer. onTouchEvent
 * grows the header while the finger drags down at the top, and it fires refresh on release past
 * refreshHeight. loadMore runs from a footer click or when scrolling comes to rest on the last
 * row. isRefreshing and isLoadingMore block new triggers until the caller calls onRefreshComplete
 * or onLoadMoreComplete.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 列表第0行是下拉刷新头（所以条目点击的position从1开始），最后一行是加载更多脚部。
 * 设置了OnRefreshListener时，在顶部下拉超过一定距离后松开即回调onRefresh()，刷新完调用onRefreshComplete()；
 * 自动加载时滑到最后一行停下即回调OnLoadMoreListener.onLoadMore()，点击脚部也会加载，加载完调用onLoadMoreComplete()。
 * removeFooter()去掉脚部并停止加载更多，setCanLoadMore(true)或再设OnLoadMoreListener（刷新时）重新加上。
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** 手指移动距离与头部拉开高度之比 */
	private static final float PULL_RATIO = 2f;

	private TextView headerText;
	private TextView footerView;
	private int refreshHeight;
	private float lastY = -1;
	private float pulled;

	private OnRefreshListener onRefreshListener;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean canLoadMore = true;
	private boolean autoLoadMore = true;
	private boolean isRefreshing;
	private boolean isLoadingMore;

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This 50 dp value sets both the footer height and the pull distance needed to refresh;
		// for example, density 3 gives 150 px.
		refreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setText("下拉刷新");
		// The header text starts at zero height. setHeaderHeight later edits this same
		// LayoutParams object, which is why the cast to LinearLayout.LayoutParams holds.
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The header is not selectable, but it still occupies position 0.
		addHeaderView(header, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setHeight(refreshHeight);
		footerView.setText("点击加载更多");
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// The footer is added here while canLoadMore starts true, which keeps setCanLoadMore's add
		// and remove in step with that flag.
		addFooterView(footerView, null, false);

		// The list listens to its own scrolling so that onScrollStateChanged can auto-load; a
		// later setOnScrollListener call would replace this.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
		// Registering a listener also puts the footer back if removeFooter took it away.
		setCanLoadMore(true);
	}

	/**
	 * true：滑到底部自动加载；false：只有点击脚部才加载
	 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		// Only a change of the flag adds or removes the footer, so repeated calls with the same
		// value never add it twice.
		if (canLoadMore && !this.canLoadMore) {
			addFooterView(footerView, null, false);
		} else if (!canLoadMore && this.canLoadMore) {
			removeFooterView(footerView);
		}
		this.canLoadMore = canLoadMore;
	}

	public void removeFooter() {
		setCanLoadMore(false);
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		setHeaderHeight(0);
		headerText.setText("下拉刷新");
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
		footerView.setText("点击加载更多");
	}

	private void loadMore() {
		// A load starts only when the footer is shown, nothing is loading or refreshing, and a
		// listener is set.
		if (canLoadMore && !isLoadingMore && !isRefreshing && onLoadMoreListener != null) {
			isLoadingMore = true;
			footerView.setText("正在加载...");
			onLoadMoreListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		lp.height = height;
		headerText.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener, or while a refresh is running, touches go straight to normal
		// list scrolling.
		if (onRefreshListener == null || isRefreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// After UP or CANCEL, lastY is -1, so a MOVE without a DOWN starts from here with
				// dy 0 instead of jumping.
				if (lastY < 0) {
					lastY = ev.getY();
				}
				float dy = ev.getY() - lastY;
				lastY = ev.getY();
				View first = getChildAt(0);
				// At top means position 0, the header, is shown and its top has not scrolled above
				// the padding.
				boolean atTop = getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
				// Once pulling has started it continues even if the list no longer reports being
				// at the top, so dragging back up shrinks the header.
				if (pulled > 0 || (atTop && dy > 0)) {
					// Finger travel is halved; for example, dragging 200 px opens the header by
					// 100 px. Moving up shrinks it, but never below 0.
					pulled = Math.max(0, pulled + dy / PULL_RATIO);
					setHeaderHeight((int) pulled);
					headerText.setText(pulled >= refreshHeight ? "松开刷新" : "下拉刷新");
					// While the header is open the move is consumed so the list does not scroll
					// with it; at 0 the move falls through to normal scrolling.
					if (pulled > 0) {
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				// On a release at or past refreshHeight, the header stays open at exactly that
				// height until onRefreshComplete closes it.
				if (pulled >= refreshHeight) {
					pulled = 0;
					isRefreshing = true;
					setHeaderHeight(refreshHeight);
					headerText.setText("正在刷新...");
					onRefreshListener.onRefresh();
					return true;
				} else if (pulled > 0) {
					pulled = 0;
					setHeaderHeight(0);
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This checks only when scrolling stops. The count includes the footer, so without the
		// footer the last data row matches, but then loadMore refuses because canLoadMore is
		// false.
		if (scrollState == SCROLL_STATE_IDLE && autoLoadMore && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
