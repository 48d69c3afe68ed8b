/*
 * Shows a list in a RecyclerView with an optional header row before it and an optional footer row
 * after it, each given by a layout resource id where 0 means absent. getItemViewType maps
 * positions to the header, footer or item type. Plain holders for header and footer are created
 * here, while list items are created and bound by the subclass. onAttachedToRecyclerView makes the
 * two negative types span every column of a GridLayoutManager. setList swaps the list without
 * notifying, so callers must refresh the view themselves.
 */
package com.ixvebex.android.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 网格列表适配器：可选的头部和底部（加载更多）视图各占一整行，中间是 list 的条目
 */
public abstract class GridLayoutAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative so they cannot clash with the item type 0, and the span lookup keys on that sign.
     */
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;

    protected List<T> list;
    private int headerViewRes;
    private int footerViewRes;

    /**
     * These constructors take a raw List, which the three-argument one stores as List<T>
     * unchecked.
     */
    public GridLayoutAdapter(List list) {
        this(list, 0, 0);
    }

    public GridLayoutAdapter(List list, int headerViewRes) {
        this(list, headerViewRes, 0);
    }

    @SuppressWarnings("unchecked")
    public GridLayoutAdapter(List list, int headerViewRes, int footerViewRes) {
        this.list = list;
        this.headerViewRes = headerViewRes;
        this.footerViewRes = footerViewRes;
    }

    public abstract RecyclerView.ViewHolder onCreateHolder(ViewGroup viewGroup, int viewType);

    protected abstract void onBindHeaderView(View headerView);

    protected abstract void onBindFooterView(View footerView);

    protected abstract void onBindItemView(RecyclerView.ViewHolder holder, T item, int position);

    /**
     * Only swaps the reference; a notify call is needed afterwards for the view to redraw.
     */
    public void setList(List<T> list) {
        this.list = list;
    }

    public boolean hasHeader() {
        return headerViewRes != 0;
    }

    public boolean hasFooter() {
        return footerViewRes != 0;
    }

    /** 设置底部视图，0 为去掉 */
    public void setFooterView(int footerViewRes) {
        // Notifies only on a real change, so setting the same footer twice does no refresh, and 0
        // removes the footer row.
        if (this.footerViewRes != footerViewRes) {
            this.footerViewRes = footerViewRes;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // E.g. 10 items with both header and footer give 12 positions.
        return list.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Header is tested first: with header, footer and an empty list, position 0 is the header
        // and 1 the footer.
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        if (hasFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // Every list position shares type 0, so onCreateHolder always receives 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(viewType == TYPE_HEADER ? headerViewRes : footerViewRes, parent, false);
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(v) {
            };
        }
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            onBindHeaderView(holder.itemView);
        } else if (type == TYPE_FOOTER) {
            onBindFooterView(holder.itemView);
        } else {
            // Shifts past the header: with a header, position 3 binds list item 2.
            int index = hasHeader() ? position - 1 : position;
            onBindItemView(holder, list.get(index), index);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // The layout manager must already be set when the adapter is attached, or no span lookup
        // is installed; other manager types are left as they are.
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) lm;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer take the whole row, e.g. all 3 spans of a 3-column grid,
                    // and each item takes one.
                    return getItemViewType(position) < 0 ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
