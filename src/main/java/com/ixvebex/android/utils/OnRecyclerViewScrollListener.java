/*
 * Scroll listener for LinearLayoutManager lists, GridLayoutManager included, that calls onStart
 * and then onLoadMore once the last item shows during a downward scroll.
 */
package com.ixvebex.android.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 列表滑到最后一项时开始加载更多：onStart、onLoadMore，加载完由 onFinish 收尾
 */
public abstract class OnRecyclerViewScrollListener<T> extends RecyclerView.OnScrollListener implements OnLoadMoreListener<T> {

	private boolean isLoadingMore = false;

	public boolean isLoadingMore() {
		return isLoadingMore;
	}

	public void setLoadingMore(boolean loadingMore) {
		isLoadingMore = loadingMore;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
		if (!(lm instanceof LinearLayoutManager) || dy <= 0 || isLoadingMore) {
			return;
		}
		int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
		// With 20 items, last visible position 19 triggers it; isLoadingMore then blocks repeats
		// until setLoadingMore(false) is called.
		if (last >= lm.getItemCount() - 1) {
			isLoadingMore = true;
			onStart();
			onLoadMore();
		}
	}
}
