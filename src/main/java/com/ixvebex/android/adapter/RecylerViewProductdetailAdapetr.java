/*
 * Shows a staggered list of twenty copies of one drawable, each row with a random height. initData
 * fills mDatas in the constructor, the first onBindViewHolder draws one height per entry, and
 * every bind then applies that row's height to the item view and sets its image. Image clicks go
 * to an optional OnItemClickLitener with the row's current position.
 */
package com.ixvebex.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvebex.android.R;

import java.util.ArrayList;
import java.util.List;

public class RecylerViewProductdetailAdapetr extends RecyclerView.Adapter<RecylerViewProductdetailAdapetr.MyViewHolder> {
    private List<Integer> mDatas;
    private List<Integer> heights;
    private Context mContext;

    /**
     * initData runs first, so mDatas is ready before any count or bind; the context is only
     * stored.
     */
    public RecylerViewProductdetailAdapetr(Context context) {
        initData();
        mContext = context;
    }

    /**
     * 按照随机高度填入高度，模拟效果。
     */
    private void getRandomHeight(List<Integer> mDatas) {
        heights = new ArrayList<>();
        System.out.println("mDatas.size():" + mDatas.size());
        for (int i = 0; i < mDatas.size(); i++) {
            // Math.random is in [0, 1), so heights run from 200 to 599; e.g. 0.5 gives 200 + 200 =
            // 400.
            heights.add((int) (200 + Math.random() * 400));
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.item_img);
        }
    }

    @Override
    public RecylerViewProductdetailAdapetr.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_staggered, parent, false);
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }


    /**
     * Always builds 20 entries, so calling it after heights were drawn keeps both lists the same
     * size.
     */
    public void initData() {
        mDatas = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            mDatas.add(R.drawable.example1);
        }
    }


    /**
     * item点击回调接口
     */
    public interface OnItemClickLitener {
        void onItemclick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    /**
     * item点击set方法
     */
    public void setOnItemClickLitener(OnItemClickLitener mListener) {
        mOnItemClickLitener = mListener;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // Heights are drawn once, on the first bind, so a row keeps its height each time it is
        // rebound; heights always has as many entries as mDatas, which keeps heights.get(position)
        // in range.
        if (heights == null) {
            getRandomHeight(mDatas);
        }
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // The height goes on the whole item view's existing params, not on the image's.
        params.height = heights.get(position);
        holder.itemView.setLayoutParams(params);


        holder.iv.setImageResource(mDatas.get(position));


        // 当传递了监听器时才设置监听器
        if (mOnItemClickLitener != null) {
            //处理点击
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a row moved since binding reports its current place.
                    int postion = holder.getPosition();
                    mOnItemClickLitener.onItemclick(holder.iv, postion);
                }
            });


        }
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
