/*
 * Binds image entries into square grid cells inflated from item_staggered, each holding one
 * ImageView that MyViewHolder caches. Binding gives the image 1-pixel margins and a size of a
 * third of Utils.getWidth, then loads the entry's imageurl unchanged through the shared
 * ImageLoader. A listener set through setOnItemClickLitener is attached to the ImageView itself
 * when the row is bound. That listener receives the ImageView and the row's position at tap time.
 * Header and footer binding do nothing.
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
import com.ixvebex.android.model.ActIdDataInfo;
import com.ixvebex.android.model.App;
import com.ixvebex.android.netreq.ImageDetailInfo;
import com.ixvebex.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecylerViewAdapterPager extends GridLayoutAdapter<ImageDetailInfo> {
    private ActIdDataInfo.ActId mActId = new ActIdDataInfo.ActId();
    private List<ActIdDataInfo.ActId> lists = new ArrayList<>();
    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;
    private List<Integer> mDatas;
    private List<Integer> heights;

    /**
     * Each constructor passes the ActId list to the superclass, together with the header and
     * footer resource ids when they are given.
     */
    public RecylerViewAdapterPager(List<ActIdDataInfo.ActId> mAllItems) {
        super(mAllItems);
    }

    public RecylerViewAdapterPager(List<ActIdDataInfo.ActId> mAllItems, int headerViewRes) {
        super(mAllItems, headerViewRes);
    }

    public RecylerViewAdapterPager(List<ActIdDataInfo.ActId> mAllItems, int headerViewRes, int footerViewRes) {
        super(mAllItems, headerViewRes, footerViewRes);
    }

    /**
     * Returns a list owned by this adapter. It starts empty and is not the list given to the
     * constructors.
     */
    public List<ActIdDataInfo.ActId> getLists() {
        return lists;
    }


    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_staggered,
                viewGroup, false);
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
    protected void onBindItemView(final RecyclerView.ViewHolder holder, ImageDetailInfo item, final int position) {
        // Starts from the ImageView's current params, adds a 1-pixel margin, and makes the cell
        // square at a third of Utils.getWidth. For example, 1080 gives a 360 by 360 cell.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(((MyViewHolder) holder).iv.getLayoutParams());
        marginLayoutParams.setMargins(1, 1, 1, 1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginLayoutParams);
        layoutParams.width = Utils.getWidth(mContext) / 3;
        layoutParams.height = Utils.getWidth(mContext) / 3;

        ((MyViewHolder) holder).iv.setLayoutParams(layoutParams);
        // Unlike RecylerViewAdapter2, this passes the URL without a size suffix. Position is used
        // directly as an index into the inherited list.
        ImageLoader.getInstance().displayImage(list.get(position).imageurl, ((MyViewHolder) holder).iv,
                App.mOptions);
//设置点击事件
        if (mOnItemClickLitener != null) {
            (((MyViewHolder) holder).iv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The position is read when the image is tapped, so it reflects any moves of
                    // the row since it was bound.
                    int an = ((MyViewHolder) holder).getPosition();
                   mOnItemClickLitener.onItemclick(((MyViewHolder) holder).iv, an);

                }
            });

        }

    }


    public void setOnItemClickLitener(RecylerViewAdapterPager.OnItemClickLitener mListener) {
        this.mOnItemClickLitener = mListener;
    }


    /**
     * The holder is a static nested class, so it holds no reference to the adapter. It caches the
     * ImageView with id item_img.
     */
    static
    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv;


        public MyViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.item_img);


        }
    }


    public interface OnItemClickLitener {
        void onItemclick(View view, int position);
    }

}
