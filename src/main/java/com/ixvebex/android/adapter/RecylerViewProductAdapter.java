/*
 * Binds a list of products to rows. onCreateViewHolder inflates item_product and caches its
 * number, title and photo views in MyViewHolder, and onBindViewHolder fills them from the product
 * at the given position. Each bind sizes the photo to a square and requests an image at that size
 * through the shared ImageLoader. Clicks on the photo go to an optional OnItemClickLitener, which
 * must be set before rows are bound to apply to them.
 */
package com.ixvebex.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.productDataInfo;
import com.ixvebex.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品的adapter
 */
public class RecylerViewProductAdapter extends RecyclerView.Adapter<RecylerViewProductAdapter.MyViewHolder> {
    private List<productDataInfo.Product> lists = new ArrayList<>();
    private Context mContext;
    private productDataInfo.Product mProduct = new productDataInfo.Product();



    /**
     * The given list replaces the empty default and is used as is; it must not be null, since
     * getItemCount and every bind read from it.
     */
    public RecylerViewProductAdapter(List<productDataInfo.Product> lists) {
        this.lists = lists;
    }

    /**
     * Returns the field itself, not a copy, so edits through it change what the adapter binds.
     */
    public List<productDataInfo.Product>getLists(){
        return lists;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView product_num;
        public TextView title;
        public ImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            product_num = (TextView) itemView.findViewById(R.id.product_num);
            title = (TextView) itemView.findViewById(R.id.product_title);
            iv = (ImageView) itemView.findViewById(R.id.product_photo);
        }
    }

    @Override
    public RecylerViewProductAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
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
        System.out.println("lists.get(position).getTitle():" + lists.get(position).getTitle());
        System.out.println("lists.get(position).getUrl()" + lists.get(position).getUrl());

        // Copies the photo's current params with a 2 px right and bottom margin, then wraps them
        // as RelativeLayout params so width and height can be set.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(holder.iv.getLayoutParams());
        margin.setMargins(0, 0, 2, 2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        // The square side is a third of Utils.getWidth's result, e.g. 1080 gives 360 by 360.
        layoutParams.width = Utils.getWidth(mContext) / 3;
        layoutParams.height = Utils.getWidth(mContext) / 3;
        holder.iv.setLayoutParams(layoutParams);


        System.out.println("lists.get(position).getUrl():" + lists.get(position).getUrl());

        // The computed size is appended to the URL, e.g. a side of 360 requests url +
        // "@360w_360h_1e_1c".
        ImageLoader.getInstance().displayImage(lists.get(position).getUrl() + "@" + layoutParams.width + "w_" + layoutParams.height + "h_1e_1c", holder.iv, App.mOptions);
        holder.title.setText(lists.get(position).getTitle());
        holder.product_num.setText(lists.get(position).getNum());
        // 当传递了监听器时才设置监听器
        if (mOnItemClickLitener != null) {
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so a
                    // row moved since binding reports its current place.
                    int postion = holder.getPosition();
                    mOnItemClickLitener.onItemclick(holder.iv, postion);
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return lists.size();
    }
}
