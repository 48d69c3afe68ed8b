/*
 * Binds show entries into two-column grid cells, each with a cover image, an optional lock badge,
 * a title, a date and a city. onCreateHolder inflates item_activity_show, and MyViewHolder caches
 * its views and tags the image and lock views with themselves. The binding checks those tags
 * before it loads the cover or shows the lock. Binding sizes the outer RelativeLayout to a
 * half-width square and the image to half width at a 3:2 ratio. It then loads the cover from a
 * fixed host prefix plus the item's cover URL and sends taps on the inner LinearLayout, with the
 * ImageView and the row position, to the listener registered before binding.
 */
package com.ixvebex.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvebex.android.R;
import com.ixvebex.android.model.App;
import com.ixvebex.android.model.ShowDataInfo;
import com.ixvebex.android.utils.ACache;
import com.ixvebex.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecylerViewAdapterShow extends GridLayoutAdapter<ShowDataInfo.Show> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private List<ShowDataInfo.Show> lists = new ArrayList<>();
    private ShowDataInfo.Show mShow = new ShowDataInfo.Show();
    private ACache mACache;
    private Context mContext;
    private OnItemClickLitener mOnItemClickLitener;


    public RecylerViewAdapterShow(List<ShowDataInfo.Show> items) {
        super(items);
    }

    public RecylerViewAdapterShow(List<ShowDataInfo.Show> items, int headerViewRes) {
        super(items, headerViewRes);
    }

    public RecylerViewAdapterShow(List<ShowDataInfo.Show> items, int headerViewRes, int footerViewRes) {
        super(items, headerViewRes, footerViewRes);
    }

    /**
     * Returns this adapter's own list. It starts empty and is separate from the items handed to
     * the constructors.
     */
    public List<ShowDataInfo.Show> getLists() {
        return lists;
    }

    public void setOnItemClickLitener(OnItemClickLitener mListener) {
        this.mOnItemClickLitener = mListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_activity_show, viewGroup, false);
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
    protected void onBindItemView(final RecyclerView.ViewHolder holder, ShowDataInfo.Show item, final int position) {
        //设置FrameLayout的margin，可以拿到item的layoutParams
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(((MyViewHolder) holder).ll.getLayoutParams());
        //设置间距
        marginLayoutParams.setMargins(5, 5, 5, 5);
        // The outer RelativeLayout gets RelativeLayout params built from the LinearLayout's copied
        // params with 5-pixel margins. It then gets a square size of half Utils.getWidth, so 1080
        // gives 540 by 540.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(marginLayoutParams);
        relativeLayoutParams.width = Utils.getWidth(mContext) / 2;
        relativeLayoutParams.height = Utils.getWidth(mContext) / 2;
        ((MyViewHolder) holder).mFrameLayout.setLayoutParams(relativeLayoutParams);

        //设置FrameLayout中LinearLayout的margin，可以拿到LinearLayout的layoutParams
        ViewGroup.MarginLayoutParams marginLayoutParams_l = new ViewGroup.MarginLayoutParams(((MyViewHolder) holder).ll.getLayoutParams());
        //设置间距
        marginLayoutParams.setMargins(0, 0, 0, 0);
        // The image params copy the LinearLayout's params, which this bind has not changed, so
        // they keep that layout's original margins. The image width is half of Utils.getWidth.
        LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(marginLayoutParams_l);
        linearlayoutParams.width = Utils.getWidth(mContext) / 2;
        // Height is two thirds of the width in integer arithmetic, with the multiplication done
        // first. A width of 540 gives 360, and 541 also gives 360 because 1082 divided by 3
        // truncates.
        linearlayoutParams.height = linearlayoutParams.width * 2 / 3;
        ((MyViewHolder) holder).iv.setLayoutParams(linearlayoutParams);

        // The holder constructor sets the ImageView's tag to the view itself, so this test passes
        // for holders made here and the cover loads. The URI is set on the view directly, and the
        // same URL is then given to the shared ImageLoader.
        if ((((MyViewHolder) holder).iv.getTag().equals(((MyViewHolder) holder).iv) && ((MyViewHolder) holder).iv.getTag() != null)) {
            Uri imageUri = Uri.parse("http://img.photo-cloud.example/" + item.getCoverUrl());
            ((MyViewHolder) holder).iv.setImageURI(imageUri);
            ImageLoader.getInstance().displayImage("http://img.photo-cloud.example/" + item.getCoverUrl(), ((MyViewHolder) holder).iv, App.mOptions);
        }

        System.out.println("item.getNp():"+item+item.getNp());
        // The lock badge shows only when item.getNp() is true and the lock still carries itself as
        // its tag. Otherwise it is hidden, which also clears the badge on a recycled holder that
        // showed it earlier.
        if (item.getNp() && ((MyViewHolder) holder).lock.getTag().equals(((MyViewHolder) holder).lock)) {
            ((MyViewHolder) holder).lock.setVisibility(View.VISIBLE);
        } else {
            ((MyViewHolder) holder).lock.setVisibility(View.GONE);
        }

        ((MyViewHolder) holder).title.setText(item.getTitle());
        ((MyViewHolder) holder).data.setText(item.getAdate());
        ((MyViewHolder) holder).city.setText(item.getCity());

//设置点击事件
        if (mOnItemClickLitener != null) {
            (((MyViewHolder) holder).ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at tap time, so it follows any moves of the row since
                    // it was bound.
                    int an = holder.getPosition();
                    mOnItemClickLitener.onItemclick(((MyViewHolder) holder).iv, an);

                }
            });

        }

    }


    /**
     * Caches the views found by id in item_activity_show. Tagging lock and iv with themselves sets
     * the values that the checks in onBindItemView compare against.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mFrameLayout;
        TextView title;
        TextView data;
        TextView city;
        ImageView iv, lock;
        LinearLayout ll;
        public MyViewHolder(View itemView) {
            super(itemView);
            mFrameLayout = (RelativeLayout) itemView.findViewById(R.id.framelayout_show);
            title = (TextView) itemView.findViewById(R.id.title);
            data = (TextView) itemView.findViewById(R.id.date);
            city = (TextView) itemView.findViewById(R.id.city);
            lock = (ImageView) itemView.findViewById(R.id.lock);
            iv = (ImageView) itemView.findViewById(R.id.image);
            ll = (LinearLayout) itemView.findViewById(R.id.show_linearlayout);
            lock.setTag(lock);
            iv.setTag(iv);
            System.out.println("iv:" + iv);

        }


    }



    /**
     * Receives the cover ImageView of the tapped cell and that cell's position at tap time.
     */
    public interface OnItemClickLitener {
        void onItemclick(View view, int position);
    }
}
