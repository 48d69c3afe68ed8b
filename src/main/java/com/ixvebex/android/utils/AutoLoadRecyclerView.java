/*
 * RecyclerView that calls loadMore once when a downward scroll reaches the bottom, then waits for
 * loadFinish before it can call it again. It also pauses and resumes an ImageLoader by scroll
 * state once setOnPauseListenerParams has supplied one.
 */
package com.ixvebex.android.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 可加载更多的 RecyclerView：滑到底部时回调 loadMore，滑动时按参数暂停图片加载
 */
public class AutoLoadRecyclerView extends RecyclerView implements LoadFinishCallBack {

	private onLoadMoreListener loadMoreListener;
	private boolean isLoadingMore;
	private ImageLoader imageLoader;
	private boolean pauseOnScroll;
	private boolean pauseOnFling;

	public AutoLoadRecyclerView(Context context) {
		this(context, null);
	}

	public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (imageLoader != null) {
					// Idle always resumes; dragging pauses only with pauseOnScroll, and flinging
					// only with pauseOnFling.
					if (newState == SCROLL_STATE_IDLE
							|| (newState == SCROLL_STATE_DRAGGING && !pauseOnScroll)
							|| (newState == SCROLL_STATE_SETTLING && !pauseOnFling)) {
						imageLoader.resume();
					} else {
						imageLoader.pause();
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// canScrollVertically(1) is false at the bottom, and dy > 0 limits this to
				// downward scrolls.
				if (loadMoreListener != null && !isLoadingMore && dy > 0 && !canScrollVertically(1)) {
					// Set before the callback so further scroll events cannot trigger loadMore
					// again; only loadFinish clears it.
					isLoadingMore = true;
					loadMoreListener.loadMore();
				}
			}
		});
	}

	public void setOnPauseListenerParams(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	public void setLoadMoreListener(onLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public void loadFinish(Object data) {
		// The data argument is ignored; this only allows the next loadMore.
		isLoadingMore = false;
	}

	public interface onLoadMoreListener {
		void loadMore();
	}
}
