/*
 * Places the header views at positions 0 to headers.size() - 1 and maps every later position to
 * the wrapped adapter by subtracting the header count. An observer registered in the constructor
 * forwards the wrapped adapter's change notices, shifted by the same count. A header's view type
 * is HEADER_TYPE plus its index, which lets onCreateViewHolder find the view again. The wrapped
 * adapter's own view types must stay below HEADER_TYPE.
 */
package android.alltuu.com.newalltuuapp.flash.view.photolist;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a RecyclerView adapter and shows header views above its items. Headers take a whole row of a
 * grid; item positions are handed to the wrapped adapter without the headers.
 */
public class ProxyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types at and above this one are headers (type - HEADER_TYPE = header index). */
    private static final int HEADER_TYPE = 100000;

    private final RecyclerView.Adapter adapter;
    /**
     * List order is display order, and each header's index becomes part of its view type.
     */
    private final List<View> headers = new ArrayList<>();

    public ProxyAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // With two headers, a change at wrapped position 0 is reported at position 2.
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }
        });
    }

    public void addHeaderView(View view) {
        // A view that is already added is ignored. A new header moves every item down, so the
        // whole list is refreshed.
        if (!headers.contains(view)) {
            headers.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View view) {
        if (headers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // The second header gets type 100001.
            return HEADER_TYPE + position;
        }
        return adapter.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE) {
            View header = headers.get(viewType - HEADER_TYPE);
            // A View can have only one parent, so the header is detached before a new holder takes
            // it.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so an empty anonymous subclass wraps the header.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers need no binding, since their content lives in the View itself.
        if (position >= headers.size()) {
            adapter.onBindViewHolder(holder, position - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + adapter.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers span the full row and items take one column. This replaces any
                    // lookup set on the grid before.
                    return position < headers.size() ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
