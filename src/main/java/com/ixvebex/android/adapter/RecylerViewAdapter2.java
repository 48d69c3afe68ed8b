/*
 * Binds image entries into square grid cells and loads a thumbnail for each one whose request URL
 * carries the cell's pixel size. onCreateHolder inflates item_activity_hot, and MyViewHolder keeps
 * a reference to its ImageView. onBindItemView sizes that ImageView to a third of
 * Utils.getWidth(mContext) and then asks the shared ImageLoader for the image. Header and footer
 * binding do nothing. A listener given to setOnItemClickLitener is attached to each row's itemView
 * when that row is bound, so it only reaches rows bound after it is set.
 */
package com.ixvebex.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.HotDataInfo;
import com.ixvebex.android.netreq.ImageDetailInfo;
import com.ixvebex.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecylerViewAdapter2 extends GridLayoutAdapter<ImageDetailInfo> {
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 0;
    Handler mUiHandler = new Handler(Looper.getMainLooper());
    private List<HotDataInfo.HotPhoto> lists = new ArrayList<>();
    private HotDataInfo.HotPhoto mHotPhoto = new HotDataInfo.HotPhoto();
    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;


    public RecylerViewAdapter2(List<ImageDetailInfo> mAllItems) {
        super(mAllItems);
    }

    public RecylerViewAdapter2(List items, int headerViewRes) {
        super(items, headerViewRes);
    }

    public RecylerViewAdapter2(List items, int headerViewRes, int footerViewRes) {
        super(items, headerViewRes, footerViewRes);
    }


    public void setOnItemClickLitener(OnItemClickLitener mListener) {
        this.mOnItemClickLitener = mListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_activity_hot, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    protected void onBindHeaderView(View headerView) {

    }

    @Override
    protected void onBindFooterView(View footerView) {

    }

    @Override
    protected void onBindItemView(final RecyclerView.ViewHolder holder, ImageDetailInfo item,
                                  final int position) {

        // Copies the ImageView's current layout params, so its existing width, height and margins
        // are the starting point. A 1-pixel margin on every side then separates neighbouring
        // cells.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(((MyViewHolder) holder).iv.getLayoutParams());
        //设置间距
        marginLayoutParams.setMargins(1, 1, 1, 1);
        LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(marginLayoutParams);
        // Width and height are both a third of Utils.getWidth, which gives a square cell. If that
        // returns 1080, each side is 360; integer division drops the remainder, so 1081 also gives
        // 360.
        linearlayoutParams.width = Utils.getWidth(mContext) / 3;
        linearlayoutParams.height = Utils.getWidth(mContext) / 3;
        ((MyViewHolder) holder).iv.setLayoutParams(linearlayoutParams);

        Log.d("test","position:"+position);
        // Position is used directly as an index into the inherited list. The same entry's imageurl
        // then gets the computed width and height, for example 360w and 360h, appended in its
        // request suffix.
        Log.d("test","mAllItems.get(position).imageurl:"+list.get(position).imageurl);

        // 按显示尺寸请求缩略图
        ImageLoader.getInstance().displayImage(list.get(position).imageurl + "@1e_" + linearlayoutParams.width + "w_" + linearlayoutParams.height +
                "h_0i_1c_1o_90Q_1x", ((MyViewHolder) holder).iv, App.mOptions);


        // The listener is attached only if one was registered before this row was bound. A row
        // bound earlier keeps whatever click listener it already had.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reads the holder's position at click time rather than the bind-time
                    // position, so the reported index follows any later moves of the row.
                    int postion = holder.getPosition();
                    mOnItemClickLitener.onItemclick(holder.itemView, postion);

                }
            });

        }
    }

    /**
     * Caches the ImageView found by id image_hot in the inflated cell, so binding does not have to
     * look it up again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv;


        public MyViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.image_hot);


        }
    }


    /**
     * Receives the clicked row's itemView and that row's position at click time.
     */
    public interface OnItemClickLitener {
        void onItemclick(View view, int position);
    }

}
