/*
 * Binds search-result activities to rows showing a cover image, title, date, city and a lock icon.
 * The holder looks up these views once, and onBindViewHolder fills them from the item at the given
 * position. The cover URL is built by prefixing the item's cover path with a fixed image host.
 * Image taps go to an OnItemClickLitener, but only if it was set before the row was bound.
 */
package com.ixvebex.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.SearchDatainfo;
import com.ixvebex.android.model.productDataInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecylerViewActSearchAdapter extends RecyclerView.Adapter<RecylerViewActSearchAdapter.MyViewHolder> {
    private Context mContext;
    private List<SearchDatainfo.SearchAct> lists = new ArrayList<>();
    /**
     * Not read anywhere in this class.
     */
    private productDataInfo.Product mProduct = new productDataInfo.Product();
    private OnItemClickLitener mOnItemClickLitener;


    public List<SearchDatainfo.SearchAct> getLists() {
        return lists;
    }

    /**
     * The list is kept as the same object, so row count follows the caller's list.
     */
    public RecylerViewActSearchAdapter(Context context, List<SearchDatainfo.SearchAct> list) {
        this.lists = list;
        mContext = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, time, city;
        public ImageView lock,iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            lock = (ImageView)itemView.findViewById(R.id.lock);
            time = (TextView) itemView.findViewById(R.id.search_act_time);
            title = (TextView) itemView.findViewById(R.id.search_act_title);
            iv = (ImageView) itemView.findViewById(R.id.serach_act_photo);
            city = (TextView) itemView.findViewById(R.id.search_act_city);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_serach_act, parent, false);

        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    public void setOnItemClickLitener(OnItemClickLitener mListener) {
        this.mOnItemClickLitener = mListener;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // getCoverUrl is a relative path, joined onto the fixed image host before loading.
        ImageLoader.getInstance().displayImage("http://img.photoapp.example/"+lists.get(position).getCoverUrl(), holder.iv,
                App.mOptions);
        holder.title.setText(lists.get(position).getTitle());
        holder.time.setText(lists.get(position).getAdate());
        holder.city.setText(lists.get(position).getCity());
        // getNp returning true shows the lock icon; otherwise it is removed from layout with GONE
        // rather than hidden.
        if(lists.get(position).getNp() == true){
            holder.lock.setVisibility(View.VISIBLE);
        }else{
            holder.lock.setVisibility(View.GONE);
        }
        // A listener set after a row is bound only applies once that row is bound again.
        if (mOnItemClickLitener != null) {
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read at tap time so it stays right if rows have shifted
                    // since binding.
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

    public interface OnItemClickLitener {
        void onItemclick(View view, int position);
    }

}
