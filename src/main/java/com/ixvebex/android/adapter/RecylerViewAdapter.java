/*
 * Shows hot photos as square images sized to a third of the screen width, in a grid adapter that
 * can also carry a header and footer. The base GridLayoutAdapter holds the list passed to a
 * constructor and calls onCreateHolder and onBindItemView for normal rows, and onBindHeaderView
 * and onBindFooterView for the extra views. Each item's image URL gets the cell size appended so
 * the loaded image fits the cell. Whole-row taps go to an optional OnItemClickLitener.
 */
package com.ixvebex.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.HotDataInfo;
import com.ixvebex.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecylerViewAdapter extends GridLayoutAdapter<HotDataInfo.HotPhoto> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Not filled by the constructors, which hand the list to the base class instead.
     */
    private List<HotDataInfo.HotPhoto> lists = new ArrayList<>();
    private HotDataInfo.HotPhoto mHotPhoto = new HotDataInfo.HotPhoto();
    private OnItemClickLitener mOnItemClickLitener;
    private Context mContext;

    public List<HotDataInfo.HotPhoto> getLists() {
        return lists;
    }

    /**
     * Each constructor passes the list, and optional header and footer layout resources, to the
     * base adapter.
     */
    public RecylerViewAdapter(List list) {
        super(list);
    }

    public RecylerViewAdapter(List list, int headerViewRes) {
        super(list, headerViewRes);
    }

    public RecylerViewAdapter(List list, int headerViewRes, int footerViewRes) {
        super(list, headerViewRes, footerViewRes);
    }

    public void setOnItemClickLitener(OnItemClickLitener mListener) {
        this.mOnItemClickLitener = mListener;
    }


    @Override
    protected void onBindHeaderView(View headerView) {

    }

    /**
     * The footer likewise gets no data here.
     */
    @Override
    protected void onBindFooterView(View footerView) {
    }

    /**
     * All normal rows share the item_activity_hot layout, so viewType is not used.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_activity_hot, parent, false);

        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    protected void onBindItemView(final RecyclerView.ViewHolder holder, HotDataInfo.HotPhoto item, int position) {
        final ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams
                (((MyViewHolder) holder).iv.getLayoutParams());
        margin.setMargins(1, 1, 1, 1); // left, top, right, bottom
        final  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
        // Width and height are both a third of the screen width, giving square cells; e.g. a width
        // of 1080 gives 360 by 360.
        layoutParams.width=Utils.getWidth(mContext)/3;
        layoutParams.height = Utils.getWidth(mContext)/3;
        ((MyViewHolder) holder).iv.setLayoutParams(layoutParams);
        // The cell width and height are appended after "@" in the image URL, so the requested
        // image matches the cell size.
        ImageLoader.getInstance().displayImage(item.getUrl() + "@1e_"+layoutParams.width+"w_"+layoutParams.height +
                        "h_0i_1c_1o_90Q_1x", ((MyViewHolder) holder).iv,
                App.mOptions);

        if (mOnItemClickLitener != null) {
            // The listener is on the whole row here, not only the image, and reports
            // holder.getPosition at tap time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int postion = holder.getPosition();
                    mOnItemClickLitener.onItemclick(holder.itemView, postion);
                }
            });
        }

    }

    public interface OnItemClickLitener {
        void onItemclick(View view, int position);
    }

    /**
     * Holds only the image view; it is built in onCreateHolder and cast back to this type in
     * onBindItemView.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.image_hot);
        }
    }
}
