/*
 * Callbacks for paged loading: the start, a request for more items, and the finished item list.
 */
package com.ixvebex.android.utils;

import java.util.List;

public interface OnLoadMoreListener<T> {
    public void onStart();// 开始
    public void onLoadMore();
    public void onFinish(List<T> list);
}
